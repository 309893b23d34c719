/*
 * Shows a screen for picking a language, with a list of recently chosen languages above the full
 * list. The recent entries come from the LangRecent table, newest first, and the full list comes
 * from two parallel string-array resources. Tapping a row in either list records its code in
 * LangRecent if it is not already there. The choice then goes back to the caller as result 20, and
 * the screen closes. Each row stores its language code as the tag of its text view, and the click
 * handlers read the code back from that tag.
 */
package com.cymetra.voice.translator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetra.voice.translator.history.History;
import com.cymetra.voice.translator.history.SqLiteQuerys;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class LanguageActivity extends Activity {
    /**
     * Both lists are placed inside NonScrollListView, which measures itself at full height.
     */
    private NonScrollListView mListView, mListView1;
    /**
     * The database helper and cursor are reused by every query method here. Each method opens a
     * new helper, then closes it when done.
     */
    private Cursor cursor;
    private SqLiteQuerys dataHelper = null;
    private ArrayList<Object> mList = new ArrayList<>();
    private ArrayList<Object> mListRecent = new ArrayList<>();
    AdapterHis adapter;
    AdapterHisResent adapterResent;
    /**
     * Starts as "A" but is replaced in onCreate by the intent's "type" extra, which is null when
     * that extra is absent. The value is passed back unchanged in the result.
     */
    String type = "A";

    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    /**
     * Checks the bidirectional class of the first character of the locale's display name, as
     * written in the default language. For example, an Arabic display name starts with an Arabic
     * letter, so this returns true. An empty display name makes charAt(0) throw.
     */
    public static boolean isRTL(Locale locale) {
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lang_activity);

        // Black navigation bar on Lollipop and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        type = getIntent().getStringExtra("type");
        mListView = findViewById(R.id.listView);
        mListView1 = findViewById(R.id.listView1);
        loadDataRecent();
        loadData();

        ImageView imgBack = findViewById(R.id.imgBack);
        // In right-to-left locales the back button gets the arrow drawable instead of its layout
        // image.
        if (isRTL()) {
            imgBack.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arow));
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadData() {
        try {
            // The two arrays are paired by index, so each name takes the code at the same
            // position. If the codes array is shorter, the loop throws before any adapter is set.
            String[] langNames = this.getResources().getStringArray(R.array.langtrans);
            String[] langCode = this.getResources().getStringArray(R.array.langtrans_codes);

            for (int index = 0; index < langNames.length; index++) {
                Log.v("Langs: ", "" + langNames[index]);

                ViewBody viewBody = new ViewBody();
                viewBody.tvModelLang = langNames[index];
                // The language code is stored in imgModelIcon. It serves both as the flag file
                // suffix and as the row tag.
                viewBody.imgModelIcon = langCode[index];
                mList.add(viewBody);
            }

            adapter = new AdapterHis(getApplicationContext(), 0, mList);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        TextView langText = view.findViewById(R.id.txtLang);
                        // The tag was set in getView, so the code comes from the tapped row's
                        // view, not from the position.
                        String codeLang = langText.getTag().toString();
                        try {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("langName", langText.getText().toString());
                            intent.putExtra("langCode", codeLang);
                            intent.putExtra("type", type);
                            // A count of 0 means the code is not yet in LangRecent, so each code
                            // is stored at most once through this path.
                            if (checkExstist(getApplicationContext(), codeLang)==0) {
                                InsertDataRecent(codeLang, langText.getText().toString(), getApplicationContext());
                            }
                            // The caller receives result code 20 with langName, langCode and type.
                            // If the insert above throws, the catch finishes the screen without
                            // setting this result.
                            setResult(20, intent);

                            finish();
                        } catch (Exception e) {
                            Log.e("Error: ", e.getMessage());
                            finish();
                        }
                    } catch (Exception e) {
                        finish();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.i("SELECT", "Not SELECT SQL");
        }
    }

    private void loadDataRecent() {
        try {
            dataHelper = new SqLiteQuerys(getApplicationContext());
            // Rows are read newest first because the highest _id comes first.
            cursor = dataHelper.SELECTSQL("SELECT * FROM LangRecent ORDER BY _id DESC");
            while (cursor.moveToNext()) {

                ViewBody viewBody = new ViewBody();
                viewBody.imgModelIcon = cursor.getString(cursor.getColumnIndex("Code"));
                // The display name comes from a string resource named after the code. An unknown
                // name gives id 0, so getString throws and control jumps to the outer catch. The
                // adapter and listener below are then skipped.
                viewBody.tvModelLang = getStringResourceByName(cursor.getString(cursor.getColumnIndex("Code")));
                mListRecent.add(viewBody);
            }
            cursor.close();
            adapterResent = new AdapterHisResent(getApplicationContext(), 0, mListRecent);
            mListView1.setAdapter(adapterResent);
            mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        TextView langText = view.findViewById(R.id.txtLang);
                        String codeLang = langText.getTag().toString();
                        try {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("langName", langText.getText().toString());
                            intent.putExtra("langCode", codeLang);
                            intent.putExtra("type", type);
                            if (checkExstist(getApplicationContext(), codeLang)==0) {
                                 InsertDataRecent(codeLang, langText.getText().toString(), getApplicationContext());
                            }
                             setResult(20, intent);

                            finish();
                        } catch (Exception e) {
                            finish();
                            Log.e("Error: ", e.getMessage());
                        }
                    } catch (Exception e) {
                        finish();
                        e.printStackTrace();
                    }
                }
            });
            // The helper is closed once loading ends. Later clicks open their own helpers in
            // checkExstist and InsertDataRecent.
            dataHelper.CloseBD();
            dataHelper = null;
        } catch (Exception e) {
            Log.i("SELECT", "Not SELECT SQL");
        }
    }

    /**
     * Returns the number of LangRecent rows whose Code equals the given code. Any exception
     * returns 0, which makes the caller try an insert.
     */
    private int checkExstist(Context context, String code) {
        try {
            dataHelper = new SqLiteQuerys(context);
            // Escape single quotes so the code cannot break out of the SQL literal
            String query = "SELECT * FROM LangRecent WHERE Code='" + code.replace("'", "''") + "'";
            cursor = dataHelper.SELECTSQL(query);

            int recCount = cursor.getCount();
            cursor.close();
            dataHelper.CloseBD();
            return recCount;
        } catch (Exception e) {
            Log.i("SELECT", "Not SELECT SQL ERR: " + e);
            return 0;
        }
    }

    /**
     * Adapter for the full list. It caches the item count when it is built and refreshes it only
     * in notifyDataSetChanged, so the list must not change without that call. getView reads the
     * activity's mList, which is the same list passed in at construction.
     */
    public class AdapterHis extends ArrayAdapter<Object> {
        private final int VIEW_TYPE_BODY = 0;

        private LayoutInflater mInflater;
        private ArrayList<Object> mListArray = new ArrayList<>();

        private int size = 0;

        public AdapterHis(Context context, int textViewResourceId, ArrayList<Object> _list) {
            super(context, textViewResourceId, _list);
            mListArray = _list;
            size = mListArray.size();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return (mListArray == null) ? 0 : size;
        }

        @Override
        public void notifyDataSetChanged() {
            size = mListArray.size();
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case VIEW_TYPE_BODY:
                    ViewHolder.BodyViewHolder holdView;
                    // Inflates a row only when there is no recycled view. Otherwise it reuses the
                    // holder kept in the view's tag.
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.lang_list_item, parent, false);

                        holdView = new ViewHolder().new BodyViewHolder();
                        holdView.tvLang = convertView.findViewById(R.id.txtLang);

                        holdView.imgIcon = convertView.findViewById(R.id.flagVoiceA);

                        convertView.setTag(holdView);
                    } else {
                        holdView = (ViewHolder.BodyViewHolder) convertView.getTag();
                    }

                    holdView.tvLang.setText(((ViewBody) mList.get(position)).tvModelLang);
                    // The code stored here is what the click listener reads back.
                    holdView.tvLang.setTag(((ViewBody) mList.get(position)).imgModelIcon);

                    // For code "fr" this loads "flags/flag_fr.png". A missing file gives null,
                    // which clears the icon.
                    Bitmap bitmap = loadBitmapFromAssets(getApplicationContext(), "flags/" + "flag_" + ((ViewBody) mList.get(position)).imgModelIcon + ".png");

                    holdView.imgIcon.setImageBitmap(bitmap);
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_BODY;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }

    /**
     * Same as AdapterHis, but uses the recent-row layout and reads mListRecent.
     */
    public class AdapterHisResent extends ArrayAdapter<Object> {
        private final int VIEW_TYPE_BODY = 0;

        private LayoutInflater mInflater;
        private ArrayList<Object> mListArray = new ArrayList<>();

        private int size = 0;

        public AdapterHisResent(Context context, int textViewResourceId, ArrayList<Object> _list) {
            super(context, textViewResourceId, _list);
            mListArray = _list;
            size = mListArray.size();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return (mListArray == null) ? 0 : size;
        }

        @Override
        public void notifyDataSetChanged() {
            size = mListArray.size();
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case VIEW_TYPE_BODY:
                    ViewHolder.BodyViewHolder holdView;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.lang_list_item_resent, parent, false);

                        holdView = new ViewHolder().new BodyViewHolder();
                        holdView.tvLang = convertView.findViewById(R.id.txtLang);

                        holdView.imgIcon = convertView.findViewById(R.id.flagVoiceA);

                        convertView.setTag(holdView);
                    } else {
                        holdView = (ViewHolder.BodyViewHolder) convertView.getTag();
                    }

                    holdView.tvLang.setText(((ViewBody) mListRecent.get(position)).tvModelLang);
                    holdView.tvLang.setTag(((ViewBody) mListRecent.get(position)).imgModelIcon);

                    Bitmap bitmap = loadBitmapFromAssets(getApplicationContext(), "flags/" + "flag_" + ((ViewBody) mListRecent.get(position)).imgModelIcon + ".png");

                    holdView.imgIcon.setImageBitmap(bitmap);
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_BODY;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }

    /**
     * Clears both lists and sets them to null when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mList != null) {
            Log.i("Tag", "mList: Clear");
            mList.clear();
            mList = null;
        }
        if (mListRecent != null) {
            Log.i("Tag", "mList: Clear");
            mListRecent.clear();
            mListRecent = null;
        }
    }


    /**
     * Decodes an asset image and returns null if opening or decoding throws. The stream is closed
     * in finally, and errors on close are ignored.
     */
    public Bitmap loadBitmapFromAssets(Context context, String path) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open(path);
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Writes one LangRecent row through a new helper and then closes it. Nothing is caught here,
     * so a failure reaches the click handler's catch.
     */
    private void InsertDataRecent(String code, String name, Context context) {
        dataHelper = new SqLiteQuerys(context);
        History history = new History();
        history.setCode(code);
        history.setName(name);

        dataHelper.INSERT_LANG(history);
        dataHelper.CloseBD();
        dataHelper = null;
    }



    /**
     * Resolves a string resource by its name in this package. For example, "de" reads R.string.de.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

}
