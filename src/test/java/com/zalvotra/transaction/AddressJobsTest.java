package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.personal.AddOrEditOwnerAddressAct;
import com.zalvotra.transaction.activity.personal.OwnerAddressAct;
import com.zalvotra.transaction.activity.personal.OwnerInfoAct;
import com.zalvotra.transaction.activity.product.BuyAct;
import com.zalvotra.transaction.activity.product.ProductDetailAct;
import com.zalvotra.transaction.util.Md5Util;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** J26: delivery addresses. */
public class AddressJobsTest extends JobTestBase {

    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The window shown last, e.g. a PopupWindow's content. */
    static View lastWindow() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    /** The rows' own adapter of a pull-to-refresh list, whose first row is its label. */
    static ListAdapter items(PullToRefreshListView ptr) {
        return ((HeaderViewListAdapter) ((ListView) ptr.getChildAt(0)).getAdapter()).getWrappedAdapter();
    }

    static View row(PullToRefreshListView ptr, int i) {
        return items(ptr).getView(i, null, ((ListView) ptr.getChildAt(0)));
    }

    /** Scrolls to the end for a pull up, then drags the list past the threshold and lets go, as a finger would. */
    static void pull(PullToRefreshListView v, boolean down) {
        ListView lv = (ListView) v.getChildAt(0);
        lv.setSelection(down ? 0 : lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        float to = down ? 900 : 100;
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, to, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, to, 0));
    }

    /** Hands the finished activity's result back to the one that started it. */
    static void returnTo(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another user's doings, posted straight to the backend; answers the reply's data. */
    static String post(String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url) + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(reply.optString("description"), "0", reply.getString("code"));
        return reply.optString("data");
    }

    /** Signs in over the backend and answers the token. */
    static String token(String phone, String password) throws Exception {
        return new JSONObject(post("/user/appLogin.do", "phone", phone, "password", Md5Util.md5(password))).getString("token");
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String rowText(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    static boolean isDefault(ListView list, int i) {
        ImageView img = (ImageView) row(list, i).findViewById(R.id.img);
        return shadowOf(img.getDrawable()).getCreatedFromResId() == R.mipmap.fb_gouxuan;
    }

    @Test
    public void addEditDefaultDeleteAndBuyScreen() {
        MainActivity main = startApp();
        click(main, R.id.img_personal);
        click(main, R.id.ll_personal);
        login(next(main, LoginActivity.class), "13800000002", "buyer123");
        click(main, R.id.ll_personal);
        OwnerInfoAct info = next(main, OwnerInfoAct.class);
        click(info, R.id.ll_user_address);
        ActivityController<OwnerAddressAct> ctl = open(info, OwnerAddressAct.class);
        OwnerAddressAct act = ctl.get();
        ListView list = (ListView) act.findViewById(R.id.list_address);
        waitFor("the seeded address", () -> list.getAdapter().getCount() == 1);
        assertTrue(isDefault(list, 0));

        // add, with the region from the picker
        click(act, R.id.btn_add_address);
        AddOrEditOwnerAddressAct add = next(act, AddOrEditOwnerAddressAct.class);
        type(add, R.id.et_name, "张三");
        type(add, R.id.et_phone, "13900000003");
        type(add, R.id.et_address, "长安街1号");
        click(add, R.id.btn_save);
        assertEquals("请选择地址", toast());
        click(add, R.id.ll_select_address);
        click(lastWindow(), R.id.btn_address_ok);
        assertEquals("北京市 北京市 东城区", text(add, R.id.tv_address));
        click(add, R.id.btn_save);
        waitFor("saved", add::isFinishing);
        assertEquals("添加成功", toast());
        ctl.pause().resume();
        waitFor("two addresses", () -> list.getAdapter().getCount() == 2);
        assertEquals("张三", rowText(list, 1, R.id.tv_name));
        assertEquals("北京市 北京市 东城区 长安街1号", rowText(list, 1, R.id.tv_address));
        assertTrue(isDefault(list, 0) && !isDefault(list, 1));

        // set the new one as default
        assertTrue(row(list, 1).findViewById(R.id.ll_default).performClick());
        waitFor("default set", () -> "成功".equals(toast()) && isDefault(list, 1));
        assertTrue(!isDefault(list, 0));

        // edit it: the form comes prefilled
        assertTrue(row(list, 1).findViewById(R.id.ll_edit).performClick());
        AddOrEditOwnerAddressAct edit = next(act, AddOrEditOwnerAddressAct.class);
        assertEquals("张三", text(edit, R.id.et_name));
        assertEquals("北京市 北京市 东城区", text(edit, R.id.tv_address));
        assertEquals("长安街1号", text(edit, R.id.et_address));
        type(edit, R.id.et_address, "长安街2号");
        click(edit, R.id.btn_save);
        waitFor("edited", edit::isFinishing);
        assertEquals("修改成功！", toast());
        ctl.pause().resume();
        waitFor("edited row", () -> rowText(list, 1, R.id.tv_address).endsWith("长安街2号"));

        // delete the old one: cancel keeps it, confirm removes it
        assertTrue(row(list, 0).findViewById(R.id.ll_delete).performClick());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您是否要删除这条地址？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(row(list, 0).findViewById(R.id.ll_delete).performClick());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("deleted", () -> list.getAdapter().getCount() == 1);
        assertEquals("张三", rowText(list, 0, R.id.tv_name));

        // the buy screen offers the default
        click(main, R.id.img_main);
        ListView home = (ListView) main.findViewById(R.id.list_main_product);
        waitFor("the home list", () -> home.getAdapter() != null && home.getAdapter().getCount() == 3);
        int bike = 2;
        assertEquals("九成新山地自行车", ((TextView) row(home, bike).findViewById(R.id.tv_product_name)).getText().toString());
        home.performItemClick(row(home, bike), bike, 0);
        ProductDetailAct detail = next(main, ProductDetailAct.class);
        waitFor("the product", () -> text(detail, R.id.price).length() > 0);
        click(detail, R.id.btn_bottom_submit);
        BuyAct buy = next(detail, BuyAct.class);
        waitFor("the default address", () -> text(buy, R.id.tv_address).equals("北京市 北京市 东城区 长安街2号"));
        assertEquals("张三 13900000003", text(buy, R.id.tv_phone));
    }
}
