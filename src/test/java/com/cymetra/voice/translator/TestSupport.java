/*
 * Helpers shared by the Robolectric tests. They start the local translation server and store its
 * address in the TRANSLATE_URL preference the screens read. They poll the main looper until
 * background work shows its result, seed and count rows of the History table, and script the
 * text-to-speech and media player shadows. Everything acts on the application's default
 * preferences and database, which Robolectric gives each test fresh.
 */
package com.cymetra.voice.translator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.ImageView;

import com.cymetra.voice.translator.history.History;
import com.cymetra.voice.translator.history.SqLiteQuerys;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import translate.TranslateServer;

/** What the tests share: the translation stand-in and waiting for background work. */
final class TestSupport {
    private TestSupport() {
    }

    /** Starts the translation stand-in on a free port and points the app's address setting at it. */
    static HttpServer startTranslator() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back from the bound
        // address.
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
        // At most 200 rounds with 25 ms sleeps, about five seconds plus the idled work, before the
        // test fails.
        for (int i = 0; i < 200; i++) {
            // Idling each round delivers posted results, such as a task's onPostExecute, to the
            // main thread, which a plain sleep would never do.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met in time");
    }

    /** Stores 120 translations: the oldest at the last second of 2019, the others in 2020. */
    static void storeHistoryFromNewYearsEve() {
        SqLiteQuerys querys = new SqLiteQuerys(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 120; i++) {
            History history = new History();
            history.setSource("text " + i);
            // For i = 13 this gives "02/01/2020 10:00:01". i stops at 119, so months 01 to 12 and
            // seconds 00 to 09 keep every 2020 time distinct.
            history.setTimes(i == 0 ? "12/31/2019 23:59:59" : String.format("%02d/01/2020 10:00:%02d", 1 + i % 12, i / 12));
            querys.INSERT_HISTORY(history);
        }
        querys.CloseBD();
    }

    /** How many stored translations match the condition. */
    static int historyRows(String where) {
        SqLiteQuerys querys = new SqLiteQuerys(RuntimeEnvironment.getApplication());
        // The condition is pasted into the SQL as it stands, so callers pass a complete clause
        // such as 1 or a quoted comparison.
        int rows = querys.SELECTSQL("SELECT * FROM History WHERE " + where).getCount();
        querys.CloseBD();
        return rows;
    }

    /** The address that the speakers stream text from when the engine lacks the language. */
    static DataSource speechStream(String lang, String text) throws Exception {
        // Form encoding turns "Xin chao" into Xin+chao in the address.
        return DataSource.toDataSource("https://translate.google.com/translate_tts?ie=UTF-8&tl=" + lang
                + "&client=tw-ob&q=" + URLEncoder.encode(text, "UTF-8"));
    }

    /** The drawable resource that an image shows. */
    static int resourceOf(ImageView image) {
        // Reads the resource id that the shadow bitmap records when the bitmap is decoded from a
        // resource.
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /** Reports the end of an utterance from a thread of its own, as the engine does. */
    static void endSpeechOnTheEnginesThread(TextToSpeech tts, String utteranceId) throws Exception {
        UtteranceProgressListener listener = shadowOf(tts).getUtteranceProgressListener();
        // Calling onDone on a separate thread and joining it makes the callback arrive off the
        // main thread, yet before this method returns.
        Thread engine = new Thread(() -> listener.onDone(utteranceId));
        engine.start();
        engine.join();
    }

    /**
     * From now on a stream task runs at once, and every stream that a player is asked for is
     * recorded and fails.
     */
    static List<DataSource> failEveryStream() {
        // Tasks handed to the AsyncTask executor run at once on the calling thread, so a stream
        // task has finished when the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        List<DataSource> asked = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked.add(source);
            // Returning no media info makes the shadow player fail that source.
            return null;
        });
        return asked;
    }
}
