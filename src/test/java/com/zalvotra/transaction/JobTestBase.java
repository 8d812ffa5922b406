package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.activity.AppStartActivity;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.personal.SettingAct;
import com.zalvotra.transaction.fragment.PersonalFragment;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.VolleyClient;
import com.zalvotra.transaction.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub backend and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobTestBase.Places.class)
public abstract class JobTestBase {

    static final String SELLER = "13800000001", BUYER = "13800000002";

    /** Starts the stub backend where the app's setting points. */
    @Before
    public void startBackend() throws Exception {
        StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
    }

    /** Each test starts from the seed data, on a device with no location fix. */
    @After
    public void stopBackend() {
        queue().cancelAll(request -> true);
        StubServer.stop();
        Places.places = Collections.emptyList();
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
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(queue());
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's one request queue (a test's unanswered requests are cancelled, not answered in the next test). */
    private static RequestQueue queue() {
        try {
            Field queue = VolleyClient.class.getDeclaredField("queue");
            queue.setAccessible(true);
            return (RequestQueue) queue.get(ManagerEngine.getSingleton().getVolleyClient());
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
        return open(from, cls).get();
    }

    /** Like next(), but kept under its controller so the test can pause and resume it. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View root, int id) {
        click(root.findViewById(id));
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The TextView under root that shows exactly this text. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The window shown last, e.g. a PopupWindow's content. */
    public static View lastWindow() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    /** All texts a row (or any view) shows, each followed by '|'. */
    public static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The list a view shows: itself, or the one inside a pull-to-refresh view. */
    public static ListView list(View v) {
        return v instanceof PullToRefreshListView ? (ListView) ((ViewGroup) v).getChildAt(0) : (ListView) v;
    }

    public static ListView list(Activity a, int id) {
        return list(a.findViewById(id));
    }

    /** The texts of each row of a list, header rows left out. */
    public static List<String> rows(View v) {
        ListView l = list(v);
        ListAdapter a = l.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) rows.add(texts(a.getView(i, null, l)));
        }
        return rows;
    }

    /** The list position of the first row showing `text`. */
    public static int indexOf(ListView l, String text) {
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            if (texts(l.getAdapter().getView(i, null, l)).contains(text)) return i;
        }
        throw new AssertionError("no row with " + text + " in " + rows(l));
    }

    /** The rows' own adapter of a pull-to-refresh list, whose first row is its label. */
    public static ListAdapter items(PullToRefreshListView ptr) {
        return ((HeaderViewListAdapter) list(ptr).getAdapter()).getWrappedAdapter();
    }

    public static View row(PullToRefreshListView ptr, int i) {
        return items(ptr).getView(i, null, list(ptr));
    }

    /**
     * Drags a pull-to-refresh view down from its top (or up from its end) as a finger would, first scrolling
     * its content there, until it refreshes; then waits until the refresh is over (it takes no touch meanwhile).
     */
    public static void pull(PullToRefreshBase<?> v, boolean down) {
        MotionEvent probe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        for (int drags = 1; ; drags++) {
            float x = v.getWidth() / 2f, from = down ? 1 : v.getHeight() - 1, step = (down ? 1 : -1) * v.getHeight() / 10f;
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 10; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, from + step * i, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x, from + step * 10, 0));
            // refreshing, it takes no touch; checked before the looper runs, as the answer may end it at once
            if (!v.onTouchEvent(probe)) break;
            assertTrue("no refresh after " + drags + " drags", drags < 30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor("the refresh", () -> v.onTouchEvent(probe));
    }

    /** A pull-up made while the backend is unreachable: the app is told the request failed. */
    public static void failedPullUp(PullToRefreshBase<?> v) {
        StubServer.offline = true;
        pull(v, false);
        StubServer.offline = false;
    }

    /** Logs in through LoginActivity's form, as a user who tapped a guarded action. */
    public static void login(LoginActivity login, String phone, String password) {
        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        waitFor("login", login::isFinishing);
    }

    /** Starts the app and taps `row` of the Me tab as a guest, logs in where it sends, then taps the row again. */
    public static MainActivity signedIn(String phone, String password, int row) {
        MainActivity main = startApp();
        click(main, R.id.img_personal);
        click(main, row);
        login(next(main, LoginActivity.class), phone, password);
        click(main, row);
        return main;
    }

    /** Logs out through the settings and logs in as another user. */
    public static void switchUser(MainActivity main, String phone, String password) {
        click(main, R.id.img_personal);
        click(main, R.id.ll_setting);
        SettingAct settings = next(main, SettingAct.class);
        click(settings, R.id.btn_logout);
        login(next(settings, LoginActivity.class), phone, password);
    }

    /** The Me tab, shown afresh (its onResume reads the user again). */
    public static PersonalFragment me(MainActivity main) {
        click(main, R.id.img_main);
        click(main, R.id.img_personal);
        main.getSupportFragmentManager().executePendingTransactions();
        return (PersonalFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    /** Posts a form straight to the stub backend, for another user's part or the set-up; answers the reply's data. */
    public static JsonElement post(String path, String... form) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) b.append('&').append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(b.substring(1).getBytes(StandardCharsets.UTF_8));
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(reply.toString(), "0", reply.get("code").getAsString());
        return reply.get("data");
    }

    /** Signs in by the backend: the form fields that name this user (token, user.id). */
    public static String[] signIn(String phone, String password) throws Exception {
        JsonObject u = post("/user/appLogin.do", "phone", phone, "password", Md5Util.md5(password)).getAsJsonObject();
        return new String[]{"token", u.get("token").getAsString(), "user.id", u.get("id").getAsString()};
    }

    /** Android's media store: the pictures on the device, and the scan the camera intent asks for. */
    public static class Media extends ContentProvider {
        static final List<String> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String f : files) c.addRow(new Object[]{f});
            return c;
        }
        /** MediaStore.scanFile, which the camera intent calls on leaving the app: the file stays where it is. */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A media store holding these pictures. */
    public static void mediaStore(List<String> files) {
        Media.files.clear();
        Media.files.addAll(files);
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Android's Geocoder: the place names of the fix, and no place for a typed address. */
    @Implements(Geocoder.class)
    public static class Places {
        static List<Address> places = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return places;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return Collections.emptyList();
        }
    }

    /** Location allowed, so no screen asks for the permission. */
    public static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Location allowed, with a fix in Beijing's Haidian district and the names the Geocoder gives for it. */
    public static void locationFix() {
        allowLocation();
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.98);
        fix.setLongitude(116.31);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address place = new Address(Locale.CHINA);
        place.setAdminArea("北京市");
        place.setLocality("北京市");
        place.setSubLocality("海淀区");
        place.setAddressLine(0, "北京市海淀区中关村大街27号");
        Places.places = Collections.singletonList(place);
    }
}
