/*
 * Checks that a login request closes its progress dialog and reports a toast in two failure modes:
 * no active network, and a backend that does not answer. Both tests build the same filled-in login
 * screen, break the network one way, then share one assertion helper that also requires the login
 * screen to stay open.
 */
package com.zalvotra.transaction;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** What every screen's request rests on: the backend's answer, or its absence, ends the wait. */
public class NetworkJobsTest extends JobTestBase {

    /**
     * Reaches the login screen through the add button, as a guest does, and fills in the buyer's
     * phone and password so only the network decides the outcome.
     */
    private static LoginActivity loginScreen() {
        MainActivity main = startApp();
        click(main, R.id.img_add);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.et_account, "13800000002");
        type(login, R.id.et_password, "buyer123");
        return login;
    }

    private static void assertLoginFailsWith(LoginActivity login, String message) {
        click(login, R.id.btn_login);
        // The latest dialog is taken right after the click, so it is the progress dialog the login
        // opened. It must be closed once the toast shows.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(message, () -> message.equals(toast()));
        assertFalse(progress.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void offlineFailsAtOnceAndClosesTheProgress() {
        LoginActivity login = loginScreen();
        // Clearing the active network info makes the app see no connection, so the request fails
        // without reaching the backend.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertLoginFailsWith(login, "网络不可用，请检查网络");
    }

    @Test
    public void unreachableBackendFailsAndClosesTheProgress() {
        LoginActivity login = loginScreen();
        // Stopping the stub server leaves the request with nothing to answer it, giving the
        // generic request-failure toast.
        StubServer.stop();
        assertLoginFailsWith(login, "网络请求失败，请稍后重试");
    }
}
