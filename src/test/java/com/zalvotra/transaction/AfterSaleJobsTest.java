/*
 * Robolectric tests for the bought and sold order lists: hiding rows, dialing the other party,
 * refunds and returns answered by the seller, ratings, complaints and their recall, and paging
 * after reloads. Each test reaches its screens through the Me tab or the auctions hub with fromMe
 * and list, logging in when asked, and swaps users with switchUser on the shared main activity.
 * The pull-to-refresh list on each screen has a header row, so the row helpers shift every index
 * by one and rowCount subtracts it. Waits poll until the expected text or count appears, because
 * loads come back after the tap.
 */
package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.message.ComplaintDetailAct;
import com.zalvotra.transaction.activity.message.OwnerComplaintAct;
import com.zalvotra.transaction.activity.personal.ComplaintsAct;
import com.zalvotra.transaction.activity.personal.OwnerAuctionAct;
import com.zalvotra.transaction.activity.personal.OwnerInputAct;
import com.zalvotra.transaction.activity.personal.OwnerInputProductDetailAct;
import com.zalvotra.transaction.activity.personal.OwnerOutputAct;
import com.zalvotra.transaction.activity.personal.OwnerOutputProductDetailAct;
import com.zalvotra.transaction.activity.personal.OwnerRatedOrComplaintsEditAct;
import com.zalvotra.transaction.activity.personal.PublishWlAct;
import com.zalvotra.transaction.activity.personal.RatedAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** J29-J32, J37-J40: bought and sold lists, refunds, ratings and complaints (seed orders 31 and 32). */
public class AfterSaleJobsTest extends JobTestBase {

    /**
     * Main activity shared by the helpers within one test. JUnit creates a new instance per test,
     * so each test starts with none and fromMe creates it on first use.
     */
    private MainActivity main;

