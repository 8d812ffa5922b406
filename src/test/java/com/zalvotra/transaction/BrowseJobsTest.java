/*
 * Robolectric tests drive the app's browsing screens end to end: the splash and bottom tabs, the
 * home list with its banner, search and paging, the products tab split into fixed-price and
 * auction lists by district, product detail with messages and dialing, and another user's shop
 * pages. Each test first seeds data through post and signIn, then starts the app, waits until
 * lists show exact titles, and acts through clicks, typed keys and pulls. The static helpers read
 * list rows, lay out windows so rows exist as child views, and ask the shadows for popups, icons,
 * receivers and started activities.
 */
package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.zalvotra.transaction.fragment.product.AuctionFragment;
import com.zalvotra.transaction.fragment.product.PriceFragment;
import com.zalvotra.transaction.server.model.ProductModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J1, J3-J8: start and tabs, home list and search, products tab and search, product detail, another user's shop. */
public class BrowseJobsTest extends JobTestBase {

    @After
    public void reset() {
        // startTabsAddAndBack's second Back records this process as killed, so the record is
        // cleared to let a later wasKilled check start from nothing.
        ShadowProcess.clearKilledProcesses();
    }

    // ---- helpers: the seed seller's goods, and reading the screens ----

    static void publish(String[] seller, String title, int type, String address) throws Exception {
        // The seller array from signIn is passed as its four values in order, then field pairs
        // follow. The content is the title plus a fixed suffix, which J5 reads back on the detail
        // screen. Stock is 1. Type 1 lands in the fixed-price list and type 2 in the auction list,
        // as the products tests show.
        post("/commodity/saveCommodity.do", seller[0], seller[1], seller[2], seller[3], "title", title,
                "content", title + "，八成新", "price", "99", "number", "1", "type", type + "", "address", address);
    }

    /** Fixed-price and auction items in two districts, published by the seed seller. */
    static void publishInTwoAreas() throws Exception {
        // Both the fixed-price list and the auction list get items in each district: four in 朝阳
        // (two of each type) and two in 海淀 (one of each).
        String[] seller = signIn(SELLER, "seller123");
        // Lists show the newest item first, so publishing order sets display order: 朝阳书桌 comes
        // before 朝阳台灯, and 朝阳相机 before 朝阳古董钟.
        publish(seller, "朝阳台灯", 1, "北京市 朝阳区");
        publish(seller, "朝阳书桌", 1, "北京市 朝阳区");
        publish(seller, "朝阳古董钟", 2, "北京市 朝阳区");
        publish(seller, "朝阳相机", 2, "北京市 朝阳区");
        publish(seller, "海淀相机", 2, "北京市 海淀区");
        publish(seller, "数码相机", 1, "北京市 海淀区");
    }

