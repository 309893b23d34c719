/*
 * Shows one saved translation: the source and translated texts and their language codes arrive as
 * intent extras, and each text gets a copy-to-clipboard button and a speaker button. A speaker
 * click builds a fresh TextToSpeech engine and speaks locally if the engine accepts the language.
 * Otherwise the shared MediaPlayer streams speech from a remote service through the Player task,
 * with initialStage and playPause tracking whether a stream is loaded and whether it is playing.
 * Billing setup and an inventory query set appBilling and decide whether a native ad loads, with a
 * banner as fallback. onDestroy releases the ad, the engine and the player.
 */
package com.cymetra.voice.translator;

import android.animation.ObjectAnimator;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.cymetra.voice.translator.util.IabHelper;
import com.cymetra.voice.translator.util.IabResult;
import com.cymetra.voice.translator.util.Inventory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * Both speaker buttons share the engine field, the one MediaPlayer and the two playback flags, so
 * a click on either side changes state that the other side then sees.
 */
public class DetailHistoryResult extends AppCompatActivity {

    ImageView imgSpeakerA,imgSpeakerB;
    private MediaPlayer mediaPlayer;
    /**
     * initialStage is true while no stream is prepared, so the next fallback click fetches one;
     * onPostExecute sets it false after starting, and the completion listener sets it true again.
     * playPause is true after a fallback click that started or requested playback, so the next
     * fallback click pauses instead.
     */
    private boolean initialStage = true,playPause;
    private TextToSpeech textToSpeechSystem;
    private TextView txtSpeechInputA, txtSpeechInputB;
    /**
     * Holds "A" or "B" for the side last clicked; Player.onPostExecute reads it to choose which
     * icon turns blue once the stream starts.
     */
    static String voiceType = "";
    String langsource,langdist;
    private AdView mAdView;
    private IabHelper mHelper;
    /**
     * True only when the inventory query finds one of the four subscription products; set false on
     * setup failure or when none is owned, and in both of those cases an ad is requested.
     */
    public static Boolean appBilling = false;
    /**
     * Kept so the shown native ad can be destroyed when a newer one replaces it and when the
     * activity is destroyed.
     */
    private UnifiedNativeAd nativeAd;
    private String TAG = "MainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.result_history);
        setTitle(getResources().getString(R.string.string_title_hone).toUpperCase());
        // The status bar and navigation bar colour setters exist only from API 21, so older
        // devices keep their default bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
        Intent intent=getIntent();
        String sorceVar=intent.getStringExtra("source");
        String distVar=intent.getStringExtra("dist");
        // These language codes serve twice: as the Locale given to TextToSpeech and as the
        // language parameter of the streaming URL.
        langsource=intent.getStringExtra("langsource");
        langdist=intent.getStringExtra("langdist");
        final TextView tvSource= findViewById(R.id.txtSourceHis);
        final TextView tvDist=findViewById(R.id.tvDistHis);
        tvSource.setText(sorceVar);
        tvDist.setText(distVar);

        ImageView imgbackCopy = findViewById(R.id.gCopy);
        imgbackCopy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slides the tapped icon from one view-height below its place back to rest as
                // click feedback; for example, a 48 px icon animates translationY from 48 to 0.
                ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationY", v.getHeight(), 0);
                anim.start();