    /** Opens a row of the Me tab, logging in as `phone` first when the row sends to login. */
    private <T extends Activity> T fromMe(String phone, int row, Class<T> cls) {
        if (main == null) main = startApp();
        click(main, R.id.img_personal);
        click(main, row);
        // Peeks at the started intent rather than taking it, so next can still fetch it when the
        // row opens its own screen.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        if (intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            // Only the buyer gets the buyer password; any other phone is given the seller
            // password.
            login(next(main, LoginActivity.class), phone, BUYER.equals(phone) ? "buyer123" : "seller123");
            // Taps the row again after login, because the first tap only led to the login screen.
            click(main, row);
        }
        return next(main, cls);
    }

    /** My bought or sold list, from the Me tab (fixed price) or from the auctions hub. */
    private <T extends Activity> T list(String phone, boolean auction, Class<T> cls) {
        // Any class other than the bought list selects the sold row.
        int row = cls == OwnerInputAct.class ? R.id.ll_owner_input : R.id.ll_owner_output;
        if (!auction) return fromMe(phone, row, cls);
        // Auction lists sit one level lower, behind the hub screen opened from the Me tab.
        OwnerAuctionAct hub = fromMe(phone, R.id.ll_owner_auction, OwnerAuctionAct.class);
        click(hub, row);
        return next(hub, cls);
    }

    private static ListView listView(Activity a) {
        // Looks up the screen's pull-to-refresh view from the window's root, so it works with
        // whatever layout the screen uses.
        return list(ptr(a.getWindow().getDecorView()));
    }

    private static PullToRefreshListView ptr(View v) {
        // Searches depth-first in child order and returns the first match, or null when the tree
        // has none. A view that is not a group ends the loop at once.
        if (v instanceof PullToRefreshListView) return (PullToRefreshListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            PullToRefreshListView found = ptr(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Waits until no progress dialog shows, i.e. the screen's load has come back. */
    private static void loaded() {
        // Also passes when no dialog has been shown at all.
        waitFor("the load", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Row i of the activity's pull-to-refresh list (the header row left out), once shown. */
    private static View row(Activity a, int i) {
        ListView list = listView(a);
        // Needs one more item than the index because of the header; for example, row 0 waits for
        // two items.
        waitFor("row " + i, () -> list.getAdapter().getCount() > i + 1);
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static int rowCount(Activity a) {
        // An empty list still has its header, so it counts as 0.
        return listView(a).getAdapter().getCount() - 1;
    }

    private static void waitText(Activity a, int i, int id, String want) {
        // Rebuilds the row on every poll, because a row view made earlier would keep its old text.
        waitFor(want, () -> want.equals(text(row(a, i), id)));
    }

    private static <T extends Activity> T openRow(Activity a, int i, Class<T> cls) {
        // Clicks position i + 1 to skip the header, passing a freshly built row view as the
        // clicked view.
        listView(a).performItemClick(row(a, i), i + 1, 0);
        return next(a, cls);
    }

    private static void clickIn(Activity a, int i, int id) {
        // performClick returns true only when the view has a click listener, so this also checks
        // that the control is wired.
        assertTrue(row(a, i).findViewById(id).performClick());
        waitFor("click", () -> true);
    }

    private static void assertDials(Activity a, String phone) {
        // Takes the next started intent off the queue and checks that it opens the dialer for the
        // given number.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }

    /** Asks for a refund or return on row i of my bought list, through its detail screen. */
    private static void refund(OwnerInputAct bought, int i, String label) {
        // The detail button's label shows whether this order offers a refund or a return.
        OwnerInputProductDetailAct detail = openRow(bought, i, OwnerInputProductDetailAct.class);
        assertEquals(label, text(detail, R.id.btn_bottom_submit));
        click(detail, R.id.btn_bottom_submit);
        // An empty reason is refused before any request is sent.
        assertEquals("请填写原因！", toast());
        type(detail, R.id.et_content, "不想要了");
        click(detail, R.id.btn_bottom_submit);
        waitFor("the request", () -> "等待卖家同意...".equals(text(detail, R.id.btn_bottom_submit)));
        // Once the request is sent, the button shows the waiting text and stays disabled, and the
        // list row changes state.
        assertFalse(detail.findViewById(R.id.btn_bottom_submit).isEnabled());
        waitText(bought, i, R.id.product_state, "等待退款");
    }

    @Test
    public void boughtItems() {
        OwnerInputAct bought = list(BUYER, false, OwnerInputAct.class);
        View row = row(bought, 0);
        assertEquals(1, rowCount(bought));
        assertEquals("九成新山地自行车", text(row, R.id.product_title));
        assertEquals("交易成功", text(row, R.id.product_state));
        assertEquals("未评价", text(row, R.id.tv_rated));
        // Contact on a bought row dials the seller.
        clickIn(bought, 0, R.id.ll_contact_ta);
        assertDials(bought, SELLER);
        assertEquals("隐藏", text(row, R.id.btn_hide_show));
        // Hiding a row flips its button. Reopening the list shows the flipped label, and a second
        // tap restores it.
        clickIn(bought, 0, R.id.btn_hide_show);
        waitFor("hidden", () -> "设置隐藏".equals(toast()));
        OwnerInputAct reopened = list(BUYER, false, OwnerInputAct.class);
        assertEquals("显示", text(row(reopened, 0), R.id.btn_hide_show));
        clickIn(reopened, 0, R.id.btn_hide_show);
        waitFor("shown", () -> "设置显示".equals(toast()));
        assertEquals("隐藏", text(row(list(BUYER, false, OwnerInputAct.class), 0), R.id.btn_hide_show));
        // The detail text begins with the order number and the price.
        assertTrue(text(openRow(bought, 0, OwnerInputProductDetailAct.class), R.id.tv_content)
                .startsWith("订单编号：2024050110300031\n商品价钱：￥450.0元"));

        // The auction list shows only the won auction, which is still awaiting shipment.
        OwnerInputAct auctions = list(BUYER, true, OwnerInputAct.class);
        assertEquals("老式胶片相机", text(row(auctions, 0), R.id.product_title));
        assertEquals("等待发货", text(row(auctions, 0), R.id.product_state));
        assertEquals(1, rowCount(auctions));
    }

    @Test
    public void soldItems() {
        OwnerOutputAct sold = list(SELLER, false, OwnerOutputAct.class);
        View row = row(sold, 0);
        assertEquals(1, rowCount(sold));
        assertEquals("九成新山地自行车", text(row, R.id.title));
        assertEquals("交易完成", text(row, R.id.state));
        // A finished order offers no shipping button.
        assertEquals(View.GONE, row.findViewById(R.id.publish_wl).getVisibility());
        clickIn(sold, 0, R.id.ll_contact_ta);
        assertDials(sold, BUYER);
        clickIn(sold, 0, R.id.reviews);
        com.zalvotra.transaction.activity.vip.RatedAct reviews =
                next(sold, com.zalvotra.transaction.activity.vip.RatedAct.class);
        // The reviews screen reports no data for an order that has not been rated.
        waitFor("no reviews", () -> "没有数据".equals(toast()));
        assertEquals(0, rowCount(reviews));
        OwnerOutputProductDetailAct detail = openRow(sold, 0, OwnerOutputProductDetailAct.class);
        assertTrue(text(detail, R.id.tv_content).contains("买家昵称：王芳"));
        // The detail screen shows the buyer but no action button for a finished order.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_bottom_submit).getVisibility());

        OwnerOutputAct auctions = list(SELLER, true, OwnerOutputAct.class);
        assertEquals("等待发货", text(row(auctions, 0), R.id.state));
        // An auction order awaiting shipment opens the shipping form, carrying the order model
        // whose number is checked below.
        clickIn(auctions, 0, R.id.publish_wl);
        Intent wl = shadowOf(auctions).getNextStartedActivity();
        assertEquals(PublishWlAct.class.getName(), wl.getComponent().getClassName());
        assertEquals("2024050210300032", ((com.zalvotra.transaction.server.model.ProductOutPutModel)
                wl.getSerializableExtra("ProductOutPutModel")).getOrderNumber());
    }

    @Test
    public void sellerAnswersRefunds() {
        // The fixed-price order gets a return and the auction order a refund, and both then wait
        // for the seller.
        refund(list(BUYER, false, OwnerInputAct.class), 0, "申请退货");
        // The won order's detail is expected to show the trade time in the yy-MM-dd HH:mm:ss
        // pattern, formatted in the JVM's default time zone, so the check holds wherever it runs.
        OwnerInputAct won = list(BUYER, true, OwnerInputAct.class);
        // the trade time on the 24-hour clock
        assertTrue(text(openRow(won, 0, OwnerInputProductDetailAct.class), R.id.tv_content).contains("成交时间："
                + new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(1714568400000L))));
        refund(won, 0, "申请退款");
        switchUser(main, SELLER, "seller123");

        OwnerOutputAct sold = list(SELLER, false, OwnerOutputAct.class);
        assertEquals("等待退款", text(row(sold, 0), R.id.state));
        OwnerOutputProductDetailAct detail = openRow(sold, 0, OwnerOutputProductDetailAct.class);
        // Refusing needs a reason, so the empty one is rejected first.
        detail.findViewById(R.id.rb_refuse).performClick();
        click(detail, R.id.btn_bottom_submit);
        assertEquals("请填写拒绝理由~", toast());
        type(detail, R.id.et_content, "商品无质量问题");
        click(detail, R.id.btn_bottom_submit);
        waitFor("refused", () -> "已经拒绝".equals(toast()));
        // After the refusal the button is disabled and the row reads refused.
        assertFalse(detail.findViewById(R.id.btn_bottom_submit).isEnabled());
        waitText(sold, 0, R.id.state, "已拒绝");

        OwnerOutputAct auctions = list(SELLER, true, OwnerOutputAct.class);
        OwnerOutputProductDetailAct agree = openRow(auctions, 0, OwnerOutputProductDetailAct.class);
        // Submitting without choosing refuse agrees to the refund, which closes the trade.
        click(agree, R.id.btn_bottom_submit);
        waitFor("agreed", () -> "已经同意".equals(toast()));
        waitText(auctions, 0, R.id.state, "交易关闭");

        switchUser(main, BUYER, "buyer123");
        OwnerInputAct bought = list(BUYER, false, OwnerInputAct.class);
        assertEquals("已拒绝", text(row(bought, 0), R.id.product_state));
        OwnerInputProductDetailAct refused = openRow(bought, 0, OwnerInputProductDetailAct.class);
        // Back as the buyer, a refused refund points to the service line, and tapping the button
        // dials the fixed number.
        assertEquals("拒绝退款，请联系官方", text(refused, R.id.btn_bottom_submit));
        click(refused, R.id.btn_bottom_submit);
        assertDials(refused, "000-00000000");
        OwnerInputAct closed = list(BUYER, true, OwnerInputAct.class);
        assertEquals("交易关闭", text(row(closed, 0), R.id.product_state));
        // The agreed refund reads as closed, and its detail button says the refund is done.
        assertEquals("退款成功，请注意查收！",
                text(openRow(closed, 0, OwnerInputProductDetailAct.class), R.id.btn_bottom_submit));
    }

    @Test
    public void rateAndReadReviews() {
        OwnerInputAct bought = list(BUYER, false, OwnerInputAct.class);
        // The rating label opens a chooser between rating and complaint.
        clickIn(bought, 0, R.id.tv_rated);
        OwnerRatedOrComplaintsEditAct choose = next(bought, OwnerRatedOrComplaintsEditAct.class);
        click(choose, R.id.img_rated);
        RatedAct rate = next(choose, RatedAct.class);
        // An empty review is refused.
        click(rate, R.id.btn_submit);
        assertEquals("您还没有填写评价内容！", toast());
        click(rate, R.id.zhongping);
        type(rate, R.id.et_feedback, "车况一般");
        click(rate, R.id.btn_submit);
        waitFor("rated", rate::isFinishing);
        assertEquals("评论成功", toast());
        waitText(bought, 0, R.id.tv_rated, "已评价");

        // A second rating of the same order is refused and the form stays open.
        click(choose, R.id.img_rated);
        RatedAct twice = next(choose, RatedAct.class);
        type(twice, R.id.et_feedback, "再评一次");
        click(twice, R.id.btn_submit);
        waitFor("refused", () -> "该订单已评价".equals(toast()));
        assertFalse(twice.isFinishing());

        switchUser(main, SELLER, "seller123");
        OwnerOutputAct sold = list(SELLER, false, OwnerOutputAct.class);
        clickIn(sold, 0, R.id.reviews);
        com.zalvotra.transaction.activity.vip.RatedAct reviews =
                next(sold, com.zalvotra.transaction.activity.vip.RatedAct.class);
        // The seller's reviews screen shows the middle rating, its text, the buyer's nickname and
        // the product.
        View review = row(reviews, 0);
        assertEquals("中评", text(review, R.id.review_state));
        assertEquals("车况一般", text(review, R.id.review_content));
        assertEquals("小王", text(review, R.id.nick));
        assertEquals("九成新山地自行车", text(review, R.id.title));
        // A pull-up brings no more rows, so the single review stays the only one.
        pull(ptr(reviews.getWindow().getDecorView()), false);
        assertEquals(1, rowCount(reviews));
    }

    /** Files a complaint on my bought order 31 through the rating-or-complaint chooser. */
    private void complain(OwnerInputAct bought) {
        // Goes through the same chooser as rating, but takes the complaint option.
        clickIn(bought, 0, R.id.tv_rated);
        OwnerRatedOrComplaintsEditAct choose = next(bought, OwnerRatedOrComplaintsEditAct.class);
        click(choose, R.id.img_complaints);
        ComplaintsAct complaint = next(choose, ComplaintsAct.class);
        // The complaint form is prefilled with the order number and the seller's nickname.
        assertEquals("订单编号：2024050110300031", text(complaint, R.id.tv_order_number));
        assertEquals("卖家：老李二手", text(complaint, R.id.tv_user_nick));
        click(complaint, R.id.btn_submit);
        // An empty complaint is refused.
        assertEquals("您还没有输入投诉内容！", toast());
        type(complaint, R.id.et_complaints_content, "车闸坏了，卖家说是好的");
        click(complaint, R.id.btn_submit);
        waitFor("complaint", complaint::isFinishing);
        assertEquals("投诉成功", toast());
    }

    /** J39 (filing a complaint), then J40 as the accused and as the author. */
    @Test
    public void complainAndMyComplaints() {
        // Starts signed out, so the complaints entry asks for login first.
        main = startApp();
        click(main, R.id.img_message);
        click(main, R.id.ll_owner_complaint);
        assertEquals("请您先登录！", toast());
        complain(list(BUYER, false, OwnerInputAct.class));

        switchUser(main, SELLER, "seller123");
        click(main, R.id.img_message);
        click(main, R.id.ll_owner_complaint);
        OwnerComplaintAct accused = next(main, OwnerComplaintAct.class);
        // As the accused, the row shows the complainer, and the detail offers no recall button.
        assertEquals("小王", text(row(accused, 0), R.id.nick));
        ComplaintDetailAct theirs = openRow(accused, 0, ComplaintDetailAct.class);
        waitFor("detail", () -> "车闸坏了，卖家说是好的".equals(text(theirs, R.id.tv_product_name)));
        assertEquals(View.GONE, theirs.findViewById(R.id.btn_bottom_submit).getVisibility());
        assertEquals("小王", text(theirs, R.id.tv_user_name));
        click(theirs, R.id.ll_contact_ta);
        assertDials(theirs, BUYER);

        switchUser(main, BUYER, "buyer123");
        click(main, R.id.img_message);
        click(main, R.id.ll_owner_complaint);
        OwnerComplaintAct mine = next(main, OwnerComplaintAct.class);
        View row = row(mine, 0);
        // As the author, the row names the user as you and names the accused seller.
        assertEquals("您", text(row, R.id.nick));
        assertEquals("投诉了老李二手", text(row, R.id.to_user_name));
        assertEquals("车闸坏了，卖家说是好的", text(row, R.id.content));
        ComplaintDetailAct detail = openRow(mine, 0, ComplaintDetailAct.class);
        waitFor("detail", () -> "车闸坏了，卖家说是好的".equals(text(detail, R.id.tv_product_name)));
        assertEquals("老李二手", text(detail, R.id.tv_user_name));
        assertEquals("来自北京市 海淀区", text(detail, R.id.tv_location));
        // The time is shown relative to now, here as seconds since filing.
        assertTrue(text(detail, R.id.tv_time).endsWith("秒前"));
        assertEquals(1, ((GridView) detail.findViewById(R.id.mgv_img)).getAdapter().getCount());
        click(detail, R.id.ll_contact_ta);
        assertDials(detail, SELLER);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_bottom_submit).getVisibility());
        // The first recall succeeds; a second one is refused because the complaint is already
        // closed.
        click(detail, R.id.btn_bottom_submit);
        waitFor("recalled", () -> "撤销成功！".equals(toast()));
        click(detail, R.id.btn_bottom_submit);
        waitFor("refused", () -> "该投诉已处理或已撤销".equals(toast()));
        click(main, R.id.ll_owner_complaint);
        OwnerComplaintAct after = next(main, OwnerComplaintAct.class);
        // An empty list cannot be waited on by row count, so the test waits for the load dialog to
        // go away before counting.
        loaded();
        assertEquals(0, rowCount(after));
    }

    /** J29, J30: a failed pull-up on the bought or sold list, or a refund reload, and the next pull-up brings page 2. */
    @Test
    public void listsReloadedByRefundsPageOn() throws Exception {
        // Seeds the lists through the server: the seller lists a lamp with stock 20 and the buyer
        // orders it 11 times. Together with the seeded order, that gives 12 fixed-price orders on
        // each side.
        String[] seller = signIn(SELLER, "seller123"), buyer = signIn(BUYER, "buyer123");
        post("/commodity/saveCommodity.do", seller[0], seller[1], seller[2], seller[3], "title", "旧台灯", "content", "能用",
                "price", "20", "number", "20", "type", "1", "address", "北京市 海淀区");
        // Takes the first entry of the seller's own listings as the new lamp.
        String lamp = post("/commodity/getCommodityByMySend.do", seller[0], seller[1], "id", seller[3])
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        for (int i = 0; i < 11; i++) {
            post("/commodityOrder/saveCommodityOder.do", buyer[0], buyer[1], buyer[2], buyer[3], "commodity.id", lamp,
                    "userAddress.id", "12", "number", "1", "totalPrice", "20.0", "payType", "1");
        }

        OwnerInputAct bought = list(BUYER, false, OwnerInputAct.class);
        // Waiting for row 9 means the first page of 10 rows has loaded.
        row(bought, 9);
        // A failed pull-up keeps the 10 rows, and the next pull-up adds page 2 with the remaining
        // 2.
        failedPullUp(ptr(bought.getWindow().getDecorView()));
        assertEquals(10, rowCount(bought));
        pull(ptr(bought.getWindow().getDecorView()), false);
        assertEquals(12, rowCount(bought));
        // A refund reloads the list from the first page, back to 10 rows, and paging then
        // continues to 12.
        refund(bought, 0, "申请退款");
        assertEquals(10, rowCount(bought));
        pull(ptr(bought.getWindow().getDecorView()), false);
        assertEquals(12, rowCount(bought));

        switchUser(main, SELLER, "seller123");
        OwnerOutputAct sold = list(SELLER, false, OwnerOutputAct.class);
        row(sold, 9);
        failedPullUp(ptr(sold.getWindow().getDecorView()));
        assertEquals(10, rowCount(sold));
        pull(ptr(sold.getWindow().getDecorView()), false);
        assertEquals(12, rowCount(sold));
        // Agreeing on the first sold row closes that order and likewise reloads the sold list to
        // its first page.
        click(openRow(sold, 0, OwnerOutputProductDetailAct.class), R.id.btn_bottom_submit);
        waitText(sold, 0, R.id.state, "交易关闭");
        assertEquals(10, rowCount(sold));
        pull(ptr(sold.getWindow().getDecorView()), false);
        assertEquals(12, rowCount(sold));
    }
}
