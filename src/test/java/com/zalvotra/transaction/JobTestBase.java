package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import com.zalvotra.transaction.activity.AppStartActivity;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.VolleyClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub backend and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /** Starts the stub backend where the app's setting points. */
    @Before
    public void startBackend() throws Exception {
        StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
    }

    /** Each test starts from the seed data. */
    @After
    public void stopBackend() {
        StubServer.stop();
    }

    /**
     * Lets the main looper run, its clock keeping pace with the real one, until the app has had every
     * answer it asked the backend for and the condition holds (Volley answers on the main thread, its
     * pictures after a short delay).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (inFlight() == 0 && condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Requests the app has sent to the backend and not yet had answered. */
    private static int inFlight() {
        try {
            Field queue = VolleyClient.class.getDeclaredField("queue");
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            queue.setAccessible(true);
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue.get(ManagerEngine.getSingleton().getVolleyClient()));
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's start: the splash, then MainActivity after 2 s. */
    public static MainActivity startApp() {
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        return next(splash, MainActivity.class);
    }

    /** The activity that `from` started last, built as Android would and checked to be of `cls`. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through LoginActivity's form, as a user who tapped a guarded action. */
    public static void login(LoginActivity login, String phone, String password) {
        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        waitFor("login", login::isFinishing);
    }
}
