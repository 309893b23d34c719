/*
 * Checks the language picker, which is opened with a type extra naming the side. It lists every
 * language from the langtrans array with its flag in listView, and keeps recent picks in
 * listView1, backed by the LangRecent table. pick finds a row by the language code held as its
 * txtLang tag, taps it, and reads the result code 20 and the intent the screen finishes with.
 */
package com.cymetra.voice.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetra.voice.translator.history.SqLiteQuerys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    private static LanguageActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
    }

    /** Taps the row of code in the list (listView: all, listView1: recent) and returns the answer. */
    private static Intent pick(LanguageActivity activity, int list, String code) {
        ListView listView = activity.findViewById(list);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter with no recycled view, so every call
            // inflates a fresh row whose tag can be read.
            View row = listView.getAdapter().getView(i, null, listView);
            if (code.equals(row.findViewById(R.id.txtLang).getTag())) {
                listView.performItemClick(row, i, i);
                assertTrue(activity.isFinishing());
                assertEquals(20, shadowOf(activity).getResultCode());
                return shadowOf(activity).getResultIntent();
            }
        }
        throw new AssertionError("no row for " + code);
    }

    @Test
    public void listsEveryLanguageWithNameAndFlag() {
        LanguageActivity activity = open("A");
        ListView listView = activity.findViewById(R.id.listView);
        String[] names = activity.getResources().getStringArray(R.array.langtrans);
        assertEquals(names.length, listView.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.txtLang)).getText().toString());
            // The flag must be a bitmap drawable; a missing image fails here on getBitmap, and
            // another drawable type fails on the cast.
            assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.flagVoiceA)).getDrawable()).getBitmap());
        }
        // A fresh database holds no recent picks, so the recent list starts empty.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void pickAnswersAndIsRecordedOnceNewestFirst() {
        Intent answer = pick(open("B"), R.id.listView, "fr");
        assertEquals("fr", answer.getStringExtra("langCode"));
        assertEquals("French", answer.getStringExtra("langName"));
        // The side named by the type extra is handed back unchanged.
        assertEquals("B", answer.getStringExtra("type"));
        pick(open("A"), R.id.listView, "in");
        pick(open("A"), R.id.listView, "fr");

        LanguageActivity activity = open("A");
        ListView recent = activity.findViewById(R.id.listView1);
        // Three picks of two languages leave two rows, so a repeated pick is not stored twice.
        assertEquals(2, recent.getAdapter().getCount());
        // A repeated pick keeps its first place: fr was picked first and again last, yet
        // Indonesian, first picked later, heads the list.
        assertEquals("Indonesian", ((TextView) recent.getAdapter().getView(0, null, recent).findViewById(R.id.txtLang)).getText().toString());
        assertEquals("fr", pick(activity, R.id.listView1, "fr").getStringExtra("langCode"));
        SqLiteQuerys querys = new SqLiteQuerys(RuntimeEnvironment.getApplication());
        // Picking fr from the recent list as well still leaves a single LangRecent row for it.
        assertEquals(1, querys.SELECTSQL("SELECT * FROM LangRecent WHERE Code = 'fr'").getCount());
        querys.CloseBD();
    }
}
