/*
 * Drives the message screens of the running app against the stub backend. It checks the summary
 * page's badges and previews, the system-message list and its detail, the shop-message and
 * complaint lists, and how those lists page. Tests that need data first post messages and
 * complaints straight to the backend under a signed-in user's session, then sign the seller in and
 * open the message tab. The `badge` helper reads a hidden count as an empty string, so several
 * visible counts can be compared in one string. Row recycling is checked by handing one row's view
 * back to the adapter for another position.
 */
package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.message.OwnerComplaintAct;
import com.zalvotra.transaction.activity.message.OwnerMessageAct;
import com.zalvotra.transaction.activity.message.SystemMessageAct;
import com.zalvotra.transaction.activity.message.SystemMessageDetailAct;
import com.zalvotra.transaction.activity.product.ProductDetailAct;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** J41 message centre, J42 system messages, J43 messages left on my products. */
public class MessageJobsTest extends JobTestBase {

    /**
     * Returns the view's text only while it is VISIBLE, and an empty string for INVISIBLE or GONE.
     * A hidden badge therefore reads as no count, and "1/1/1" below needs all three badges shown.
     */
    static String badge(MainActivity main, int id) {
        View v = main.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? text(main, id) : "";
    }

    /**
     * A guest sees the public system message but gets no access to the shop messages.
     */
    @Test
    public void loggedOutSeesSystemMessages() {
        MainActivity main = startApp();
        click(main, R.id.img_message);
        // The summary fills in after the backend answers, so the test polls on the system-message
        // preview before reading any other field.
        waitFor("the summary", () -> "欢迎使用".equals(text(main, R.id.message_content)));
        // Logged out, only the system-message badge shows, with one message. The shop-message and
        // complaint previews show their empty-state texts.
        assertEquals("1", badge(main, R.id.message_count));
        assertEquals("没有新留言", text(main, R.id.words_content));
        assertEquals("暂无任何投诉信息", text(main, R.id.complaint_content));
        // The shop-message entry needs a session, so a guest's tap gives a login prompt toast and
        // opens no screen.
        click(main, R.id.ll_owner_message);
        assertEquals("请您先登录！", toast());
        click(main, R.id.ll_system_message);
        SystemMessageAct messages = next(main, SystemMessageAct.class);
        PullToRefreshListView ptr = (PullToRefreshListView) messages.findViewById(R.id.list_system_message);
        // The list loads after the screen opens. Waiting for exactly one row pins the seed data to
        // a single system message.
        waitFor("system messages", () -> items(ptr).getCount() == 1);
        assertEquals("欢迎使用", text(row(ptr, 0), R.id.title));
        // Adapter row 0 is clicked at position 1, since the inner ListView of the pull-to-refresh
        // list counts its header view first.
        list(ptr).performItemClick(row(ptr, 0), 1, 0);
        SystemMessageDetailAct detail = next(messages, SystemMessageDetailAct.class);
        assertEquals("欢迎使用", text(detail, R.id.title));
        assertEquals("欢迎来到二手交易平台！发布商品前请先在个人中心完成实名认证。", text(detail, R.id.content));
    }

