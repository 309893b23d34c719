package com.cymetra.voice.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;

import com.android.vending.billing.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DetailHistoryResultTest {

    private DetailHistoryResult open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailHistoryResult.class)
                .putExtra("source", "Good morning").putExtra("dist", "Chao buoi sang")
                .putExtra("langsource", "en").putExtra("langdist", "vi");
        DetailHistoryResult activity = Robolectric.buildActivity(DetailHistoryResult.class, intent).setup().get();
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
        ShadowTextToSpeech.addLanguageAvailability(new Locale("vi"));
        DetailHistoryResult activity = open();
        activity.findViewById(R.id.speakb).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Chao buoi sang", shadowOf(tts).getLastSpokenText());
        assertEquals(new Locale("vi"), shadowOf(tts).getCurrentLanguage());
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
        try {
            ViewGroup placeholder = open().findViewById(R.id.adv_adplaceholder);
            assertTrue(DetailHistoryResult.appBilling);
            assertEquals(0, placeholder.getChildCount());
        } finally {
            BillingService.clearOwnedSubscriptions();
        }
    }
}
