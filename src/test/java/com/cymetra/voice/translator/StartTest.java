/*
 * Checks that the launcher intent resolves to MainActivity, and prints the visible text of its
 * first screen by walking the view tree depth first in print.
 */
package com.cymetra.voice.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as the README's start command runs it: the translation stand-in runs, the
 * manifest's launcher activity opens under Robolectric, and what its first screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMainScreen() throws Exception {
        // Started first, so the address setting points at a live local server while the screen
        // starts.
        HttpServer server = TestSupport.startTranslator();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            assertNotNull(launch);
            // The class comes from the launcher intent's component rather than being named, so
            // moving the launcher in the manifest fails the next assertion.
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            assertEquals(MainActivity.class, activity.getClass());
            System.out.println("First screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            assertEquals("English", ((TextView) activity.findViewById(R.id.txtVoiceA)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text, such as blank edit fields, are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