                // Any exception from the clipboard service is swallowed, so on failure nothing is
                // copied and no toast appears.
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                    // Leading and trailing whitespace is trimmed before copying, so "  hola " is
                    // copied as "hola".
                    clipboardManager.setText(tvSource.getText().toString().trim());
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_text_net_copy), Toast.LENGTH_SHORT).show();
                }
                catch (Exception e){
                }
            }
        });

        // Same copy behaviour as the first button, but it copies the translated text.
        ImageView imgbackCopySecond = findViewById(R.id.gCopy2);
        imgbackCopySecond.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationY", v.getHeight(), 0);
                anim.start();

                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                    clipboardManager.setText(tvDist.getText().toString().trim());
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_text_net_copy), Toast.LENGTH_SHORT).show();
                }
                catch (Exception e){
                }
            }
        });


        imgSpeakerA=  findViewById(R.id.speaka);
        imgSpeakerB= findViewById(R.id.speakb);
        // These reuse the views that tvSource and tvDist already point to, looked up again by the
        // same ids.
        txtSpeechInputA = findViewById(R.id.txtSourceHis);
        txtSpeechInputB = findViewById(R.id.tvDistHis);

        // Speech is offered only for texts of 90 characters or fewer; a 91-character text hides
        // its speaker. The check runs once, just after the intent text was set.
        if(txtSpeechInputA.getText().toString().length()>90){
            imgSpeakerA.setVisibility(View.GONE);
        }
        if(txtSpeechInputB.getText().toString().length()>90){
            imgSpeakerB.setVisibility(View.GONE);
        }

        // One player serves the whole activity and both sides: it is reset after completion or a
        // failed prepare, and released in onDestroy.
        mediaPlayer = new MediaPlayer();
        imgSpeakerB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before anything asynchronous starts, so that the Player task later turns the
                // B icon, not the A icon, blue.
                voiceType="B";

                Bitmap blueSpeaker = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                imgSpeakerB.setImageBitmap(blueSpeaker);

                final String valueTrans = txtSpeechInputB.getText().toString();
                // An empty text stops here, without creating an engine.
                if(valueTrans.length()>0){

                    // One engine at a time: the previous click's engine is shut down first.
                    if (textToSpeechSystem != null) {
                        textToSpeechSystem.shutdown();
                    }
                    // Engine startup is asynchronous: onInit runs later, and only a SUCCESS status
                    // leads to speech or streaming, while any other status does nothing.
                    textToSpeechSystem = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status == TextToSpeech.SUCCESS) {

                                // When the target is plain "en" and the device locale string
                                // contains "en", that device string (for example "en_GB") replaces
                                // the code. It is stored back into the field, so later clicks and
                                // the streaming URL use it too.
                                if(langdist.equals("en") && Locale.getDefault().toString().contains("en"))
                                {
                                    langdist =Locale.getDefault().toString();
                                }
                                // setLanguage returns an availability code; only the missing-data
                                // and not-supported results send the click to the streaming path.
                                int result=textToSpeechSystem.setLanguage(new Locale(langdist));
                                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED)
                                {
                                     Log.e("Response","Lang Local: TextToSpeech: "+Locale.getDefault().toString());
                                     Log.e("Response","Lang Local: TextToSpeech: "+langdist);
                                    // A rate of 1 is normal speaking speed.
                                    textToSpeechSystem.setSpeechRate(1);
                                    HashMap<String, String> params = new HashMap<>();
                                    // The completion callback below fires only for utterances that
                                    // carry an utterance id, so this entry is what lets the icon
                                    // turn grey again.
                                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,"speak109" );
                                    // QUEUE_FLUSH drops anything still queued on this engine
                                    // before speaking.
                                    textToSpeechSystem.speak(valueTrans, TextToSpeech.QUEUE_FLUSH,params );
                                    textToSpeechSystem.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                        @Override
                                        public void onUtteranceCompleted(String uttId) {
                                            // Called on the engine's thread: the icon changes on the main thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Bitmap greySpeaker = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                                    imgSpeakerB.setImageBitmap(greySpeaker);
                                                }
                                            });
                                            Log.e("Response","Lang Local: TextToSpeech: END");
                                        }
                                    });
                                }else {
                                    // No local voice for this language: stream the speech instead
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    // The fallback acts as a toggle: while playPause is false a
                                    // click starts or resumes playback, and otherwise it pauses.
                                    if (!playPause) {

                                        // With no prepared stream, the Player task fetches and
                                        // prepares one and starts it if that succeeds. playPause
                                        // becomes true right away, before preparation finishes.
                                        if (initialStage) {

                                            try {
                                                Log.e("Response", "Lang Local: " + langdist);
                                                Player player = new Player();
                                                // The text is URL-encoded as UTF-8, so "hello world"
                                                // is sent as "hello+world", next to the language
                                                // code, to a remote speech service; the task's
                                                // result decides whether playback starts.
                                                player.execute("https://translate.google.com/translate_tts?ie=UTF-8&tl=" + langdist + "&client=tw-ob&q=" + URLEncoder.encode(valueTrans, "UTF-8"));
                                            } catch (Exception e) {
                                                // An encoding or task-start exception is only
                                                // logged, and playPause is still set to true below.
                                                Log.e("Response", "wORD VALUE: " + e);
                                            }
                                        } else {

                                            // A stream is already prepared, so a paused player
                                            // resumes from where it stopped instead of fetching
                                            // again.
                                            if (!mediaPlayer.isPlaying()) {
                                                mediaPlayer.start();
                                                Bitmap blueSpeaker = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                                                imgSpeakerB.setImageBitmap(blueSpeaker);

                                            }
                                        }
                                        playPause = true;

                                    } else {
                                        // Pauses only if audio is actually playing; playPause is
                                        // cleared either way, so the next click resumes.
                                        if (mediaPlayer.isPlaying()) {
                                            mediaPlayer.pause();
                                            Bitmap greySpeaker = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                            imgSpeakerB.setImageBitmap(greySpeaker);
                                        }

                                        playPause = false;
                                    }

                                }

                            }
                        }
                    });

                }
            }
        });

        // Mirrors the B-side handler, using the source text, langsource and its own utterance id.
        imgSpeakerA.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceType="A";
                Bitmap blueSpeaker= BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                imgSpeakerA.setImageBitmap(blueSpeaker);
                final String valueTrans = txtSpeechInputA.getText().toString();

                if(valueTrans.length()>0){

                    if (textToSpeechSystem != null) {
                        textToSpeechSystem.shutdown();
                    }
                    textToSpeechSystem = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status == TextToSpeech.SUCCESS) {
                                // Same English-variant substitution as on the B side, stored back
                                // into langsource.
                                if(langsource.equals("en") && Locale.getDefault().toString().contains("en"))
                                {
                                    langsource =Locale.getDefault().toString();
                                }
                                int result=textToSpeechSystem.setLanguage(new Locale(langsource));
                                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {

                                    Log.e("Response","Lang Local: TextToSpeech: "+Locale.getDefault().toString());
                                    Log.e("Response","Lang Local: TextToSpeech: "+langsource);

                                    textToSpeechSystem.setSpeechRate(1);
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,"speak108" );
                                    // Speaks the source text, flushing anything still queued on
                                    // this engine.
                                    textToSpeechSystem.speak(valueTrans, TextToSpeech.QUEUE_FLUSH,params );
                                    textToSpeechSystem.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                        @Override
                                        public void onUtteranceCompleted(String uttId) {
                                            // Called on the engine's thread: the icon changes on the main thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Bitmap greySpeaker = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                                    imgSpeakerA.setImageBitmap(greySpeaker);
                                                }
                                            });
                                            Log.e("Response","Lang Local: TextToSpeech: END");
                                        }
                                    });
                                }else {
                                    // No local voice for this language: stream the speech instead
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    // Same play/pause toggle as the B side, on the same player and
                                    // flags.
                                    if (!playPause) {

                                        if (initialStage) {
                                            try {
                                                Log.e("Response", "Lang Local: " + langsource);
                                                Player player = new Player();
                                                // Same stream request as the B side, built from
                                                // langsource and the URL-encoded source text.
                                                player.execute("https://translate.google.com/translate_tts?ie=UTF-8&tl=" + langsource + "&client=tw-ob&q=" + URLEncoder.encode(valueTrans, "UTF-8"));
                                            } catch (Exception e) {
                                                Log.e("Response", "wORD VALUE: " + e);
                                            }
                                        } else {

                                            if (!mediaPlayer.isPlaying()) {
                                                mediaPlayer.start();
                                                Bitmap blueSpeaker = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
                                                imgSpeakerA.setImageBitmap(blueSpeaker);

                                            }
                                        }
                                        playPause = true;

                                    } else {
                                        if (mediaPlayer.isPlaying()) {
                                            mediaPlayer.pause();
                                            Bitmap greySpeaker = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                                            imgSpeakerA.setImageBitmap(greySpeaker);
                                        }

                                        playPause = false;
                                    }
                                }

                            }

                        }
                    });
                }

            }
        });


        String base64Key="YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Billing setup is asynchronous; everything about ads is decided in the listener below,
        // after setup ends.
        mHelper = new IabHelper(getApplicationContext(),base64Key );
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics); int widthPixels = metrics.widthPixels;
                // A failed setup is treated like having no subscription, so an ad is loaded.
                if (result.isFailure())
                {
                    appBilling =false;
                    loadUnifiedNative();
                }
                else
                {
                    try
                    {
                        // If another billing operation is already running, the exception is only
                        // printed, and then neither appBilling changes nor an ad loads.
                        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                // Each flag is true when the inventory holds a purchase for that
                                // product id; a null inventory leaves all four false, which leads
                                // to an ad.
                                Boolean expiry_week = false;
                                Boolean expiry_month = false;
                                Boolean expiry_three = false;
                                Boolean expiry_year=false;

                                if (inventory != null) {
                                    expiry_week=inventory.getPurchase("voice_weekly") != null;
                                }

                                if (inventory != null) {
                                    expiry_month=inventory.getPurchase("voice_monthly") != null;
                                }

                                if (inventory != null) {
                                    expiry_three=inventory.getPurchase("voice_3month") != null;
                                }

                                if (inventory != null) {
                                    expiry_year=inventory.getPurchase("voice_yearly") != null;
                                }

                                // Owning any one of the four is enough: with only the monthly
                                // product, appBilling becomes true and no ad is requested.
                                if(expiry_week || expiry_month || expiry_three || expiry_year)
                                {
                                    appBilling =true;
                                }
                                else
                                {
                                    appBilling =false;
                                    loadUnifiedNative();
                                }
                            }
                        });

                    } catch (IabHelper.IabAsyncInProgressException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        });
        ImageView imgBack = findViewById(R.id.imgBack);
        // Under a right-to-left default locale the back icon is swapped for a different arrow
        // image.
        if (isRTL()) {
            Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arow);
            imgBack.setImageBitmap(arrowBitmap);
        }
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



    }

    /**
     * Checks the device's current default locale.
     */
    public static boolean isRTL() {
        return isRTL(Locale.getDefault());
    }

    /**
     * Judges direction from the first character of the locale's display name, written in the
     * default display language. "English" starts with a left-to-right letter and gives false,
     * while an Arabic-script name gives RIGHT_TO_LEFT_ARABIC and true. The display name must not
     * be empty, since charAt(0) would throw.
     */
    public static boolean isRTL(Locale locale) {
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;

    }

    /**
     * Returns the country code of the primary configured locale, read from the locale list on API
     * 24 and up and from the single locale field before that; it can be empty when no country is
     * set.
     */
    private String getLangCountry() {
        String getCountry="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getCountry = getResources().getConfiguration().getLocales().get(0).getCountry();
        }else{
            getCountry =getResources().getConfiguration().locale.getCountry();
        }
        return getCountry;
    }
    /**
     * Back closes the screen, just like the back arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Prepares the stream off the main thread, because prepare() blocks on the network;
     * onPostExecute then runs on the main thread to start playback.
     */
    class Player extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean prepared = false;
            try {
                // setDataSource needs the player idle, which holds after construction and after
                // each reset by the completion listener or by a failed prepare.
                mediaPlayer.setDataSource(params[0]);
                // MediaPlayer delivers this callback on the looper of the thread that created the
                // player, here the main thread, so the icons can be changed directly.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Clears both flags and returns the player to idle, so the next click
                        // fetches the stream again. Both icons go grey because either side may
                        // have been playing.
                        initialStage = true;
                        playPause=false;
                        mp.stop();
                        mp.reset();
                        Bitmap greySpeaker = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_grey_big);
                        imgSpeakerA.setImageBitmap(greySpeaker);
                        imgSpeakerB.setImageBitmap(greySpeaker);
                    }
                });
                // Blocks until the source is ready; any network, format or state error lands in
                // the catch and yields false.
                mediaPlayer.prepare();
                prepared = true;
            } catch (Exception e) {
                Log.e("MyAudioStreamingApp", "" + e);
                prepared= false;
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
            // the next click fetches the stream again.
            if (!aBoolean) {
                mediaPlayer.reset();
                playPause = false;
                return;
            }
            // Only the side recorded in voiceType turns blue; any value other than "A" lights the
            // B icon.
            Bitmap blueSpeaker = BitmapFactory.decodeResource(getResources(), R.drawable.speaker_blue_big);
            if(voiceType.equals("A")) {
                imgSpeakerA.setImageBitmap(blueSpeaker);
            }else{
                imgSpeakerB.setImageBitmap(blueSpeaker);
            }
            // initialStage turns false only after a successful start, so later clicks resume or
            // pause this stream instead of fetching it again.
            mediaPlayer.start();
            initialStage = false;

        }

        @Override
        protected void onPreExecute() {
            // Does nothing beyond the superclass call.
            super.onPreExecute();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the native ad, the speech engine and the player held by this activity.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (textToSpeechSystem != null) {
            textToSpeechSystem.shutdown();
        }
        // The Player task checks isDestroyed before touching the player, since the player is
        // released here.
        mediaPlayer.release();

        // Clears drawables under the bottom sheet; if that view is missing, the resulting
        // exception is caught and printed inside unbindDrawables.
        unbindDrawables(findViewById(R.id.bottom_sheet));
        // Both calls only ask the runtime to collect garbage and may do nothing.
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Walks the view tree depth-first: it detaches background callbacks, clears ImageView bitmaps
     * and removes children after visiting them. AdapterView is skipped at the removal step because
     * its removeAllViews throws. Any exception is printed and stops the walk.
     */
    public void unbindDrawables(View view) {
        try {

            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }

            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);
            } else if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    unbindDrawables(vg.getChildAt(i));
                }
                if (!(view instanceof AdapterView)) {
                    vg.removeAllViews();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Registers the asset views first, fills them from the ad, and calls setNativeAd last so the
     * SDK links the ad to views that are already filled in.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // When images are present, only the first is shown.
        if (nativeAd.getImages() == null || nativeAd.getImages().isEmpty()) {
            // A missing image collapses its view with GONE, while a missing body or call to action
            // below uses INVISIBLE, which keeps its space in the layout.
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
     * Removes any banner left from an earlier fallback and hides its container, then requests a
     * native ad; if that fails, a medium-rectangle banner goes into the same placeholder.
     */
    private void loadUnifiedNative() {
        if(mAdView!=null) {
            mAdView.removeAllViews();
            RelativeLayout homeAds = findViewById(R.id.homeAds);
            homeAds.setVisibility(View.GONE);
        }
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getResources().getString(R.string.native_ads));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Destroys the previous native ad before storing the new one, so only one is held
                // at a time and onDestroy has a single ad to release.
                if (DetailHistoryResult.this.nativeAd != null) {
                    DetailHistoryResult.this.nativeAd.destroy();
                }
                DetailHistoryResult.this.nativeAd = nativeAd;
                try {
                    FrameLayout frameLayout =
                            findViewById(R.id.adv_adplaceholder);
                    // Inflated without a parent and added after the placeholder is cleared, so it
                    // replaces any earlier ad view; any failure is only logged.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified_content, null);
                    populateUnifiedNativeAdView(nativeAd, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }catch (Exception e){

                    Log.e("HomePage",""+e);
                }

            }
        });
        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        // Only the video options are set here; the other native ad options keep their defaults.
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                try {
                    mAdView = new AdView(getApplicationContext());
                    mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
                    mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    final FrameLayout layoutAds = findViewById(R.id.adv_adplaceholder);
                    // The placeholder is shown before the banner loads, and the banner listener
                    // then keeps it visible or hides it depending on the outcome.
                    layoutAds.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutAds.addView(mAdView, adParams);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            layoutAds.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            layoutAds.setVisibility(View.GONE);
                        }
                    });
                }catch (Exception e){

                }
            }
        }).build();
        // Starts the native request; the callbacks set on the builder above handle both success
        // and failure.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

}
