/*
 * Tests the voice input dialog that the English screen opens for side A. It covers the labels and
 * recognizer language, how partial and final results reach the side's edit field, the retry states
 * after recognizer errors, and the upgrade row shown to non-subscribers. setUp points the
 * translation address at port 9 on the local host with no server running, so any translation
 * attempted after text arrives fails locally. openOnSideA taps the mic and idles the looper, so
 * the dialog is attached and listening before it is looked up by its tag.
 */
package com.cymetra.voice.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/** The voice input dialog, on the English screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecognizerDialogTest {
    private ActivityController<EnglishActivity> controller;
    private EnglishActivity activity;

    @Before
    public void setUp() {
        TestSupport.pointTranslatorAt("http://127.0.0.1:9/translate_a/single?");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller = Robolectric.buildActivity(EnglishActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VoiceRecognizerDialogEnglish openOnSideA() {
        activity.findViewById(R.id.btnSpeakA).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The English screen uses the tag dialogVoiceRecognizer with no side suffix, unlike the
        // main screen's dialogVoiceRecognizerA.
        return (VoiceRecognizerDialogEnglish) activity.getSupportFragmentManager().findFragmentByTag("dialogVoiceRecognizer");
    }

    private static String text(VoiceRecognizerDialogEnglish dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private static Bundle heard(String... texts) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return results;
    }

    @Test
    public void listensAtOnceAndHandsPartialTextToSideAOnOk() {
        VoiceRecognizerDialogEnglish dialog = openOnSideA();
        // On the English screen side A is the Korean side, so the dialog asks for Korean and
        // listens with ko.
        assertEquals("Speak Korean", text(dialog, R.id.voiceSpeak));
        assertEquals("VOICE A", text(dialog, R.id.voice));
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("ko", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));

        // Partial results with no text leave the display as it is.
        String shown = text(dialog, R.id.displayTV);
        // An empty list and then a bundle with no results key; neither may change the shown text.
        shadowOf(recognizer).triggerOnPartialResults(heard());
        shadowOf(recognizer).triggerOnPartialResults(new Bundle());
        assertEquals(shown, text(dialog, R.id.displayTV));
        shadowOf(recognizer).triggerOnPartialResults(heard("Annyeong", "Annyeong haseyo"));
        // With two partial candidates, the dialog shows the last one.
        assertEquals("Annyeong haseyo", text(dialog, R.id.displayTV));
        dialog.getView().findViewById(R.id.btnOK).performClick();
        // Idling lets the dismissal finish, so the fragment is gone from the manager afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Annyeong haseyo", ((TextView) activity.findViewById(R.id.editSpeakA)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialogVoiceRecognizer"));
    }

    @Test
    public void dialogRebuiltAfterRotationListensForTheSameSide() {
        openOnSideA();
        // After recreation the restored dialog must come back with side A's labels and a new
        // recognizer still set to ko.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        VoiceRecognizerDialogEnglish dialog = (VoiceRecognizerDialogEnglish) activity.getSupportFragmentManager().findFragmentByTag("dialogVoiceRecognizer");
        assertEquals("Speak Korean", text(dialog, R.id.voiceSpeak));
        assertEquals("VOICE A", text(dialog, R.id.voice));
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("ko", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        // A final result reaches the new activity's side A field at once, with no OK tap.
        shadowOf(recognizer).triggerOnResults(heard("Annyeong"));
        assertEquals("Annyeong", ((TextView) activity.findViewById(R.id.editSpeakA)).getText().toString());
    }

    @Test
    public void errorsShowTheirRetryStatesAndTheMicListensAgain() {
        VoiceRecognizerDialogEnglish dialog = openOnSideA();
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // ERROR_NO_MATCH shows the try-again text with the tap hint; ERROR_NETWORK then replaces
        // the display on the same recognizer.
        shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(activity.getString(R.string.string_text_try), text(dialog, R.id.displayTV));
        assertEquals(activity.getString(R.string.string_text_tap), text(dialog, R.id.stateTV));
        shadowOf(first).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals(activity.getString(R.string.no_internet), text(dialog, R.id.displayTV));

        // Tapping the mic again destroys the old recognizer, makes a fresh one and resets both
        // texts to the listening prompt.
        dialog.getView().findViewById(R.id.btnSpeak).performClick();
        assertTrue(shadowOf(first).isDestroyed());
        assertNotSame(first, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(activity.getString(R.string.string_text_tell), text(dialog, R.id.displayTV));
        assertEquals(activity.getString(R.string.tap_on_mic), text(dialog, R.id.stateTV));
    }

    @Test
    public void upgradeRowOpensPremiumForNonSubscribersOnly() {
        VoiceRecognizerDialogEnglish dialog = openOnSideA();
        View linBilling = dialog.getView().findViewById(R.id.linBilling);
        linBilling.performClick();
        // The premium screen is started for a result, not with a plain start.
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        dialog.getView().findViewById(R.id.imgClose).performClick();
        // Idling completes the close, so the next openOnSideA creates a new dialog under the same
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialogVoiceRecognizer"));

        // appBilling is static, so it is reset in finally, and later tests again see a
        // non-subscriber.
        EnglishActivity.appBilling = true;
        try {
            // A new dialog is opened after the flag changes, so it is built while the flag is set.
            assertEquals(View.GONE, openOnSideA().getView().findViewById(R.id.linBilling).getVisibility());
        } finally {
            EnglishActivity.appBilling = false;
        }
    }
}
