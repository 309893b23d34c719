/*
 * Exercises the main screen, which translates between side A (English by default) and side B
 * (Vietnamese by default) through the local translation server and lists the stored translations.
 * Each test builds the activity through an ActivityController, so it can pause, resume or recreate
 * it as a device would. The server is started before the activity and stopped after each test.
 * Background translation results are awaited with TestSupport.waitUntil, while dialog and
 * recognizer callbacks are driven through Robolectric shadows. The tests cover typed and spoken
 * input, history rows and their detail screen, a voice dialog that survives rotation, a failed
 * request, the picker's answer and the screen buttons.
 */
package com.cymetra.voice.translator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetra.voice.translator.history.History;
import com.cymetra.voice.translator.history.SqLiteQuerys;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is built, so the address setting already
        // points at it when the screen comes up.
        server = TestSupport.startTranslator();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void typedTextIsTranslatedIntoSideBAndListed() throws Exception {
        EditText editA = activity.findViewById(R.id.editSpeakA);
        editA.setText("Good morning");
        editA.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Typing on A with the default languages asks for Vietnamese, hence the [vi] prefix.
        TestSupport.waitUntil(() -> text(R.id.editSpeakB).equals("[vi] Good morning"));

        ListView list = activity.findViewById(R.id.listHistory);
        // The finished translation is stored and shows as the only history row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Good morning", ((TextView) row.findViewById(R.id.txtSource)).getText().toString());
        assertEquals("[vi] Good morning", ((TextView) row.findViewById(R.id.txtDist)).getText().toString());

        // Rows that another screen stores show, newest first, when this screen shows again.
        SqLiteQuerys querys = new SqLiteQuerys(activity);
        History other = new History();
        other.setSource("Hello");
        other.setDist("Annyeong");
        querys.INSERT_HISTORY(other);
        querys.CloseBD();
        // Pause and then resume is the step that makes the list pick up the row stored directly
        // through SqLiteQuerys.
        controller.pause().resume();
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: the directly inserted row sits above the earlier translation, which moves
        // to position 1.
        assertEquals("Hello", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtSource)).getText().toString());
        row = list.getAdapter().getView(1, null, list);

        // A tap on the row opens the detail screen with both texts and both languages.
        list.performItemClick(row, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailHistoryResult.class.getName(), detail.getComponent().getClassName());
        assertEquals("Good morning", detail.getStringExtra("source"));
        assertEquals("[vi] Good morning", detail.getStringExtra("dist"));
        // The detail extras carry the language codes the two sides had when the text was
        // translated.
        assertEquals("en", detail.getStringExtra("langsource"));
        assertEquals("vi", detail.getStringExtra("langdist"));
    }

    @Test
    public void spokenTextOnSideBIsTranslatedIntoSideA() throws Exception {
        // Only tests that open the voice dialog grant this; setUp builds the activity without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.btnSpeakB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("vi", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));

        Bundle results = new Bundle();
        // Two candidates are delivered, and only the first one is written into side B.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Xin chao", "Xin chau")));
        shadowOf(recognizer).triggerOnResults(results);
        assertEquals("Xin chao", text(R.id.editSpeakB));
        // Translating B into A gives the [en] prefix.
        TestSupport.waitUntil(() -> text(R.id.editSpeakA).equals("[en] Xin chao"));
    }

    @Test
    public void voiceDialogRebuiltAfterRotationHandsPartialTextToItsSide() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.btnSpeakA).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate tears the activity down and builds a new one, as a rotation would; the restored
        // dialog must start listening again for side A in English.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag ends in A, which marks the side the dialog was opened for.
        VoiceRecognizerDialogFragment dialog = (VoiceRecognizerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogVoiceRecognizerA");
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("en", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        // Partial results with no text leave the display as it is.
        shadowOf(recognizer).triggerOnPartialResults(new Bundle());
        Bundle partial = new Bundle();
        // An empty list is the other no-text case.
        partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>());
        shadowOf(recognizer).triggerOnPartialResults(partial);
        partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Good")));
        shadowOf(recognizer).triggerOnPartialResults(partial);
        // No final result arrived, so OK hands over the last partial text.
        dialog.getView().findViewById(R.id.btnOK).performClick();
        assertEquals("Good", text(R.id.editSpeakA));
    }

    @Test
    public void failedRequestShowsNoInternet() throws Exception {
        server.stop(0);
        // spokenTextA is called directly, skipping the dialog, to send a request while the server
        // is down.
        activity.spokenTextA("Good morning");
        TestSupport.waitUntil(() -> text(R.id.txtAlert).equals(activity.getString(R.string.no_internet)));
        // Side B stays empty rather than showing any error text.
        assertEquals("", text(R.id.editSpeakB));
    }

    @Test
    public void pickedLanguageSetsTheSideAndSurvivesARestart() {
        activity.findViewById(R.id.linFlagA).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LanguageActivity.class.getName(), pick.getComponent().getClassName());
        Intent answer = new Intent().putExtra("type", "A").putExtra("langCode", "fr").putExtra("langName", "French");
        // 20 is the picker's answer code, and the extras match what LanguageActivity returns for
        // side A.
        shadowOf(activity).receiveResult(pick, 20, answer);
        assertEquals("French", text(R.id.txtVoiceA));

        // A second activity built from scratch reads the picked name and code back from storage,
        // while side B keeps its Vietnamese default.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView txtVoiceA = restarted.findViewById(R.id.txtVoiceA);
        assertEquals("French", txtVoiceA.getText().toString());
        assertEquals("fr", txtVoiceA.getTag());
        assertEquals("Vietnamese", ((TextView) restarted.findViewById(R.id.txtVoiceB)).getText().toString());
    }

    @Test
    public void buttonsOpenTheOtherScreens() {
        activity.findViewById(R.id.btnEnglish).performClick();
        // getNextStartedActivity consumes the intent it returns, so each assertion sees only the
        // start made by the click just before it.
        assertEquals(EnglishActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnKorea).performClick();
        assertEquals(KoreaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnPremium).performClick();
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
