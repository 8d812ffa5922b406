package com.zalvotra.transaction;

import static com.zalvotra.transaction.AddressJobsTest.items;
import static com.zalvotra.transaction.AddressJobsTest.pull;
import static com.zalvotra.transaction.AddressJobsTest.returnTo;
import static com.zalvotra.transaction.AddressJobsTest.row;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.personal.AddBankAct;
import com.zalvotra.transaction.activity.personal.OwnerAccountAct;
import com.zalvotra.transaction.activity.personal.OwnerAttestationAct;
import com.zalvotra.transaction.activity.personal.OwnerBalanceAct;
import com.zalvotra.transaction.fragment.statements.WaitStateMentsFragment;

import org.junit.Test;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** J25 the Alipay payout account, J27 settlement. */
public class AccountJobsTest extends JobTestBase {

    static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String card(ListView cards) {
        View row = cards.getAdapter().getView(0, null, cards);
        return shown(row, R.id.bank) + "/" + shown(row, R.id.name) + "/" + shown(row, R.id.card_no);
    }

    /** Taps "我的" → "账户" as the given user, logging in first. */
    static MainActivity toAccount(String phone, String password) {
        MainActivity main = startApp();
        click(main, R.id.img_personal);
        click(main, R.id.ll_owner_account);
        login(next(main, LoginActivity.class), phone, password);
        click(main, R.id.ll_owner_account);
        return main;
    }

    @Test
    public void bindThenEditOnAttestationScreen() {
        MainActivity main = toAccount("13800000002", "buyer123");
        assertEquals("请先认证，成为卖家。", toast());
        OwnerAttestationAct att = next(main, OwnerAttestationAct.class);
        ListView cards = (ListView) att.findViewById(R.id.lv_bank_card);
        assertEquals(0, cards.getAdapter().getCount());

        click(att, R.id.iv_add_bank_card);
        AddBankAct add = next(att, AddBankAct.class);
        type(add, R.id.et_name, "王芳");
        type(add, R.id.bank_card_number, "wangfang@example.com");
        click(add, R.id.btn_save);
        waitFor("bound", add::isFinishing);
        assertEquals("绑定成功", toast());
        returnTo(att, add);
        waitFor("the card", () -> cards.getAdapter().getCount() == 1);
        assertEquals("支付宝账户/姓名：王芳/账号：wangfang@example.com", card(cards));

        click(att, R.id.iv_add_bank_card);
        AddBankAct edit = next(att, AddBankAct.class);
        assertEquals("王芳", text(edit, R.id.et_name));
        assertEquals("wangfang@example.com", text(edit, R.id.bank_card_number));
        type(edit, R.id.bank_card_number, "13800000002");
        click(edit, R.id.btn_save);
        waitFor("edited", edit::isFinishing);
        assertEquals("修改成功", toast());
        returnTo(att, edit);
        waitFor("the edited card", () -> card(cards).endsWith("账号：13800000002"));
    }

    static View waitTab(OwnerAccountAct acct) {
        for (Object f : acct.getSupportFragmentManager().getFragments()) {
            if (f instanceof WaitStateMentsFragment) return ((WaitStateMentsFragment) f).getView();
        }
        throw new AssertionError("no wait tab");
    }

    static String total(View tab) {
        return shown((View) tab.findViewById(R.id.btn_bottom_submit).getParent(), R.id.price);
    }

    static void tick(PullToRefreshListView list, int i) {
        row(list, i).findViewById(R.id.img).performClick();
    }

    @Test
    public void settleFinishedSales() {
        MainActivity main = toAccount("13800000001", "seller123");
        OwnerAccountAct acct = next(main, OwnerAccountAct.class);
        View tab = waitTab(acct);
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.list_wait_state);
        waitFor("the finished sale", () -> items(list).getCount() == 1);
        assertEquals("订单编号：2024050110300031", shown(row(list, 0), R.id.order_no));

        tick(list, 0);
        assertEquals("总金额：450.0", total(tab));
        tick(list, 0);
        assertEquals("总金额：0.0", total(tab));
        click(tab, R.id.btn_bottom_submit);
        assertEquals("没有选择订单", toast());

        tick(list, 0);
        click(tab, R.id.btn_bottom_submit);
        OwnerBalanceAct balance = next(acct, OwnerBalanceAct.class);
        waitFor("the rate", () -> text(balance, R.id.tv_price).length() > 0);
        assertEquals("提现总金额:￥450.0", text(balance, R.id.tv_all_price));
        assertEquals("本次结算支付宝会收取0.6%的利率，谢谢合作!", text(balance, R.id.tv_rate));
        assertEquals("可提现金额:￥447.3", text(balance, R.id.tv_price));
        click(balance, R.id.btn_submit);
        waitFor("applied", balance::isFinishing);
        assertEquals("申请成功", toast());
        returnTo(acct, balance);
        assertEquals(0, items(list).getCount());
        assertEquals("总金额：0.0", total(tab));

        click(acct, R.id.tab_complete);
        PullToRefreshListView done = (PullToRefreshListView) acct.findViewById(R.id.list_complete);
        pull(done, true);
        waitFor("the settled sale", () -> items(done).getCount() == 1);
        assertEquals("订单编号：2024050110300031", shown(row(done, 0), R.id.order_no));
    }

    @Test
    public void submitWithoutBoundAccountBindsFirst() throws Exception {
        Object db = field(field(null, StubServer.class, "current"), null, "db");
        Object seller = ((java.util.List<?>) field(db, null, "users")).get(0);
        Field card = seller.getClass().getDeclaredField("card");
        card.setAccessible(true);
        card.set(seller, null);

        MainActivity main = toAccount("13800000001", "seller123");
        OwnerAccountAct acct = next(main, OwnerAccountAct.class);
        View tab = waitTab(acct);
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.list_wait_state);
        waitFor("the finished sale", () -> items(list).getCount() == 1);
        tick(list, 0);
        click(tab, R.id.btn_bottom_submit);
        assertEquals("没有绑定支付宝", toast());
        AddBankAct add = next(acct, AddBankAct.class);
        type(add, R.id.et_name, "李明");
        type(add, R.id.bank_card_number, "13800000001");
        click(add, R.id.btn_save);
        waitFor("bound", add::isFinishing);
        returnTo(acct, add);
        click(tab, R.id.btn_bottom_submit);
        next(acct, OwnerBalanceAct.class);
    }

    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = (c != null ? c : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
