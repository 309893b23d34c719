package com.cymetra.voice.translator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import translate.TranslateServer;

/** What the tests share: the translation stand-in and waiting for background work. */
final class TestSupport {
    private TestSupport() {
    }

    /** Starts the translation stand-in on a free port and points the app's address setting at it. */
    static HttpServer startTranslator() throws Exception {
        HttpServer server = TranslateServer.start(0);
        pointTranslatorAt("http://127.0.0.1:" + server.getAddress().getPort() + "/translate_a/single?");
        return server;
    }

    static void pointTranslatorAt(String address) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("TRANSLATE_URL", address).commit();
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met in time");
    }
}
