/*
 * Runs a two-panel voice and text translator. Text typed into either panel, or passed to
 * spokenTextA or spokenTextB, goes through callUrlAndParseResult to a getTransWord task, which
 * sends an HTTP GET and falls back to Cloud Translate when no 200 body arrives. The result fills
 * the opposite panel and is saved to a History table capped at 120 rows. It is then spoken with
 * TextToSpeech or, for languages the engine lacks, streamed through the shared MediaPlayer by
 * Player. Static fields voiceType, langA, langB, wordText and langDist carry the active panel and
 * languages between these steps, and SetUpBilling's subscription check decides whether ads load.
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
import android.view.ViewGroup;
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
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.auth.Credentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;
import com.cymetra.voice.translator.history.History;
import com.cymetra.voice.translator.history.SqLiteQuerys;
import com.cymetra.voice.translator.util.IabHelper;
import com.cymetra.voice.translator.util.IabResult;
import com.cymetra.voice.translator.util.Inventory;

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

public class EnglishActivity extends AppCompatActivity {
    /**
     * Static, so the premium state outlives this activity instance, and a recreated screen starts
     * from the last known value until SetUpBilling's inventory query overwrites it. It is true
     * when any of the four subscription products is owned. It decides whether ads load and whether
     * finished translations are counted, and it is passed to each voice dialog.
     */
    public static Boolean appBilling = false;
    /**
     * Request code for BillingActivity. When that screen returns, onActivityResult discards the
     * billing helper and runs SetUpBilling again, so premium state is re-read from the inventory.
     */
    public static final int RC_HANDLE_PREMIUM = 25;
    private IabHelper mHelper;
    SharedPreferences prefs;
    /**
     * Static counter of translations finished while not premium. Nothing here resets it, so it
     * grows for the life of the process. onPostExecute writes it to the COUNT_AUTO preference only
     * once it exceeds 2, so in a fresh install the stored value goes from unset straight to 3.
     */
    public static int countAuto = 0;
    private String TAG = "MainActivity";
    /**
     * The native ad currently on screen. It is destroyed when a newer one replaces it and in
     * onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * Fallback banner, created only after a native ad fails to load. loadUnifiedNative removes and
     * destroys it before asking for another ad.
     */
    private AdView mAdView;

    private Boolean exit = false;

    private static final int MY_PERMISSIONS_REQUESTS = 0;
    /**
     * Request code for LanguageActivity. Both panels share it, and the returned "type" extra tells
     * them apart.
     */
    public static final int REQ_CODE_LANG = 20;
    /**
     * Which panel the current text came from, "A" or "B". The translation is written to the other
     * panel and spoken in that panel's language, and the history row's languages are swapped to
     * match. It is static and read by asynchronous callbacks when they run, not when they were
     * started.
     */
    private static String voiceType = "B";
    private EditText txtSpeechInputA;
    private EditText txtSpeechInputB;
    private ImageView btnSpeakA;
    private ImageView btnSpeakB;

    private LinearLayout linFlagA;
    private LinearLayout linFlagB;

    ImageView flagA;
    ImageView flagB;

    /* Local DB */
    private SqLiteQuerys dataHelper = null;

    /**
     * Device language code read when the activity object is built, for example "fr". onCreate uses
     * it to choose panel B's default flag and language.
     */
    String langLocal = Locale.getDefault().getLanguage();
    /**
     * Hold the last text and target language between callUrlAndParseResult and getTransWord's
     * doInBackground and onPostExecute.
     */
    static String wordText = null, langDist = null;
    /**
     * Static defaults for the two panels' language codes. onCreate overwrites them from the device
     * language and then from the EngCodeA and EngCodeB preferences, and onActivityResult changes
     * them when a language is picked.
     */
    static String langA = "en";    //English
    static String langB = "vi";    //Vietnamese

    /*Listen auto*/
    static boolean autoVoice;
    /**
     * At most one engine is held here. Every speak path shuts the previous engine down before
     * binding a new one, and onDestroy shuts down the last one.
     */
    private TextToSpeech textToSpeechSystem;
    /*   for Voice  */
    private MediaPlayer mediaPlayer;

    /**
     * Language codes read from the panel tags at the moment a speaker is tapped. In onInit the
     * bare "en" may be widened to the full default locale string.
     */
    private String langSpeakA;
    private String langSpeakB;
    ImageView imgSpeakerA;
    ImageView imgSpeakerB;
    /**
     * playPause and initialStage together drive the MediaPlayer fallback. initialStage true means
     * no stream is loaded, so the next play request starts a Player task; false means a prepared
     * stream can be resumed. playPause flips on each request: false means the next request plays,
     * true means it pauses. Player's completion listener resets both.
     */
    private boolean playPause;
    private boolean initialStage = true;
    /**
     * Language code used to speak the latest translation. onPostExecute sets it to the receiving
     * panel's language, and the engine's onInit callback reads it later, possibly rewriting "en"
     * to the full default locale.
     */
    String getLang = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, which fits requestPermissions asking for at most
        // RECORD_AUDIO. An empty result array counts as a denial and shows the toast. Nothing asks
        // again until a microphone button is tapped.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUESTS: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_voice_access), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the list of missing permissions, which can only hold RECORD_AUDIO. When that
     * permission is already granted the list stays empty and no request is made. Otherwise the
     * answer arrives in onRequestPermissionsResult under MY_PERMISSIONS_REQUESTS.
     */
    private void requestPermissions() {
        List<String> permissionsList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.RECORD_AUDIO);
        }

        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), MY_PERMISSIONS_REQUESTS);
        }
    }

    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    /**
     * Judges direction from the first character of the locale's display name. When the default
     * locale is Arabic, its display name starts with an Arabic letter whose directionality is
     * RIGHT_TO_LEFT_ARABIC, so the result is true. A name starting with a Latin letter gives
     * false.
     */
    public static boolean isRTL(Locale locale) {
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.english_content_main);
        // The display stays on while this screen is visible, so it does not sleep during a long
        // dictation or playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        /*Title*/
        setTitle(getResources().getString(R.string.string_title_hone).toUpperCase());
        /*Status and navigation bar colors*/
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor and setNavigationBarColor exist only from API 21, hence the
            // version check; older devices keep the theme's colours.
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorStatusBar));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryBlank));
        }
        /*Request permission*/
        requestPermissions();
        /*Check Connect*/
        if (!isOnline()) {

            /*Alert*/
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            // The connectivity check only warns. The dialog's single button cancels it, and
            // onCreate carries on setting up the rest of the screen while offline.
            new AlertDialog.Builder(EnglishActivity.this)
                    .setTitle(getResources().getString(R.string.string_text_alert))
                    .setMessage(R.string.no_internet)
                    .setPositiveButton(R.string.ok, dialogClickListener).show();
        }
        /*Config*/
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // permitAll turns StrictMode's checks off for the main thread.
        StrictMode.setThreadPolicy(policy);
        // Default shared preferences hold the saved panel languages (EngCodeA, EngCodeB), an
        // optional translation base URL (TRANSLATE_URL), the speech speed choices (RADIO_SLOW,
        // RADIO_FAST) and the free-use counter (COUNT_AUTO).
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        /*Change Language*/
        flagA = findViewById(R.id.flagVoiceA);
        flagB = findViewById(R.id.flagVoiceB);
        linFlagA = findViewById(R.id.linFlagA);
        linFlagB = findViewById(R.id.linFlagB);

        /*OnClick Lin A*/
        linFlagA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //animation
                try {
                    // The tapped panel slides up from one view-height below to its resting place.
                    // Any animation error is swallowed so the language picker still opens.
                    ObjectAnimator animY = ObjectAnimator.ofFloat(v, "translationY", v.getHeight(), 0);
                    animY.start();
                } catch (Exception e) {

                }
                Intent intent = new Intent(getApplicationContext(), LanguageActivity.class);
                // The "type" extra names the panel being changed. onActivityResult reads "type",
                // "langCode" and "langName" from the returned intent and updates only that panel.
                intent.putExtra("type", "A");
                startActivityForResult(intent, REQ_CODE_LANG);
            }
        });
        /*OnClick Lin B*/
        linFlagB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //animation
                try {
                    ObjectAnimator animY = ObjectAnimator.ofFloat(v, "translationY", v.getHeight(), 0);
                    animY.start();
                } catch (Exception e) {

                }
                Intent activity = new Intent(getApplicationContext(), LanguageActivity.class);
                activity.putExtra("type", "B");
                startActivityForResult(activity, REQ_CODE_LANG);
            }
        });
        ImageView imgBack = findViewById(R.id.imgBack);
        // For right-to-left locales the back button gets the arow drawable instead of the layout's
        // image.
        if (isRTL()) {
            Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.arow);
            imgBack.setImageBitmap(bt);
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /*Screen height*/
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Height of the display area in physical pixels, used below to size both text fields.
        int height = displayMetrics.heightPixels;

        Log.e("Response", "Lang Local: " + height);
        /* Get layout Editext */
        imgSpeakerA = findViewById(R.id.speakea);
        imgSpeakerB = findViewById(R.id.speakeb);
        txtSpeechInputA = findViewById(R.id.editSpeakA);
        txtSpeechInputB = findViewById(R.id.editSpeakB);

        int theightEdit = 0;
        // There are three bands: below 1500 px uses factor 130, strictly between 1500 and 2000
        // uses 140, and everything else, including 2000 and above, uses 160.
        if (height < 1500) {
            theightEdit = 130;
        } else if (height < 2000 && height > 1500) {
            theightEdit = 140;
        } else {
            theightEdit = 160;
        }
        // Worked example: height 1920 gives theightEdit 140, so heightEdit = 268800. Integer
        // division by 2094 gives heightDp = 128, and at density 3.0 that is 384 px. A height of
        // exactly 1500 fails both tests and takes the 160 branch.
        int heightEdit = height * theightEdit;
        try {
            int heightDp = heightEdit / 2094;
            int heightPx = (int) pxFromDp(this, heightDp);
            Log.e("Response", "Lang Local: " + heightPx);
            // New RelativeLayout params replace those from the layout file, so only full width and
            // the computed height remain; any margins or placement rules set in XML for these
            // fields are dropped.
            txtSpeechInputA.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
            txtSpeechInputB.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error " + e.getMessage());
        }

        txtSpeechInputA.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // TYPE_CLASS_TEXT without a multi-line flag lets the keyboard show an action key in place
        // of a newline key, which is what produces the IME action handled below.
        txtSpeechInputA.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtSpeechInputA.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the Done action starts a translation. Returning false leaves the action
                // unconsumed, so the editor's default handling, such as closing the keyboard,
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String valueText = txtSpeechInputA.getText().toString().trim();

                    // Whitespace-only input trims to an empty string and is ignored.
                    if (valueText.length() > 0) {
                        /* voiceType A or B*/
                        voiceType = "A";
                        spokenTextA(valueText);
                    }
                }
                return false;
            }
        });

        // Panel B uses the Go action instead of Done. The check in its listener has to match this
        // option, or the listener never reacts.
        txtSpeechInputB.setImeOptions(EditorInfo.IME_ACTION_GO);
        txtSpeechInputB.setRawInputType(InputType.TYPE_CLASS_TEXT);
        txtSpeechInputB.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String valueText = txtSpeechInputB.getText().toString().trim();
                    if (valueText.trim().length() > 0) {
                        /* voiceType A or B*/
                        voiceType = "B";
                        spokenTextB(valueText);
                    }
                }
                return false;
            }
        });
        /* Get layout Speak */
        btnSpeakA = findViewById(R.id.btnSpeakA);
        btnSpeakB = findViewById(R.id.btnSpeakB);
        /* OnClick to Speak A */
        btnSpeakA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recognizer dialog for panel A, or asks for the microphone permission
                // first.
                promptSpeechInputA();
            }
        });
        btnSpeakB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInputB();
            }
        });
        /* for Voice  */
        mediaPlayer = new MediaPlayer();

        /* OnClick Listen voice for speaker B*/
        imgSpeakerB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceBClick();
            }

        });
        imgSpeakerA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceAClick();
            }
        });

        /*Check Lang Local*/
        Bitmap bitmap = loadBitmapFromAssets(getApplicationContext(), "flags/flag_" + langLocal + ".png");
        // Whether a flag asset exists for the device language decides the defaults. For device
        // language "fr", B becomes fr and A keeps its static default. For "en", A is moved to "ko"
        // so the two panels differ, and B becomes en. With no flag asset, B falls back to "de".
        // Saved choices below override all of these.
        if (bitmap != null) {
            if (langLocal != null && langLocal.equals("en")) {
                Bitmap bitmapLang = loadBitmapFromAssets(getApplicationContext(), "flags/flag_ko.png");
                flagA.setImageBitmap(bitmapLang);
                TextView txtVoice = findViewById(R.id.txtVoiceA);
                // The string resource named by the code, here "ko", supplies the visible language
                // name, while the tag keeps the code itself. voiceAClick and voiceBClick read the
                // tag to pick the speech language.
                txtVoice.setText(getStringResourceByName("ko"));
                txtVoice.setTag("ko");
                langA = "ko";
            }
            flagB.setImageBitmap(bitmap);
            TextView txtVoice = findViewById(R.id.txtVoiceB);
            txtVoice.setText(getStringResourceByName(langLocal));
            txtVoice.setTag(langLocal);
            langB = langLocal;
        } else {
            Bitmap bitmapDe = loadBitmapFromAssets(getApplicationContext(), "flags/flag_de.png");
            flagB.setImageBitmap(bitmapDe);
            TextView txtVoice = findViewById(R.id.txtVoiceB);
            txtVoice.setText(getResources().getString(R.string.de));
            txtVoice.setTag("de");
            langB = "de";
        }


        /*Lang English*/
        String engCodeA = prefs.getString("EngCodeA", null);

        // A language chosen earlier through the picker wins over the device-based default. If its
        // flag asset is missing, loadBitmapFromAssets returns null and the flag image is cleared.
        if (engCodeA != null) {
            Bitmap bitmapLang = loadBitmapFromAssets(getApplicationContext(), "flags/flag_" + engCodeA + ".png");
            flagA.setImageBitmap(bitmapLang);
            TextView txtVoice = findViewById(R.id.txtVoiceA);
            txtVoice.setText(getStringResourceByName(engCodeA));
            txtVoice.setTag(engCodeA);
            langA = engCodeA;
        }

        String engCodeB = prefs.getString("EngCodeB", null);
        if (engCodeB != null) {
            Bitmap bitmapLangB = loadBitmapFromAssets(getApplicationContext(), "flags/flag_" + engCodeB + ".png");
            flagB.setImageBitmap(bitmapLangB);
            TextView txtVoice = findViewById(R.id.txtVoiceB);
            txtVoice.setText(getStringResourceByName(engCodeB));
            txtVoice.setTag(engCodeB);
            langB = engCodeB;
        }

        /* Clear */
        ImageView imgClearA = findViewById(R.id.imgClearA);
        ImageView imgClearB = findViewById(R.id.imgClearB);

        // In right-to-left locales both clear buttons show the arow_black drawable.
        if (isRTL()) {
            Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.arow_black);
            imgClearA.setImageBitmap(bt);
            imgClearB.setImageBitmap(bt);
        }

        // Clearing only empties the field. The other panel, the history and any playback are left
        // as they are.
        imgClearA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtSpeechInputA.setText("");
            }
        });

        imgClearB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtSpeechInputB.setText("");
            }
        });
        /* Share */
        TextView btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The share text is the intro string followed by the store link, sent as both
                    // body and subject through the system chooser. A failure to start the chooser
                    // is ignored.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.string_title_intro) + "\n" + " https://play.google.com/store/apps/details?id=com.cymetra.voice.translator");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.string_title_intro) + "\n" + " https://play.google.com/store/apps/details?id=com.cymetra.voice.translator");
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.string_title_hone)));
                } catch (Exception e) {
                }
            }
        });
        /*Premium*/
        TextView btnPremium = findViewById(R.id.btnPremium);
        btnPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The billing screen is started for a result so onActivityResult can rebuild
                    // the billing helper and refresh the premium state when the screen closes.
                    Intent intent = new Intent(getApplicationContext(), BillingActivity.class);
                    startActivityForResult(intent, RC_HANDLE_PREMIUM);
                } catch (Exception ex) {
                }
            }
        });

        /*Setup Billing*/
        SetUpBilling();
    }

    /**
     * Runs asynchronously. startSetup and the inventory query report back through listeners, and
     * only then is appBilling set and either the ad slot hidden or an ad requested. An existing
     * mHelper is reused, so callers that want a fresh connection dispose mHelper and set it to
     * null first, as onActivityResult and onPostExecute do.
     */
    public void SetUpBilling() {
        try {
            /*Inapp Billing*/
            if (mHelper == null) {
                mHelper = new IabHelper(this.getApplicationContext(), "YOUR_BASE64_LICENSE_PUBLIC_KEY");
            }
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isFailure()) {
                        // IAB is fully set up. Now, let's get an inventory of stuff we own.
                        try {
                            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                    Boolean bill_weekly = false;
                                    Boolean bill_monthly = false;
                                    Boolean bill_3month = false;
                                    Boolean bill_yearly = false;

                                    // A null inventory counts as owning nothing, so a query that
                                    // returns no inventory leads to ads being loaded.
                                    bill_weekly = (inventory == null || inventory.getPurchase("voice_weekly") == null) ? false : true;
                                    bill_monthly = (inventory == null || inventory.getPurchase("voice_monthly") == null) ? false : true;
                                    bill_3month = (inventory == null || inventory.getPurchase("voice_3month") == null) ? false : true;
                                    bill_yearly = (inventory == null || inventory.getPurchase("voice_yearly") == null) ? false : true;
                                    // Check purchases
                                    if (bill_weekly || bill_monthly || bill_3month || bill_yearly) {
                                        // Billing
                                        Log.w(TAG, "Status: Billing");
                                        // Owning any one of the four products is enough. The ad
                                        // placeholder is hidden with GONE, so it takes no space.
                                        appBilling = true;
                                        FrameLayout adPlaceholder = findViewById(R.id.adv_adplaceholder);
                                        if (adPlaceholder != null) {
                                            adPlaceholder.setVisibility(View.GONE);
                                        }
                                    } else {
                                        Log.w(TAG, "Status: Not Billing");
                                        appBilling = false;
                                        /*Ads*/
                                        loadUnifiedNative();
                                    }
                                }
                            });
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            // When another billing operation is still running, the query is not
                            // started. appBilling keeps its previous value and no ad is requested.
                            e.printStackTrace();
                        }
                    } else {
                        // There was a problem setting up billing.
                        appBilling = false;
                        /*Ads*/
                        loadUnifiedNative();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Maps a language code to the string resource with the same name, for example "de" to
     * R.string.de. getIdentifier returns 0 when no such resource exists, and getString(0) then
     * throws Resources.NotFoundException.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    /********************
     * Voice
     *****************************/
    /**
     * Showing speech input dialog
     */
    private void promptSpeechInputA() {
        /*Clear Text*/
        TextView txtAlert = findViewById(R.id.txtAlert);
        // Any alert left from the previous translation is cleared before a new dictation.
        txtAlert.setText("");

        TextView txtLang = findViewById(R.id.txtVoiceA);
        // The dialog receives the displayed language name from the text view, while langA carries
        // the code.
        String tagLang = txtLang.getText().toString();
        // Runtime permission checks exist only from API 23. When RECORD_AUDIO is missing the
        // dialog is not opened, and the user has to tap again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions();
            } else {
                voiceType = "A";
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The fragment tag stops a second dialog from stacking on an open one, and the
                // isFinishing check avoids showing a dialog on a closing activity.
                if (fragmentManager != null && fragmentManager.findFragmentByTag("dialogVoiceRecognizer") == null && !isFinishing()) {
                    // The dialog gets this activity twice, the source language code, the panel
                    // letter, the displayed language name and the premium flag.
                    VoiceRecognizerDialogEnglish dialog = new VoiceRecognizerDialogEnglish(this, this, langA, "A", tagLang, appBilling);
                    dialog.show(fragmentManager, "dialogVoiceRecognizer");
                }
            }
        } else {
            // Below API 23 permissions are granted at install time, so the dialog opens directly.
            voiceType = "A";
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null && fragmentManager.findFragmentByTag("dialogVoiceRecognizer") == null && !isFinishing()) {
                VoiceRecognizerDialogEnglish dialog = new VoiceRecognizerDialogEnglish(this, this, langA, "A", tagLang, appBilling);
                dialog.show(fragmentManager, "dialogVoiceRecognizer");
            }
        }
    }

    private void promptSpeechInputB() {
        /*Clear Text*/
        TextView txtAlert = findViewById(R.id.txtAlert);
        txtAlert.setText("");

        TextView txtLang = findViewById(R.id.txtVoiceB);
        String tagLang = txtLang.getText().toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions();
            } else {
                voiceType = "B";
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Panel B uses its own fragment tag, so this check only finds an open B dialog.
                if (fragmentManager != null && fragmentManager.findFragmentByTag("dialogVoiceRecognizerB") == null && !isFinishing()) {
                    VoiceRecognizerDialogEnglish dialog = new VoiceRecognizerDialogEnglish(this, this, langB, "B", tagLang, appBilling);
                    dialog.show(fragmentManager, "dialogVoiceRecognizerB");
                }
            }
        } else {
            voiceType = "B";
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null && fragmentManager.findFragmentByTag("dialogVoiceRecognizerB") == null && !isFinishing()) {
                VoiceRecognizerDialogEnglish dialog = new VoiceRecognizerDialogEnglish(this, this, langB, "B", tagLang, appBilling);
                dialog.show(fragmentManager, "dialogVoiceRecognizerB");
            }
        }
    }

    /**
     * Credentials are read from the raw resource on every call. The source language is detected by
     * the service and langDist is the target. Called from getTransWord's background thread, it
     * returns null after setting the no-internet alert on the main thread on any failure.
     */
    private String translateWithCloud(String wordText, String langSource, String langDist) {
        // Translate
        try (InputStream credentialsStream = getResources().openRawResource(R.raw.credentials)) {
            Credentials credentials = ServiceAccountCredentials.fromStream(credentialsStream);
            // A new credential and client are built on each call, so nothing from a previous
            // translation is reused.
            Translate translate = TranslateOptions.newBuilder().setCredentials(credentials).build().getService();

            // Format "text" makes the service treat the input as plain text rather than HTML.
            Translation translation =
                    translate.translate(wordText, Translate.TranslateOption.format("text"), Translate.TranslateOption.targetLanguage(langDist));
            return translation.getTranslatedText();
        } catch (Exception ex) {
            Log.d(TAG, "Translation: " + ex);
            // Views may only be changed on the main thread, so the alert update is posted there
            // instead of made from the worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView txtAlert = findViewById(R.id.txtAlert);
                    txtAlert.setText(getResources().getString(R.string.no_internet));
                }
            });
        }
        return null;
    }

    /**
     * Receiving language selection and premium result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_LANG: {
                // A null intent, for example when the picker closes without a choice, leaves both
                // panels unchanged.
                if (data != null) {
                    String type = data.getStringExtra("type");
                    String langcode = data.getStringExtra("langCode");
                    String langName = data.getStringExtra("langName");

                    if (type != null) {
                        // Any type other than "A" is treated as panel B.
                        if (type.equals("A")) {
                            /*Set Text Speak*/
                            txtSpeechInputA.setText("");

                            /*Resource Flag*/
                            Bitmap bitmap = loadBitmapFromAssets(getApplicationContext(), "flags/flag_" + langcode + ".png");
                            // The old text was cleared because it belonged to the previous
                            // language. Flag, name, tag and the static code are then updated
                            // together, so the speaker buttons and later translations use the new
                            // language.
                            flagA.setImageBitmap(bitmap);
                            TextView txtLang = findViewById(R.id.txtVoiceA);
                            txtLang.setText(langName);
                            txtLang.setTag(langcode);
                            langA = langcode;

                            //INSERT LANG ENG CODE
                            SharedPreferences.Editor editor = prefs.edit();
                            // The choice is saved so the next onCreate restores it. apply writes
                            // asynchronously.
                            editor.putString("EngCodeA", langcode);
                            editor.apply();
                        } else {
                            /*Set Text Speak*/
                            txtSpeechInputB.setText("");

                            /*Resource Flag*/
                            Bitmap bitmap = loadBitmapFromAssets(getApplicationContext(), "flags/flag_" + langcode + ".png");
                            flagB.setImageBitmap(bitmap);
                            TextView txtLang = findViewById(R.id.txtVoiceB);
                            txtLang.setText(langName);
                            txtLang.setTag(langcode);
                            langB = langcode;

                            //INSERT LANG VN CODE
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("EngCodeB", langcode);
                            editor.apply();
                        }
                    }
                }
                break;
            }
            case RC_HANDLE_PREMIUM: {
                // The result code is only logged. Premium state is always re-read from the
                // inventory: the helper is disposed and set to null, so SetUpBilling builds and
                // sets up a new one.
                Log.d(TAG, "text billing no text detected requestCode: " + resultCode);
                // Premium status follows the purchases owned in the inventory
                try {
                    if (mHelper != null) {
                        mHelper.disposeWhenFinished();
                        mHelper = null;
                    }
                } catch (Exception ex) {
                }
                SetUpBilling();
                break;
            }
        }
    }

    public void spokenTextA(String result) {

        // autoVoice marks playback that comes from a translation rather than a speaker tap. With
        // it set, Player highlights the receiving panel's speaker.
        autoVoice = true;
        txtSpeechInputA.setText(result);
        // Text from panel A is translated into langB with the source left to detection ("auto").
        // Exceptions from building the request, such as an encoding failure, are swallowed and
        // nothing is shown.
        try {
            /*Call Service*/
            callUrlAndParseResult("auto", langB, result);
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of spokenTextA: panel B's text is translated into langA, with the same swallowed
     * exceptions.
     */
    public void spokenTextB(String result) {
        autoVoice = true;
        txtSpeechInputB.setText(result);
        try {
            /*Call Service*/
            callUrlAndParseResult("auto", langA, result);
        } catch (Exception e) {
        }
    }

    private void callUrlAndParseResult(String locale, String langDist, String wordText) throws Exception {
        // These assign the static fields, not the parameters. getTransWord reads them later for
        // the fallback translation and the history row, so they must be set before execute().
        this.langDist = langDist;
        this.wordText = wordText;
        // Two panel codes are rewritten for the request: "zhCN" becomes "zh-CN", and each
        // occurrence of "in" becomes "id", so "in" is sent as "id". The static langDist keeps the
        // unrewritten code.
        String to = langDist.replace("zhCN", "zh-CN");
        to = to.replace("in", "id");
        // The base URL comes from the TRANSLATE_URL preference, falling back to
        // Constants.TRANSLATE_URL, and the query is appended directly. For sl=auto, target "vi"
        // and text "good morning", the tail reads client=gtx&sl=auto&tl=vi&dt=t&q=good+morning,
        // because URLEncoder turns spaces into plus signs.
        String urlStr = prefs.getString("TRANSLATE_URL", Constants.TRANSLATE_URL) +
                "client=gtx&" +
                "sl=" + locale +                         //from
                "&tl=" + to +                            //to
                "&dt=t&q=" + URLEncoder.encode(wordText, "UTF-8");

        /*Do Get JSON To URL*/
        new getTransWord().execute(urlStr);
        Log.d(TAG, "no text detected: " + urlStr);
    }

    /**
     * Reads the whole body as UTF-8 and joins lines with nothing between them, so line breaks in
     * the body are dropped. On an IOException the text read so far, possibly empty, is returned.
     * Closing the reader in finally also closes the stream.
     */
    private String readStream(InputStream is) {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                response.append(line);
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
        return response.toString();
    }

    /**
     * Walks element 0 of the outer array, a list of segments, and joins element 0 of each segment
     * with spaces. For input [[["Xin chào","Hello",null,null,1]],null,"en"] the only segment gives
     * "Xin chào". On any exception in that walk, the input is parsed again and only element 0 of
     * the first segment is returned. If that also fails, the exception reaches the caller.
     */
    static String parseResult(String input) throws Exception {
        /*
         * inputStr Format:
         * [[["hi","hello",HI,...
         * ...]]]
         * OR [[["hi","hello",[["noun",["word","choice"]...
         * which has an additional object preceded by Verb, Noun, etc.
         * if there are multiple meanings
         */
        try {
            String parsed = "";
            JSONArray j2 = new JSONArray(input);
            // getString turns the nested array back into JSON text, which is why it is parsed
            // again on the next line.
            String segments = j2.getString(0);
            JSONArray j3 = new JSONArray(segments);
            String[] outputa = new String[j3.length()];
            for (int i = 0; i < j3.length(); i++) {
                String j4 = j3.getString(i);
                JSONArray j5 = new JSONArray(j4);
                // get(0).toString() turns a JSON null into the word "null" rather than failing.
                String j6 = j5.get(0).toString();
                parsed += " " + j6;
                // These two replacements remove the joining space next to a line break. For
                // segments "a\n" and "b", parsed goes from " a\n" to " a\n b" and then to " a\nb".
                parsed = parsed.replace(" \n", "\n");
                parsed = parsed.replace("\n ", "\n");
            }
            // trim drops the leading space that the first join added.
            return parsed.trim();

            //If this fails, the object with additional meanings is included in output
        } catch (Exception e) {
            JSONArray j2 = new JSONArray(input);
            JSONArray j3 = (JSONArray) j2.get(0);
            JSONArray j4 = (JSONArray) j3.get(0);
            String j5 = j4.get(0).toString();
            return j5.trim();
        }
    }

    /**
     * One task per request, created and run by callUrlAndParseResult. The fetch runs in
     * doInBackground, and onPostExecute then fills the other panel, stores the history row and
     * speaks the result. The field initialisers look up the progress bar and alert view when the
     * task object is constructed.
     */
    public class getTransWord extends AsyncTask<String, Void, String> {
        /**
         * Body of an HTTP 200 reply, or null. onPostExecute tests this field, not its result
         * argument, to choose between parsing this body and using the Cloud Translate text.
         */
        String serverResponse;
        ProgressBar proBarLoadingB = findViewById(R.id.proBarLoadingB);
        TextView txtAlert = findViewById(R.id.txtAlert);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible until onPostExecute has handled a result.
            proBarLoadingB.setVisibility(View.VISIBLE);
            /*Check No Internet Connect*/
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Five seconds after the request starts, the connection message is shown if
                    // either panel is still empty. A translation arriving later hides the alert
                    // again in onPostExecute unless both services failed. The Handler binds to the
                    // main looper because onPreExecute runs on the main thread.
                    if (!(txtSpeechInputA.getText().toString().trim().length() > 0) || !(txtSpeechInputB.getText().toString().trim().length() > 0)) {
                        txtAlert.setVisibility(View.VISIBLE);
                        txtAlert.setText(getResources().getString(R.string.string_text_connect));
                    }
                }
            }, 5000);

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                int responseCode;

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // Connect timeout of 12000 ms. A refused or timed-out connection raises
                // IOException, leaves serverResponse null and so leads to the Cloud fallback.
                urlConnection.setConnectTimeout(12000);
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                // The request sends a browser User-Agent and asks for UTF-8 as the response
                // charset.
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");

                /*Read result*/
                responseCode = urlConnection.getResponseCode();
                // Only an HTTP 200 body is kept. Any other status or exception leaves
                // serverResponse null, which selects the fallback path: the text then goes to
                // Cloud Translate below, still off the main thread, and its translation (or null)
                // is the result. With a body the result is null and onPostExecute reads
                // serverResponse.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    serverResponse = readStream(urlConnection.getInputStream());
                    Log.v("CatalogClient e", serverResponse);

                }
            }
            /*Catch Exception*/
            catch (MalformedURLException ex) {
                Log.e("Response", "wORD VALUE 1: " + ex);
                ex.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.e("Response", "wORD VALUE 2: " + e1);

            }
            return serverResponse == null ? translateWithCloud(wordText, "auto", langDist) : null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread, so every view change below is made directly.
            super.onPostExecute(result);
            try {
                /*Speech Free*/
                if (appBilling != true) {

                    /*Count Auto function*/
                    SharedPreferences.Editor editor = prefs.edit();
                    // While not premium, each finished task counts, including failed ones, because
                    // counting happens before the result is checked.
                    countAuto++;
                    // The counter is persisted only above 2, and the check at the end of this
                    // method reads that persisted value.
                    if (countAuto > 2) {
                        editor.putInt("COUNT_AUTO", countAuto);
                        editor.apply();
                    }
                }

                /*If Service has no result, backup Google API translate*/
                if (serverResponse == null) {
                    // Used when the first request left serverResponse null, meaning no HTTP 200
                    // body or any exception. doInBackground then translated the text through
                    // Cloud Translate, and result is that translation, or null if it failed too.
                    Log.e("Response", "wORD VALUE: translateWithCloud");
                    /*Gionng google API*/
                    String valueTrans = result;

                    // voiceType "B" means the text came from panel B, so the translation fills
                    // panel A, and the reverse for "A". A null result empties the receiving field.
                    if (voiceType.equals("B")) {
                        txtSpeechInputA.setText(valueTrans);

                    } else {
                        txtSpeechInputB.setText(valueTrans);
                    }

                    /*Save data*/
                    // Nothing is stored when both services failed, and the no-internet alert that
                    // translateWithCloud set stays in view.
                    if (valueTrans != null) {
                        InsertData(wordText, valueTrans, getApplicationContext());
                    }
                    // The alert stays visible only when both services failed, and the progress bar
                    // is hidden in either case.
                    txtAlert.setVisibility(valueTrans == null ? View.VISIBLE : View.GONE);
                    proBarLoadingB.setVisibility(View.GONE);

                    /*Voice*/
                    getLang = langB;
                    // getLang starts as langB and switches to langA when the translation went into
                    // panel A, so it names the receiving panel's language.
                    if (voiceType.equals("B")) {
                        txtSpeechInputA.setText(valueTrans);
                        getLang = langA;
                    } else {
                        txtSpeechInputB.setText(valueTrans);
                    }

                    /*cheak to unllist*/
                    if (valueTrans != null && valueTrans.length() > 0) {
                        /*Speaker*/
                        // One engine at a time: the previous one is shut down before a new one binds.
                        if (textToSpeechSystem != null) {
                            textToSpeechSystem.shutdown();
                        }
                        // Engine setup is asynchronous, so speaking waits for onInit. valueTrans
                        // is captured now, while getLang and voiceType are read when onInit runs.
                        textToSpeechSystem = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                if (status == TextToSpeech.SUCCESS) {
                                    // For English, the full default locale string replaces the
                                    // bare code when that string contains "en", for example
                                    // "en_US" instead of "en".
                                    if (getLang.equals("en")) {
                                        if (Locale.getDefault().toString().contains("en"))
                                            getLang = Locale.getDefault().toString();
                                    }
                                    int result = textToSpeechSystem.setLanguage(new Locale(getLang));
                                    // A language the engine lacks, or whose voice data is missing,
                                    // is not spoken by the engine; it goes to the MediaPlayer
                                    // branch, which streams the audio instead.
                                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.e("Response", "Lang Local: TextToSpeech: " + Locale.getDefault().toString());
                                        Log.e("Response", "Lang Local: TextToSpeech: " + getLang);

                                        // The receiving panel's speaker turns blue while speaking
                                        // and grey again when the utterance completes.
                                        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                                        if (voiceType.equals("B")) {
                                            imgSpeakerA.setImageBitmap(bt);
                                        } else {
                                            imgSpeakerB.setImageBitmap(bt);
                                        }
                                        /*Preferences*/
                                        boolean slow = prefs.getBoolean("RADIO_SLOW", false);
                                        boolean fast = prefs.getBoolean("RADIO_FAST", false);

                                        // Speech rate is 0.9 by default, 0.6 when RADIO_SLOW is
                                        // set and 1.1 when RADIO_FAST is set. With both set, the
                                        // fast check runs last and 1.1 wins.
                                        float speechRate = 0.9f; // SPEED TUC DO
                                        if (slow) {
                                            speechRate = 0.6f;
                                        }
                                        if (fast) {
                                            speechRate = 1.1f;
                                        }
                                        textToSpeechSystem.setSpeechRate(speechRate);

                                        /*Speaker*/
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        // The utterance ID makes the engine report completion to
                                        // the listener below; without an ID, onUtteranceCompleted
                                        // is not called for this text.
                                        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speak102");
                                        // QUEUE_FLUSH drops anything still queued on this engine,
                                        // so only the new translation is spoken.
                                        textToSpeechSystem.speak(valueTrans, TextToSpeech.QUEUE_FLUSH, map);

                                        textToSpeechSystem.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                            @Override
                                            public void onUtteranceCompleted(String utteranceId) {
                                                // Called on the engine's thread: the icons change on the main thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Bitmap bt2 = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                                        if (voiceType.equals("B")) {
                                                            imgSpeakerA.setImageBitmap(bt2);
                                                        } else {
                                                            imgSpeakerB.setImageBitmap(bt2);
                                                        }
                                                    }
                                                });
                                                Log.e("Response", "Lang Local: TextToSpeech: END TextToSpeech");
                                            }
                                        });
                                    } else {
                                        /*Speaker*/
                                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                        // Each pass through this branch flips playPause. With
                                        // initialStage true, a Player task fetches and starts the
                                        // stream; with a stream already loaded, it is resumed if
                                        // stopped. When playPause is already true, the stream is
                                        // paused instead.
                                        if (!playPause) {

                                            if (initialStage) {
                                                try {
                                                    Log.e("Response", "Lang Local: " + getLang);
                                                    // The translate_tts request carries the receiving
                                                    // language and the URL-encoded translation. Player
                                                    // prepares it off the main thread.
                                                    new Player().execute("https://translate.google.com/translate_tts?ie=UTF-8&tl=" + getLang + "&client=tw-ob&q=" + URLEncoder.encode(valueTrans, "UTF-8"));
                                                } catch (Exception ex) {
                                                    Log.e("Response", "wORD VALUE: " + ex);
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

                                            // playPause is set before the stream has actually
                                            // started. Player's onPostExecute clears it again if
                                            // preparation failed.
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
                /*Service result*/
                } else {
                    Log.e("Response", "wORD VALUE: free");
                    // A parse failure ends in the catch at the end of this method, which only logs
                    // it.
                    String valueTrans = parseResult(serverResponse.trim());
                    /*Save data*/
                    InsertData(wordText, valueTrans, getApplicationContext());

                    /*Voice*/
                    getLang = langB;
                    // Same selection as the fallback branch: the translation goes to the panel
                    // opposite voiceType, and getLang follows it.
                    if (voiceType.equals("B")) {
                        txtSpeechInputA.setText(valueTrans);
                        getLang = langA;
                    } else {
                        txtSpeechInputB.setText(valueTrans);
                    }

                    // Only a non-empty translation is spoken.
                    if (valueTrans.length() <= 0) {
                        txtAlert.setVisibility(View.VISIBLE);
                        txtAlert.setText(getResources().getString(R.string.string_txt_no_text));
                    } else {
                        /*Speaker*/
                        if (textToSpeechSystem != null) {
                            textToSpeechSystem.shutdown();
                        }
                        // Same engine setup as the fallback branch, with utterance ID "speak104".
                        textToSpeechSystem = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                if (status == TextToSpeech.SUCCESS) {
                                    if (getLang.equals("en")) {
                                        if (Locale.getDefault().toString().contains("en"))
                                            getLang = Locale.getDefault().toString();
                                    }

                                    int result = textToSpeechSystem.setLanguage(new Locale(getLang));
                                    /*Check Language*/
                                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                                        Log.e("Response", "Lang Local: TextToSpeech: " + Locale.getDefault().toString());
                                        Log.e("Response", "Lang Local: TextToSpeech: " + getLang);

                                        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                                        if (voiceType.equals("B")) {
                                            imgSpeakerA.setImageBitmap(bt);
                                        } else {
                                            imgSpeakerB.setImageBitmap(bt);
                                        }

                                        /*Preferences*/
                                        boolean slow = prefs.getBoolean("RADIO_SLOW", false);
                                        boolean fast = prefs.getBoolean("RADIO_FAST", false);

                                        float speechRate = 0.9f; // SPEED TUC DO
                                        if (slow) {
                                            speechRate = 0.6f;
                                        }
                                        if (fast) {
                                            speechRate = 1.1f;
                                        }
                                        textToSpeechSystem.setSpeechRate(speechRate);

                                        /*Speaker*/
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speak104");
                                        textToSpeechSystem.speak(valueTrans, TextToSpeech.QUEUE_FLUSH, map);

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

                                        /*Speaker*/
                                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                        // Same play, resume and pause toggle on the shared player
                                        // as the fallback branch.
                                        if (!playPause) {

                                            if (initialStage) {
                                                try {
                                                    Log.e("Response", "Lang Local: " + getLang);
                                                    new Player().execute("https://translate.google.com/translate_tts?ie=UTF-8&tl=" + getLang + "&client=tw-ob&q=" + URLEncoder.encode(valueTrans, "UTF-8"));
                                                } catch (Exception ex) {
                                                    Log.e("Response", "wORD VALUE: " + ex);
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
                    // The alert and progress bar are hidden once the service's result has been
                    // handled.
                    txtAlert.setVisibility(View.GONE);
                    proBarLoadingB.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // Any failure while parsing or updating the views is only logged here.
                Log.d(TAG, "no text detected 3: " + ex);
            }
            /*cheak free to click g*/
            int countAuto = prefs.getInt("COUNT_AUTO", 0);
            // The local countAuto shadows the static field and holds the stored value. In a new
            // process with COUNT_AUTO already at 7, the very first translation passes this check.
            // In a fresh install, the fifth translation stores 5 and triggers it. Each time,
            // billing is set up again, which re-reads purchases and, if still not premium,
            // requests a new ad.
            if (!appBilling) {
                if (countAuto > 4) {
                    try {
                        if (mHelper != null) {
                            mHelper.disposeWhenFinished();
                            mHelper = null;
                        }
                    } catch (Exception ex) {
                    }
                    // SetUp Billing
                    SetUpBilling();
                }
            }
        }
    }

    /**
     * getFile from Assets
     */
    public Bitmap loadBitmapFromAssets(Context context, String path) {
        // Returns null when the asset is missing or cannot be decoded, and callers pass that
        // straight to setImageBitmap, which clears the image. The stream is closed in finally, and
        // a failure to close is ignored.
        InputStream stream = null;
        try {
            stream = context.getAssets().open(path);
            return BitmapFactory.decodeStream(stream);
        } catch (Exception ex) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Stores one translation pair with the current time. The language columns follow voiceType:
     * text from panel B is recorded as langB to langA, and text from panel A as langA to langB. A
     * new SqLiteQuerys is opened and closed for the insert, and dataHelper is cleared afterwards.
     */
    private void InsertData(String SOURCE, String DIST, Context context) {
        // Date
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // Timestamps use the pattern MM/dd/yyyy HH:mm:ss, with second precision. The same text is
        // the value DeleteRow later removes rows by.
        Date resultdate = new Date();

        dataHelper = new SqLiteQuerys(context);
        History history = new History();
        history.setSource(SOURCE);
        history.setDist(DIST);
        /*reverse Lang*/
        if (voiceType.equals("B")) {
            history.setLangSource(langB);
            history.setLangDist(langA);
        } else {
            history.setLangSource(langA);
            history.setLangDist(langB);
        }
        history.setTimes(sdf.format(resultdate));
        history.setActive(1);
        dataHelper.INSERT_HISTORY(history);
        dataHelper.CloseBD();
        dataHelper = null;

        /*Delete 1 Row When data >120 rows*/
        if (checkFull(context) > 120) {
            // Once the table exceeds 120 rows, the Times value of the oldest row (the first
            // inserted) is passed to DELETE_ROW, one deletion per insert.
            String timeset = selectDateTime(context);
            // selectDateTime returns null on failure, and that null is passed on to DeleteRow
            // unchanged.
            DeleteRow(timeset, context);
        }
    }

    /**
     * Opens its own connection, deletes by the Times value and closes again, leaving dataHelper
     * null.
     */
    private void DeleteRow(String time, Context context) {
        dataHelper = new SqLiteQuerys(context);
        dataHelper.DELETE_ROW(time);
        dataHelper.CloseBD();
        dataHelper = null;
    }

    /**
     * Counts rows by loading every row of History into a cursor. Any failure yields 0, which keeps
     * InsertData from deleting anything.
     */
    private int checkFull(Context context) {
        int Row = 0;
        try {
            SqLiteQuerys querys = new SqLiteQuerys(context);
            String QUERY = "SELECT * FROM History";
            Cursor c = querys.SELECTSQL(QUERY);
            Row = c.getCount();
            c.close();
            querys.CloseBD();
        } catch (Exception ex) {
            Log.i("SELECT", "Not SELECT SQL");
        }

        return Row;
    }

    /**
     * The first row in _id order is the oldest insert, and its Times text is returned.
     */
    private String selectDateTime(Context context) {
        String DATETIME = null;
        try {
            SqLiteQuerys querys = new SqLiteQuerys(context);
            // Execute SqL
            String QUERY = "SELECT * FROM History ORDER BY _id ASC";
            Cursor c = querys.SELECTSQL(QUERY);
            // On an empty table moveToNext leaves the cursor past the end, getString throws, and
            // the catch makes the method return null.
            c.moveToNext();
            DATETIME = c.getString(c.getColumnIndex("Times"));
            c.close();
            querys.CloseBD();
        } catch (Exception ex) {
            Log.i("SELECT", "Not SELECT QLTOP:");
        }

        return DATETIME;
    }

    /* Streams spoken audio from a URL */
    class Player extends AsyncTask<String, Void, Boolean> {
        /**
         * Prepares the stream off the main thread because prepare() blocks until enough audio is
         * buffered. It returns true only when setDataSource, the speed change and prepare all
         * succeed.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean prepared = false;

            try {
                // setDataSource needs the shared player to be idle. After a completed stream the
                // completion listener has reset it, and after a failed one onPostExecute resets
                // it.
                mediaPlayer.setDataSource(strings[0]);

                /*Preferences*/
                boolean slow = prefs.getBoolean("RADIO_SLOW", false);
                boolean fast = prefs.getBoolean("RADIO_FAST", false);

                // Streamed speed uses 0.7 for slow, unlike the 0.6 used by the speech engine.
                // Normal 0.9 and fast 1.1 match the engine.
                float speechRate = 0.9f; // SPEED TUC DO
                if (slow) {
                    speechRate = 0.7f;
                }
                if (fast) {
                    speechRate = 1.1f;
                }

                //Only Sdk VErsion 23+
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // PlaybackParams exist only from API 23, so older devices play at normal
                    // speed.
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speechRate));
                }

                /*Play Listener Voice*/
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // The player was created on the main thread in onCreate, so this callback runs
                    // there and can change the speaker icons. It stops and resets the player so
                    // the next request streams afresh, and it greys both speakers.
                    public void onCompletion(MediaPlayer mp) {
                        initialStage = true;
                        playPause = false;

                        mp.stop();
                        mp.reset();

                        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                        imgSpeakerA.setImageBitmap(bt);
                        imgSpeakerB.setImageBitmap(bt);

                    }
                });
                mediaPlayer.prepare();

                prepared = true;
            } catch (Exception ex) {
                Log.e("MyAudioStreamingApp", "" + ex);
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

            // Only translation-triggered playback highlights the receiving panel here; a speaker
            // tap has already turned its own icon blue.
            if (autoVoice) {
                Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                if (voiceType.equals("B")) {
                    imgSpeakerA.setImageBitmap(bt);
                } else {
                    imgSpeakerB.setImageBitmap(bt);
                }
            }
            mediaPlayer.start();
            // From now on a toggle resumes this prepared stream rather than fetching a new one,
            // until completion resets initialStage.
            initialStage = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Speaks panel B's current text in panel B's own language, read from the tag. It uses the
     * speech engine when the language is available and otherwise toggles streamed MediaPlayer
     * playback. An empty field does nothing beyond turning the icon blue.
     */
    private void voiceBClick() {
        TextView txtVoice = findViewById(R.id.txtVoiceB);
        langSpeakB = txtVoice.getTag().toString();
        autoVoice = false;

        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
        imgSpeakerB.setImageBitmap(bt);
        String valueTrans = txtSpeechInputB.getText().toString();
        if (valueTrans.length() > 0) {
            /*Speaker*/
            if (textToSpeechSystem != null) {
                textToSpeechSystem.shutdown();
            }
            textToSpeechSystem = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // The rewrite changes only langSpeakB; the tag keeps "en", and the next
                        // tap reads the tag again.
                        if (langSpeakB.equals("en")) {
                            if (Locale.getDefault().toString().contains("en"))
                                langSpeakB = Locale.getDefault().toString();
                        }

                        int result = textToSpeechSystem.setLanguage(new Locale(langSpeakB));
                        if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {

                            /*Preferences*/
                            boolean slow = prefs.getBoolean("RADIO_SLOW", false);
                            boolean fast = prefs.getBoolean("RADIO_FAST", false);

                            float speechRate = 0.9f; // SPEED TUC DO
                            if (slow) {
                                speechRate = 0.6f;
                            }
                            if (fast) {
                                speechRate = 1.1f;
                            }
                            textToSpeechSystem.setSpeechRate(speechRate);

                            /*Speaker*/
                            HashMap<String, String> map = new HashMap<String, String>();
                            // ID "speak101" lets the completion listener fire, and the listener
                            // returns panel B's icon to grey.
                            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speak101");
                            textToSpeechSystem.speak(valueTrans, TextToSpeech.QUEUE_FLUSH, map);
                            textToSpeechSystem.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                @Override
                                public void onUtteranceCompleted(String utteranceId) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bitmap bt2 = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                            imgSpeakerB.setImageBitmap(bt2);
                                        }
                                    });
                                    Log.e("Response", "Lang Local: TextToSpeech: END");
                                }
                            });
                        } else {
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // Successive taps toggle the shared player: the first streams the
                            // text, the second pauses it and the third resumes it.
                            if (!playPause) {

                                if (initialStage) {
                                    try {
                                        Log.e("Response", "Lang Local: " + langSpeakB);
                                        new Player().execute("https://translate.google.com/translate_tts?ie=UTF-8&tl=" + langSpeakB + "&client=tw-ob&q=" + URLEncoder.encode(valueTrans, "UTF-8"));
                                    } catch (Exception ex) {
                                        Log.e("Response", "wORD VALUE: " + ex);
                                    }

                                } else {
                                    if (!mediaPlayer.isPlaying()) {
                                        mediaPlayer.start();
                                        Bitmap bt3 = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                                        imgSpeakerB.setImageBitmap(bt3);
                                    }
                                }

                                playPause = true;

                            } else {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    Bitmap bt4 = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                    imgSpeakerB.setImageBitmap(bt4);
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
     * Panel A counterpart of voiceBClick, using panel A's tag, text and icon and utterance ID
     * "speak103".
     */
    private void voiceAClick() {
        TextView txtVoice = findViewById(R.id.txtVoiceA);
        langSpeakA = txtVoice.getTag().toString();
        autoVoice = false;

        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
        imgSpeakerA.setImageBitmap(bt);

        String valueTrans = txtSpeechInputA.getText().toString();
        if (valueTrans.length() > 0) {
            /*Speaker*/
            if (textToSpeechSystem != null) {
                textToSpeechSystem.shutdown();
            }
            textToSpeechSystem = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        if (langSpeakA.equals("en")) {
                            if (Locale.getDefault().toString().contains("en"))
                                langSpeakA = Locale.getDefault().toString();
                        }

                        int result = textToSpeechSystem.setLanguage(new Locale(langSpeakA));
                        if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {

                            /*Preferences*/
                            boolean slow = prefs.getBoolean("RADIO_SLOW", false);
                            boolean fast = prefs.getBoolean("RADIO_FAST", false);

                            float speechRate = 0.9f; // SPEED TUC DO
                            if (slow) {
                                speechRate = 0.6f;
                            }
                            if (fast) {
                                speechRate = 1.1f;
                            }
                            textToSpeechSystem.setSpeechRate(speechRate);

                            /*Speaker*/
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speak103");
                            textToSpeechSystem.speak(valueTrans, TextToSpeech.QUEUE_FLUSH, map);
                            textToSpeechSystem.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                @Override
                                public void onUtteranceCompleted(String utteranceId) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bitmap bt2 = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                            imgSpeakerA.setImageBitmap(bt2);
                                        }
                                    });
                                    Log.e("Response", "Lang Local: TextToSpeech: END");
                                }
                            });
                        } else {
                            // Same stream, pause and resume toggle as panel B, driving panel A's
                            // icon.
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            if (!playPause) {

                                if (initialStage) {
                                    try {
                                        Log.e("Response", "Lang Local: " + langSpeakA);
                                        new Player().execute("https://translate.google.com/translate_tts?ie=UTF-8&tl=" + langSpeakA + "&client=tw-ob&q=" + URLEncoder.encode(valueTrans, "UTF-8"));
                                    } catch (Exception ex) {
                                        Log.e("Response", "wORD VALUE: " + ex);
                                    }

                                } else {
                                    if (!mediaPlayer.isPlaying()) {
                                        mediaPlayer.start();
                                        Bitmap bt3 = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                                        imgSpeakerA.setImageBitmap(bt3);
                                    }
                                }

                                playPause = true;

                            } else {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                    Bitmap bt4 = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                    imgSpeakerA.setImageBitmap(bt4);
                                }
                                playPause = false;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly, the same as the back arrow.
        finish();
    }


    /* Cheak Connect Internet */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network. A network that is
        // still connecting also counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    // Ads Native Function
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd,
                                             UnifiedNativeAdView adView) {

        // Set other ad assets.
        adView.setImageView(adView.findViewById(R.id.ad_image));
        // The view slots are bound first, so the getters below return these views.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getImages() == null || nativeAd.getImages().isEmpty()) {
            adView.getImageView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getImageView()).setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            // Only the first image is shown.
            adView.getImageView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getBody() == null) {
            // A missing body or call to action is hidden with INVISIBLE, which keeps its space in
            // the layout, unlike the image, which uses GONE.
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

        // Registering the ad with the view lets the SDK track clicks and impressions on the assets
        // bound above.
        adView.setNativeAd(nativeAd);
    }

    private void loadUnifiedNative() {
        // This runs again whenever billing is re-checked without a purchase, so a banner left from
        // a previous failure is torn down first.
        if (mAdView != null) {
            mAdView.removeAllViews();
            // The failed banner leaves the placeholder before another ad is asked for.
            ((FrameLayout) findViewById(R.id.adv_adplaceholder)).removeView(mAdView);
            mAdView.destroy();
        }

        // The native ad unit comes from the native_ads string resource.
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getResources().getString(R.string.native_ads));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // OnUnifiedNativeAdLoadedListener implementation.
                if (nativeAd != null) {
                    // The ad shown before is destroyed before its reference is replaced, so only
                    // the latest one is held.
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                try {
                    FrameLayout frameLayout = findViewById(R.id.adv_adplaceholder);
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified_content, null);
                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    // Removing the old children keeps a single ad in the placeholder.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } catch (Exception ex) {
                    Log.e("HomePage", "" + ex);
                }
            }
        });

        // Video assets in the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new AdListener() {
            // When no native ad loads, a medium-rectangle banner from the ad_unit_id resource is
            // added to the placeholder as a fallback. The error code is not inspected.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                /*Fallback banner ad*/
                try {
                    mAdView = new AdView(getApplicationContext());
                    mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
                    mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);

                    final FrameLayout layoutAds = findViewById(R.id.adv_adplaceholder);
                    // The placeholder is made visible before the banner loads, and the banner's
                    // own listener hides it again if that load fails too.
                    layoutAds.setVisibility(View.VISIBLE);

                    /*Layout Params*/
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutAds.addView(mAdView, lp);
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    AdRequest adRequest = adRequestBuilder.build();
                    mAdView.loadAd(adRequest);


                    mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            layoutAds.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            layoutAds.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception ex) {
                }
            }
        }).build().loadAd(new AdRequest.Builder().build());

    }//end loadUnifiedNative

    /****
     * Get pixel from density
     */
    public static float pxFromDp(Context context, float dp) {
        // Converts density-independent pixels using the display density; for example, 128 dp at
        // density 2.0 gives 256.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }


    /**
     * Releases the native ad, the speech engine, the player and the billing helper that this
     * activity created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (textToSpeechSystem != null) {
            textToSpeechSystem.shutdown();
        }
        // After release the player can no longer be used. Player.onPostExecute checks isDestroyed,
        // so a stream finishing later does not touch it.
        mediaPlayer.release();

        try {
            if (mHelper != null) {
                // The helper is disposed once any running operation finishes. Errors while
                // disposing are ignored, since the screen is closing.
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        } catch (Exception ex) {

        }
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