    @Test
    public void sellerSeesCountsAndShopMessages() throws Exception {
        // The first two values of the sign-in result go with each post, and the fourth fills the
        // sender's user-id field.
        String[] buyer = signIn(BUYER, "buyer123");
        // One message on commodity 21, which the seller's shop-message list must show.
        post("/commodityMessage/saveCommodityMessage.do", buyer[0], buyer[1], "userByUserId.id", buyer[3],
                "commodity.id", "21", "content", "还能便宜点吗？");
        // One complaint against user 1 over order 31. The seller's complaint badge and preview
        // come from it.
        post("/complaints/saveComplaintsCom.do", buyer[0], buyer[1], "userByFormUserId.id", buyer[3], "userByToUserId.id", "1",
                "commodityOrder.id", "31", "commodity.id", "21", "content", "商品与描述不符");

        MainActivity main = signedIn(SELLER, "seller123", R.id.ll_personal);
        click(main, R.id.img_message);
        // The wait keys on the shop-message preview, because that is the value the seeded post
        // changes.
        waitFor("the summary", () -> "还能便宜点吗？".equals(text(main, R.id.words_content)));
        // Joining the three badges checks in one assertion that each is visible and reads 1: one
        // system message, one shop message and one complaint.
        assertEquals("1/1/1", badge(main, R.id.message_count) + "/" + badge(main, R.id.words_count) + "/"
                + badge(main, R.id.complaint_count));
        assertEquals("欢迎使用", text(main, R.id.message_content));
        assertEquals("商品与描述不符", text(main, R.id.complaint_content));

        // Visiting the system-message list, and then the shop-message list, is what the later
        // summary treats as read. The started screens need no checks of their own here.
        click(main, R.id.ll_system_message);
        next(main, SystemMessageAct.class);
        click(main, R.id.ll_owner_message);
        OwnerMessageAct mine = next(main, OwnerMessageAct.class);
        PullToRefreshListView ptr = (PullToRefreshListView) mine.findViewById(R.id.list_owner_message);
        waitFor("shop messages", () -> items(ptr).getCount() == 1);
        assertEquals("小王", text(row(ptr, 0), R.id.nick));
        assertEquals("还能便宜点吗？", text(row(ptr, 0), R.id.content));
        // Tapping a shop message opens the product it was left on, and the wait confirms that
        // product's text loaded.
        list(ptr).performItemClick(row(ptr, 0), 1, 0);
        ProductDetailAct product = next(mine, ProductDetailAct.class);
        waitFor("the product", () -> "骑了一年，车况良好，送车锁".equals(text(product, R.id.name)));

        // read ones no longer count
        click(main, R.id.img_personal);
        // Returning to the message tab reloads the summary. The complaint badge still reads 1
        // because the complaint list was never opened.
        click(main, R.id.img_message);
        waitFor("the new summary", () -> badge(main, R.id.complaint_count).equals("1"));
        // INVISIBLE rather than GONE, so the hidden badges keep their layout space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.message_count).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.words_count).getVisibility());
    }

    @Test
    public void recycledRowsShowTheirOwnRecipient() throws Exception {
        // Each side posts a message and a complaint, so both of the seller's lists hold one entry
        // the seller sent and one sent to the seller.
        String[] seller = signIn(SELLER, "seller123"), buyer = signIn(BUYER, "buyer123");
        post("/commodityMessage/saveCommodityMessage.do", seller[0], seller[1], "userByUserId.id", seller[3],
                "commodity.id", "81", "content", "电饭煲还在吗？");
        post("/commodityMessage/saveCommodityMessage.do", buyer[0], buyer[1], "userByUserId.id", buyer[3],
                "commodity.id", "21", "content", "还能便宜点吗？");
        post("/complaints/saveComplaintsCom.do", buyer[0], buyer[1], "userByFormUserId.id", buyer[3], "userByToUserId.id", "1",
                "commodityOrder.id", "31", "commodity.id", "21", "content", "商品与描述不符");
        // The seller's own complaint against user 3 over order 82.
        post("/complaints/saveComplaintsCom.do", seller[0], seller[1], "userByFormUserId.id", seller[3], "userByToUserId.id", "3",
                "commodityOrder.id", "82", "commodity.id", "81", "content", "电饭煲不加热");

        MainActivity main = signedIn(SELLER, "seller123", R.id.ll_personal);
        click(main, R.id.img_message);
        click(main, R.id.ll_owner_message);
        PullToRefreshListView words = (PullToRefreshListView) next(main, OwnerMessageAct.class).findViewById(R.id.list_owner_message);
        waitFor("shop messages", () -> items(words).getCount() == 2);
        // Row 1 is the seller's own message, so it carries a recipient name in to_user_name.
        View mine = row(words, 1);
        // The trailing bars make an empty field visible in the compared string.
        assertEquals("您给|张记旧货留言了|", text(mine, R.id.nick) + "|" + text(mine, R.id.to_user_name) + "|");
        // the list hands my row's view back to bind the buyer's message
        View theirs = items(words).getView(0, mine, list(words));
        // The recipient field must come back empty. The adapter has to clear the text it set for
        // the previous row, or the buyer's row would show the seller's recipient.
        assertEquals("小王||还能便宜点吗？", text(theirs, R.id.nick) + "|" + text(theirs, R.id.to_user_name) + "|"
                + text(theirs, R.id.content));

        click(main, R.id.ll_owner_complaint);
        PullToRefreshListView complaints = (PullToRefreshListView) next(main, OwnerComplaintAct.class).findViewById(R.id.list_owner_complaint);
        waitFor("complaints", () -> items(complaints).getCount() == 2);
        // In the complaint list the order is the other way round: the seller's own complaint is
        // row 0 and the received one is row 1.
        mine = row(complaints, 0);
        assertEquals("您|投诉了张记旧货|", text(mine, R.id.nick) + "|" + text(mine, R.id.to_user_name) + "|");
        // The same recycling check as for the messages: the sent row's view is reused to bind the
        // received complaint.
        theirs = items(complaints).getView(1, mine, list(complaints));
        assertEquals("小王||商品与描述不符", text(theirs, R.id.nick) + "|" + text(theirs, R.id.to_user_name) + "|"
                + text(theirs, R.id.content));
    }

