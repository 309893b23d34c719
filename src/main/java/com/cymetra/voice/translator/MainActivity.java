/*
 * Two-way translation screen: text typed or spoken on side A or B goes out as a web request for
 * the other side's language, and the answer fills the opposite box and is saved as a History row.
 * Both the editors here and the voice dialog enter through spokenTextA and spokenTextB. Those
 * methods set voiceType, which each getTransWord task copies when it is created, so an answer
 * still reaches the correct side when another request has started in the meantime. The chosen pair
 * lives in langA and langB, which setLang writes and which are saved to preferences after
 * LanguageActivity returns. The history list is read again from the database on every resume and
 * after each saved translation.
 */
package com.cymetra.voice.translator;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cymetra.voice.translator.history.History;
import com.cymetra.voice.translator.history.SqLiteQuerys;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Scanner;

/**
 * The launcher: translates between side A and side B, lists the stored translations and opens
 * the English, Korean and premium screens.
 */
public class MainActivity extends AppCompatActivity {
    /* Written by BillingActivity */
    public static int countUsing = 0;
    public static int countAuto = 0;
    /**
     * One request code serves both flags; the "type" extra in the result tells which side was
     * picked.
     */
    public static final int REQ_CODE_LANG = 20;
    private static final int MY_PERMISSIONS_REQUESTS = 0;
    private String TAG = "MainActivity";
    /**
     * The side the latest text came from: its translation goes to the other side.
     */
    private static String voiceType = "B";
    /**
     * Static, so the values outlive one instance of the screen, but onCreate sets both again from
     * the saved pair every time.
     */
    static String langA = "en";    //English
    static String langB = "vi";    //Vietnamese
    SharedPreferences prefs;
    private EditText txtSpeechInputA;
    private EditText txtSpeechInputB;
    private NonScrollListView mListView;
    /**
     * Holds ViewBody rows in display order; the item click handler indexes it by position, so it
     * must stay the very list the adapter shows.
     */
    private ArrayList<Object> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Asks for RECORD_AUDIO at start; only the voice buttons need it, and a denial just shows
        // a toast in onRequestPermissionsResult.
        requestPermissions();

