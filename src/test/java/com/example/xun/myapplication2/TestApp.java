/*
 * Helpers that drive the app's screens under Robolectric the way the app chains them. startMain
 * resets the static login flag to simulate a new process. opened and returnResult replay the
 * start-for-result handshake between two screens. addDevice writes rows directly through DBHelper.
 * The view helpers read and type text, and waitFor pumps the main looper while background threads
 * work.
 */
package com.example.xun.myapplication2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app's screens the way the app joins them. */
class TestApp {

    /** A new process: nobody has logged in yet, or someone has. */
    static MainActivity startMain(boolean loggedIn) throws Exception {
        Field isLogin = MainActivity.class.getDeclaredField("isLogin");
        isLogin.setAccessible(true);
        // The field is static, so it is set with a null receiver. It survives between screens in
        // one JVM until reset here.
        isLogin.set(null, loggedIn);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the screen that the activity started last, checking its class and request code. */
    static <T extends Activity> T opened(Activity from, Class<T> type, int requestCode) {
        // The next started-for-result intent is consumed here, so a second call sees the one after
        // it.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // This checks the request code the app used, such as 0 for login, 1 for the device form
        // and -1 for settings.
        assertEquals(requestCode, next.requestCode);
        // The screen is built with the very intent the app sent, so it sees any extras, such as a
        // row to edit.
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity from, Activity finished) {
        // The finished screen's own intent is passed back, so the shadow can match it to the
        // original request and its code.
        Intent request = finished.getIntent();
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void addDevice(String name, String address, int port, int gate) {
        ContentValues values = new ContentValues();
        values.put(DbConstants.NAME, name);
        values.put(DbConstants.ADDRESS, address);
        values.put(DbConstants.PORT, port);
        values.put(DbConstants.GATE, gate);
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        // Each call inserts one row and closes the helper, so the screen under test opens the
        // database afresh.
        dbHelper.getWritableDatabase().insert(DbConstants.TABLE_DEVICE, null, values);
        dbHelper.close();
    }

    static View row(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.list);
        // Asking the adapter for a view builds the row directly, so it works without layout or
        // scrolling.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // The decor view is searched so that text inside dialogs and other window parts is found
        // too.
        return text(screen.getWindow().getDecorView(), id);
    }

    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The wait lasts up to 15 seconds of real time. Each pass advances the main looper 20 ms
        // so posted UI updates from other threads run, then sleeps 20 ms so sockets and processes
        // make progress.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean())
                return;
        }
        // A timeout fails the test, naming what it waited for.
        fail("timed out waiting for " + what);
    }
}