    @Test
    public void shopMessagesAndComplaintsPageOnAfterAFailureOrAReturn() throws Exception {
        // Eleven of each give a first page of ten and a second page holding one, so entry number 1
        // only arrives on page 2.
        String[] buyer = signIn(BUYER, "buyer123");
        for (int i = 1; i <= 11; i++) {
            post("/commodityMessage/saveCommodityMessage.do", buyer[0], buyer[1], "userByUserId.id", buyer[3],
                    "commodity.id", "21", "content", "留言" + i);
            post("/complaints/saveComplaintsCom.do", buyer[0], buyer[1], "userByFormUserId.id", buyer[3], "userByToUserId.id", "1",
                    "commodityOrder.id", "31", "commodity.id", "21", "content", "投诉" + i);
        }
        MainActivity main = signedIn(SELLER, "seller123", R.id.ll_personal);
        click(main, R.id.img_message);

        // a failed pull-up, then one that works: the missed page comes
        click(main, R.id.ll_owner_message);
        PullToRefreshListView words = (PullToRefreshListView) next(main, OwnerMessageAct.class).findViewById(R.id.list_owner_message);
        // The first page holds ten rows.
        waitFor("page 1", () -> items(words).getCount() == 10);
        failedPullUp(words);
        assertEquals("网络请求失败，请稍后重试", toast());
        pull(words, false);
        // Eleven rows means page 2 arrived after the failure. Row 10 holding message 1 shows the
        // list runs newest first.
        assertEquals(11, items(words).getCount());
        assertEquals("留言1", text(row(words, 10), R.id.content));

        click(main, R.id.ll_owner_complaint);
        // Opened through a controller rather than `next`, so the test can drive the screen's
        // lifecycle below.
        ActivityController<OwnerComplaintAct> ctl = open(main, OwnerComplaintAct.class);
        PullToRefreshListView complaints = (PullToRefreshListView) ctl.get().findViewById(R.id.list_owner_complaint);
        waitFor("page 1", () -> items(complaints).getCount() == 10);
        failedPullUp(complaints);
        assertEquals("网络请求失败，请稍后重试", toast());
        pull(complaints, false);
        assertEquals(11, items(complaints).getCount());
        // back on the screen it shows page 1 again, and a pull-up brings page 2
        ctl.pause().resume();
        waitFor("page 1 again", () -> items(complaints).getCount() == 10);
        // This pull-up must fetch page 2 again, which shows the page position was reset along with
        // the list.
        pull(complaints, false);
        assertEquals(11, items(complaints).getCount());
    }
}
