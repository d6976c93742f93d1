/*
 * Checks the device list screen against rows written straight into the database. The tests cover
 * the add and edit form, delete with its confirm dialog, and the settings screen reached from the
 * menu. Each test builds MainActivity through TestApp.startMain, so the login step is skipped.
 * Screens opened for a result are built with TestApp.opened, and their results are handed back
 * with returnResult, so the list refreshes as it does on a device.
 */
package com.example.xun.myapplication2;

import static com.example.xun.myapplication2.TestApp.addDevice;
import static com.example.xun.myapplication2.TestApp.opened;
import static com.example.xun.myapplication2.TestApp.returnResult;
import static com.example.xun.myapplication2.TestApp.row;
import static com.example.xun.myapplication2.TestApp.startMain;
import static com.example.xun.myapplication2.TestApp.text;
import static com.example.xun.myapplication2.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

/** The device list, its form, delete and settings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    static int count(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.list);
        // A list with no adapter yet counts as empty rather than throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void listShowsEverySavedDevice() throws Exception {
        addDevice("front", "10.0.0.5", 1621, 1);
        addDevice("back", "10.0.0.6", 1622, 2);
        MainActivity main = startMain(true);
        assertEquals(2, count(main));
        View second = row(main, 1);
        // Rows are numbered by their autoincrement key, so the second insert shows ID 2.
        assertEquals("2", text(second, R.id.txtID));
        assertEquals("back", text(second, R.id.txtName));
        assertEquals("10.0.0.6", text(second, R.id.txtAddress));
        assertEquals("1622", text(second, R.id.txtPort));
        assertEquals("2", text(second, R.id.txtGate));
        // Counting close-guard errors before and after show() detects a resource that was opened
        // and left unclosed during that call.
        int open = ShadowCloseGuard.getErrors().size();
        main.show();
        assertEquals("show() closes its cursor", open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void addNeedsAllFourFieldsAndShowsTheRowAtOnce() throws Exception {
        MainActivity main = startMain(true);
        main.findViewById(R.id.btnadd).performClick();
        AddDeviceActivity form = opened(main, AddDeviceActivity.class, 1);
        type(form, R.id.edtName, "front");
        type(form, R.id.edtAddress, "10.0.0.5");
        type(form, R.id.edtPort, "1621");
        form.findViewById(R.id.btnnew).performClick();
        // With the gate still empty, the form stays open, so all four fields are required.
        assertFalse(form.isFinishing());
        type(form, R.id.edtGate, "1");
        form.findViewById(R.id.btnnew).performClick();
        assertTrue(form.isFinishing());
        // Only after the result is handed back does the list show the new row.
        returnResult(main, form);
        assertEquals(1, count(main));
        assertEquals("front", text(row(main, 0), R.id.txtName));
        assertEquals("1621", text(row(main, 0), R.id.txtPort));
    }

    @Test
    public void editOpensTheFilledFormAndUpdatesTheRow() throws Exception {
        addDevice("front", "10.0.0.5", 1621, 1);
        MainActivity main = startMain(true);
        row(main, 0).findViewById(R.id.btnEdit).performClick();
        AddDeviceActivity form = opened(main, AddDeviceActivity.class, 1);
        // A form opened from a row labels its button with the edit text and fills in that row's
        // fields.
        assertEquals(form.getString(R.string.text_edit), text(form, R.id.btnnew));
        assertEquals("10.0.0.5", text(form, R.id.edtAddress));
        assertEquals("1621", text(form, R.id.edtPort));
        type(form, R.id.edtName, "lobby");
        form.findViewById(R.id.btnnew).performClick();
        returnResult(main, form);
        assertEquals(1, count(main));
        assertEquals("lobby", text(row(main, 0), R.id.txtName));
        // The gate was not retyped, yet it keeps 1, so edit updates the existing row instead of
        // adding one.
        assertEquals("1", text(row(main, 0), R.id.txtGate));
    }

    @Test
    public void deleteAsksFirstAndOnlyYesDeletes() throws Exception {
        addDevice("front", "10.0.0.5", 1621, 1);
        MainActivity main = startMain(true);
        View button = row(main, 0).findViewById(R.id.btnDel);
        // The positive button is labelled "no" and the neutral one "yes". Pressing positive first
        // keeps the row, and pressing neutral then deletes it.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            button.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.text_checkdel), text(dialog.getWindow().getDecorView(), android.R.id.message));
            Button answer = dialog.getButton(which);
            assertEquals(main.getString(which == DialogInterface.BUTTON_NEUTRAL ? R.string.text_yes : R.string.text_no), answer.getText().toString());
            answer.performClick();
            // Idling the main looper lets the dialog's click handler and the list refresh run
            // before counting.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(which == DialogInterface.BUTTON_NEUTRAL ? 0 : 1, count(main));
        }
        // A fresh list screen reads the database again, which proves the delete was stored and not
        // only shown.
        assertEquals(0, count(startMain(true)));
    }

    @Test
    public void settingsChangeThePasswordThatLoginChecks() throws Exception {
        // The first login with an empty store sets the account and password that later logins
        // check.
        LoginTest.login("boss", "old", false, false);
        MainActivity main = startMain(true);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        PreferenceActivity settings = opened(main, PrefActivity.class, -1);
        assertEquals("boss", ((EditTextPreference) settings.findPreference("account")).getText());
        EditTextPreference password = (EditTextPreference) settings.findPreference("password");
        // The item at position 1 is the password preference; clicking it opens its edit dialog.
        settings.getListView().performItemClick(null, 1, 1);
        password.getEditText().setText("new");
        ((android.app.AlertDialog) password.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new", password.getText());
        // A new login process rejects the old password and accepts the new one, so the settings
        // write the same values that login reads.
        assertFalse(LoginTest.login("boss", "old", false, false).isFinishing());
        assertTrue(LoginTest.login("boss", "new", false, false).isFinishing());
    }
}