        /* Languages: the defaults or the pair saved in onActivityResult */
        setLang("A", prefs.getString("MainCodeA", "en"), null);
        setLang("B", prefs.getString("MainCodeB", "vi"), null);
        findViewById(R.id.linFlagA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult reads the returned "type", "langCode" and "langName" extras, so
                // the picker has to send back the type it received.
                Intent intent = new Intent(getApplicationContext(), LanguageActivity.class);
                intent.putExtra("type", "A");
                startActivityForResult(intent, REQ_CODE_LANG);
            }
        });
        findViewById(R.id.linFlagB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LanguageActivity.class);
                intent.putExtra("type", "B");
                startActivityForResult(intent, REQ_CODE_LANG);
            }
        });

        /* Typed text */
        txtSpeechInputA = findViewById(R.id.editSpeakA);
        txtSpeechInputB = findViewById(R.id.editSpeakB);
        // Each editor gets its own IME action, and its listener reacts only to that action;
        // returning false leaves the event unconsumed, so the keyboard's default handling still
        // happens.
        txtSpeechInputA.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtSpeechInputA.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String valueText = txtSpeechInputA.getText().toString().trim();
                // The text is trimmed first, so a box holding only spaces sends no request.
                if (actionId == EditorInfo.IME_ACTION_DONE && valueText.length() > 0) {
                    spokenTextA(valueText);
                }
                return false;
            }
        });
        txtSpeechInputB.setImeOptions(EditorInfo.IME_ACTION_GO);
        txtSpeechInputB.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String valueText = txtSpeechInputB.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_GO && valueText.length() > 0) {
                    spokenTextB(valueText);
                }
                return false;
            }
        });

        /* Voice */
        findViewById(R.id.btnSpeakA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label view is passed so the dialog can show the language name currently
                // displayed on that side.
                promptSpeechInput("A", langA, findViewById(R.id.txtVoiceA));
            }
        });
        findViewById(R.id.btnSpeakB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput("B", langB, findViewById(R.id.txtVoiceB));
            }
        });

        /* Other screens */
        findViewById(R.id.btnEnglish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), EnglishActivity.class));
            }
        });
        findViewById(R.id.btnKorea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), KoreaActivity.class));
            }
        });
        findViewById(R.id.btnPremium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BillingActivity.class));
            }
        });

        /* History */
        mListView = findViewById(R.id.listHistory);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every entry is a ViewBody built by loadHistory, and the four extras carry that
                // row's texts and language codes to the detail screen.
                ViewBody viewBody = (ViewBody) mList.get(position);
                Intent intent = new Intent(getApplicationContext(), DetailHistoryResult.class);
                intent.putExtra("source", viewBody.tvModelSource);
                intent.putExtra("dist", viewBody.tvModelDist);
                intent.putExtra("langsource", viewBody.tvModelLangSource);
                intent.putExtra("langdist", viewBody.tvModelLangDist);
                startActivity(intent);
            }
        });
    }

    /**
     * The other screens add rows too, so the list is read again whenever this screen shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, is treated like a
        // denial.
        if (requestCode == MY_PERMISSIONS_REQUESTS && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_voice_access), Toast.LENGTH_SHORT).show();
        }
    }

    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUESTS);
        }
    }

    /**
     * Without RECORD_AUDIO the tap only asks for it; the user taps again after granting.
     */
    private void promptSpeechInput(String type, String lang, TextView txtLang) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions();
        } else if (getSupportFragmentManager().findFragmentByTag("dialogVoiceRecognizer" + type) == null && !isFinishing()) {
            // Besides the code, the dialog gets the side's displayed language name and the current
            // billing flag.
            VoiceRecognizerDialogFragment dialog = new VoiceRecognizerDialogFragment(this, this, lang, type, txtLang.getText().toString(), BillingActivity.isBilling);
            dialog.show(getSupportFragmentManager(), "dialogVoiceRecognizer" + type);
        }
    }

    /**
     * Shows the flag and name of a language code on one side; a null name is looked up by code.
     */
    private void setLang(String type, String langCode, String langName) {
        ImageView flag = findViewById(type.equals("A") ? R.id.flagVoiceA : R.id.flagVoiceB);
        TextView txtLang = findViewById(type.equals("A") ? R.id.txtVoiceA : R.id.txtVoiceB);
        try {
            // Flags are assets named after the code, so "vi" reads flags/flag_vi.png; a missing
            // file lands in the catch, which clears the image rather than leaving the previous
            // flag.
            InputStream stream = getAssets().open("flags/flag_" + langCode + ".png");
            flag.setImageBitmap(BitmapFactory.decodeStream(stream));
            stream.close();
        } catch (Exception e) {
            flag.setImageBitmap(null);
        }
        // Without a name, the label comes from the string resource whose name equals the code,
        // such as R.string.en for "en".
        txtLang.setText(langName != null ? langName : getString(getResources().getIdentifier(langCode, "string", getPackageName())));
        // The tag keeps the code next to the visible name.
        txtLang.setTag(langCode);
        // spokenTextA, spokenTextB and InsertData read langA and langB, so updating them here
        // keeps requests and stored rows in step with the flags on screen.
        if (type.equals("A")) {
            langA = langCode;
        } else {
            langB = langCode;
        }
    }

    /**
     * Receiving language selection
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_LANG && data != null && data.getStringExtra("type") != null) {
            // Any type other than "A" is handled as side B, and the text on that side is cleared
            // because it belongs to the previous language.
            String type = data.getStringExtra("type").equals("A") ? "A" : "B";
            (type.equals("A") ? txtSpeechInputA : txtSpeechInputB).setText("");
            setLang(type, data.getStringExtra("langCode"), data.getStringExtra("langName"));
            SharedPreferences.Editor editor = prefs.edit();
            // Saved under MainCodeA or MainCodeB, the keys onCreate reads, so the pair survives a
            // restart.
            editor.putString("MainCode" + type, data.getStringExtra("langCode"));
            editor.apply();
        }
    }

    /**
     * Translates side A's text into langB.
     */
    public void spokenTextA(String result) {
        voiceType = "A";
        txtSpeechInputA.setText(result);
        callUrlAndParseResult(langB, result);
    }

    /**
     * Mirror of spokenTextA: side B's text is translated into langA.
     */
    public void spokenTextB(String result) {
        voiceType = "B";
        txtSpeechInputB.setText(result);
        callUrlAndParseResult(langA, result);
    }

    /**
     * The same request as EnglishActivity's: source "auto", target code rewritten for the service.
     */
    private void callUrlAndParseResult(String langDist, String wordText) {
        try {
            // A stored TRANSLATE_URL preference replaces the built-in base, and the query is
            // appended to it directly, so the base must already end where parameters begin. For
            // langDist "zhCN" and "good morning" the tail reads tl=zh-CN&dt=t&q=good+morning; a
            // code containing "in" gets "id" in its place.
            String urlStr = prefs.getString("TRANSLATE_URL", Constants.TRANSLATE_URL) +
                    "client=gtx&sl=auto&tl=" + langDist.replace("zhCN", "zh-CN").replace("in", "id") +
                    "&dt=t&q=" + URLEncoder.encode(wordText, "UTF-8");
            ((TextView) findViewById(R.id.txtAlert)).setText("");
            // The alert is cleared before the request so an old error is not left beside a new
            // result; the answer arrives later in onPostExecute.
            new getTransWord(wordText).execute(urlStr);
        } catch (Exception e) {
            Log.d(TAG, "no text detected: " + e);
        }
    }

    /**
     * Fetches the translation off the main thread; the body is null unless the answer is HTTP 200.
     */
    public class getTransWord extends AsyncTask<String, Void, String> {
        final String wordText;
        /**
         * Copied when the task is created, so a later call that changes voiceType does not
         * redirect this answer.
         */
        final String type = voiceType;

        getTransWord(String wordText) {
            this.wordText = wordText;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(strings[0]).openConnection();
                // A failed connection after 12000 ms ends in the catch and returns null, which
                // onPostExecute shows as no internet.
                urlConnection.setConnectTimeout(12000);
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The \A delimiter makes Scanner return the whole body as a single token; any
                    // status other than 200 skips this and returns null.
                    return new Scanner(urlConnection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                }
            } catch (Exception e) {
                Log.e("Response", "wORD VALUE: " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String serverResponse) {
            // Runs on the main thread, so the views can be changed here.
            TextView txtAlert = findViewById(R.id.txtAlert);
            if (serverResponse == null) {
                txtAlert.setText(getResources().getString(R.string.no_internet));
                return;
            }
            try {
                String valueTrans = EnglishActivity.parseResult(serverResponse.trim());
                // An empty string from EnglishActivity.parseResult counts as no translation: the
                // no-text alert is shown and nothing is saved.
                if (valueTrans.length() <= 0) {
                    txtAlert.setText(getResources().getString(R.string.string_txt_no_text));
                    return;
                }
                (type.equals("B") ? txtSpeechInputA : txtSpeechInputB).setText(valueTrans);
                // The answer goes into the box opposite the request's side, so type "A" writes
                // into txtSpeechInputB. The row is saved before the reload so the new translation
                // shows at the top of the list.
                InsertData(wordText, valueTrans, type);
                loadHistory();
            } catch (Exception e) {
                Log.d(TAG, "no text detected 3: " + e);
            }
        }
    }

    /**
     * Stores one translation; type "B" means it went from langB to langA.
     */
    private void InsertData(String SOURCE, String DIST, String type) {
        SqLiteQuerys dataHelper = new SqLiteQuerys(getApplicationContext());
        History history = new History();
        history.setSource(SOURCE);
        history.setDist(DIST);
        // The codes are read from langA and langB when the answer arrives, not when the request
        // was sent.
        history.setLangSource(type.equals("B") ? langB : langA);
        history.setLangDist(type.equals("B") ? langA : langB);
        // Times is stored as text in month/day/year 24-hour form, and SqLiteQuerys.DELETE_ROW
        // matches rows by this exact string.
        history.setTimes(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()));
        // Every row written by this method has Active set to 1.
        history.setActive(1);
        dataHelper.INSERT_HISTORY(history);
        // Each call opens and closes its own helper, so no connection is held between
        // translations.
        dataHelper.CloseBD();
    }

    /**
     * Newest first.
     */
    private void loadHistory() {
        // Cleared first so a reload never shows any row twice.
        mList.clear();
        SqLiteQuerys dataHelper = new SqLiteQuerys(getApplicationContext());
        // _id grows with every insert, so sorting it in descending order puts the latest
        // translation first.
        Cursor cursor = dataHelper.SELECTSQL("SELECT * FROM History ORDER BY _id DESC");
        while (cursor.moveToNext()) {
            ViewBody viewBody = new ViewBody();
            viewBody.tvModelSource = cursor.getString(cursor.getColumnIndex("Source"));
            viewBody.tvModelDist = cursor.getString(cursor.getColumnIndex("Dist"));
            viewBody.tvModelLangSource = cursor.getString(cursor.getColumnIndex("LangSource"));
            viewBody.tvModelLangDist = cursor.getString(cursor.getColumnIndex("LangDist"));
            viewBody.tvModelTime = cursor.getString(cursor.getColumnIndex("Times"));
            mList.add(viewBody);
        }
        // The cursor reads through the helper's connection, so it is closed before the database
        // is.
        cursor.close();
        dataHelper.CloseBD();
        // A new adapter over the same mList each time, which keeps click positions matching the
        // rows shown.
        mListView.setAdapter(new AdapterHistory(this, 0, mList));
    }

    /**
     * Renders each ViewBody's source text, translation and time in a history_list_item row.
     */
    public class AdapterHistory extends ArrayAdapter<Object> {
        private LayoutInflater mInflater;

        public AdapterHistory(Context context, int textViewResourceId, ArrayList<Object> _list) {
            super(context, textViewResourceId, _list);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder.BodyViewHolder holdView;
            // A row is inflated only when no view can be reused; a recycled row carries its holder
            // in the tag, which saves the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.history_list_item, parent, false);
                holdView = new ViewHolder().new BodyViewHolder();
                holdView.tvSource = convertView.findViewById(R.id.txtSource);
                holdView.tvDist = convertView.findViewById(R.id.txtDist);
                holdView.tvTime = convertView.findViewById(R.id.txtTime);
                convertView.setTag(holdView);
            } else {
                holdView = (ViewHolder.BodyViewHolder) convertView.getTag();
            }
            ViewBody viewBody = (ViewBody) getItem(position);
            holdView.tvSource.setText(viewBody.tvModelSource);
            holdView.tvDist.setText(viewBody.tvModelDist);
            holdView.tvTime.setText(viewBody.tvModelTime);
            return convertView;
        }
    }
}
