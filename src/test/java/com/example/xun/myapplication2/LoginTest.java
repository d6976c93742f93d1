/*
 * Checks the start-up flow, in which a not-yet-logged-in list opens the login screen with request
 * code 0. It also checks first-login setup, credential checks and the remember checkboxes. login()
 * is the shared step and is also used by DeviceListTest. It starts a fresh "process" through
 * TestApp.startMain(false), fills the form and hands any result back to the list.
 */
package com.example.xun.myapplication2;

import static com.example.xun.myapplication2.TestApp.opened;
import static com.example.xun.myapplication2.TestApp.returnResult;
import static com.example.xun.myapplication2.TestApp.startMain;
import static com.example.xun.myapplication2.TestApp.text;
import static com.example.xun.myapplication2.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Opens the app in a new process and logs in; returns the login screen, finished or not. */
    static LoginActivity login(String account, String password, boolean keepAccount, boolean keepPassword) throws Exception {
        MainActivity main = startMain(false);
        // Request code 0 identifies the login screen opened by the list at start-up.
        LoginActivity login = opened(main, LoginActivity.class, 0);
        type(login, R.id.edtaccount, account);
        type(login, R.id.edtpassword, password);
        ((CheckBox) login.findViewById(R.id.chkaccount)).setChecked(keepAccount);
        ((CheckBox) login.findViewById(R.id.chkpassword)).setChecked(keepPassword);
        login.findViewById(R.id.btnlogin).performClick();
        // A refused login leaves the screen open, and then no result is handed back.
        if (login.isFinishing()) {
            returnResult(main, login);
            // After a successful login, the list must stay open.
            assertFalse(main.isFinishing());
        }
        return login;
    }

    @Test
    public void startOpensLoginOverTheListAndLeavingItClosesTheApp() throws Exception {
        MainActivity main = startMain(false);
        LoginActivity login = opened(main, LoginActivity.class, 0);
        login.onBackPressed();
        returnResult(main, login);
        // Backing out of login finishes the list as well, which closes the app.
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstLoginSetsTheCredentialsAndLaterStartsSkipIt() throws Exception {
        assertTrue(login("boss", "s3cret", false, false).isFinishing());
        // This list is built without startMain, so the login flag stays as the successful login
        // left it, and no login screen is started.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertTrue(login("boss", "s3cret", false, false).isFinishing());
    }

    @Test
    public void laterLoginsRefuseWrongCredentials() throws Exception {
        login("boss", "s3cret", false, false);
        LoginActivity wrong = login("boss", "guess", false, false);
        // Once credentials exist, the login prompt shows the not-first-time text. A wrong password
        // clears the password field and toasts the incorrect message.
        assertEquals(wrong.getString(R.string.text_nofrist), text(wrong, R.id.textlogin));
        assertFalse(wrong.isFinishing());
        assertEquals("", text(wrong, R.id.edtpassword));
        assertEquals(wrong.getString(R.string.text_APincorrect), ShadowToast.getTextOfLatestToast());
        // A wrong account with the right password is refused too.
        assertFalse(login("intruder", "s3cret", false, false).isFinishing());
    }

    @Test
    public void rememberedFieldsAreFilledInNextTime() throws Exception {
        // Keeping only the account fills in the account next time but leaves the password blank
        // and its box unchecked.
        login("boss", "s3cret", true, false);
        Activity next = opened(startMain(false), LoginActivity.class, 0);
        assertEquals("boss", text(next, R.id.edtaccount));
        assertEquals("", text(next, R.id.edtpassword));
        assertFalse(((CheckBox) next.findViewById(R.id.chkpassword)).isChecked());
        // With both boxes checked, both fields come back filled.
        login("boss", "s3cret", true, true);
        next = opened(startMain(false), LoginActivity.class, 0);
        assertTrue(((CheckBox) next.findViewById(R.id.chkaccount)).isChecked());
        assertEquals("s3cret", text(next, R.id.edtpassword));
    }
}
