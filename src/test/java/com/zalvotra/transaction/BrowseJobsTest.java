package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.activity.ActivityTaskCallback;
import com.zalvotra.transaction.activity.AppStartActivity;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.PublishActivity;
import com.zalvotra.transaction.activity.personal.OwnerInputAct;
import com.zalvotra.transaction.activity.personal.OwnerOutputAct;
import com.zalvotra.transaction.activity.personal.OwnerPublishAct;
import com.zalvotra.transaction.activity.product.ProductDetailAct;
import com.zalvotra.transaction.activity.vip.RatedAct;
import com.zalvotra.transaction.activity.vip.UserInfoAct;
import com.zalvotra.transaction.fragment.MainFragment;
import com.zalvotra.transaction.fragment.MessageFragment;
import com.zalvotra.transaction.fragment.PersonalFragment;
import com.zalvotra.transaction.fragment.ProductFragment;
import com.zalvotra.transaction.server.ManagerEngine;
import com.zalvotra.transaction.server.model.OrderModel;
import com.zalvotra.transaction.server.model.ProductInPutModel;
import com.zalvotra.transaction.server.view.OrderView;
import com.zalvotra.transaction.server.view.PublishProductView;
import com.zalvotra.transaction.server.view.UserView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/** J1, J3-J8: start and tabs, home list and search, products tab and search, product detail, another user's shop. */
public class BrowseJobsTest extends JobTestBase {

    static final String SELLER = "13800000001", BUYER = "13800000002";