    /** The product names shown in a list, top to bottom. */
    static List<String> titles(View list) {
        // list() gives the ListView behind the view passed in. The null check runs on every pass,
        // so a list with no adapter yields an empty result.
        ListView l = list(list);
        List<String> r = new ArrayList<>();
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            // Header and footer rows have no product name, so they are skipped and the result
            // holds only product rows.
            if (l.getAdapter().getItemViewType(i) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) continue;
            // Each row is built fresh with no recycled view, so the names can be read even before
            // the list is laid out.
            r.add(text(l.getAdapter().getView(i, null, l), R.id.tv_product_name));
        }
        return r;
    }

    static void waitForTitles(View list, String... expected) {
        // The whole ordered list must match, so count and order both count. Called with no titles,
        // it waits for an empty list. On timeout, the actual titles are added to the message.
        try { waitFor("list " + Arrays.toString(expected), () -> titles(list).equals(Arrays.asList(expected))); } catch (AssertionError e) { throw new AssertionError(e.getMessage() + " but was " + titles(list)); }
    }

    /** Opens the seed bicycle (product 21) from the home list, kept under its controller. */
    static ActivityController<ProductDetailAct> openBicycle(MainActivity main) {
        // The home list must hold exactly the three seed items before the click, so position 2 is
        // the third row, the bicycle.
        ListView list = (ListView) main.findViewById(R.id.list_main_product);
        waitForTitles(list, "大学英语教材一套", "老式胶片相机", "九成新山地自行车");
        list.performItemClick(null, 2, 0);
        // The controller is returned so callers can pause and resume the detail screen, as J7 does
        // after signing in.
        return open(main, ProductDetailAct.class);
    }

    static void layout(Activity a) {
        View screen = a.getWindow().getDecorView();
        // A ListView makes child views only after measure and layout, so the getChildAt calls in
        // the tests depend on this exact 1080 by 1920 pass.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        // Work posted during layout runs before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int icon(Activity a, int id) {
        // The shadow keeps the resource id each drawable was loaded from, so tab icons are
        // compared by mipmap id rather than by pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Fragment tab(MainActivity main) {
        // The visible tab is whichever fragment now fills the content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    static PopupWindow popup() {
        // This returns the most recent popup even after it is dismissed, so the tests can check
        // isShowing to see whether it closed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String startedClass(Activity from) {
        // getNextStartedActivity removes the intent it returns, unlike the peek used in J1, so
        // each call looks at the next start.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    // ---- J1 ----

    @Test
    public void startTabsAddAndBack() {
        // left by Back before its 2 s, the splash starts nothing
        ActivityController<AppStartActivity> left = Robolectric.buildActivity(AppStartActivity.class).setup();
        // Back is pressed and the splash destroyed before its delay ends. Idling a full 2000 ms
        // afterwards shows that the pending start never fires.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(left.get()).peekNextStartedActivity());

        AppStartActivity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // At 1900 ms nothing has started yet. The next 100 ms reaches 2 s, and the splash then
        // finishes and hands over to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);
        int[] ids = {R.id.img_main, R.id.img_product, R.id.img_message, R.id.img_personal};
        // Row t lists the expected icons while tab t is selected: only the icon at index t uses
        // the _n variant, and the others use _s.
        int[][] icons = {{R.mipmap.bottom_tab1_n, R.mipmap.bottom_tab2_s, R.mipmap.bottom_tab3_s, R.mipmap.bottom_tab4_s},
                {R.mipmap.bottom_tab1_s, R.mipmap.bottom_tab2_n, R.mipmap.bottom_tab3_s, R.mipmap.bottom_tab4_s},
                {R.mipmap.bottom_tab1_s, R.mipmap.bottom_tab2_s, R.mipmap.bottom_tab3_n, R.mipmap.bottom_tab4_s},
                {R.mipmap.bottom_tab1_s, R.mipmap.bottom_tab2_s, R.mipmap.bottom_tab3_s, R.mipmap.bottom_tab4_n}};
        Class<?>[] tabs = {MainFragment.class, ProductFragment.class, MessageFragment.class, PersonalFragment.class};
        assertTrue(tab(main) instanceof MainFragment);
        // The order 1, 2, 3, 0 visits every tab and ends by switching back to home, which checks
        // the return from the last tab too.
        for (int t : new int[]{1, 2, 3, 0}) {
            click(main, ids[t]);
            assertTrue(tabs[t].isInstance(tab(main)));
            for (int i = 0; i < 4; i++) assertEquals("tab " + t + " icon " + i, icons[t][i], icon(main, ids[i]));
        }

        // Add while signed out opens the login screen. After signing in, the same tap starts
        // PublishActivity.
        click(main, R.id.img_add);
        LoginActivity login = next(main, LoginActivity.class);
        login(login, SELLER, "seller123");
        click(main, R.id.img_add);
        assertEquals(PublishActivity.class.getName(), startedClass(main));

        // The first Back only shows a toast and leaves the process alive. A second Back kills it.
        main.onBackPressed();
        assertEquals("亲，再按一次退出！", toast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // ---- J3 ----

    @Test
    public void homeListBannerAndPaging() throws Exception {
        String[] seller = signIn(SELLER, "seller123");
        // Eight new items plus the seed items, newest first, fill page one with ten rows: 闲置好物8
        // down to 闲置好物1, then two seed items.
        for (int i = 1; i <= 8; i++) publish(seller, "闲置好物" + i, 1, "北京市 朝阳区");
        MainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.list_main_product);
        waitForTitles(list, "闲置好物8", "闲置好物7", "闲置好物6", "闲置好物5", "闲置好物4", "闲置好物3", "闲置好物2",
                "闲置好物1", "大学英语教材一套", "老式胶片相机");
        layout(main);
        // After layout, the row at child index 9 shows the seed camera's seller, price, place and
        // its two photos. The row at index 8 has one photo.
        View row = list.getChildAt(9);
        assertEquals("老李二手", text(row, R.id.tv_user_name));
        assertEquals("200.0", text(row, R.id.tv_price));
        assertEquals("来自北京市 海淀区", text(row, R.id.tv_location));
        assertEquals(2, ((AdapterView<?>) row.findViewById(R.id.mgv_img)).getCount());
        assertEquals(1, ((AdapterView<?>) list.getChildAt(8).findViewById(R.id.mgv_img)).getCount());

        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner_main_rotate)).getChildAt(0);
        // The banner's first child is a ViewPager with four pages. Tapping page 0 toasts that
        // image's address, built from server_url.
        assertEquals(4, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());
        pager.getChildAt(0).performClick();
        String base = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        assertEquals(base + "/img/red.png", toast());

        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) main.findViewById(R.id.ptrScrollView);
        // As the counts show, pull with false loads the next page: the one remaining seed item
        // makes 11 rows, with the bicycle last.
        pull(ptr, false);
        waitFor("page 2", () -> titles(list).size() == 11);
        assertEquals("九成新山地自行车", titles(list).get(10));
        EditText key = (EditText) main.findViewById(R.id.et_search);
        // The key is typed but never submitted. A pull-down refresh goes back to page one (ten
        // rows) and clears the search box.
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
        // "好" matches two of the three seed items, and the list is replaced by just those two.
        click(main, R.id.search);
        waitForTitles(list, "老式胶片相机", "九成新山地自行车");
        type(main, R.id.et_search, "钢琴");
        click(main, R.id.search);
        // A search with no match shows a toast and leaves the previous results in place.
        waitFor("no match", () -> "没有数据".equals(toast()));
        assertEquals(Arrays.asList("老式胶片相机", "九成新山地自行车"), titles(list));
        type(main, R.id.et_search, "");
        click(main, R.id.search);
        // This is checked at once with no wait, since an empty key is refused before any request.
        assertEquals("请输入搜索关键字", toast());
    }

    // ---- J5 ----

    @Test
    public void productsTabsByArea() throws Exception {
        publishInTwoAreas();
        // With a location fix the tab opens on 海淀区. Its price list shows the new 海淀 item ahead of
        // the seed items, and its auction list shows 海淀相机.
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
        // Setting the district picker to 2 selects 朝阳区, as the label shows. Confirming closes the
        // popup and reloads both lists for that area.
        click(picker, R.id.btn_address_ok);
        assertEquals("朝阳区", text(main, R.id.tv_address));
        assertFalse(popup().isShowing());
        waitForTitles(price, "朝阳书桌", "朝阳台灯");
        waitForTitles(auction, "朝阳相机", "朝阳古董钟");

        // Position 2 here opens 朝阳台灯, the second title, as the description checked below confirms.
        list(price).performItemClick(null, 2, 0);
        ProductDetailAct d = next(main, ProductDetailAct.class);
        waitFor("details", () -> "朝阳台灯，八成新".equals(text(d, R.id.name)));
        // A fixed-price item opened from this tab shows 我要买, while the same kind opened from home
        // in J7 shows 购买.
        assertEquals("我要买", text(d, R.id.btn_bottom_submit));
    }

    @Test
    public void productsTabsWithoutFix() {
        MainActivity main = startApp();
        click(main, R.id.img_product);
        // No fix is given here, so the lists load without an area filter. Leaving the tab and
        // coming back reloads both lists, and the area label ends as 失败.
        waitForTitles(main.findViewById(R.id.list_auction_product), "老式胶片相机");
        click(main, R.id.img_main);
        click(main, R.id.img_product);
        waitForTitles(main.findViewById(R.id.list_price_product), "大学英语教材一套", "九成新山地自行车");
        waitForTitles(main.findViewById(R.id.list_auction_product), "老式胶片相机");
        waitFor("the area label", () -> "失败".equals(text(main, R.id.tv_address)));

        // J6: a search after the failed fix looks in every area
        type(main, R.id.et_search, "自行车");
        // A search after the failed fix finds the 海淀 bicycle, so the keyword is not tied to an
        // area.
        click(main, R.id.search);
        waitForTitles(main.findViewById(R.id.list_price_product), "九成新山地自行车");
    }

    // ---- J6 ----

    @Test
    public void productsSearch() throws Exception {
        publishInTwoAreas();
        locationFix();
        MainActivity main = startApp();
        click(main, R.id.img_product);
        View price = main.findViewById(R.id.list_price_product), auction = main.findViewById(R.id.list_auction_product);
        waitForTitles(auction, "海淀相机", "老式胶片相机");
        // The search applies to the selected tab, so the auction tab is chosen first.
        click(main, R.id.tab_auction);
        type(main, R.id.et_search, "相机");
        click(main, R.id.search);
        waitForTitles(auction, "海淀相机", "老式胶片相机");
        // 钟 matches only 朝阳古董钟, which is outside 海淀, so the auction list empties while the price
        // list keeps its rows.
        type(main, R.id.et_search, "钟");
        click(main, R.id.search);
        waitForTitles(auction);
        waitForTitles(price, "数码相机", "大学英语教材一套", "九成新山地自行车");

        click(main, R.id.tab_price);
        type(main, R.id.et_search, "相机");
        // On the price tab, 相机 matches only the 海淀 fixed-price camera.
        click(main, R.id.search);
        waitForTitles(price, "数码相机");
        type(main, R.id.et_search, "");
        click(main, R.id.search);
        assertEquals("请输入搜索关键字", toast());
    }

    // ---- J7 ----

    @Test
    public void productDetailMessagesAndCall() throws Exception {
        String[] buyer = signIn(BUYER, "buyer123");
        // A message takes the first two sign-in values and the user id at index 3, for seed
        // product 21, the bicycle.
        post("/commodityMessage/saveCommodityMessage.do", buyer[0], buyer[1], "userByUserId.id", buyer[3],
                "commodity.id", "21", "content", "还能便宜点吗？");
        MainActivity main = startApp();
        ActivityController<ProductDetailAct> c = openBicycle(main);
        ProductDetailAct d = c.get();
        // The label counts the messages loaded, so 留言(1) shows that the posted message has
        // arrived.
        waitFor("details", () -> "留言(1)".equals(text(d, R.id.num)));
        assertEquals("老李二手", text(d, R.id.nick));
        assertEquals("450.0", text(d, R.id.price));
        assertEquals("骑了一年，车况良好，送车锁", text(d, R.id.name));
        assertEquals("来自北京市 海淀区", text(d, R.id.location));
        assertEquals("购买", text(d, R.id.btn_bottom_submit));
        assertEquals(1, ((ListView) d.findViewById(R.id.images)).getAdapter().getCount());
        String first = rows(d.findViewById(R.id.reviews)).get(0);
        // Each row string starts with the poster's nick and ends with the content followed by the
        // separator.
        assertTrue(first, first.startsWith("小王|") && first.endsWith("|还能便宜点吗？|"));

        click(d, R.id.dianhua);
        // The dial intent carries the seller's number and only opens the dialer.
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        click(d, R.id.liuyan);
        assertEquals("请先登录，才能留言！", toast());
        login(next(d, LoginActivity.class), BUYER, "buyer123");
        // Pausing and resuming the detail screen after login lets it pick up the signed-in state
        // before the message tap.
        c.pause().resume();
        click(d, R.id.liuyan);
        // Submitting with an empty box only toasts, and the popup stays open for the text typed
        // next.
        click(popup().getContentView(), R.id.btn_submit);
        assertEquals("请先输入内容！", toast());
        EditText review = (EditText) popup().getContentView().findViewById(R.id.et_review);
        review.setText("周末可以自提吗？");
        click(popup().getContentView(), R.id.btn_submit);
        assertFalse(popup().isShowing());
        // After a post the count becomes 2 and the newest message is listed first.
        waitFor("the new message", () -> "留言(2)".equals(text(d, R.id.num)));
        assertEquals("发表成功", toast());
        List<String> msgs = rows(d.findViewById(R.id.reviews));
        assertTrue(msgs.get(0), msgs.get(0).contains("周末可以自提吗？"));
        assertTrue(msgs.get(1), msgs.get(1).contains("还能便宜点吗？"));

        layout(main);
        // Row 1 of the laid-out home list is the seed camera. Tapping its second photo opens that
        // auction item, which shows 出个价 and the auction panel.
        AdapterView<?> photos = (AdapterView<?>) list(main, R.id.list_main_product).getChildAt(1).findViewById(R.id.mgv_img);
        photos.performItemClick(null, 1, 0);
        ProductDetailAct auction = next(main, ProductDetailAct.class);
        waitFor("auction details", () -> "200.0".equals(text(auction, R.id.price)));
        assertEquals("出个价", text(auction, R.id.btn_bottom_submit));
        assertEquals(View.VISIBLE, auction.findViewById(R.id.ll_auction).getVisibility());
    }

    // ---- J8 ----

    @Test
    public void anotherUsersShop() throws Exception {
        String[] buyer = signIn(BUYER, "buyer123");
        // The new order's id is read from the reply, so the second review can point at it.
        String order = post("/commodityOrder/saveCommodityOder.do", buyer[0], buyer[1], buyer[2], buyer[3], "commodity.id", "23",
                "userAddress.id", "12", "number", "1", "totalPrice", "35.5", "payType", "1").getAsJsonObject().get("id").getAsString();
        // Product 21 gets a type 1 review under an existing order, and product 23 a type 3 review
        // under the new order. The profile counts only the first as good.
        post("/commodityComments/saveCommodityComments.do", buyer[0], buyer[1], buyer[2], buyer[3], "commodity.id", "21",
                "commodityOrder.id", "31", "type", "1", "content", "车子很好骑");
        post("/commodityComments/saveCommodityComments.do", buyer[0], buyer[1], buyer[2], buyer[3], "commodity.id", "23",
                "commodityOrder.id", order, "type", "3", "content", "书比描述旧");

        MainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.list_main_product);
        waitForTitles(list, "大学英语教材一套", "老式胶片相机", "九成新山地自行车");
        layout(main);
        // Row 1 belongs to the seed seller. performClick returns true only if a click listener
        // ran, so the assert also proves the user area is clickable.
        assertTrue(list.getChildAt(1).findViewById(R.id.ll_user).performClick());
        UserInfoAct u = next(main, UserInfoAct.class);
        waitFor("profile", () -> "老李二手".equals(text(u, R.id.tv_user_nick)));
        assertEquals("男", text(u, R.id.tv_user_gender));
        assertEquals("已认证", text(u, R.id.tv_user_state));
        assertEquals("共获得评价2条，好评1条", text(u, R.id.tv_review_num));
        assertEquals(3f, ((RatingBar) u.findViewById(R.id.tv_vip_grade)).getRating(), 0.01);

        // Each profile entry opens its own list: two reviews, three items on sale, two bought and
        // the sold items.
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

    // ---- J3, J4: paging after a search, a failed pull-up and a return to the tab ----

    @Test
    public void homePagingKeepsSearchAndRetriesFailedPage() throws Exception {
        String[] seller = signIn(SELLER, "seller123");
        // Eleven 相机 items plus the seed items: page one holds ten rows, and page two adds 相机1 and
        // the three seed items to make 14.
        for (int i = 1; i <= 11; i++) publish(seller, "相机" + i, 1, "北京市 朝阳区");
        MainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.list_main_product);
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) main.findViewById(R.id.ptrScrollView);
        waitFor("page 1", () -> titles(list).size() == 10);
        pull(ptr, false);
        waitFor("page 2", () -> titles(list).size() == 14);

        type(main, R.id.et_search, "相机");
        click(main, R.id.search);
        // The search replaces the list with the first ten matches.
        waitFor("the matches", () -> titles(list).size() == 10);
        // A failed pull-up must leave the rows alone and not count the page as loaded.
        failedPullUp(ptr);
        assertEquals(10, titles(list).size());
        // The retry loads the same page two under the same key: 相机1 and the seed camera, for
        // twelve matches in all.
        pull(ptr, false);
        waitForTitles(list, "相机11", "相机10", "相机9", "相机8", "相机7", "相机6", "相机5", "相机4", "相机3", "相机2",
                "相机1", "老式胶片相机");

        // A pull-down drops the key, so the following pull-up pages through every item again.
        pull(ptr, true);
        waitFor("page 1 unsearched", () -> titles(list).size() == 10);
        pull(ptr, false);
        waitFor("page 2 unsearched", () -> titles(list).contains("大学英语教材一套"));

        click(main, R.id.img_product);
        click(main, R.id.img_main);
        // The view is looked up again after switching tabs. Page two again gives 14 rows, so
        // paging starts over on return.
        ListView again = (ListView) main.findViewById(R.id.list_main_product);
        waitFor("page 1 anew", () -> titles(again).size() == 10);
        pull((PullToRefreshBase<?>) main.findViewById(R.id.ptrScrollView), false);
        waitFor("page 2 anew", () -> titles(again).size() == 14);
    }

    // ---- J5, J6: paging the products tab after a search, a failed pull-up, a new area and a new view ----

    static long receivers(Class<?> of) {
        // Registered receivers are counted by the fragment class their receiver class is nested
        // in.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver().getClass().getEnclosingClass() == of).count();
    }

    @Test
    public void productsPagingKeepsSearchAndRetriesFailedPage() throws Exception {
        String[] seller = signIn(SELLER, "seller123");
        // Area 朝阳 gets twelve auction items and eleven fixed-price items, so with the seed items
        // the lists hold 13 each before any area is picked.
        for (int i = 1; i <= 11; i++) publish(seller, "相机" + i, 2, "北京市 朝阳区");
        publish(seller, "古董钟", 2, "北京市 朝阳区");
        for (int i = 1; i <= 11; i++) publish(seller, "台灯" + i, 1, "北京市 朝阳区");
        MainActivity main = startApp();
        click(main, R.id.img_product);
        View price = main.findViewById(R.id.list_price_product), auction = main.findViewById(R.id.list_auction_product);
        PullToRefreshBase<?> pricePtr = (PullToRefreshBase<?>) price, auctionPtr = (PullToRefreshBase<?>) auction;
        waitFor("both lists", () -> titles(price).size() == 10 && titles(auction).size() == 10);

        // A failed pull-up, then a good one, gives 13 price rows. The next pull goes past the end.
        failedPullUp(pricePtr);
        pull(pricePtr, false);
        waitFor("price page 2", () -> titles(price).size() == 13);
        pull(pricePtr, false);
        // Picking 朝阳 must restart both lists at page one. Page two of the price list then adds
        // only the eleventh lamp.
        click(main, R.id.tv_address);
        View picker = popup().getContentView();
        ((NumberPicker) ((ViewGroup) picker.findViewById(R.id.citypicker)).getChildAt(2)).setValue(2);
        click(picker, R.id.btn_address_ok);
        waitForTitles(auction, "古董钟", "相机11", "相机10", "相机9", "相机8", "相机7", "相机6", "相机5", "相机4", "相机3");
        waitFor("price page 1 of the area", () -> titles(price).size() == 10);
        pull(pricePtr, false);
        waitFor("price page 2 of the area", () -> titles(price).size() == 11);
        type(main, R.id.et_search, "台灯11");
        click(main, R.id.search);
        waitForTitles(price, "台灯11");
        String[] buyer = signIn(BUYER, "buyer123");
        // The buyer orders the one item the search found, its id read from the adapter. After
        // that, a pull-down with the same key shows nothing.
        post("/commodityOrder/saveCommodityOder.do", buyer[0], buyer[1], buyer[2], buyer[3], "userAddress.id", "12", "number", "1",
                "commodity.id", ((ProductModel) items((PullToRefreshListView) price).getItem(0)).getId() + "", "payType", "1");
        pull(pricePtr, true);
        waitForTitles(price);

        // Auction page two shows all twelve 朝阳 items. The extra pull goes past the end before the
        // search.
        pull(auctionPtr, false);
        waitFor("auction page 2", () -> titles(auction).size() == 12);
        pull(auctionPtr, false);
        click(main, R.id.tab_auction);
        type(main, R.id.et_search, "相机");
        click(main, R.id.search);
        // The 相机 search must restart at page one without the clock. A failed pull-up and a retry
        // then give all eleven.
        waitFor("the matches", () -> titles(auction).size() == 10 && !titles(auction).contains("古董钟"));
        failedPullUp(auctionPtr);
        pull(auctionPtr, false);
        waitForTitles(auction, "相机11", "相机10", "相机9", "相机8", "相机7", "相机6", "相机5", "相机4", "相机3", "相机2", "相机1");
        // A pull-down on the auction tab keeps the key and shows page one of the matches.
        pull(auctionPtr, true);
        waitForTitles(auction, "相机11", "相机10", "相机9", "相机8", "相机7", "相机6", "相机5", "相机4", "相机3", "相机2");

        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and attaching each list fragment rebuilds its view. The receiver count must
        // stay the same, so a rebuilt view adds no second receiver.
        for (Fragment f : fm.getFragments()) {
            if (!(f instanceof PriceFragment || f instanceof AuctionFragment)) continue;
            long before = receivers(f.getClass());
            fm.beginTransaction().detach(f).commit();
            fm.executePendingTransactions();
            fm.beginTransaction().attach(f).commit();
            fm.executePendingTransactions();
            assertEquals(f.getClass().getSimpleName(), before, receivers(f.getClass()));
        }
    }

    @Test
    public void productMessagesPageOnAfterAFailureAReturnOrAPost() throws Exception {
        String[] buyer = signIn(BUYER, "buyer123");
        // Eleven messages on the bicycle make two pages: the label shows 10 for the first page.
        for (int i = 1; i <= 11; i++) {
            post("/commodityMessage/saveCommodityMessage.do", buyer[0], buyer[1], "userByUserId.id", buyer[3],
                    "commodity.id", "21", "content", "留言" + i);
        }
        MainActivity main = startApp();
        ActivityController<ProductDetailAct> c = openBicycle(main);
        ProductDetailAct d = c.get();
        waitFor("details", () -> "留言(10)".equals(text(d, R.id.num)));
        // The layout pass lets the scroll view take a pull.
        layout(d);
        PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) d.findViewById(R.id.scrollview);
        View msgs = d.findViewById(R.id.reviews);

        // a failed pull-up, then one that works: the missed page comes
        failedPullUp(ptr);
        assertEquals("网络请求失败，请稍后重试", toast());
        pull(ptr, false);
        // The pull-up after the failure brings page two, with the eleventh message.
        assertEquals(11, rows(msgs).size());

        // back on the screen it shows page 1 again, and a pull-up brings page 2
        click(d, R.id.liuyan);
        login(next(d, LoginActivity.class), BUYER, "buyer123");
        // Resuming after login reloads page one (ten rows), and a pull-up brings page two again.
        c.pause().resume();
        waitFor("page 1 again", () -> rows(msgs).size() == 10);
        pull(ptr, false);
        assertEquals(11, rows(msgs).size());

        // after a post the list is page 1 again, and a pull-up brings page 2
        click(d, R.id.liuyan);
        ((EditText) popup().getContentView().findViewById(R.id.et_review)).setText("周末可以自提吗？");
        click(popup().getContentView(), R.id.btn_submit);
        // Posting reloads page one with the new message on top. The pull-up then shows all twelve,
        // oldest (留言1) last.
        waitFor("the new message", () -> rows(msgs).get(0).contains("周末可以自提吗？"));
        assertEquals(10, rows(msgs).size());
        pull(ptr, false);
        assertEquals(12, rows(msgs).size());
        assertTrue(rows(msgs).get(11), rows(msgs).get(11).contains("留言1|"));
    }

    @Test
    public void reviewsPageOnAfterAFailedPullUp() throws Exception {
        String[] seller = signIn(SELLER, "seller123"), buyer = signIn(BUYER, "buyer123");
        // Stock 11 allows the eleven orders below. The new item's id is read back as the first
        // entry of the seller's own list.
        post("/commodity/saveCommodity.do", seller[0], seller[1], seller[2], seller[3], "title", "旧书", "content", "旧书，八成新",
                "price", "10", "number", "11", "type", "1", "address", "北京市 海淀区");
        String cid = post("/commodity/getCommodityByMySend.do", seller[0], seller[1], "id", seller[3])
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        // Each order gets its own good review, so the seller has eleven reviews: ten on page one
        // and one on page two.
        for (int i = 1; i <= 11; i++) {
            String order = post("/commodityOrder/saveCommodityOder.do", buyer[0], buyer[1], buyer[2], buyer[3], "commodity.id", cid,
                    "userAddress.id", "12", "number", "1", "totalPrice", "10", "payType", "1").getAsJsonObject().get("id").getAsString();
            post("/commodityComments/saveCommodityComments.do", buyer[0], buyer[1], buyer[2], buyer[3], "commodity.id", cid,
                    "commodityOrder.id", order, "type", "1", "content", "评价" + i);
        }
        MainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.list_main_product);
        waitForTitles(list, "大学英语教材一套", "老式胶片相机", "九成新山地自行车");
        layout(main);
        // Row 1 of the laid-out home list belongs to the seed seller, who published the 旧书 item.
        assertTrue(list.getChildAt(1).findViewById(R.id.ll_user).performClick());
        UserInfoAct u = next(main, UserInfoAct.class);
        click(u, R.id.ll_user_rated);
        View reviews = next(u, RatedAct.class).findViewById(R.id.list_rated);
        waitFor("page 1", () -> rows(reviews).size() == 10);

        // a failed pull-up, then one that works: the missed page comes
        failedPullUp((PullToRefreshBase<?>) reviews);
        assertEquals("网络请求失败，请稍后重试", toast());
        // After the failed pull-up, this pull brings the missed page, with 评价1, the oldest review,
        // last.
        pull((PullToRefreshBase<?>) reviews, false);
        assertEquals(11, rows(reviews).size());
        assertTrue(rows(reviews).get(10), rows(reviews).get(10).contains("评价1|"));
    }
}
