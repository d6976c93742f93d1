/*
 * Launches the app under Robolectric with the same intent a home screen would use, then prints the
 * view tree of that first screen. It then prints the tree of the screen that the first one started
 * over itself. open() turns an intent into a running activity, and print() walks the views depth
 * first. The test asserts nothing; it only prints.
 */
package com.example.xun.myapplication2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app under Robolectric as a launcher would and prints what its screens show. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager supplies the launcher intent, so the test never names the first
        // screen.
        Activity main = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        print(main.findViewById(android.R.id.content), "");
        // This takes the next started activity and fails if the first screen started none.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("opened over it:");
        print(open(next).findViewById(android.R.id.content), "");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The class named in the intent's component is loaded by name, and the intent is passed
        // on, so the new screen sees its extras.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE, whether hidden or gone, is skipped along with all of its
        // children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID)
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView)
            line += " \"" + ((TextView) view).getText() + "\"";
        System.out.println(line);
        // Each level of children is indented two spaces deeper than its parent.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
