/*
 * Exercises the history detail screen, opened with an intent carrying a source text, its
 * translation and both language codes. The tests cover copying either text, speaking through
 * TextToSpeech, the speaker icon update posted back to the main thread, the streamed MediaPlayer
 * used when no local voice exists, releasing both at destroy, closing the screen, and hiding ads
 * for subscribers. The shadow engine never calls onInit by itself, so each test calls it with
 * SUCCESS after the tap that creates the engine.
 */
package com.cymetra.voice.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.billing.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DetailHistoryResultTest {

    private static ActivityController<DetailHistoryResult> build() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailHistoryResult.class)
                .putExtra("source", "Good morning").putExtra("dist", "Chao buoi sang")
                .putExtra("langsource", "en").putExtra("langdist", "vi");
        // setup() runs through resume; callers decide whether to idle the main looper afterwards.
        return Robolectric.buildActivity(DetailHistoryResult.class, intent).setup();
    }

    private DetailHistoryResult open() {
        DetailHistoryResult activity = build().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getText().toString();
    }

    @Test
    public void copiesEitherTextWithAToast() {
        DetailHistoryResult activity = open();
        activity.findViewById(R.id.gCopy).performClick();
        assertEquals("Good morning", clipboard());
        assertEquals(activity.getString(R.string.string_text_net_copy), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.gCopy2).performClick();
        assertEquals("Chao buoi sang", clipboard());
    }

    @Test
    public void speaksTheTranslationOnceTheEngineIsReady() {
        // Registering vi gives the engine a local voice, so the translation is spoken rather than
        // streamed.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("vi"));
        DetailHistoryResult activity = open();
        activity.findViewById(R.id.speakb).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Chao buoi sang", shadowOf(tts).getLastSpokenText());
        assertEquals(new Locale("vi"), shadowOf(tts).getCurrentLanguage());
    }

    /** The engine reports the end of speech on its own thread; the icon turns grey on the main one. */
    @Test
    public void endOfSpeechOnTheEnginesThreadTurnsTheSpeakerGrey() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("vi"));
        DetailHistoryResult activity = open();
        activity.findViewById(R.id.speakb).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TestSupport.endSpeechOnTheEnginesThread(tts, "speak109");
        ImageView speaker = activity.findViewById(R.id.speakb);
        // Still blue right after the engine's thread reports the end, because the change is posted
        // to the main looper; only idling it turns the icon grey.
        assertEquals(R.drawable.speaker_blue_big, TestSupport.resourceOf(speaker));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.speaker_grey_big, TestSupport.resourceOf(speaker));
    }

    /**
     * Without a local voice the text is streamed. A stream that fails leaves the next tap free to
     * fetch again; each tap's engine replaces the last; leaving the screen releases them all.
     */
    @Test
    public void failedStreamLetsTheNextTapPlayAndLeavingReleasesEverything() throws Exception {
        // AsyncTask work runs inline on the calling thread, so each stream fetch completes within
        // its tap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // No vi voice is registered here, so the translation takes the stream path, and that
        // stream fails with an IOException.
        ShadowMediaPlayer.addException(TestSupport.speechStream("vi", "Chao buoi sang"), new IOException("network down"));
        // English is asked for in the device's own locale.
        DataSource english = TestSupport.speechStream(Locale.getDefault().toString(), "Good morning");
        // A 1000 ms item with no preparation delay lets the English stream prepare and start at
        // once.
        ShadowMediaPlayer.addMediaInfo(english, new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<DetailHistoryResult> controller = build();
        DetailHistoryResult activity = controller.get();
        // Read once before any tap; the later assertions expect this same player to serve both
        // taps and to be released at destroy.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        activity.findViewById(R.id.speakb).performClick();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.speaka).performClick();
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The second tap shuts down the previous engine before its own is used.
        assertTrue(shadowOf(first).isShutdown());
        shadowOf(second).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        // The failed Vietnamese stream did not block the next tap: the player now holds the
        // English source and is playing.
        assertEquals(english, shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        // Leaving the screen shuts down the current engine and releases the player, which
        // ShadowMediaPlayer reports as END.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(second).isShutdown());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void backClosesTheScreen() {
        DetailHistoryResult activity = open();
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subscriberGetsNoAd() {
        BillingService.addOwnedSubscription(Constants.SKU_YEARLY, false);
        // This class has no teardown, so the finally block clears the static store even when an
        // assertion fails.
        try {
            ViewGroup placeholder = open().findViewById(R.id.adv_adplaceholder);
            assertTrue(DetailHistoryResult.appBilling);
            assertEquals(0, placeholder.getChildCount());
        } finally {
            BillingService.clearOwnedSubscriptions();
        }
    }
}
