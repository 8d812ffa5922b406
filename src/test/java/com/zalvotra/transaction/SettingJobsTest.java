package com.zalvotra.transaction;

import static com.zalvotra.transaction.AccountJobsTest.shown;
import static com.zalvotra.transaction.AddressJobsTest.items;
import static com.zalvotra.transaction.AddressJobsTest.post;
import static com.zalvotra.transaction.AddressJobsTest.pull;
import static com.zalvotra.transaction.AddressJobsTest.row;
import static com.zalvotra.transaction.AddressJobsTest.token;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.personal.AboutWeAct;
import com.zalvotra.transaction.activity.personal.ContactWeAct;
import com.zalvotra.transaction.activity.personal.FeedbackAct;
import com.zalvotra.transaction.activity.personal.HelpFeedbackAct;
import com.zalvotra.transaction.activity.personal.SettingAct;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import cn.hugeterry.updatefun.config.UpdateKey;

/** J44 help and feedback, J45 about us, J46 contact us, J2 update check. */
public class SettingJobsTest extends JobTestBase {

    /** "我的" → "设置", logged in as the seller. */
    static SettingAct toSettings() {
        MainActivity main = startApp();
        click(main, R.id.img_personal);
        click(main, R.id.ll_setting);
        login(next(main, LoginActivity.class), "13800000001", "seller123");
        click(main, R.id.ll_setting);
        return next(main, SettingAct.class);
    }

    @Test
    public void feedbackHistoryAndSend() throws Exception {
        String seller = token("13800000001", "seller123");
        for (int i = 1; i <= 11; i++) {
            post("/Feedback/saveFeedbackByType.do", "token", seller, "user.id", "1", "type", "1", "content", "旧反馈" + i);
        }
        SettingAct setting = toSettings();
        click(setting, R.id.ll_help_feedback);
        ActivityController<HelpFeedbackAct> ctl = AddressJobsTest.open(setting, HelpFeedbackAct.class);
        HelpFeedbackAct help = ctl.get();
        PullToRefreshListView list = (PullToRefreshListView) help.findViewById(R.id.list_feedback);
        waitFor("page 1", () -> items(list).getCount() == 10);
        assertEquals("旧反馈11", shown(row(list, 0), R.id.nick));
        pull(list, false);
        waitFor("page 2", () -> items(list).getCount() == 11);
        assertEquals("旧反馈1", shown(row(list, 10), R.id.nick));

        ArrayList<View> action = new ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(action, "意见反馈", View.FIND_VIEWS_WITH_TEXT);
        action.get(0).performClick();
        FeedbackAct send = next(help, FeedbackAct.class);
        click(send, R.id.btn_submit);
        assertEquals("您还没有输入内容", toast());
        type(send, R.id.et_feedback, "希望增加夜间模式");
        click(send, R.id.btn_submit);
        waitFor("sent", send::isFinishing);
        assertEquals("反馈成功", toast());
        ctl.pause().resume();
        waitFor("the new feedback first", () -> shown(row(list, 0), R.id.nick).equals("希望增加夜间模式"));
    }

    @Test
    public void aboutAndContact() {
        SettingAct setting = toSettings();
        click(setting, R.id.ll_above_we);
        AboutWeAct about = next(setting, AboutWeAct.class);
        waitFor("the text", () -> text(about, R.id.content).equals("我们是一个二手物品交易与拍卖平台，让闲置物品找到新主人。"));
        ViewGroup banner = (ViewGroup) about.findViewById(R.id.banner_main_rotate);
        assertEquals(4, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        click(setting, R.id.ll_contact_we);
        ContactWeAct contact = next(setting, ContactWeAct.class);
        waitFor("the details", () -> text(contact, R.id.qq).equals("QQ:800000000"));
        assertEquals("地址：北京市海淀区中关村大街1号", text(contact, R.id.address));
        assertEquals("手机：010-62000000", text(contact, R.id.phone));
        assertEquals("邮箱：service@example.com", text(contact, R.id.email));
    }

    @Test
    public void updateCheckKeysSetOnStart() {
        UpdateKey.API_TOKEN = null;
        UpdateKey.APP_ID = null;
        UpdateKey.DialogOrNotification = 0;
        startApp();
        assertEquals("YOUR_API_TOKEN", UpdateKey.API_TOKEN);
        assertEquals("YOUR_APP_ID", UpdateKey.APP_ID);
        assertEquals(2, UpdateKey.DialogOrNotification);
    }
}
