/*
 * Runs buying and auction flows end to end against the stub backend: a fixed-price purchase,
 * refusals on one's own goods, a bid, a full auction with two bidders, delivery tasks, list paging
 * after a failed pull-up, and taps made before data has arrived. Fixtures are usually posted
 * straight to the backend with signIn and post, and the UI is then opened with signedIn and walked
 * with the base class helpers. Payment outcomes come from the static paid flags on PayTask and
 * WXAPIFactory, network failure from StubServer.offline, and the clock from the default time zone.
 * reset restores both flags and the zone after each test.
 */
package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.PublishSuccessAct;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.personal.OwnerAuctionAct;
import com.zalvotra.transaction.activity.personal.OwnerInputAct;
import com.zalvotra.transaction.activity.personal.OwnerJoinAct;
import com.zalvotra.transaction.activity.personal.OwnerJoinTonedAct;
import com.zalvotra.transaction.activity.personal.OwnerLaunchAct;
import com.zalvotra.transaction.activity.personal.OwnerLaunchProductDetailAct;
import com.zalvotra.transaction.activity.personal.OwnerOutputAct;
import com.zalvotra.transaction.activity.personal.OwnerPublishAct;
import com.zalvotra.transaction.activity.personal.PayWlAct;
import com.zalvotra.transaction.activity.personal.PublishWlAct;
import com.zalvotra.transaction.activity.product.AuctionPriceEditAct;
import com.zalvotra.transaction.activity.product.BuyAct;
import com.zalvotra.transaction.activity.product.PayAct;
import com.zalvotra.transaction.activity.product.PaySuccessAct;
import com.zalvotra.transaction.activity.product.ProductDetailAct;
import com.zalvotra.transaction.util.Md5Util;
import com.zalvotra.transaction.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServer;

/** J9 buy at a fixed price, J10 bid, J33-J36 auctions and delivery tasks. */
public class TradeJobsTest extends JobTestBase {

    /**
     * The phone of a third user, registered in launchedAndJoinedAuctions so that a second bidder
     * can outbid the buyer.
     */
    static final String THIRD = "13800000009";

    /** Location allowed, so the home screen asks for no permission. */
    @Before
    public void locationAllowed() {
        allowLocation();
    }

    /**
     * Captured when the test instance is built, before any test shifts it, so reset can restore
     * the original default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void reset() {
        // Clears both payment switches so the next test starts from unpaid answers.
        PayTask.paid = false;
        WXAPIFactory.paid = false;
        TimeZone.setDefault(zone);
    }

    /** The first row showing `text`, as the list would show it. */
    static View row(ListView l, String text) {
        // Builds a new row view from the adapter instead of reading an on-screen child, so the row
        // exists even if the list has not laid out its children.
        return l.getAdapter().getView(indexOf(l, text), null, l);
    }