    /** Android's Geocoder names every fix 北京市 海淀区 (Robolectric's has no place names). */
    @Implements(Geocoder.class)
    public static class HaidianGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("北京市");
            a.setLocality("北京市");
            a.setSubLocality("海淀区");
            return Collections.singletonList(a);
        }
    }

    @After
    public void reset() {
        ShadowProcess.clearKilledProcesses();
    }

    // ---- helpers: the app's own managers, and reading its screens ----

    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<ActivityTaskCallback<T>> request) {
        final Object[] got = new Object[1];
        request.accept(new ActivityTaskCallback<T>() {
            @Override
            public void success(T object) {
                got[0] = object;
            }

            @Override
            public void fail(String code, String description) {
                got[0] = new AssertionError(description);
            }
        });
        waitFor("the backend", () -> got[0] != null);
        if (got[0] instanceof AssertionError) throw (AssertionError) got[0];
        return (T) got[0];
    }

    static UserView signIn(String phone, String password) {
        UserView v = new UserView();
        v.setPhone(phone);
        v.setPassword(password);
        return call(cb -> ManagerEngine.getSingleton().getUserManager().getLoginUser(v, cb));
    }

    static void publish(UserView u, String title, int type, String address) {
        PublishProductView p = new PublishProductView();
        p.setToken(u.getToken());
        p.setUserId(u.getId() + "");
        p.setTitle(title);
        p.setContent(title + "，八成新");
        p.setPrice("99");
        p.setNumber("1");
        p.setType(type + "");
        p.setAddress(address);
        BrowseJobsTest.<String>call(cb -> ManagerEngine.getSingleton().getProductManager().publish(p, cb));
    }

    /** Fixed-price and auction items in two districts, published by the seed seller. */
    static void publishInTwoAreas() {
        UserView seller = signIn(SELLER, "seller123");
        publish(seller, "朝阳台灯", 1, "北京市 朝阳区");
        publish(seller, "朝阳书桌", 1, "北京市 朝阳区");
        publish(seller, "朝阳古董钟", 2, "北京市 朝阳区");
        publish(seller, "朝阳相机", 2, "北京市 朝阳区");
        publish(seller, "海淀相机", 2, "北京市 海淀区");
        publish(seller, "数码相机", 1, "北京市 海淀区");
    }

    /** A device fix, as Android's location service would hold it. */
    static void locationFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.98);
        fix.setLongitude(116.31);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static ListView listView(View v) {
        return v instanceof PullToRefreshListView ? (ListView) ((ViewGroup) v).getChildAt(0) : (ListView) v;
    }

    /** All texts of each list row (header rows left out). */
    static List<String> rows(View list) {
        ListView l = listView(list);
        ListAdapter a = l.getAdapter();
        List<String> r = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) r.add(texts(a.getView(i, null, l)));
        }
        return r;
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The product names shown in a list, top to bottom. */
    static List<String> titles(View list) {
        ListView l = listView(list);
        List<String> r = new ArrayList<>();
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            if (l.getAdapter().getItemViewType(i) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) continue;
            r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.tv_product_name)).getText().toString());
        }
        return r;
    }

    static void waitForTitles(View list, String... expected) {
        try { waitFor("list " + Arrays.toString(expected), () -> titles(list).equals(Arrays.asList(expected))); } catch (AssertionError e) { throw new AssertionError(e.getMessage() + " but was " + titles(list)); }
    }

    /** The pull-to-refresh view's listener, as a pull down or up past the threshold calls it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void pull(PullToRefreshBase v, boolean down) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("onRefreshListener");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(v);
        if (down) l.onPullDownToRefresh(v);
        else l.onPullUpToRefresh(v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(Activity a) {
        View screen = a.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Fragment tab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String startedClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    // ---- J1 ----

    @Test
    public void startTabsAddAndBack() {
        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);
        int[] ids = {R.id.img_main, R.id.img_product, R.id.img_message, R.id.img_personal};
        int[][] icons = {{R.mipmap.bottom_tab1_n, R.mipmap.bottom_tab2_s, R.mipmap.bottom_tab3_s, R.mipmap.bottom_tab4_s},
                {R.mipmap.bottom_tab1_s, R.mipmap.bottom_tab2_n, R.mipmap.bottom_tab3_s, R.mipmap.bottom_tab4_s},
                {R.mipmap.bottom_tab1_s, R.mipmap.bottom_tab2_s, R.mipmap.bottom_tab3_n, R.mipmap.bottom_tab4_s},
                {R.mipmap.bottom_tab1_s, R.mipmap.bottom_tab2_s, R.mipmap.bottom_tab3_s, R.mipmap.bottom_tab4_n}};
        Class<?>[] tabs = {MainFragment.class, ProductFragment.class, MessageFragment.class, PersonalFragment.class};
        assertTrue(tab(main) instanceof MainFragment);
        for (int t : new int[]{1, 2, 3, 0}) {
            click(main, ids[t]);
            assertTrue(tabs[t].isInstance(tab(main)));
            for (int i = 0; i < 4; i++) assertEquals("tab " + t + " icon " + i, icons[t][i], icon(main, ids[i]));
        }

        click(main, R.id.img_add);
        LoginActivity login = next(main, LoginActivity.class);
        login(login, SELLER, "seller123");
        click(main, R.id.img_add);
        assertEquals(PublishActivity.class.getName(), startedClass(main));

        main.onBackPressed();
        assertEquals("亲，再按一次退出！", toast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // ---- J3 ----

    @Test
    public void homeListBannerAndPaging() throws Exception {
        UserView seller = signIn(SELLER, "seller123");
        for (int i = 1; i <= 8; i++) publish(seller, "闲置好物" + i, 1, "北京市 朝阳区");
        MainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.list_main_product);
        waitForTitles(list, "闲置好物8", "闲置好物7", "闲置好物6", "闲置好物5", "闲置好物4", "闲置好物3", "闲置好物2",
                "闲置好物1", "大学英语教材一套", "老式胶片相机");
        layout(main);
        View row = list.getChildAt(9);
        assertEquals("老李二手", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("200.0", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("来自北京市 海淀区", ((TextView) row.findViewById(R.id.tv_location)).getText().toString());
        assertEquals(2, ((AdapterView<?>) row.findViewById(R.id.mgv_img)).getCount());
        assertEquals(1, ((AdapterView<?>) list.getChildAt(8).findViewById(R.id.mgv_img)).getCount());

        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner_main_rotate)).getChildAt(0);
        assertEquals(4, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());
        pager.getChildAt(0).performClick();
        String base = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        assertEquals(base + "/img/red.png", toast());

        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) main.findViewById(R.id.ptrScrollView);
        pull(ptr, false);
        waitFor("page 2", () -> titles(list).size() == 11);
        assertEquals("九成新山地自行车", titles(list).get(10));
        EditText key = (EditText) main.findViewById(R.id.et_search);
        key.setText("相机");
        pull(ptr, true);
        waitFor("page 1 again", () -> titles(list).size() == 10);
        assertEquals("", key.getText().toString());
    }

    // ---- J4 ----

    @Test
    public void homeSearch() {
        MainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.list_main_product);
        waitForTitles(list, "大学英语教材一套", "老式胶片相机", "九成新山地自行车");
        type(main, R.id.et_search, "好");
        click(main, R.id.search);
        waitForTitles(list, "老式胶片相机", "九成新山地自行车");
        type(main, R.id.et_search, "钢琴");
        click(main, R.id.search);
        waitFor("no match", () -> "没有数据".equals(toast()));
        assertEquals(Arrays.asList("老式胶片相机", "九成新山地自行车"), titles(list));
        type(main, R.id.et_search, "");
        click(main, R.id.search);
        assertEquals("请输入搜索关键字", toast());
    }

    // ---- J5 ----

    @Test
    @Config(shadows = HaidianGeocoder.class)
    public void productsTabsByArea() {
        publishInTwoAreas();
        locationFix();
        MainActivity main = startApp();
        click(main, R.id.img_product);
        View price = main.findViewById(R.id.list_price_product), auction = main.findViewById(R.id.list_auction_product);
        waitForTitles(price, "数码相机", "大学英语教材一套", "九成新山地自行车");
        waitForTitles(auction, "海淀相机", "老式胶片相机");
        assertEquals("海淀区", text(main, R.id.tv_address));

        click(main, R.id.tv_address);
        View picker = popup().getContentView();
        ((NumberPicker) ((ViewGroup) picker.findViewById(R.id.citypicker)).getChildAt(2)).setValue(2);
        click(picker, R.id.btn_address_ok);
        assertEquals("朝阳区", text(main, R.id.tv_address));
        assertFalse(popup().isShowing());
        waitForTitles(price, "朝阳书桌", "朝阳台灯");
        waitForTitles(auction, "朝阳相机", "朝阳古董钟");

        listView(price).performItemClick(null, 2, 0);
        ProductDetailAct d = next(main, ProductDetailAct.class);
        waitFor("details", () -> "朝阳台灯，八成新".equals(text(d, R.id.name)));
        assertEquals("我要买", text(d, R.id.btn_bottom_submit));
    }

    @Test
    public void productsTabsWithoutFix() {
        MainActivity main = startApp();
        click(main, R.id.img_product);
        waitForTitles(main.findViewById(R.id.list_auction_product), "老式胶片相机");
        click(main, R.id.img_main);
        click(main, R.id.img_product);
        waitForTitles(main.findViewById(R.id.list_price_product), "大学英语教材一套", "九成新山地自行车");
        waitForTitles(main.findViewById(R.id.list_auction_product), "老式胶片相机");
        waitFor("the area label", () -> "失败".equals(text(main, R.id.tv_address)));
    }

    // ---- J6 ----

    @Test
    @Config(shadows = HaidianGeocoder.class)
    public void productsSearch() {
        publishInTwoAreas();
        locationFix();
        MainActivity main = startApp();
        click(main, R.id.img_product);
        View price = main.findViewById(R.id.list_price_product), auction = main.findViewById(R.id.list_auction_product);
        waitForTitles(auction, "海淀相机", "老式胶片相机");
        click(main, R.id.tab_auction);
        type(main, R.id.et_search, "相机");
        click(main, R.id.search);
        waitForTitles(auction, "海淀相机", "老式胶片相机");
        type(main, R.id.et_search, "钟");
        click(main, R.id.search);
        waitForTitles(auction);
        waitForTitles(price, "数码相机", "大学英语教材一套", "九成新山地自行车");

        click(main, R.id.tab_price);
        type(main, R.id.et_search, "相机");
        click(main, R.id.search);
        waitForTitles(price, "数码相机");
        type(main, R.id.et_search, "");
        click(main, R.id.search);
        assertEquals("请输入搜索关键字", toast());
    }

    // ---- J7 ----

    @Test
    public void productDetailMessagesAndCall() {
        UserView buyer = signIn(BUYER, "buyer123");
        BrowseJobsTest.<String>call(cb -> ManagerEngine.getSingleton().getUserManager().saveCommodityMessage(buyer, "还能便宜点吗？", 21, 1, cb));
        MainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.list_main_product);
        waitForTitles(list, "大学英语教材一套", "老式胶片相机", "九成新山地自行车");
        list.performItemClick(null, 2, 0);
        ActivityController<ProductDetailAct> c = open(main, ProductDetailAct.class);
        ProductDetailAct d = c.get();
        waitFor("details", () -> "留言(1)".equals(text(d, R.id.num)));
        assertEquals("老李二手", text(d, R.id.nick));
        assertEquals("450.0", text(d, R.id.price));
        assertEquals("骑了一年，车况良好，送车锁", text(d, R.id.name));
        assertEquals("来自北京市 海淀区", text(d, R.id.location));
        assertEquals("购买", text(d, R.id.btn_bottom_submit));
        assertEquals(1, ((ListView) d.findViewById(R.id.images)).getAdapter().getCount());
        String first = rows(d.findViewById(R.id.reviews)).get(0);
        assertTrue(first, first.startsWith("小王|") && first.endsWith("|还能便宜点吗？|"));

        click(d, R.id.dianhua);
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        click(d, R.id.liuyan);
        assertEquals("请先登录，才能留言！", toast());
        login(next(d, LoginActivity.class), BUYER, "buyer123");
        c.pause().resume();
        click(d, R.id.liuyan);
        click(popup().getContentView(), R.id.btn_submit);
        assertEquals("请先输入内容！", toast());
        EditText review = (EditText) popup().getContentView().findViewById(R.id.et_review);
        review.setText("周末可以自提吗？");
        click(popup().getContentView(), R.id.btn_submit);
        assertFalse(popup().isShowing());
        waitFor("the new message", () -> "留言(2)".equals(text(d, R.id.num)));
        assertEquals("发表成功", toast());
        List<String> msgs = rows(d.findViewById(R.id.reviews));
        assertTrue(msgs.get(0), msgs.get(0).contains("周末可以自提吗？"));
        assertTrue(msgs.get(1), msgs.get(1).contains("还能便宜点吗？"));

        layout(main);
        AdapterView<?> photos = (AdapterView<?>) list.getChildAt(1).findViewById(R.id.mgv_img);
        photos.performItemClick(null, 1, 0);
        ProductDetailAct auction = next(main, ProductDetailAct.class);
        waitFor("auction details", () -> "200.0".equals(text(auction, R.id.price)));
        assertEquals("出个价", text(auction, R.id.btn_bottom_submit));
        assertEquals(View.VISIBLE, auction.findViewById(R.id.ll_auction).getVisibility());
    }

    // ---- J8 ----

    @Test
    public void anotherUsersShop() {
        UserView buyer = signIn(BUYER, "buyer123");
        BrowseJobsTest.<OrderModel>call(cb -> ManagerEngine.getSingleton().getProductManager().saveCommodityOderAli(
                new OrderView(buyer.getToken(), buyer.getId(), 23, 12, "1", "35.5", "1"), cb));
        List<ProductInPutModel> bought = call(cb -> ManagerEngine.getSingleton().getUserManager()
                .getCommodityByMyBuy(buyer.getToken(), buyer.getId(), 1, cb));
        BrowseJobsTest.<String>call(cb -> ManagerEngine.getSingleton().getUserManager().saveCommodityComments(buyer, "车子很好骑", 21, 1, 31, cb));
        BrowseJobsTest.<String>call(cb -> ManagerEngine.getSingleton().getUserManager().saveCommodityComments(buyer, "书比描述旧", 23, 3,
                bought.stream().filter(o -> o.getcId() == 23).findFirst().get().getId(), cb));

        MainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.list_main_product);
        waitForTitles(list, "大学英语教材一套", "老式胶片相机", "九成新山地自行车");
        layout(main);
        assertTrue(list.getChildAt(1).findViewById(R.id.ll_user).performClick());
        UserInfoAct u = next(main, UserInfoAct.class);
        waitFor("profile", () -> "老李二手".equals(text(u, R.id.tv_user_nick)));
        assertEquals("男", text(u, R.id.tv_user_gender));
        assertEquals("已认证", text(u, R.id.tv_user_state));
        assertEquals("共获得评价2条，好评1条", text(u, R.id.tv_review_num));
        assertEquals(3f, ((RatingBar) u.findViewById(R.id.tv_vip_grade)).getRating(), 0.01);

        click(u, R.id.ll_user_rated);
        RatedAct rated = next(u, RatedAct.class);
        waitFor("reviews", () -> rows(rated.findViewById(R.id.list_rated)).size() == 2);
        assertTrue(rows(rated.findViewById(R.id.list_rated)).toString().contains("书比描述旧"));

        click(u, R.id.ll_user_publish);
        OwnerPublishAct selling = next(u, OwnerPublishAct.class);
        waitFor("on sale", () -> rows(selling.findViewById(R.id.list_owner_publish)).size() == 3);

        click(u, R.id.ll_user_input);
        OwnerInputAct input = next(u, OwnerInputAct.class);
        waitFor("bought", () -> rows(input.findViewById(R.id.list_owner_input)).size() == 2);
        assertTrue(rows(input.findViewById(R.id.list_owner_input)).get(0).contains("九成新电饭煲"));

        click(u, R.id.ll_user_output);
        OwnerOutputAct output = next(u, OwnerOutputAct.class);
        waitFor("sold", () -> rows(output.findViewById(R.id.list_owner_output)).toString().contains("大学英语教材一套"));
        assertTrue(rows(output.findViewById(R.id.list_owner_output)).toString().contains("九成新山地自行车"));
    }
}
