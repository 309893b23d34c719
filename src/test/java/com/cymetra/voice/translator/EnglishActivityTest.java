/*
 * Tests the two-sided translation screen against a local HTTP translator that is started before
 * each test and stopped after it. Each side holds a text and a language code kept in its view tag
 * and saved in the EngCodeA and EngCodeB preferences. The keyboard action on one side sends its
 * text to the service, fills the other side, stores a History row and speaks the result, through
 * TextToSpeech or, without a local voice, through a streamed MediaPlayer. Translations arrive
 * asynchronously, so results are awaited with TestSupport.waitUntil rather than a single looper
 * idle.
 */
package com.cymetra.voice.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.cymetra.voice.translator.history.SqLiteQuerys;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EnglishActivityTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Every test gets a running server; a test that needs the service unreachable stops it
        // itself.
        server = TestSupport.startTranslator();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Owned subscriptions are static in BillingService, so they are cleared between tests.
        BillingService.clearOwnedSubscriptions();
    }

    /** Opens the screen with the saved pair en / vi. */
    private static ActivityController<EnglishActivity> startEnglishVietnamese() {
        // commit() writes synchronously, so the pair is in place before onCreate reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("EngCodeA", "en").putString("EngCodeB", "vi").commit();
        ActivityController<EnglishActivity> controller = Robolectric.buildActivity(EnglishActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private EnglishActivity openEnglishVietnamese() {
        return startEnglishVietnamese().get();
    }

    /** Types on side A and presses Done. */
    private static void typeOnSideA(EnglishActivity activity, String text) {
        EditText editA = activity.findViewById(R.id.editSpeakA);
        editA.setText(text);
        // The test starts translation through the Done action rather than through any button.
        editA.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(EnglishActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void defaultPairFollowsTheDeviceLanguage() {
        // No pair is saved here, and Robolectric starts each test with empty preferences, so the
        // screen uses its default pair.
        EnglishActivity activity = Robolectric.buildActivity(EnglishActivity.class).setup().get();
        assertEquals("ko", activity.findViewById(R.id.txtVoiceA).getTag());
        assertEquals("en", activity.findViewById(R.id.txtVoiceB).getTag());
        assertEquals("English", text(activity, R.id.txtVoiceB));
    }

    @Test
    public void typedTextIsTranslatedThroughTheServiceAndStored() throws Exception {
        final EnglishActivity activity = openEnglishVietnamese();
        assertEquals("Vietnamese", text(activity, R.id.txtVoiceB));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("vi"));
        typeOnSideA(activity, "Good morning. How are you?");
        // The local translator tags each sentence with the target code, as the expected text
        // shows, so the two sentences come back as two tagged parts.
        TestSupport.waitUntil(() -> text(activity, R.id.editSpeakB).equals("[vi] Good morning. [vi] How are you?"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never calls onInit by itself.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("[vi] Good morning. [vi] How are you?", shadowOf(tts).getLastSpokenText());
        // The engine reports the end on its own thread; the speaker turns grey on the main one.
        TestSupport.endSpeechOnTheEnginesThread(tts, "speak104");
        ImageView speaker = activity.findViewById(R.id.speakeb);
        assertEquals(R.drawable.speaker_blue_big, TestSupport.resourceOf(speaker));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.speaker_grey_big, TestSupport.resourceOf(speaker));

        SqLiteQuerys querys = new SqLiteQuerys(RuntimeEnvironment.getApplication());
        // The translation is stored as one History row holding both texts and both language codes.
        Cursor row = querys.SELECTSQL("SELECT * FROM History");
        assertTrue(row.moveToNext());
        assertEquals("Good morning. How are you?", row.getString(row.getColumnIndex("Source")));
        assertEquals("[vi] Good morning. [vi] How are you?", row.getString(row.getColumnIndex("Dist")));
        assertEquals("en", row.getString(row.getColumnIndex("LangSource")));
        assertEquals("vi", row.getString(row.getColumnIndex("LangDist")));
        querys.CloseBD();

        // Side B's text goes the other way.
        EditText editB = activity.findViewById(R.id.editSpeakB);
        editB.setText("Xin chao");
        // Side B uses the Go action and translates into side A's language, en.
        editB.onEditorAction(EditorInfo.IME_ACTION_GO);
        TestSupport.waitUntil(() -> text(activity, R.id.editSpeakA).equals("[en] Xin chao"));
    }

    @Test
    public void unreachableServiceFallsBackAndShowsNoInternet() throws Exception {
        // Stopped before the screen opens, so the first request fails.
        server.stop(0);
        final EnglishActivity activity = openEnglishVietnamese();
        typeOnSideA(activity, "Good morning");
        // The hidden progress bar marks the end of the failed attempt.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.proBarLoadingB).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.no_internet), text(activity, R.id.txtAlert));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtAlert).getVisibility());
        // Nothing is filled in and no row is stored; the where clause 1 matches every row.
        assertEquals("", text(activity, R.id.editSpeakB));
        assertEquals(0, TestSupport.historyRows("1"));
    }

    @Test
    public void moreThan120RowsDropTheOldestTime() throws Exception {
        // Preloads History with rows whose Times values the assertions below check.
        TestSupport.storeHistoryFromNewYearsEve();
        final EnglishActivity activity = openEnglishVietnamese();
        typeOnSideA(activity, "Good morning");
        TestSupport.waitUntil(() -> text(activity, R.id.editSpeakB).equals("[vi] Good morning"));
        // After one more translation the table is back to 120 rows: the row with the earliest
        // Times value is deleted and the other checked row survives.
        assertEquals(120, TestSupport.historyRows("1"));
        assertEquals(0, TestSupport.historyRows("Times = '12/31/2019 23:59:59'"));
        assertEquals(1, TestSupport.historyRows("Times = '01/01/2020 10:00:01'"));
    }

    /**
     * Without a local voice the text is streamed. A stream that fails leaves the next tap free to
     * fetch again; each tap's engine replaces the last; leaving the screen releases them all.
     */
    @Test
    public void failedStreamLetsTheNextTapFetchAgainAndLeavingReleasesEverything() throws Exception {
        // Every stream request fails, and the returned list records each data source requested, in
        // order.
        List<DataSource> fetched = TestSupport.failEveryStream();
        ActivityController<EnglishActivity> controller = startEnglishVietnamese();
        EnglishActivity activity = controller.get();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        EditText editB = activity.findViewById(R.id.editSpeakB);
        // No vi voice is registered, so tapping B's speaker streams this text directly, with no
        // translation.
        editB.setText("Xin chao");
        activity.findViewById(R.id.speakeb).performClick();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();

        editB.setText("Tam biet");
        activity.findViewById(R.id.speakeb).performClick();
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Each tap replaces the previous engine and shuts it down.
        assertTrue(shadowOf(first).isShutdown());
        shadowOf(second).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        // Both texts were fetched, so the first failure did not keep the second tap from fetching
        // again.
        assertEquals(Arrays.asList(TestSupport.speechStream("vi", "Xin chao"), TestSupport.speechStream("vi", "Tam biet")), fetched);

        // Destroying the screen shuts down the current engine and releases the player.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(second).isShutdown());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void pickedLanguageIsSavedForTheNextStart() {
        EnglishActivity activity = openEnglishVietnamese();
        activity.findViewById(R.id.linFlagB).performClick();
        // The picker is started for a result, with type B naming the side to change.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("B", pick.getStringExtra("type"));
        // The reply carries result code 20 and names side B, code ja and the label Japanese.
        shadowOf(activity).receiveResult(pick, 20, new Intent().putExtra("type", "B").putExtra("langCode", "ja").putExtra("langName", "Japanese"));
        // A fresh activity shows ja, so the pick was saved to preferences and not only displayed.
        EnglishActivity restarted = Robolectric.buildActivity(EnglishActivity.class).setup().get();
        assertEquals("ja", restarted.findViewById(R.id.txtVoiceB).getTag());
        assertEquals("Japanese", text(restarted, R.id.txtVoiceB));
    }

    @Test
    public void nonSubscriberGetsTheBannerAfterTheNativeAdFailsAndLosesItWhenItFailsToo() {
        EnglishActivity activity = openEnglishVietnamese();
        FrameLayout placeholder = activity.findViewById(R.id.adv_adplaceholder);
        assertEquals(false, EnglishActivity.appBilling);
        // The expected state is one AdView left in the placeholder while the placeholder itself is
        // hidden.
        assertEquals(1, placeholder.getChildCount());
        assertTrue(placeholder.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, placeholder.getVisibility());
    }

    @Test
    public void subscriberGetsNoAd() {
        BillingService.addOwnedSubscription(Constants.SKU_WEEKLY, true);
        EnglishActivity activity = openEnglishVietnamese();
        FrameLayout placeholder = activity.findViewById(R.id.adv_adplaceholder);
        assertTrue(EnglishActivity.appBilling);
        // A subscriber gets nothing added to the placeholder at all.
        assertEquals(0, placeholder.getChildCount());
        assertEquals(View.GONE, placeholder.getVisibility());
    }

    @Test
    public void clearShareAndPremium() {
        EnglishActivity activity = openEnglishVietnamese();
        ((EditText) activity.findViewById(R.id.editSpeakA)).setText("Hello");
        // The clear button empties side A's text.
        activity.findViewById(R.id.imgClearA).performClick();
        assertEquals("", text(activity, R.id.editSpeakA));
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text begins with the intro string and is wrapped in a chooser intent.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.string_title_intro)));
        activity.findViewById(R.id.btnPremium).performClick();
        // Premium opens BillingActivity for a result, which BillingActivityTest shows ends with
        // result code 5 when the user continues.
        assertEquals(BillingActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
