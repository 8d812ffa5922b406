/*
 * Drives a signed-in seller's settings screen through the help-and-feedback list, the about and
 * contact pages, and the update keys set when the app starts. Feedback rows are posted straight to
 * the backend before the screen opens, so the list's paging can be checked against a known count.
 * Eleven posts fill the ten-row first page, and the eleventh row comes from a second pull-up after
 * one that fails. Every test works through the base class's helpers for signing in, clicking,
 * waiting and reading toasts.
 */
package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.activity.personal.AboutWeAct;
import com.zalvotra.transaction.activity.personal.ContactWeAct;
import com.zalvotra.transaction.activity.personal.FeedbackAct;
import com.zalvotra.transaction.activity.personal.HelpFeedbackAct;
import com.zalvotra.transaction.activity.personal.SettingAct;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.hugeterry.updatefun.config.UpdateKey;

/** J44 help and feedback, J45 about us, J46 contact us, J2 update check. */
public class SettingJobsTest extends JobTestBase {

    /** "我的" → "设置", logged in as the seller. */
    static SettingAct toSettings() {
        // Signs in with the settings row as the entry point, then returns the SettingAct that row
        // opened; the two UI tests below start from it.
        return next(signedIn(SELLER, "seller123", R.id.ll_setting), SettingAct.class);
    }

    @Test
    public void feedbackHistoryAndSend() throws Exception {
        String[] seller = signIn(SELLER, "seller123");
        // Eleven is one more than the ten rows of page 1, so a second page exists and holds
        // exactly one row.
        for (int i = 1; i <= 11; i++) {
            post("/Feedback/saveFeedbackByType.do", seller[0], seller[1], seller[2], seller[3], "type", "1", "content", "旧反馈" + i);
        }
        SettingAct setting = toSettings();
        click(setting, R.id.ll_help_feedback);
        ActivityController<HelpFeedbackAct> ctl = open(setting, HelpFeedbackAct.class);
        HelpFeedbackAct help = ctl.get();
        PullToRefreshListView list = (PullToRefreshListView) help.findViewById(R.id.list_feedback);
        waitFor("page 1", () -> items(list).getCount() == 10);
        // The list is newest first, so the last post, number 11, is row 0.
        assertEquals("旧反馈11", text(row(list, 0), R.id.nick));
        // After a failed pull-up, the next successful one must still bring the remaining row
        // rather than skip it.
        failedPullUp(list);
        pull(list, false);
        waitFor("page 2", () -> items(list).getCount() == 11);
        // Row 10, the eleventh, is the oldest post.
        assertEquals("旧反馈1", text(row(list, 10), R.id.nick));

        click(find(help.getWindow().getDecorView(), "意见反馈"));
        FeedbackAct send = next(help, FeedbackAct.class);
        // An empty submit is refused with a toast and the form stays open.
        click(send, R.id.btn_submit);
        assertEquals("您还没有输入内容", toast());
        type(send, R.id.et_feedback, "希望增加夜间模式");
        click(send, R.id.btn_submit);
        waitFor("sent", send::isFinishing);
        assertEquals("反馈成功", toast());
        // Pausing and resuming the list screen makes it reload, which puts the new feedback at the
        // top.
        ctl.pause().resume();
        waitFor("the new feedback first", () -> text(row(list, 0), R.id.nick).equals("希望增加夜间模式"));
        // One more pull-up shows twelve rows: the eleven posted plus the one sent.
        pull(list, false);
        assertEquals(12, items(list).getCount());
    }

    @Test
    public void aboutAndContact() {
        SettingAct setting = toSettings();
        click(setting, R.id.ll_above_we);
        AboutWeAct about = next(setting, AboutWeAct.class);
        waitFor("the text", () -> text(about, R.id.content).equals("我们是一个二手物品交易与拍卖平台，让闲置物品找到新主人。"));
        ViewGroup banner = (ViewGroup) about.findViewById(R.id.banner_main_rotate);
        // The banner's first child is its ViewPager, whose adapter must count four pictures.
        assertEquals(4, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        click(setting, R.id.ll_contact_we);
        ContactWeAct contact = next(setting, ContactWeAct.class);
        // The contact details arrive after the screen opens, so the first line is waited for and
        // the others are read directly.
        waitFor("the details", () -> text(contact, R.id.qq).equals("QQ:800000000"));
        assertEquals("地址：北京市海淀区中关村大街1号", text(contact, R.id.address));
        assertEquals("手机：010-62000000", text(contact, R.id.phone));
        assertEquals("邮箱：service@example.com", text(contact, R.id.email));
    }

    @Test
    public void updateCheckKeysSetOnStart() {
        // The keys are cleared first, so the asserts below show that startApp set them, not an
        // earlier test.
        UpdateKey.API_TOKEN = null;
        UpdateKey.APP_ID = null;
        UpdateKey.DialogOrNotification = 0;
        startApp();
        assertEquals("YOUR_API_TOKEN", UpdateKey.API_TOKEN);
        assertEquals("YOUR_APP_ID", UpdateKey.APP_ID);
        assertEquals(2, UpdateKey.DialogOrNotification);
    }
}
