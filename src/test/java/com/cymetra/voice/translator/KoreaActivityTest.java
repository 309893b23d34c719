/*
 * Drives the Korean screen under Robolectric against a local translation server that answers with
 * the target code in brackets before the text, so "Annyeong" into Vietnamese comes back as "[vi]
 * Annyeong". Each test gets a fresh server and activity from setUp. speak feeds input through the
 * recognizer shadow and typeOnSideA through the editor action. Translations finish on background
 * threads, so their results are awaited with TestSupport.waitUntil instead of being read at once.
 * The tests also cover the 120-row history cap, the no-connection alert, the banner after repeated
 * billing checks and speech streaming.
 */
package com.cymetra.voice.translator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KoreaActivityTest {
    private HttpServer server;
    private KoreaActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startTranslator();
        // The permission is granted before the activity is built, so checks made while it starts
        // and on later mic taps already see it as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(KoreaActivity.class).setup().get();
        // Runs the work the activity posted to the main looper while starting, so every test
        // begins from a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a mic, checks the dialog listens in lang, and answers with one recognized text. */
    private void speak(int mic, String lang, String heard) {
        activity.findViewById(mic).performClick();
        // Idling attaches the voice dialog that the click opened and lets it start its recognizer
        // before the recognizer is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The key is RecognizerIntent.EXTRA_LANGUAGE, and its value must be the language code of
        // the tapped side.
        assertEquals(lang, shadowOf(recognizer).getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(heard)));
        // A single candidate is delivered as the final result, which the screen writes into that
        // side's edit field.
        shadowOf(recognizer).triggerOnResults(results);
    }

    @Test
    public void spokenTextOnEitherSideIsTranslatedIntoTheOther() throws Exception {
        assertEquals("Korean", text(R.id.txtVoiceA));
        speak(R.id.btnSpeakA, "ko", "Annyeong");
        assertEquals("Annyeong", text(R.id.editSpeakA));
        // Side B is Vietnamese on this screen, so the reply carries the [vi] prefix; the wait
        // covers the background request.
        TestSupport.waitUntil(() -> text(R.id.editSpeakB).equals("[vi] Annyeong"));

        speak(R.id.btnSpeakB, "vi", "Xin chao");
        assertEquals("Xin chao", text(R.id.editSpeakB));
        TestSupport.waitUntil(() -> text(R.id.editSpeakA).equals("[ko] Xin chao"));
    }

    private void typeOnSideA(String typed) throws Exception {
        EditText editA = activity.findViewById(R.id.editSpeakA);
        editA.setText(typed);
        editA.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Side B's loading bar is hidden when the request ends, whether it succeeded or failed, so
        // the failure test can use the same wait.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.proBarLoadingB).getVisibility() == View.GONE);
    }

    @Test
    public void moreThan120RowsDropTheOldestTime() throws Exception {
        // Compared as text, "12/31/2019" sorts after the "01/…/2020" rows, so this row counts as
        // the oldest only when times are compared as dates or by insertion order.
        TestSupport.storeHistoryFromNewYearsEve();
        typeOnSideA("Annyeong");
        assertEquals("[vi] Annyeong", text(R.id.editSpeakB));
        // WHERE 1 matches every row: 120 stored, plus one new translation, minus one dropped row
        // still makes 120.
        assertEquals(120, TestSupport.historyRows("1"));
        assertEquals(0, TestSupport.historyRows("Times = '12/31/2019 23:59:59'"));
    }

    @Test
    public void bothServicesFailingShowsNoInternetAndStoresNothing() throws Exception {
        // With the server down, every request to its port fails.
        server.stop(0);
        typeOnSideA("Annyeong");
        assertEquals(activity.getString(R.string.no_internet), text(R.id.txtAlert));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtAlert).getVisibility());
        assertEquals(0, TestSupport.historyRows("1"));
    }

    /** After five translations every result rechecks the subscription; the failed banner is replaced, not stacked. */
    @Test
    public void rerunBillingSetupKeepsOneBanner() throws Exception {
        // countAuto is static and outlives this test, hence the reset in finally; starting at 4,
        // one translation brings it to 5.
        KoreaActivity.countAuto = 4;
        try {
            typeOnSideA("Annyeong");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(5, PreferenceManager.getDefaultSharedPreferences(activity).getInt("COUNT_AUTO", 0));
            // The placeholder holds a single view even though the billing check may run again
            // after each result.
            assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adv_adplaceholder)).getChildCount());
        } finally {
            KoreaActivity.countAuto = 0;
        }
    }

    /** Without a local voice the text is streamed from its address; a failed stream lets the next tap fetch again. */
    @Test
    public void speakerStreamsTheTextAndFetchesAgainAfterAFailure() throws Exception {
        List<DataSource> fetched = TestSupport.failEveryStream();
        EditText editB = activity.findViewById(R.id.editSpeakB);
        for (String typed : Arrays.asList("Xin chao", "Tam biet")) {
            editB.setText(typed);
            activity.findViewById(R.id.speakeb).performClick();
            // The test reports a successful engine start by hand through the listener the shadow
            // stored, before the speaker goes on.
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both addresses appear in tap order, which shows that the second tap fetched again even
        // though the first stream had failed.
        assertEquals(Arrays.asList(TestSupport.speechStream("vi", "Xin chao"), TestSupport.speechStream("vi", "Tam biet")), fetched);
    }
}
