package com.cymetra.voice.translator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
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

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KoreaActivityTest {
    private HttpServer server;
    private KoreaActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startTranslator();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(KoreaActivity.class).setup().get();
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
        shadowOf(Looper.getMainLooper()).idle();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals(lang, shadowOf(recognizer).getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(heard)));
        shadowOf(recognizer).triggerOnResults(results);
    }

    @Test
    public void spokenTextOnEitherSideIsTranslatedIntoTheOther() throws Exception {
        assertEquals("Korean", text(R.id.txtVoiceA));
        speak(R.id.btnSpeakA, "ko", "Annyeong");
        assertEquals("Annyeong", text(R.id.editSpeakA));
        TestSupport.waitUntil(() -> text(R.id.editSpeakB).equals("[vi] Annyeong"));

        speak(R.id.btnSpeakB, "vi", "Xin chao");
        assertEquals("Xin chao", text(R.id.editSpeakB));
        TestSupport.waitUntil(() -> text(R.id.editSpeakA).equals("[ko] Xin chao"));
    }
}
