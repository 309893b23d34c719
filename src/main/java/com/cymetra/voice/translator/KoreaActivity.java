/*
 * Runs a two-sided translation screen where text typed or recognized on side A or B is translated
 * into the other side's language. callUrlAndParseResult stores the text and target in static
 * fields and starts getTransWord. That task queries a configurable web endpoint, falls back to the
 * Cloud Translation client, writes the result into the opposite field, saves a history row, and
 * speaks it by TextToSpeech or by a clip streamed through Player. The static voiceType names the
 * input side and must be set before each translation starts. Language picks persist in
 * SharedPreferences, and the billing inventory decides whether ads load.
 */
package com.cymetra.voice.translator;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;
import com.cymetra.voice.translator.history.History;
import com.cymetra.voice.translator.history.SqLiteQuerys;
import com.cymetra.voice.translator.util.IabHelper;
import com.cymetra.voice.translator.util.IabResult;
import com.cymetra.voice.translator.util.Inventory;
import com.cymetra.voice.translator.util.Purchase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class KoreaActivity extends AppCompatActivity {
    private String TAG = "MainActivity";
    /**
     * Side of the latest input, "A" or "B". After a translation, "B" sends the result to field A
     * and speaks it in langA, and anything else sends it to field B in langB. InsertData reads it
     * to order the language pair. It is static, so it outlives the activity instance within the
     * process.
     */
    private static String voiceType = "B";
    /**
     * Request code for LanguageActivity; onActivityResult reads the "type", "langCode" and
     * "langName" extras that come back with it.
     */
    public static final int REQ_CODE_LANG = 20;
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUESTS = 0;
    /**
     * Request code for BillingActivity. Whatever the result code, returning from it rebuilds the
     * billing helper, so a new purchase shows up in a fresh inventory query.
     */
    public static final int RC_HANDLE_PREMIUM = 25;
    SharedPreferences prefs;
    /**
     * Language codes of sides A and B. These static defaults hold until onCreate reads KorCodeA or
     * KorCodeB from preferences or the language picker returns a code. Flag asset names and
     * translation targets are built from them.
     */
    static String langA = "ko";
    static String langB = "vi";
    /**
     * Target code and source text of the most recent callUrlAndParseResult. getTransWord reads
     * them when its work runs, so a task uses the latest values stored, not those present when it
     * was started.
     */
    static String langDist;
    static String wordText;
    /**
     * Billing helper, null until SetUpBilling builds one. Callers that want a fresh inventory
     * dispose it and set it to null first.
     */
    private IabHelper mHelper;
    /**
     * True when the last inventory query found any of the four subscription products. It
     * suppresses ads, stops the COUNT_AUTO counting and is passed to the voice dialogs.
     */
    public static Boolean appBilling = false;
    /**
     * One player shared by every streamed clip; Player fills and prepares it, and onDestroy
     * releases it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Current native ad, destroyed before a newer one replaces it and again in onDestroy.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Playback state for the streamed fallback. initialStage true means no clip is prepared, so
     * the next speaker action starts a Player; false means a prepared clip can be resumed.
     * playPause flips on each action: false plays or resumes, true pauses. Player's completion
     * listener sets them back to true and false.
     */
    private boolean initialStage = true;
    private boolean playPause;
    /**
     * True when playback follows a translation (spokenTextA or spokenTextB), false after a speaker
     * tap. Player only switches a speaker icon to blue when it is true.
     */
    static boolean autoVoice;
    /**
     * Language used to speak the latest translation, set in getTransWord.onPostExecute to the side
     * that received the result.
     */
    String getLang = null;
    /**
     * Database helper for the current insert or delete, opened and closed within one method call.
     */
    private SqLiteQuerys dataHelper = null;
    private LinearLayout linFlagA, linFlagB;
    ImageView flagA, flagB;
    private ImageView btnSpeakA, btnSpeakB;
    private EditText txtSpeechInputA, txtSpeechInputB;
    private TextToSpeech textToSpeechSystem;
    ImageView imgSpeakerA, imgSpeakerB;
    /**
     * Codes read from the language labels' tags when a speaker button is tapped; the TextToSpeech
     * callbacks read them later.
     */
    private String langSpeakA, langSpeakB;
    private Boolean exit = false;

    /**
     * Banner created only when the native ad fails to load; loadUnifiedNative detaches and
     * destroys it before the next request.
     */
    private AdView mAdView;
    /**
     * Translations counted in this process while unsubscribed. It starts from 0 on each process
     * start and is written to COUNT_AUTO once it passes 2.
     */
    public static int countAuto = 0;

    /**
     * Toasts the voice-access message when the request comes back denied, or with no results, as
     * when the request is cancelled. Only grantResults[0] is read, since requestPermissions asks
     * for RECORD_AUDIO alone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUESTS && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_voice_access), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks only for permissions still missing, so nothing is shown when RECORD_AUDIO is already
     * granted. The answer arrives asynchronously in onRequestPermissionsResult, and callers do not
     * wait for it.
     */
    private void requestPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        // Check for RECORD_AUDIO
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        // Request missing permissions
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsNeeded.toArray(new String[0]),
                    MY_PERMISSIONS_REQUESTS);
        }
    }
    /**
     * Direction of the device's default locale, used to swap arrow images for right-to-left
     * layouts.
     */
    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }
    public static boolean isRTL(Locale locale) {
        // Takes the bidirectional class of the first character of the locale's display name, shown
        // in the default locale's language. A name beginning with an Arabic letter gives
        // DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC and returns true; a Latin letter gives left-to-right
        // and false. charAt(0) throws on an empty display name.
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /**
     * setContentView has to come first, because every findViewById here and the view fields of
     * getTransWord depend on it. The method then wires the two language pickers, the input fields
     * and the microphone and speaker buttons, and restores saved languages. It ends with
     * SetUpBilling, which decides about ads.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.korea_content_main);
        // Keeps the screen on while this activity is visible, so it does not dim during speech
        // input or playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(getResources().getString(R.string.string_title_hone).toUpperCase());
        // setStatusBarColor and setNavigationBarColor exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorStatusBar2));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryBlank));
        }
        requestPermissions();

        // The offline dialog only informs: its button cancels it and setup continues. A
        // translation attempted later still runs and shows its own error text.
        if(!isOnline()){
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };

            dlgAlert.setTitle(getResources().getString(R.string.string_text_alert));
            dlgAlert.setMessage(R.string.no_internet);
            dlgAlert.setPositiveButton(R.string.ok, dialogClickListener);
            dlgAlert.show();
        }

        // This policy allows network access on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Default preferences hold KorCodeA, KorCodeB, TRANSLATE_URL, RADIO_SLOW, RADIO_FAST and
        // COUNT_AUTO for this screen.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        flagA = findViewById(R.id.flagVoiceA);
        flagB = findViewById(R.id.flagVoiceB);
        linFlagA = findViewById(R.id.linFlagA);
        linFlagB = findViewById(R.id.linFlagB);
        // Both pickers open LanguageActivity with type "A" or "B". The same type comes back with
        // the chosen code, so onActivityResult knows which side to update.
        linFlagA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Slides the tapped row in from its own height to 0. Animation errors are
                    // ignored, so the picker still opens.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
                    animator.start();
                } catch (Exception e){}
                Intent i = new Intent(getApplicationContext(), LanguageActivity.class);
                i.putExtra("type","A");
                startActivityForResult(i, REQ_CODE_LANG);
            }
        });
        linFlagB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
                    animator.start();
                } catch (Exception e){}
                Intent i = new Intent(getApplicationContext(), LanguageActivity.class);
                i.putExtra("type","B");
                startActivityForResult(i, REQ_CODE_LANG);
            }
        });
        ImageView imgBack = findViewById(R.id.imgBack);
        // In right-to-left locales the back button shows the arow drawable instead of the layout's
        // image.
        if(isRTL()){
            imgBack.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arow));
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Screen height in pixels drives the height given to both input fields below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        Log.e("Response", "Lang Local: " + height);

        imgSpeakerA = findViewById(R.id.speakea);
        imgSpeakerB = findViewById(R.id.speakeb);
        txtSpeechInputA = findViewById(R.id.editSpeakA);
        txtSpeechInputB = findViewById(R.id.editSpeakB);

        // Field height in dp is height * factor / 2094 with integer division, then converted to
        // pixels. The factor is 130 below 1500 px, 140 strictly between 1500 and 2000, and 160
        // otherwise, including exactly 1500. Example: 1280 px gives 1280 * 130 = 166400, and
        // 166400 / 2094 = 79 dp, which at density 2.0 becomes 158 px.
        int heightEdit = 130, etHeightA = 0;

        if(height<1500) {
            etHeightA = height * heightEdit;
        } else if(height<2000 && height>1500){
            heightEdit = 140;
            etHeightA = height * heightEdit;
        } else {
            heightEdit = 160;
            etHeightA = height * heightEdit;
        }

        float result = 0;
        try {
            // Both operands are int, so the fraction is dropped before the value is stored as a
            // float: 1920 px gives 1920 * 140 = 268800, and 268800 / 2094 = 128, not 128.37.
            result = etHeightA / 2094;
            etHeightA = (int) pxFromDp(this, result);
            Log.e("Response", "Lang Local: " + etHeightA);

            // Both fields get full width and the same computed height; these RelativeLayout params
            // replace the ones the layout gave them.
            txtSpeechInputA.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, etHeightA));
            txtSpeechInputB.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, etHeightA));

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error " + e.getMessage());
        }

        // Field A's keyboard action is DONE and field B's is GO, and each listener reacts only to
        // its own action.
        txtSpeechInputA.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtSpeechInputA.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtSpeechInputA.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Input that is empty after trimming starts nothing. voiceType is set before
                // spokenTextA, so the result lands in field B and the history row records A to B.
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    String valueA = txtSpeechInputA.getText().toString().trim();
                    if(!valueA.isEmpty()) {
                        voiceType = "A";
                        spokenTextA(valueA);
                    }
                }
                return false;
            }
        });

        txtSpeechInputB.setImeOptions(EditorInfo.IME_ACTION_GO);
        txtSpeechInputB.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtSpeechInputB.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same as side A in the other direction: GO on field B translates into langA and
                // writes the result to field A.
                if(actionId == EditorInfo.IME_ACTION_GO) {
                    String valueB = txtSpeechInputB.getText().toString().trim();
                    if(!valueB.trim().isEmpty()) {
                        voiceType = "B";
                        spokenTextB(valueB);
                    }
                }
                return false;
            }
        });

        btnSpeakA = findViewById(R.id.btnSpeakA);
        btnSpeakB = findViewById(R.id.btnSpeakB);
        // Microphone buttons open the speech dialog for their own side.
        btnSpeakA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInputA();
            }
        });
        btnSpeakB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInputB();
            }
        });

        // Created once here; the speaker handlers and Player reuse it until onDestroy releases it.
        mediaPlayer = new MediaPlayer();

        // Speaker buttons read their own field aloud in that side's language, independent of the
        // last translation.
        imgSpeakerB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceBClick();
            }
        });

        imgSpeakerA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceAClick();
            }
        });

        // Restores a saved side. The flag comes from assets at flags/flag_<code>.png and the label
        // text from the string resource named by the code. The code itself is kept in the label's
        // tag, which voiceAClick and voiceBClick read. Without a saved code the layout's label and
        // flag stay and langA keeps its current value.
        String korCodeA = prefs.getString("KorCodeA", null);
        if(korCodeA!=null) {
            Bitmap checkFlag = loadBitmapFromAssets(getApplicationContext(),"flags/flag_"+ korCodeA +".png");
            flagA.setImageBitmap(checkFlag);
            TextView txtVoiceA = findViewById(R.id.txtVoiceA);
            txtVoiceA.setText(getStringResourceByName(korCodeA));
            txtVoiceA.setTag(korCodeA);
            langA = korCodeA;
        }
        // Same restore for side B from KorCodeB.
        String korCodeB = prefs.getString("KorCodeB", null);
        if(korCodeB!=null) {
            Bitmap checkFlag = loadBitmapFromAssets(getApplicationContext(),"flags/flag_"+ korCodeB +".png");
            flagB.setImageBitmap(checkFlag);
            TextView txtVoiceB = findViewById(R.id.txtVoiceB);
            txtVoiceB.setText(getStringResourceByName(korCodeB));
            txtVoiceB.setTag(korCodeB);
            langB = korCodeB;
        }

        ImageView imgClearA = findViewById(R.id.imgClearA);
        ImageView imgClearB = findViewById(R.id.imgClearB);
        // Right-to-left locales get the arow_black image on both clear buttons.
        if(isRTL()){
            imgClearA.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arow_black));
            imgClearB.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.arow_black));
        }
        imgClearA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only empties this field; the other side and the history are untouched.
                txtSpeechInputA.setText("");
            }
        });
        imgClearB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtSpeechInputB.setText("");
            }
        });

        // Shares the intro string and the store link as plain text through the system chooser. Any
        // exception is ignored.
        TextView txtShare = findViewById(R.id.btnShare);
        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.string_title_intro) + "\n " +
                            "https://play.google.com/store/apps/details?id=com.cymetra.voice.translator");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.string_title_intro) + "\n " +
                            "https://play.google.com/store/apps/details?id=com.cymetra.voice.translator");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.string_title_hone)));
                } catch (Exception e){}
            }
        });

        // Opens BillingActivity for a result; onActivityResult then rebuilds billing under
        // RC_HANDLE_PREMIUM.
        TextView txtPremium = findViewById(R.id.btnPremium);
        txtPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(getApplicationContext(), BillingActivity.class);
                    startActivityForResult(intent, RC_HANDLE_PREMIUM);
                } catch (Exception e){}
            }
        });

        // Runs after all views exist, because its callbacks hide or fill the ad placeholder.
        SetUpBilling();
    }

    /**
     * Builds the helper when it is null, then runs setup and an asynchronous inventory query.
     * Owning any of voice_weekly, voice_monthly, voice_3month or voice_yearly sets appBilling and
     * hides the ad placeholder. Owning none, or a failed setup, clears appBilling and loads ads. A
     * query already in progress is logged and leaves appBilling as it was. Every other exception
     * is swallowed, so a failure here does not stop the screen.
     */
    public void SetUpBilling() {
        try {
            if(mHelper==null) {
                String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
                mHelper = new IabHelper(getApplicationContext(), base64EncodedPublicKey);
            }
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isFailure()) {
                        try {
                            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                    Boolean billingWeekly = false;
                                    Boolean billingMonthly = false;
                                    Boolean billing3Month = false;
                                    Boolean billingYearly = false;

                                    // A null inventory leaves all four flags false, so it is
                                    // treated like no subscription and ads load.
                                    if (inv != null) {
                                        Purchase voiceWeekly = inv.getPurchase("voice_weekly");
                                        //WEEKLY
                                        if (voiceWeekly != null) {
                                            billingWeekly = true;
                                        }
                                    }
                                    //MONTHLY
                                    if (inv != null) {
                                        Purchase voiceMonthly = inv.getPurchase("voice_monthly");
                                        if (voiceMonthly != null) {
                                            billingMonthly = true;
                                        }
                                    }
                                    //3MONTH
                                    if (inv != null) {
                                        Purchase voice3Month = inv.getPurchase("voice_3month");
                                        if (voice3Month != null) {
                                            billing3Month = true;
                                        }
                                    }
                                    //YEARLY
                                    if (inv != null) {
                                        Purchase voiceYearly = inv.getPurchase("voice_yearly");
                                        if (voiceYearly != null) {
                                            billingYearly = true;
                                        }
                                    }

                                    // One owned product is enough: a monthly purchase alone sets
                                    // appBilling to true.
                                    if (!(billingWeekly || billingMonthly || billing3Month || billingYearly)) {
                                        Log.w(TAG, "Status: Not Billing");
                                        appBilling = false;
                                        loadUnifiedNative();
                                    } else {
                                        Log.w(TAG, "Status: Billing");
                                        appBilling = true;
                                        // findViewById returns null when no view has that id,
                                        // hence the check before hiding.
                                        FrameLayout adh = findViewById(R.id.adv_adplaceholder);
                                        if (adh != null) {
                                            adh.setVisibility(View.GONE);
                                        }
                                    }

                                }
                            });
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    } else {
                        appBilling = false;
                        loadUnifiedNative();
                    }
                }
            });
        }catch (Exception e){}
    }

    /**
     * Resolves the string resource named exactly by the code, so "ko" reads R.string.ko.
     * getIdentifier returns 0 when no such resource exists, and getString(0) then throws
     * Resources.NotFoundException.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    /**
     * Opens the voice dialog for side A. On API 23 and up without RECORD_AUDIO, it only requests
     * the permission and returns, so the user taps again after granting. Below API 23 the
     * permission comes with installation and the dialog opens directly. The dialog gets this
     * activity, langA, side "A", the language label and appBilling.
     */
    private void promptSpeechInputA() {
        // Clears any earlier alert, such as the no-internet or connecting message.
        TextView txtAlert = findViewById(R.id.txtAlert);
        txtAlert.setText("");
        TextView txtVoiceA = findViewById(R.id.txtVoiceA);

        String theLanguage= txtVoiceA.getText().toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions();
            } else {
                voiceType = "A";
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    // Check if there's an existing dialog being shown
                    Fragment existingDialog = fragmentManager.findFragmentByTag("dialogVoiceRecognizer");
                    if (existingDialog == null) {
                        // The tag check stops a second dialog for side A while one is attached.
                        // Side B uses its own tag, so an open A dialog does not block a B one.
                        // isFinishing keeps a fragment from being shown on an activity that is
                        // closing.
                        if(!this.isFinishing()) {
                            VoiceRecognizerDialogKorea conn = new VoiceRecognizerDialogKorea(this, this, langA, "A", theLanguage, appBilling);
                            conn.show(fragmentManager, "dialogVoiceRecognizer");
                        }
                    }
                }
            }
        } else {
            voiceType = "A";
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                // Check if there's an existing dialog being shown
                Fragment existingDialog = fragmentManager.findFragmentByTag("dialogVoiceRecognizer");
                if (existingDialog == null) {
                    if(!this.isFinishing()) {
                        VoiceRecognizerDialogKorea conn = new VoiceRecognizerDialogKorea(this, this, langA, "A", theLanguage, appBilling);
                        conn.show(fragmentManager, "dialogVoiceRecognizer");
                    }
                }
            }
        }
    }

    /**
     * Mirror of promptSpeechInputA for side B, with langB, side "B" and the dialogVoiceRecognizerB
     * tag.
     */
    private void promptSpeechInputB() {
        TextView txtAlert = findViewById(R.id.txtAlert);
        txtAlert.setText("");
        TextView txtVoiceB = findViewById(R.id.txtVoiceB);
        String theLanguageB = txtVoiceB.getText().toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions();
            } else {
                voiceType = "B";
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    // Check if there's an existing dialog being shown
                    Fragment existingDialog = fragmentManager.findFragmentByTag("dialogVoiceRecognizerB");
                    if (existingDialog == null) {
                        if(!this.isFinishing()) {
                            VoiceRecognizerDialogKorea conn = new VoiceRecognizerDialogKorea(this, this, langB, "B", theLanguageB, appBilling);
                            conn.show(fragmentManager, "dialogVoiceRecognizerB");
                        }
                    }
                }
            }
        } else {
            voiceType = "B";
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                // Check if there's an existing dialog being shown
                Fragment existingDialog = fragmentManager.findFragmentByTag("dialogVoiceRecognizerB");
                if (existingDialog == null) {
                    if(!this.isFinishing()) {
                        VoiceRecognizerDialogKorea conn = new VoiceRecognizerDialogKorea(this, this, langB, "B", theLanguageB, appBilling);
                        conn.show(fragmentManager, "dialogVoiceRecognizerB");
                    }
                }
            }
        }
    }

    /**
     * Builds a Cloud Translation client on each call, using the service-account credentials in the
     * raw resource. It passes only the target language, so the service detects the source. The
     * call runs on the calling thread, getTransWord's background one. On any error it shows the
     * no-internet message, from the main thread, and returns null.
     */
    private String translateWithCloud(String keywords, String langSource, String langDist){
        String translatedText = null;
        // try-with-resources closes the credentials stream whether or not translation succeeds.
        try (InputStream credentialsStream = getResources().openRawResource(R.raw.credentials)) {
            Translate translate = TranslateOptions.newBuilder().setCredentials(ServiceAccountCredentials.fromStream(credentialsStream)).build().getService();
            // Format "text" makes the service treat the input as plain text rather than HTML.
            Translation translation = translate.translate(keywords,Translate.TranslateOption.format("text"),Translate.TranslateOption.targetLanguage(langDist));
            translatedText = translation.getTranslatedText();
        } catch (Exception e){
            Log.d(TAG, "Translation: "+e);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView txtAlert = findViewById(R.id.txtAlert);
                    txtAlert.setText(getResources().getString(R.string.no_internet));
                }
            });
        }
        return translatedText;
    }

    /**
     * REQ_CODE_LANG with no data, as when the picker is closed with back, changes nothing.
     * RC_HANDLE_PREMIUM ignores resultCode and data: it disposes the helper and reruns
     * SetUpBilling, so a cancelled purchase also triggers a fresh inventory query.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_LANG: {
                if (data != null) {
                    String type =data.getStringExtra("type");
                    String codeLang =data.getStringExtra("langCode");
                    String nameLang =data.getStringExtra("langName");

                    if(type!=null) {
                        // Type "A" updates side A, and any other non-null type updates side B.
                        // That side's input field is cleared because its text belonged to the old
                        // language. The picker's langName is shown directly, while onCreate looks
                        // the name up from resources.
                        if (type.equals("A")) {
                            txtSpeechInputA.setText("");
                            Bitmap checkFlag = loadBitmapFromAssets(getApplicationContext(),"flags/flag_"+ codeLang +".png");
                            flagA.setImageBitmap(checkFlag);
                            TextView txtVoiceA = findViewById(R.id.txtVoiceA);
                            txtVoiceA.setText(nameLang);
                            txtVoiceA.setTag(codeLang);
                            langA = codeLang;
                            // apply writes asynchronously; onCreate reads KorCodeA back on the
                            // next launch.
                            SharedPreferences.Editor editorA = prefs.edit();
                            editorA.putString("KorCodeA", codeLang);
                            editorA.apply();

                        }else{
                            txtSpeechInputB.setText("");
                            Bitmap checkFlag = loadBitmapFromAssets(getApplicationContext(),"flags/flag_"+ codeLang +".png");
                            flagB.setImageBitmap(checkFlag);
                            TextView txtVoiceB = findViewById(R.id.txtVoiceB);
                            txtVoiceB.setText(nameLang);
                            txtVoiceB.setTag(codeLang);
                            langB = codeLang;
                            SharedPreferences.Editor editorB = prefs.edit();
                            editorB.putString("KorCodeB", codeLang);
                            editorB.apply();
                        }
                    }
                }
                break;
            }
            case RC_HANDLE_PREMIUM: {
                Log.d(TAG, "text billing no text detected requestCode: true");
                try {
                    if (mHelper != null){
                        mHelper.disposeWhenFinished();
                        mHelper = null;
                    }
                }catch (Exception e){}
                SetUpBilling();
                break;
            }
        }
    }

    /**
     * Entry point for text on side A, used by the DONE action. It sets autoVoice, echoes the text
     * into field A, and translates with source "auto" into langB. It does not set voiceType, so
     * callers set it first, as the editor listener and promptSpeechInputA do. Exceptions from
     * building the request are swallowed.
     */
    public void spokenTextA(String spokenText) {
        autoVoice = true;
        txtSpeechInputA.setText(spokenText);
        try {
            callUrlAndParseResult("auto", langB, spokenText);
        } catch (Exception e){ }
    }

    /**
     * Side B counterpart: echoes into field B and translates into langA.
     */
    public void spokenTextB(String spokenText) {
        autoVoice = true;
        txtSpeechInputB.setText(spokenText);
        try {
            callUrlAndParseResult("auto", langA, spokenText);
        } catch (Exception e){ }
    }

    /**
     * Saves the target and text in the static fields getTransWord reads, then builds the query
     * URL. It is the endpoint from TRANSLATE_URL (default Constants.TRANSLATE_URL) followed by
     * client, sl, tl, dt and q. In the URL, each "zhCN" in the target becomes "zh-CN" and each
     * "in" becomes "id". The text is UTF-8 form-encoded, so "a b" is sent as q=a+b. The stored
     * langDist keeps the unmapped code for the Cloud fallback.
     */
    private void callUrlAndParseResult(String lang, String langDist, String text) throws Exception {
        KoreaActivity.langDist = langDist;
        wordText = text;
        String url = prefs.getString("TRANSLATE_URL", Constants.TRANSLATE_URL) + "client=gtx&" +
                "sl=" + lang + "&tl=" + langDist.replace("zhCN","zh-CN").replace("in","id") +
                "&dt=t&q=" + URLEncoder.encode(text, "UTF-8");
        // execute runs the task in the background; this method returns before any translation
        // arrives.
        new getTransWord().execute(url);
        Log.d(TAG, "no text detected: " + url);
    }

    /**
     * The view fields are looked up when the task is created, so it must be constructed on the UI
     * thread after setContentView. The response body travels through server_response. The return
     * value is the Cloud Translation fallback, made here off the UI thread when server_response
     * stays null, and null otherwise.
     */
    public class getTransWord extends AsyncTask<String, Void, String> {
        /**
         * Stays null unless the endpoint answers 200; onPostExecute chooses its branch on it.
         */
        String server_response;
        ProgressBar proBarLoadingB = findViewById(R.id.proBarLoadingB);
        TextView txtAlert = findViewById(R.id.txtAlert);

        /**
         * Shows the spinner, then after 5 seconds shows the connecting message if either field is
         * still empty. The check runs even if the task has already finished; when both fields hold
         * text by then, nothing is shown. The Handler is made on the UI thread, so the delayed
         * check runs there.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            proBarLoadingB.setVisibility(View.VISIBLE);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String keywords1 = txtSpeechInputA.getText().toString().trim();
                    String keywords2 = txtSpeechInputB.getText().toString().trim();
                    if(keywords1.trim().length() > 0 && keywords2.trim().length() > 0){
                    }else{
                        txtAlert.setVisibility(View.VISIBLE);
                        txtAlert.setText(getResources().getString(R.string.string_text_connect));
                    }
                }
            }, 5000);
        }

        /**
         * Uses a 12-second connect timeout and asks for UTF-8 with a browser-style user agent. Any
         * status other than 200, a malformed URL or an I/O error leaves server_response null.
         */
        @Override
        protected String doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(12000);
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
                int status = urlConnection.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    // readStream joins the body's lines without separators, which leaves the JSON
                    // structure intact.
                    server_response = readStream(urlConnection.getInputStream());
                    Log.v("CatalogClient e", server_response);

                }
            } catch (MalformedURLException e) {
                Log.e("Response", "wORD VALUE 1: " + e);
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Response", "wORD VALUE 2: " + e);
            }
            return server_response == null ? translateWithCloud(wordText, "auto", langDist) : null;
        }

        /**
         * Runs on the UI thread. While unsubscribed, countAuto grows by one per translation and is
         * stored once above 2, so the third translation writes 3. The check at the end reads
         * COUNT_AUTO and, once it exceeds 4, rebuilds billing after every translation; the fifth
         * translation writes 5 and triggers it. Since countAuto restarts at 0 with the process, a
         * stored 5 is only overwritten when the count reaches 3 again.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                if(!appBilling) {
                    SharedPreferences.Editor editor = prefs.edit();
                    countAuto = countAuto + 1;
                    if (countAuto > 2) {
                        editor.putInt("COUNT_AUTO", countAuto);
                        editor.apply();
                    }
                }

                // server_response stays null when the status is not 200 or the request threw. The
                // else branch then shows what doInBackground got for the same text and target from
                // the Cloud Translation client.
                if (server_response != null) {
                    Log.e("Response", "wORD VALUE: free");
                    // parseResult may throw on an unexpected body, and the outer catch logs it.
                    // wordText is the static text of the latest request.
                    String valueTrans = parseResult(server_response.trim());
                    InsertData(wordText, valueTrans, getApplicationContext());
                    // getLang defaults to langB for side-A input; side-B input writes into field A
                    // and speaks in langA.
                    getLang = langB;

                    if (voiceType.equals("B")) {
                        txtSpeechInputA.setText(valueTrans);
                        getLang = langA;
                    } else {
                        txtSpeechInputB.setText(valueTrans);
                    }

                    // An empty translation is shown but not spoken.
                    if(valueTrans.length()>0){
                        // One engine at a time: the previous one is shut down before a new one binds.
                        if (textToSpeechSystem != null) {
                            textToSpeechSystem.shutdown();
                        }
                        textToSpeechSystem = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                if (status == TextToSpeech.SUCCESS) {
                                    // For English targets on an English device, the default locale
                                    // string, for example "en_US", replaces "en" as the language
                                    // passed to setLanguage.
                                    if (getLang.equals("en") && Locale.getDefault().toString().contains("en")) {
                                        getLang = Locale.getDefault().toString();
                                    }
                                    // LANG_MISSING_DATA or LANG_NOT_SUPPORTED switch to streamed
                                    // audio through mediaPlayer; any other result speaks with the
                                    // engine.
                                    int result = textToSpeechSystem.setLanguage(new Locale(getLang));
                                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.e("Response", "Lang Local: TextToSpeech: " + Locale.getDefault().toString());
                                        Log.e("Response", "Lang Local: TextToSpeech: " + getLang);
                                        // The speaker of the side that received the translation
                                        // turns blue while speaking and grey on completion.
                                        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                                        if (voiceType.equals("B")) {
                                            imgSpeakerA.setImageBitmap(bt);
                                        } else {
                                            imgSpeakerB.setImageBitmap(bt);
                                        }
                                        // Rate is 0.9 by default, 0.6 when RADIO_SLOW is set and
                                        // 1.1 when RADIO_FAST is set. Fast is checked last, so it
                                        // wins when both are true.
                                        boolean slow = prefs.getBoolean("RADIO_SLOW", false);
                                        boolean fast = prefs.getBoolean("RADIO_FAST", false);
                                        Float speechRate = 0.9f;
                                        if (slow) {
                                            speechRate = 0.6f;
                                        }
                                        if (fast) {
                                            speechRate = 1.1f;
                                        }
                                        textToSpeechSystem.setSpeechRate(speechRate);
                                        HashMap<String, String> params = new HashMap();
                                        // The HashMap form of speak needs an utterance id for
                                        // OnUtteranceCompletedListener to be called. QUEUE_FLUSH
                                        // drops anything still queued on this engine.
                                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speak104");
                                        textToSpeechSystem.speak(valueTrans, TextToSpeech.QUEUE_FLUSH, params);
                                        textToSpeechSystem.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                            @Override
                                            public void onUtteranceCompleted(String utteranceId) {
                                                // Called on the engine's thread: the icons change on the main thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                                        if (voiceType.equals("B")) {
                                                            imgSpeakerA.setImageBitmap(bt);
                                                        } else {
                                                            imgSpeakerB.setImageBitmap(bt);
                                                        }
                                                    }
                                                });
                                                Log.e("Response", "Lang Local: TextToSpeech: END TextToSpeech");
                                            }
                                        });

                                    } else {
                                        // Fallback playback follows initialStage and playPause.
                                        // With playPause false, initialStage true starts a Player
                                        // that fetches this text as speech, and a prepared clip
                                        // not yet playing resumes instead. With playPause true, a
                                        // playing clip is paused. Example: a first translation
                                        // without a voice fetches and plays, leaving playPause
                                        // true, so a second translation while it plays pauses the
                                        // clip rather than fetching new audio.
                                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                        if (!playPause) {
                                            if (initialStage) {
                                                try {
                                                    Log.e("Response", "Lang Local: " + getLang);
                                                    new Player().execute("https://translate.google.com/translate_tts?ie=UTF-8&tl=" + getLang + "&client=tw-ob&q=" + URLEncoder.encode(valueTrans, "UTF-8"));
                                                } catch (Exception e) {
                                                    Log.e("Response", "wORD VALUE: " + e);
                                                }
                                            } else {
                                                if (!mediaPlayer.isPlaying()) {
                                                    mediaPlayer.start();
                                                    Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                                                    if (voiceType.equals("B")) {
                                                        imgSpeakerA.setImageBitmap(bt);
                                                    } else {
                                                        imgSpeakerB.setImageBitmap(bt);
                                                    }
                                                }
                                            }
                                            playPause = true;
                                        } else {
                                            if (mediaPlayer.isPlaying()) {
                                                mediaPlayer.pause();
                                                Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                                if (voiceType.equals("B")) {
                                                    imgSpeakerA.setImageBitmap(bt);
                                                } else {
                                                    imgSpeakerB.setImageBitmap(bt);
                                                }
                                            }
                                            playPause = false;
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // The success path clears the alert, including the delayed connecting message
                    // if it already appeared, and hides the spinner.
                    txtAlert.setVisibility(View.GONE);
                    proBarLoadingB.setVisibility(View.GONE);

                } else {
                    Log.e("Response", "wORD VALUE: translateWithCloud");
                    // result is the translation of the text and target saved by the latest
                    // callUrlAndParseResult, or null when that failed too.
                    String valueTrans = result;
                    if (voiceType.equals("B")) {
                        txtSpeechInputA.setText(valueTrans);
                    } else {
                        txtSpeechInputB.setText(valueTrans);
                    }

                    // Nothing is stored when both services failed, and the no-internet message that
                    // translateWithCloud set stays in view.
                    if (valueTrans != null) {
                        InsertData(wordText, valueTrans, getApplicationContext());
                    }
                    txtAlert.setVisibility(valueTrans == null ? View.VISIBLE : View.GONE);
                    proBarLoadingB.setVisibility(View.GONE);
                    getLang = langB;

                    if (voiceType.equals("B")) {
                        txtSpeechInputA.setText(valueTrans);
                        getLang = langA;
                    } else {
                        txtSpeechInputB.setText(valueTrans);
                    }

                    // Speech here follows the same steps as the 200 branch, with utterance id
                    // speak102, and only a non-null, non-empty result is spoken.
                    if(valueTrans != null && valueTrans.length()>0){
                        if (textToSpeechSystem != null) {
                            textToSpeechSystem.shutdown();
                        }
                        textToSpeechSystem = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                if (status == TextToSpeech.SUCCESS) {
                                    if (getLang.equals("en") && Locale.getDefault().toString().contains("en")) {
                                        getLang = Locale.getDefault().toString();
                                    }
                                    int result = textToSpeechSystem.setLanguage(new Locale(getLang));
                                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.e("Response", "Lang Local: TextToSpeech: " + Locale.getDefault().toString());
                                        Log.e("Response", "Lang Local: TextToSpeech: " + getLang);
                                        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                                        if (voiceType.equals("B")) {
                                            imgSpeakerA.setImageBitmap(bt);
                                        } else {
                                            imgSpeakerB.setImageBitmap(bt);
                                        }
                                        boolean slow = prefs.getBoolean("RADIO_SLOW", false);
                                        boolean fast = prefs.getBoolean("RADIO_FAST", false);
                                        Float speechRate = 0.9f;
                                        if (slow) {
                                            speechRate = 0.6f;
                                        }
                                        if (fast) {
                                            speechRate = 1.1f;
                                        }
                                        textToSpeechSystem.setSpeechRate(speechRate);
                                        HashMap<String, String> params = new HashMap();
                                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speak102");
                                        textToSpeechSystem.speak(valueTrans, TextToSpeech.QUEUE_FLUSH, params);
                                        textToSpeechSystem.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                            @Override
                                            public void onUtteranceCompleted(String utteranceId) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                                        if (voiceType.equals("B")) {
                                                            imgSpeakerA.setImageBitmap(bt);
                                                        } else {
                                                            imgSpeakerB.setImageBitmap(bt);
                                                        }
                                                    }
                                                });
                                                Log.e("Response", "Lang Local: TextToSpeech: END TextToSpeech");
                                            }
                                        });

                                    } else {
                                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                        if (!playPause) {
                                            if (initialStage) {
                                                try {
                                                    Log.e("Response", "Lang Local: " + getLang);
                                                    new Player().execute("https://translate.google.com/translate_tts?ie=UTF-8&tl=" + getLang + "&client=tw-ob&q=" + URLEncoder.encode(valueTrans, "UTF-8"));
                                                } catch (Exception e) {
                                                    Log.e("Response", "wORD VALUE: " + e);
                                                }
                                            } else {
                                                if (!mediaPlayer.isPlaying()) {
                                                    mediaPlayer.start();
                                                    Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                                                    if (voiceType.equals("B")) {
                                                        imgSpeakerA.setImageBitmap(bt);
                                                    } else {
                                                        imgSpeakerB.setImageBitmap(bt);
                                                    }
                                                }
                                            }
                                            playPause = true;
                                        } else {
                                            if (mediaPlayer.isPlaying()) {
                                                mediaPlayer.pause();
                                                Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                                if (voiceType.equals("B")) {
                                                    imgSpeakerA.setImageBitmap(bt);
                                                } else {
                                                    imgSpeakerB.setImageBitmap(bt);
                                                }
                                            }
                                            playPause = false;
                                        }
                                    }
                                }
                            }
                        });
                    } else if (valueTrans != null) {
                        txtAlert.setVisibility(View.VISIBLE);
                        txtAlert.setText(getResources().getString(R.string.string_txt_no_text));
                    }

                }
            } catch (Exception e){
                // Parse, database and view errors are logged, and the billing check below still
                // runs.
                Log.d(TAG, "no text detected 3: "+e);
            }

            // Read from preferences rather than countAuto, so a count stored in an earlier process
            // counts here too.
            int countL = prefs.getInt("COUNT_AUTO", 0);

            if(!appBilling) {
                // Above 4, the helper is disposed and rebuilt, which reruns the inventory query
                // and, when still unsubscribed, loads a new ad.
                if (countL>4) {
                    try {
                        if (mHelper != null){
                            mHelper.disposeWhenFinished();
                            mHelper = null;
                        }
                    }catch (Exception e){}

                    SetUpBilling();
                }
            }
        }
    }

    /**
     * Decodes the body as UTF-8 and appends its lines without separators. An I/O error mid-read
     * returns whatever was read so far, and closing the reader also closes the stream.
     */
    private String readStream(InputStream is) {
        StringBuffer data = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
            String singleLine = null;
            while ((singleLine = reader.readLine()) != null) {
                data.append(singleLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data.toString();
    }
    /**
     * Expects a nested array whose first element lists segments, each an array starting with a
     * translated piece. Pieces are joined with spaces, and spaces beside newlines are removed:
     * segments "A\n" and "B" give " A\n", then " A\n B", then " A\nB", trimmed to "A\nB". If that
     * walk throws, the fallback returns the first piece alone; if that also fails, the exception
     * reaches the caller.
     */
    private static String parseResult(String inputJson) throws Exception {
        try {
            String result = "";
            // getString on an array element returns its JSON text, which is parsed again as an
            // array.
            String segments = new JSONArray(inputJson).getString(0);
            JSONArray secondJsonArray = new JSONArray(segments);
            for (int i = 0, l = secondJsonArray.length(); i < l; i++) {
                result = (result + " " + new JSONArray(secondJsonArray.getString(i)).get(0).toString())
                        .replace(" \n", "\n").replace("\n ", "\n");
            }
            return result.trim();
        } catch (Exception e) {
            return ((JSONArray) ((JSONArray) new JSONArray(inputJson).get(0)).get(0)).get(0).toString().trim();
        }
    }
    /**
     * Fetches and prepares one clip on a worker thread, since prepare blocks on the network, then
     * starts it on the UI thread. It works on the shared mediaPlayer and the initialStage and
     * playPause flags.
     */
    class Player extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean prepared = false;

            try {
                // setDataSource is only valid on an idle player. The completion listener's reset
                // and the failure path in onPostExecute return it to idle for the next clip.
                mediaPlayer.setDataSource(params[0]);
                boolean slow = prefs.getBoolean("RADIO_SLOW", false);
                boolean fast = prefs.getBoolean("RADIO_FAST", false);
                // Playback speed is 0.9 by default, 0.7 for RADIO_SLOW and 1.1 for RADIO_FAST,
                // with fast winning. setPlaybackParams exists only from API 23, so older devices
                // play at normal speed.
                float speechRate = 0.9f;
                if(slow){
                    speechRate = 0.7f;
                }
                if(fast){
                    speechRate = 1.1f;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speechRate));
                }
                // On completion the clip is stopped and reset to idle, both flags return to their
                // start values, and both speaker icons turn grey, whichever side played.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp1) {
                        initialStage = true;
                        playPause = false;
                        mp1.stop();
                        mp1.reset();

                        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                        imgSpeakerA.setImageBitmap(bt);
                        imgSpeakerB.setImageBitmap(bt);
                    }
                });
                mediaPlayer.prepare();
                prepared = true;
            } catch (Exception e) {
                Log.e("MyAudioStreamingApp", "" + e);
                prepared = false;
            }

            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A closed screen has released the player: nothing is left to start or reset.
            if (isDestroyed()) {
                return;
            }
            // Nothing was prepared: the player goes back to idle and both flags are cleared, so
            // the next tap fetches the stream again.
            if (!aBoolean) {
                mediaPlayer.reset();
                playPause = false;
                return;
            }
            // Only playback that follows a translation lights the speaker of the receiving side; a
            // speaker tap has already set its own icon.
            if(autoVoice){
                Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                if (voiceType.equals("B")) {
                    imgSpeakerA.setImageBitmap(bt);
                } else {
                    imgSpeakerB.setImageBitmap(bt);
                }
            }
            mediaPlayer.start();
            // Marks a clip as prepared, so the next toggle resumes or pauses it instead of
            // fetching again.
            initialStage = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Decodes an asset image and returns null when the file is missing or unreadable;
     * setImageBitmap(null) then clears the flag. The stream is closed in finally whatever happens.
     */
    public Bitmap loadBitmapFromAssets(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            return BitmapFactory.decodeStream(is);
        } catch(Exception ex) {

        } finally {
            if(is != null){
                try {
                    is.close();
                } catch (Exception ex2){
                }
            }
        }
        return null;
    }

    /**
     * Stores one history row per translation, with the side the text came from deciding the source
     * and target codes. After the insert, if the table holds more than 120 rows, the oldest entry
     * (the first inserted) is deleted. Each insert past the limit therefore removes one timestamp.
     */
    private void InsertData(String input, String output, Context context){
        // Times uses MM/dd/yyyy HH:mm:ss in the default locale. As text the month outranks the
        // year there, so selectDateTime finds the oldest row by _id instead.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date resultdate = new Date();
        // One helper per insert, closed right after; the count and the trim below open their own
        // helpers.
        dataHelper = new SqLiteQuerys(context);
        History history = new History();
        history.setSource(input);
        history.setDist(output);
        // Side-B input is stored as langB to langA, and anything else as langA to langB.
        if (voiceType.equals("B")) {
            history.setLangSource(langB);
            history.setLangDist(langA);
        }else{
            history.setLangSource(langA);
            history.setLangDist(langB);
        }
        history.setTimes(sdf.format(resultdate));
        history.setActive(1);
        dataHelper.INSERT_HISTORY(history);
        dataHelper.CloseBD();
        dataHelper = null;

        // The count is taken after the insert, so the 121st row gives 121 > 120 and triggers one
        // deletion. checkFull returns 0 on error, which skips the trim.
        int fullHis = checkFull(context);
        if(fullHis>120){
            String dateTime = selectDateTime(context);
            DeleteRow(dateTime, context);
        }
    }

    /**
     * Deletes by the Times text through DELETE_ROW with its own helper, and nulls dataHelper after
     * closing it.
     */
    private void DeleteRow(String datetime, Context context){
        dataHelper = new SqLiteQuerys(context);
        dataHelper.DELETE_ROW(datetime);
        dataHelper.CloseBD();
        dataHelper = null;
    }

    /**
     * Counts rows by loading the whole History table into a cursor. Any error returns 0, which
     * InsertData takes as not full.
     */
    private int checkFull(Context context){
        try {
            int count=0;
            SqLiteQuerys myhelper = new SqLiteQuerys(context);
            Cursor c1 = myhelper.SELECTSQL("SELECT * FROM "+ "History");
            count = c1.getCount();
            c1.close();
            myhelper.CloseBD();
            return count;

        } catch(Exception e){
            Log.i("SELECT", "Not SELECT SQL");
            return 0;
        }
    }

    /**
     * Returns Times of the row with the smallest _id. moveToNext moves from before-first to the
     * first row; on an empty table getString throws, and any error gives null.
     */
    private String selectDateTime(Context context){
        try {
            SqLiteQuerys myhelper = new SqLiteQuerys(context);
            Cursor c1 = myhelper.SELECTSQL("SELECT * FROM "+ "History ORDER BY _id ASC");
            int indexTimes = c1.getColumnIndex("Times");
            c1.moveToNext();
            String times = c1.getString(indexTimes);
            c1.close();
            myhelper.CloseBD();
            return times;
        } catch(Exception e){
            Log.i("SELECT", "Not SELECT QLTOP:");
        }
        return null;
    }

    /**
     * Speaks field A's text in the language stored in side A's label tag, unrelated to the last
     * translation. The icon turns blue at once, and the engine is replaced. Once initialised, it
     * speaks with the same rate rules as translations, or falls back to the streamed clip with the
     * same toggle. An empty field starts no engine. autoVoice false keeps Player from changing
     * icons.
     */
    private void voiceAClick() {

        // getTag returns the code set in onCreate or onActivityResult; the label must carry a tag,
        // or toString throws.
        langSpeakA = ((TextView) findViewById(R.id.txtVoiceA)).getTag().toString();
        autoVoice = false;

        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
        imgSpeakerA.setImageBitmap(bt);
        final String valueTrans = txtSpeechInputA.getText().toString();
        if(valueTrans.length()>0){
            if (textToSpeechSystem != null) {
                textToSpeechSystem.shutdown();
            }
            textToSpeechSystem = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // English on an English device uses the full default locale string, as in
                        // getTransWord.onPostExecute.
                        if (langSpeakA.equals("en") && Locale.getDefault().toString().contains("en")) {
                            langSpeakA = Locale.getDefault().toString();
                        }
                        int result = textToSpeechSystem.setLanguage(new Locale(langSpeakA));
                        if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                            boolean slow = prefs.getBoolean("RADIO_SLOW", false);
                            boolean fast = prefs.getBoolean("RADIO_FAST", false);
                            Float speechRate = 0.9f;
                            if(slow){
                                speechRate = 0.6f;
                            }
                            if(fast){
                                speechRate = 1.1f;
                            }
                            textToSpeechSystem.setSpeechRate(speechRate);
                            HashMap<String, String> params = new HashMap();
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speak103");
                            textToSpeechSystem.speak(valueTrans, TextToSpeech.QUEUE_FLUSH, params);
                            textToSpeechSystem.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                @Override
                                public void onUtteranceCompleted(String utteranceId) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                            imgSpeakerA.setImageBitmap(bt);
                                        }
                                    });
                                    Log.e("Response", "Lang Local: TextToSpeech: END");
                                }
                            });

                        }else {
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            if (!playPause) {
                                if (initialStage) {
                                    try {
                                        Log.e("Response", "Lang Local: " + langSpeakA);
                                        new Player().execute("https://translate.google.com/translate_tts?ie=UTF-8&tl=" + langSpeakA + "&client=tw-ob&q=" + URLEncoder.encode(valueTrans, "UTF-8"));
                                    } catch (Exception e) {
                                        Log.e("Response", "wORD VALUE: " + e);
                                    }
                                } else {
                                    if (!mediaPlayer.isPlaying()) {
                                        mediaPlayer.start();
                                        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                                        imgSpeakerA.setImageBitmap(bt);
                                    }
                                }
                                playPause = true;
                            } else {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                    imgSpeakerA.setImageBitmap(bt);

                                }
                                playPause = false;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Mirror of voiceAClick for side B: field B, the txtVoiceB tag, imgSpeakerB and utterance id
     * speak101.
     */
    private void voiceBClick() {

        langSpeakB = ((TextView) findViewById(R.id.txtVoiceB)).getTag().toString();
        autoVoice = false;

        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
        imgSpeakerB.setImageBitmap(bt);
        final String valueTrans = txtSpeechInputB.getText().toString();
        if(valueTrans.length()>0){
            if (textToSpeechSystem != null) {
                textToSpeechSystem.shutdown();
            }
            textToSpeechSystem = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        if (langSpeakB.equals("en") && Locale.getDefault().toString().contains("en")) {
                            langSpeakB = Locale.getDefault().toString();
                        }
                        int result = textToSpeechSystem.setLanguage(new Locale(langSpeakB));
                        if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                            boolean slow = prefs.getBoolean("RADIO_SLOW", false);
                            boolean fast = prefs.getBoolean("RADIO_FAST", false);
                            Float speechRate = 0.9f;
                            if(slow){
                                speechRate = 0.6f;
                            }
                            if(fast){
                                speechRate = 1.1f;
                            }
                            textToSpeechSystem.setSpeechRate(speechRate);
                            HashMap<String, String> params = new HashMap();
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speak101");
                            textToSpeechSystem.speak(valueTrans, TextToSpeech.QUEUE_FLUSH, params);
                            textToSpeechSystem.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                @Override
                                public void onUtteranceCompleted(String utteranceId) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                            imgSpeakerB.setImageBitmap(bt);
                                        }
                                    });
                                    Log.e("Response", "Lang Local: TextToSpeech: END");
                                }
                            });

                        }else {
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            if (!playPause) {
                                if (initialStage) {
                                    try {
                                        Log.e("Response", "Lang Local: " + langSpeakB);
                                        new Player().execute("https://translate.google.com/translate_tts?ie=UTF-8&tl=" + langSpeakB + "&client=tw-ob&q=" + URLEncoder.encode(valueTrans, "UTF-8"));
                                    } catch (Exception e) {
                                        Log.e("Response", "wORD VALUE: " + e);
                                    }
                                } else {
                                    if (!mediaPlayer.isPlaying()) {
                                        mediaPlayer.start();
                                        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                                        imgSpeakerB.setImageBitmap(bt);
                                    }
                                }
                                playPause = true;
                            } else {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                    imgSpeakerB.setImageBitmap(bt);
                                }
                                playPause = false;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Finishes directly instead of calling super, so back closes this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Country of the primary configured locale: API 24 and up read the locale list, and older
     * versions the single locale field. Empty when the locale has no country.
     */
    private String getLangCountry(){
        String country ="";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            country = getResources().getConfiguration().getLocales().get(0).getCountry();
        }else{
            country = getResources().getConfiguration().locale.getCountry();
        }
        return country;
    }

    /**
     * True when an active network is connected or connecting; no active network, as in airplane
     * mode, gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Scales dp by screen density: 79 dp at density 2.75 is 217.25 px, which onCreate truncates to
     * 217.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The asset views are registered before setNativeAd so the SDK can attach clicks and
     * impression tracking to them. A missing body or call to action is made INVISIBLE and keeps
     * its space. A missing or empty image list hides the image with GONE.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getImages() == null || nativeAd.getImages().isEmpty()) {
            adView.getImageView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getImageView()).setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            adView.getImageView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        adView.setNativeAd(nativeAd);
    }
    /**
     * Requests a native ad for the native_ads unit. A loaded ad replaces the previous one, is
     * bound to an inflated ad_unified_content view and becomes the placeholder's only child. If it
     * fails, a medium-rectangle banner for ad_unit_id is added to the placeholder and shown, and
     * the placeholder is hidden if the banner fails too. Any previous banner is torn down first.
     */
    private void loadUnifiedNative(){
        if(mAdView!=null) {
            mAdView.removeAllViews();
            // The failed banner leaves the placeholder before another ad is asked for.
            ((FrameLayout) findViewById(R.id.adv_adplaceholder)).removeView(mAdView);
            mAdView.destroy();
        }
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getResources().getString(R.string.native_ads));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The previous native ad is destroyed before the field points to the new one.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                try {
                    FrameLayout frameLayout =
                            findViewById(R.id.adv_adplaceholder);
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified_content, null);
                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    // removeAllViews clears an earlier native ad or banner before the new view is
                    // added.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception e) {
                    Log.e("HomePage", ""+e);
                }
            }

        });

        // Video assets in native ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                try {
                    mAdView = new AdView(getApplicationContext());
                    mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
                    mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    final FrameLayout layoutAds = findViewById(R.id.adv_adplaceholder);
                    // The placeholder is shown while the banner loads; onAdLoaded keeps it
                    // visible, and a banner failure hides it.
                    layoutAds.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams alert = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutAds.addView(mAdView, alert);

                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            layoutAds.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            layoutAds.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e){}
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the native ad, the speech engine and the player, and disposes the billing
        // helper when the activity goes away.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (textToSpeechSystem != null) {
            textToSpeechSystem.shutdown();
        }
        mediaPlayer.release();
        try {
            if (mHelper != null){
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