    /** Taps the first row showing `text`. */
    static void clickRow(ListView l, String text) {
        int i = indexOf(l, text);
        l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
        // Idling the main looper runs the work the click posted, such as starting the next
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void bidOnCamera(String[] user, String price) throws Exception {
        // The user's four sign-in values go first; commodity 22 is the auction that bidOnCamera
        // bids on.
        post("/commodityAuction/saveCommodityAuction.do", user[0], user[1], user[2], user[3], "commodity.id", "22", "price", price);
    }

    /** Personal tab, "我的拍卖", then one of its links. */
    static <T extends Activity> T fromHub(MainActivity main, int link, Class<T> cls) {
        // The personal tab must be showing before its auction row can be clicked.
        click(main, R.id.img_personal);
        click(main, R.id.ll_owner_auction);
        OwnerAuctionAct hub = next(main, OwnerAuctionAct.class);
        click(hub, link);
        return next(hub, cls);
    }

    static ListView filled(Activity a, int id) {
        ListView l = list(a, id);
        // Waits for rows beyond the header views, so a list that holds only its headers does not
        // count as filled.
        waitFor("the list", () -> l.getAdapter().getCount() > l.getHeaderViewsCount());
        return l;
    }

    /** From the home tab, a guest opens a product and logs in at its guarded button. */
    static ActivityController<ProductDetailAct> detailLoggedIn(MainActivity main, String title, String phone, String password, String guestToast) {
        ListView home = list(main, R.id.list_main_product);
        // The home list must hold exactly three products before one is chosen.
        waitFor("the home list", () -> home.getAdapter() != null && home.getAdapter().getCount() == 3);
        clickRow(home, title);
        ActivityController<ProductDetailAct> ctl = open(main, ProductDetailAct.class);
        ProductDetailAct detail = ctl.get();
        waitFor("the details", () -> !text(detail, R.id.name).isEmpty());
        // As a guest, the bottom button shows guestToast and leads to LoginActivity.
        click(detail, R.id.btn_bottom_submit);
        assertEquals(guestToast, toast());
        login(next(detail, LoginActivity.class), phone, password);
        // Pause and resume reload the detail as the logged-in user, which changes the bottom
        // button's label.
        ctl.pause().resume();
        return ctl;
    }

    @Test
    public void buyAtFixedPrice() {
        MainActivity main = startApp();
        ProductDetailAct detail = detailLoggedIn(main, "九成新山地自行车", BUYER, "buyer123", "请先登录，才能购买！").get();
        assertEquals("购买", text(detail, R.id.btn_bottom_submit));
        click(detail, R.id.btn_bottom_submit);
        BuyAct buy = next(detail, BuyAct.class);
        waitFor("the default address", () -> text(buy, R.id.tv_address).equals("北京市 朝阳区 建国路88号"));
        assertEquals("450.0", text(buy, R.id.tv_price));
        click(buy, R.id.ll_select_address);
        // The address picker appears in a separate window, reached through lastWindow.
        clickRow((ListView) lastWindow().findViewById(R.id.lv_adddress_list), "建国路88号");
        assertEquals("王芳13800000002", text(buy, R.id.tv_phone));
        click(buy, R.id.btn_bottom_submit);
        PayAct pay = next(buy, PayAct.class);
        assertEquals("450.0", text(pay, R.id.tv_price));

        // both services answer unpaid: each order is deleted again
        payUnpaid(pay);

        // paid by WeChat: its screen stays as the success page, its time on the 24-hour clock (read at 14:xx)
        WXAPIFactory.paid = true;
        // Shifts the default zone so the local hour is 14, using 14 minus the current UTC hour as
        // the offset; at 09 UTC the zone becomes GMT+5 and local time reads 14:xx. The success
        // page must therefore show 14, not 2, which proves a 24-hour clock.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        // Formatted only to the hour, so minutes that pass during payment do not break the match.
        String hour = new SimpleDateFormat("yy-MM-dd HH", Locale.CHINA).format(new Date());
        click(pay, R.id.btn_bottom_submit);
        // The WeChat pay screen is started asynchronously, so the test waits until one is queued.
        waitFor("WeChat", () -> shadowOf(pay).peekNextStartedActivity() != null);
        WXPayEntryActivity paid = next(pay, WXPayEntryActivity.class);
        String content = text(paid, R.id.tv_content);
        assertTrue(content, content.contains("商品价钱：￥450.0元\n支付类型：微信支付\n商品标题：九成新山地自行车")
                && content.contains("成交时间：" + hour + ":"));
        // After a paid answer only the WeChat screen stays open; the pay, buy and detail screens
        // all finish.
        assertTrue(!paid.isFinishing() && pay.isFinishing() && buy.isFinishing() && detail.isFinishing());

        // the bought list holds that one order beside the seeded one
        click(main, R.id.img_personal);
        click(main, R.id.ll_owner_input);
        ListView bought = list(next(main, OwnerInputAct.class), R.id.list_owner_input);
        waitFor("the bought list", () -> bought.getAdapter().getCount() > 1);
        // Two bike orders: the new one waiting to ship and the one the fixtures already held as
        // completed.
        assertEquals(Arrays.asList("九成新山地自行车|450.0|等待发货|隐藏|联系TA|未评价|",
                "九成新山地自行车|450.0|交易成功|隐藏|联系TA|未评价|"), rows(bought));
    }

    @Test
    public void ownGoodsAreRefused() {
        MainActivity main = startApp();
        ProductDetailAct detail = detailLoggedIn(main, "九成新山地自行车", SELLER, "seller123", "请先登录，才能购买！").get();
        // Logged in as the seller, the buy screen still opens with the seller's own address;
        // ownership is checked only on submit.
        click(detail, R.id.btn_bottom_submit);
        BuyAct buy = next(detail, BuyAct.class);
        waitFor("the default address", () -> text(buy, R.id.tv_address).equals("北京市 海淀区 中关村大街1号"));
        click(buy, R.id.btn_bottom_submit);
        assertEquals("不能购买自己的产品！", toast());
        assertNull(shadowOf(buy).getNextStartedActivity());

        // The home list behind the detail screen is still usable; the camera auction also belongs
        // to the seller, so bidding on it is refused.
        clickRow(list(main, R.id.list_main_product), "老式胶片相机");
        ProductDetailAct auction = next(main, ProductDetailAct.class);
        waitFor("the details", () -> !text(auction, R.id.name).isEmpty());
        click(auction, R.id.btn_bottom_submit);
        assertEquals("不能给自己拍卖的商品出价！", toast());
        assertNull(shadowOf(auction).getNextStartedActivity());
    }

    @Test
    public void bid() {
        MainActivity main = startApp();
        ActivityController<ProductDetailAct> ctl = detailLoggedIn(main, "老式胶片相机", BUYER, "buyer123", "请先登录，才能出价！");
        ProductDetailAct detail = ctl.get();
        assertEquals("出个价", text(detail, R.id.btn_bottom_submit));
        // The camera has no bids before this test.
        assertEquals("0", text(detail, R.id.auction_num));
        click(detail, R.id.btn_bottom_submit);
        AuctionPriceEditAct edit = next(detail, AuctionPriceEditAct.class);
        // The hint carries the starting price, 200.0; a bid of 199 is below it and is refused
        // locally.
        assertEquals("请输入你想出的价格(>200.0)", ((TextView) edit.findViewById(R.id.et_auction_price)).getHint().toString());
        type(edit, R.id.et_auction_price, "199");
        click(edit, R.id.btn_submit);
        assertEquals("您输入的价格不能小于起拍价！", toast());
        type(edit, R.id.et_auction_price, "230");
        click(edit, R.id.btn_submit);
        waitFor("the bid", edit::isFinishing);
        assertEquals("出价成功", toast());

        // Pause and resume reload the bids, after which the count is 1 and the buyer's 230.0 bid
        // heads the list.
        ctl.pause().resume();
        ListView bids = (ListView) detail.findViewById(R.id.auctions);
        waitFor("the bid list", () -> "1".equals(text(detail, R.id.auction_num)));
        String bid = rows(bids).get(0);
        assertTrue(bid, bid.startsWith("小王|") && bid.contains("|230.0|"));
    }

    @Test
    public void launchedAndJoinedAuctions() throws Exception {
        // Sets up two bids on the camera: the buyer at 260 and a newly registered third user at
        // 300.
        bidOnCamera(signIn(BUYER, "buyer123"), "260");
        // The code is requested first so that lastCode has one for this phone when registering.
        post("/alidayuCode/sendRegisterCode.do", "phone", THIRD);
        post("/user/appRegister.do", "phone", THIRD, "password", Md5Util.md5("third123"), "nickname", "老张",
                "code", StubServer.lastCode(THIRD), "name", "张伟", "idCard", "110101199303033456");
        bidOnCamera(signIn(THIRD, "third123"), "300");

        // J36 the buyer's auction is still being decided: it opens the bids, without the seller's buttons
        MainActivity main = signedIn(BUYER, "buyer123", R.id.ll_owner_auction);
        // The buyer sees one joined auction, still being decided, with two bidders.
        OwnerJoinAct join = fromHub(main, R.id.ll_owner_join, OwnerJoinAct.class);
        assertEquals("[老式胶片相机|200.0|已有2人出价|选择中|]", rows(filled(join, R.id.list_owner_join)).toString());
        clickRow(list(join, R.id.list_owner_join), "选择中");
        OwnerLaunchProductDetailAct bidsSeen = next(join, OwnerLaunchProductDetailAct.class);
        ListView seen = (ListView) bidsSeen.findViewById(R.id.reviews);
        waitFor("the bids", () -> seen.getAdapter().getCount() == 2);
        // The button that picks a bidder is hidden when a bidder views the bids.
        assertEquals(View.GONE, row(seen, "小王").findViewById(R.id.btn_bottom_submit).getVisibility());

        // J34 the seller's hub and its links; J35 the seller chooses the buyer
        switchUser(main, SELLER, "seller123");
        // From the auction hub, the sold and bought links open the general lists with the
        // AuctionME extra.
        assertEquals("AuctionME", fromHub(main, R.id.ll_owner_output, OwnerOutputAct.class).getIntent().getStringExtra("from"));
        assertEquals("AuctionME", fromHub(main, R.id.ll_owner_input, OwnerInputAct.class).getIntent().getStringExtra("from"));
        OwnerLaunchAct launched = fromHub(main, R.id.ll_owner_launch, OwnerLaunchAct.class);
        assertEquals("[老式胶片相机|200.0|已有2人出价|]", rows(filled(launched, R.id.list_owner_launch)).toString());
        clickRow(list(launched, R.id.list_owner_launch), "老式胶片相机");
        OwnerLaunchProductDetailAct detail = next(launched, OwnerLaunchProductDetailAct.class);
        ListView bids = (ListView) detail.findViewById(R.id.reviews);
        waitFor("the bids", () -> bids.getAdapter().getCount() == 2);
        assertEquals("2", text(detail, R.id.num));
        // Bids are listed highest first, 300 before 260, and each row has contact and pick
        // buttons.
        assertTrue(rows(bids).toString(), rows(bids).toString().matches("\\[老张\\|.*\\|300.0\\|联系TA\\|与他交易\\|, 小王\\|.*\\|260.0\\|联系TA\\|与他交易\\|]"));
        // The seller picks the lower bidder; the list then marks the other bidder as out and the
        // chosen one as awaiting payment.
        click(row(bids, "小王"), R.id.btn_bottom_submit);
        waitFor("the choice", () -> rows(bids).toString().contains("等待付款"));
        assertEquals("与他交易", toast());
        assertTrue(rows(bids).toString(), rows(bids).toString().matches("\\[老张\\|.*\\|已被淘汰\\|, 小王\\|.*\\|等待付款\\|]"));

        // J36 the other bidder is out
        switchUser(main, THIRD, "third123");
        join = fromHub(main, R.id.ll_owner_join, OwnerJoinAct.class);
        // The outbid third user's row reads not won, and tapping it only shows a toast.
        clickRow(filled(join, R.id.list_owner_join), "未中标");
        assertEquals("您没有拍到，请耐心等待下次！", toast());

        // J36 the buyer won: pays the bid, sent to the default address; not before its detail has loaded
        switchUser(main, BUYER, "buyer123");
        join = fromHub(main, R.id.ll_owner_join, OwnerJoinAct.class);
        ListView joined = filled(join, R.id.list_owner_join);
        // The won auction's detail is requested while the backend is offline, so its load fails.
        StubServer.offline = true;
        clickRow(joined, "已中标");
        OwnerJoinTonedAct unloaded = next(join, OwnerJoinTonedAct.class);
        waitFor("the failed detail", () -> "网络请求失败，请稍后重试".equals(toast()));
        StubServer.offline = false;
        // Cleared so that the check below sees only what the pay button starts; with no detail
        // loaded, it starts nothing.
        shadowOf(unloaded).clearNextStartedActivities();
        click(unloaded, R.id.btn_submit);
        assertNull(shadowOf(unloaded).getNextStartedActivity());
        clickRow(joined, "已中标");
        OwnerJoinTonedAct won = next(join, OwnerJoinTonedAct.class);
        // Back online, the row opens a new screen that loads the winning bid of 260.0.
        waitFor("the won auction", () -> text(won, R.id.owner_price).equals("￥260.0"));
        click(won, R.id.btn_submit);
        PayAct pay = next(won, PayAct.class);
        assertEquals("260.0", text(pay, R.id.tv_price));
        // Alipay now answers paid, so the pay screen finishes and PaySuccessAct follows with the
        // default address.
        PayTask.paid = true;
        click(pay, R.id.zhifubao);
        click(pay, R.id.btn_bottom_submit);
        waitFor("Alipay's answer", pay::isFinishing);
        String paid = text(next(pay, PaySuccessAct.class), R.id.tv_content);
        assertTrue(paid, paid.contains("商品价钱：￥260.0元\n支付类型：支付宝支付\n商品标题：老式胶片相机")
                && paid.contains("收货地址：北京市 朝阳区 建国路88号"));
        join = fromHub(main, R.id.ll_owner_join, OwnerJoinAct.class);
        // Once paid, the joined row reads ended and tapping it only shows a toast.
        clickRow(filled(join, R.id.list_owner_join), "结束");
        assertEquals("您已经拍中，耐心等待货物！", toast());
    }

    /** Pays by Alipay, then by WeChat (left chosen): both answer unpaid and the pay screen stays. */
    static void payUnpaid(Activity pay) {
        // Alipay's unpaid answer is a toast on the pay screen, while WeChat's comes through its
        // entry activity, which finishes and leaves the pay screen open with WeChat still
        // selected.
        click(pay, R.id.zhifubao);
        click(pay, R.id.btn_bottom_submit);
        waitFor("Alipay's answer", () -> "支付取消".equals(toast()));
        click(pay, R.id.weixin);
        click(pay, R.id.btn_bottom_submit);
        waitFor("WeChat", () -> shadowOf(pay).peekNextStartedActivity() != null);
        WXPayEntryActivity wx = next(pay, WXPayEntryActivity.class);
        waitFor("WeChat's answer", () -> "您已经取消支付".equals(toast()));
        assertTrue(wx.isFinishing() && !pay.isFinishing());
    }

    /** A new order of the bike, waiting to ship, in the seller's sold list. */
    static OwnerOutputAct soldAwaitingDelivery() throws Exception {
        String[] buyer = signIn(BUYER, "buyer123");
        // Commodity 21 is the bike; address 12 is the one the task form later shows as the
        // destination, so the new order waits to ship in the seller's sold list.
        post("/commodityOrder/saveCommodityOder.do", buyer[0], buyer[1], buyer[2], buyer[3], "commodity.id", "21",
                "userAddress.id", "12", "number", "1", "totalPrice", "450.0", "payType", "1");
        return next(signedIn(SELLER, "seller123", R.id.ll_owner_output), OwnerOutputAct.class);
    }

    @Test
    public void deliveryTask() throws Exception {
        // locationFix supplies a location, so the form fills the sender address from it.
        locationFix();
        OwnerOutputAct sold = soldAwaitingDelivery();
        ListView list = filled(sold, R.id.list_owner_output);
        click(row(list, "等待发货"), R.id.publish_wl);
        PublishWlAct task = next(sold, PublishWlAct.class);
        // The location arrives after the screen opens.
        waitFor("the location", () -> !text(task, R.id.et_set_address).isEmpty());
        assertEquals("北京市海淀区中关村大街27号", text(task, R.id.et_set_address));
        // The content and receiver fields are filled from the order.
        assertEquals("九成新山地自行车|北京市 朝阳区 建国路88号|王芳|13800000002", text(task, R.id.et_content) + "|"
                + text(task, R.id.et_get_address) + "|" + text(task, R.id.et_get_name) + "|" + text(task, R.id.et_get_phone));
        click(task, R.id.btn_publish);
        // Publishing without a commission is refused.
        assertEquals("请输入佣金", toast());
        type(task, R.id.et_price, "15");
        click(task, R.id.btn_publish);
        // Once the backend accepts the task, publishing opens the pay screen for the 15
        // commission.
        waitFor("the task", () -> shadowOf(task).peekNextStartedActivity() != null);
        PayWlAct pay = next(task, PayWlAct.class);
        assertEquals("15.0", text(pay, R.id.tv_price));

        // Alipay and WeChat answer unpaid and ship nothing; cash on delivery ships and ends on the success screen
        payUnpaid(pay);
        // After both unpaid answers, refreshing the sold list shows the order still waiting to
        // ship.
        pull((PullToRefreshBase<?>) sold.findViewById(R.id.list_owner_output), true);
        assertTrue(rows(list).get(0).startsWith("九成新山地自行车|450.0|等待发货|"));
        // Cash on delivery needs no payment service: the pay screen finishes and the success
        // screen follows.
        click(pay, R.id.huodaofukuan);
        click(pay, R.id.btn_bottom_submit);
        waitFor("cash on delivery", pay::isFinishing);
        next(pay, PublishSuccessAct.class);

        pull((PullToRefreshBase<?>) sold.findViewById(R.id.list_owner_output), true);
        // After cash on delivery the order reads shipped.
        assertTrue(rows(list).get(0).startsWith("九成新山地自行车|450.0|已发货|"));
    }

    /** J48: with no fix the form leaves the sender's address to be typed. */
    @Test
    public void deliveryTaskWithoutFix() throws Exception {
        // No locationFix call here, so locating fails and the form shows the manual-entry toast.
        OwnerOutputAct sold = soldAwaitingDelivery();
        click(row(filled(sold, R.id.list_owner_output), "等待发货"), R.id.publish_wl);
        PublishWlAct task = next(sold, PublishWlAct.class);
        waitFor("the location", () -> "定位失败，请手动输入您的地址！".equals(toast()));
        assertEquals("", text(task, R.id.et_set_address));
    }

    /** Page 1 of a list, a pull-up that fails, then one that brings the rest: `total` rows, none skipped. */
    static void pagesOnAfterFailure(Activity a, int id, int total) {
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(id);
        // Page 1 holds ten rows.
        waitFor("page 1", () -> items(ptr).getCount() == 10);
        failedPullUp(ptr);
        // The failed pull-up adds no rows.
        assertEquals(10, items(ptr).getCount());
        pull(ptr, false);
        // A single further pull-up must reach the total, so the failed page was requested again
        // rather than skipped; every total used here is at most 20, which fits in that one extra
        // page.
        assertEquals(total, items(ptr).getCount());
    }

    /** J34, J36, J28: a pull-up that failed on the joined, launched and published lists is asked for again. */
    @Test
    public void listsPageOnAfterFailedPullUp() throws Exception {
        // Eleven extra auctions from the seller push each of the three lists checked below past
        // one page.
        String[] seller = signIn(SELLER, "seller123"), buyer = signIn(BUYER, "buyer123");
        for (int i = 1; i <= 11; i++) {
            post("/commodity/saveCommodity.do", seller[0], seller[1], seller[2], seller[3], "title", "拍品" + i,
                    "content", "拍卖", "price", "100", "number", "1", "type", "2", "address", "北京市 海淀区");
        }
        bidOnCamera(buyer, "260");
        // The buyer bids 150 on every auction the seller launched, so they all appear on the
        // buyer's joined list.
        for (JsonElement p : post("/commodityAuction/getCommodityAuctionByMyLaunch.do", seller[0], seller[1], "id", seller[3]).getAsJsonArray()) {
            post("/commodityAuction/saveCommodityAuction.do", buyer[0], buyer[1], buyer[2], buyer[3],
                    "commodity.id", p.getAsJsonObject().get("id").getAsString(), "price", "150");
        }

        MainActivity main = signedIn(BUYER, "buyer123", R.id.ll_owner_auction);
        pagesOnAfterFailure(fromHub(main, R.id.ll_owner_join, OwnerJoinAct.class), R.id.list_owner_join, 11);
        switchUser(main, SELLER, "seller123");
        pagesOnAfterFailure(fromHub(main, R.id.ll_owner_launch, OwnerLaunchAct.class), R.id.list_owner_launch, 12);
        // The published list opens from the personal tab that fromHub left showing.
        click(main, R.id.ll_owner_publish);
        pagesOnAfterFailure(next(main, OwnerPublishAct.class), R.id.list_owner_publish, 14);
    }

    /** Android's Geocoder with its lookup service out of reach. */
    @Implements(Geocoder.class)
    public static class GeocoderDown {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            // Every name lookup fails as if the lookup service were unreachable; only the test
            // that names this shadow in its Config uses it.
            throw new IOException("Service not Available");
        }
    }

    /** J48: when the addresses can't be looked up, the user is told and no task is published. */
    @Test
    @Config(shadows = GeocoderDown.class)
    public void deliveryTaskWhenLookupFails() throws Exception {
        // With no location supplied, the sender address cannot be filled.
        OwnerOutputAct sold = soldAwaitingDelivery();
        click(row(filled(sold, R.id.list_owner_output), "等待发货"), R.id.publish_wl);
        PublishWlAct task = next(sold, PublishWlAct.class);
        waitFor("the location", () -> "定位失败，请手动输入您的地址！".equals(toast()));
        type(task, R.id.et_price, "15");
        click(task, R.id.btn_publish);
        // Publishing needs the addresses looked up; when that fails, a toast is shown and no pay
        // screen is started.
        waitFor("the lookup", () -> "地址解析失败，请稍后重试".equals(toast()));
        assertNull(shadowOf(task).getNextStartedActivity());
    }

    @Test
    public void tapsBeforeTheDetailsArriveAndAnUnreadableBid() {
        MainActivity main = signedIn(BUYER, "buyer123", R.id.ll_personal);
        // Takes the profile activity that the sign-in entry row queued, so later next-activity
        // checks see only what this test starts.
        shadowOf(main).getNextStartedActivity(); // the profile that row opens
        click(main, R.id.img_main);
        ListView home = list(main, R.id.list_main_product);
        waitFor("the home list", () -> home.getAdapter() != null && home.getAdapter().getCount() == 3);

        // the details don't come: bidding waits for them, and a purchase can't go on to payment
        StubServer.offline = true;
        clickRow(home, "老式胶片相机");
        // The detail is opened while offline, so its load fails.
        ActivityController<ProductDetailAct> ctl = open(main, ProductDetailAct.class);
        ProductDetailAct auction = ctl.get();
        waitFor("the failure", () -> "网络请求失败，请稍后重试".equals(toast()));
        click(auction, R.id.btn_bottom_submit);
        // Without details, the bid button starts nothing.
        assertNull(shadowOf(auction).getNextStartedActivity());
        clickRow(home, "九成新山地自行车");
        ProductDetailAct fixed = next(main, ProductDetailAct.class);
        click(fixed, R.id.btn_bottom_submit);
        // The fixed-price item's buy screen still opens, but its loads are made offline.
        ActivityController<BuyAct> buyCtl = open(fixed, BuyAct.class);
        waitFor("the failures", () -> true);
        StubServer.offline = false;
        // Back online, resuming reloads the addresses, but the product is still reported as
        // failed, so payment stays blocked even with an address chosen.
        BuyAct buy = buyCtl.pause().resume().get();
        waitFor("the addresses", () -> "初始化商品失败！".equals(toast()));
        click(buy, R.id.ll_select_address);
        clickRow((ListView) lastWindow().findViewById(R.id.lv_adddress_list), "建国路88号");
        click(buy, R.id.btn_bottom_submit);
        assertNull(shadowOf(buy).getNextStartedActivity());

        // once they come, a bid that is no number is asked for again
        ctl.pause().resume();
        waitFor("the details", () -> !text(auction, R.id.name).isEmpty());
        click(auction, R.id.btn_bottom_submit);
        AuctionPriceEditAct edit = next(auction, AuctionPriceEditAct.class);
        // A lone dot is not a number: the toast repeats the hint and the screen stays open.
        type(edit, R.id.et_auction_price, ".");
        click(edit, R.id.btn_submit);
        assertEquals("请输入你想出的价格(>200.0)", toast());
        assertTrue(!edit.isFinishing());
    }
}
