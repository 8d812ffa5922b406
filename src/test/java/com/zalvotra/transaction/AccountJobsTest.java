/*
 * Robolectric tests that drive the payout-account and settlement screens with taps and typed text,
 * then check the visible results and toasts. One test binds an account from the attestation
 * screen, edits it, and checks that an account that failed to load leads to adding instead of
 * editing. The settlement tests tick a finished sale, check the running total and the amount after
 * the rate, apply, and find the sale under the completed tab. Other tests cover submitting with no
 * bound account, a rate that failed to load, and a pull-down after the sale has been settled
 * outside the screens.
 */
package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.personal.AddBankAct;
import com.zalvotra.transaction.activity.personal.OwnerAccountAct;
import com.zalvotra.transaction.activity.personal.OwnerAttestationAct;
import com.zalvotra.transaction.activity.personal.OwnerBalanceAct;
import com.zalvotra.transaction.fragment.statements.WaitStateMentsFragment;

import org.junit.Test;

import stubserver.StubServer;

/** J25 the Alipay payout account, J27 settlement. */
public class AccountJobsTest extends JobTestBase {

    /**
     * Summarises only the first row, as bank label, name and account number joined by slashes.
     * getView with no recycled view builds a fresh row from the adapter's current data.
     */
    static String card(ListView cards) {
        View row = cards.getAdapter().getView(0, null, cards);
        return text(row, R.id.bank) + "/" + text(row, R.id.name) + "/" + text(row, R.id.card_no);
    }

    /** Hands the finished activity's result back to the one that started it. */
    static void returnTo(Activity caller, Activity done) {
        // Idling the main looper runs whatever the result handling queued on the main thread, so
        // assertions after this call see the caller's updated state.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindThenEditOnAttestationScreen() {
        MainActivity main = signedIn(BUYER, "buyer123", R.id.ll_owner_account);
        // A buyer who is not yet attested is sent to attestation, with a prompt to become a
        // seller.
        assertEquals("请先认证，成为卖家。", toast());
        OwnerAttestationAct att = next(main, OwnerAttestationAct.class);
        ListView cards = (ListView) att.findViewById(R.id.lv_bank_card);
        assertEquals(0, cards.getAdapter().getCount());

        // With no card loaded, the add button opens an empty bind form.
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

        // Once a card exists, the same button opens the form prefilled for editing.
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

        // the card did not load: the tap adds one instead of editing none
        StubServer.offline = true;
        click(main, R.id.ll_owner_account);
        OwnerAttestationAct unloaded = next(main, OwnerAttestationAct.class);
        // The offline flag is cleared only after this wait, so the card request made on opening
        // has already failed.
        waitFor("the failed card request", () -> true);
        StubServer.offline = false;
        click(unloaded, R.id.iv_add_bank_card);
        // The extra tells the form to add, because no card was loaded to edit.
        assertEquals("add", next(unloaded, AddBankAct.class).getIntent().getStringExtra("from"));
    }

    static View waitTab(OwnerAccountAct acct) {
        // Searches the support fragments for the wait-state tab and returns its view. The test
        // fails when no such fragment is attached.
        for (Object f : acct.getSupportFragmentManager().getFragments()) {
            if (f instanceof WaitStateMentsFragment) return ((WaitStateMentsFragment) f).getView();
        }
        throw new AssertionError("no wait tab");
    }

    static String total(View tab) {
        // The total label is a sibling of the submit button, so it is looked up in the button's
        // parent.
        return text((View) tab.findViewById(R.id.btn_bottom_submit).getParent(), R.id.price);
    }

    static void tick(PullToRefreshListView list, int i) {
        // Clicking the row's image toggles that sale's selection, and a second click clears it
        // again.
        row(list, i).findViewById(R.id.img).performClick();
    }

    @Test
    public void settleFinishedSales() {
        MainActivity main = signedIn(SELLER, "seller123", R.id.ll_owner_account);
        OwnerAccountAct acct = next(main, OwnerAccountAct.class);
        View tab = waitTab(acct);
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.list_wait_state);
        waitFor("the finished sale", () -> items(list).getCount() == 1);
        assertEquals("订单编号：2024050110300031", text(row(list, 0), R.id.order_no));

        tick(list, 0);
        // Ticking one sale of 450.0 gives that total, and unticking it brings the total back to
        // 0.0.
        assertEquals("总金额：450.0", total(tab));
        tick(list, 0);
        assertEquals("总金额：0.0", total(tab));
        // With nothing ticked, submit is refused with a toast and opens no screen.
        click(tab, R.id.btn_bottom_submit);
        assertEquals("没有选择订单", toast());

        tick(list, 0);
        click(tab, R.id.btn_bottom_submit);
        OwnerBalanceAct balance = next(acct, OwnerBalanceAct.class);
        waitFor("the rate", () -> text(balance, R.id.tv_price).length() > 0);
        assertEquals("提现总金额:￥450.0", text(balance, R.id.tv_all_price));
        assertEquals("本次结算支付宝会收取0.6%的利率，谢谢合作!", text(balance, R.id.tv_rate));
        // This is 450.0 less the 0.6% rate: 450.0 × 0.994 = 447.3.
        assertEquals("可提现金额:￥447.3", text(balance, R.id.tv_price));
        click(balance, R.id.btn_submit);
        waitFor("applied", balance::isFinishing);
        assertEquals("申请成功", toast());
        returnTo(acct, balance);
        // After the application, the settled sale leaves the list and the total resets.
        assertEquals(0, items(list).getCount());
        assertEquals("总金额：0.0", total(tab));

        click(acct, R.id.tab_complete);
        PullToRefreshListView done = (PullToRefreshListView) acct.findViewById(R.id.list_complete);
        // Pulling down the completed list loads the sale that was just settled.
        pull(done, true);
        waitFor("the settled sale", () -> items(done).getCount() == 1);
        assertEquals("订单编号：2024050110300031", text(row(done, 0), R.id.order_no));
    }

    /** The seed seller 13800000003 is attested, with finished sales and no payout account. */
    @Test
    public void submitWithoutBoundAccountBindsFirst() {
        MainActivity main = signedIn("13800000003", "zhang123", R.id.ll_owner_account);
        OwnerAccountAct acct = next(main, OwnerAccountAct.class);
        View tab = waitTab(acct);
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.list_wait_state);
        waitFor("the finished sales", () -> items(list).getCount() > 0);
        tick(list, 0);
        click(tab, R.id.btn_bottom_submit);
        // With no payout account bound, submit opens the bind form instead of the balance screen.
        assertEquals("没有绑定支付宝", toast());
        AddBankAct add = next(acct, AddBankAct.class);
        type(add, R.id.et_name, "张伟");
        type(add, R.id.bank_card_number, "13800000003");
        click(add, R.id.btn_save);
        waitFor("bound", add::isFinishing);
        returnTo(acct, add);
        // Once an account is bound, the same submit reaches the balance screen.
        click(tab, R.id.btn_bottom_submit);
        next(acct, OwnerBalanceAct.class);

        // the rate did not load: nothing is applied for
        StubServer.offline = true;
        click(tab, R.id.btn_bottom_submit);
        OwnerBalanceAct noRate = next(acct, OwnerBalanceAct.class);
        waitFor("the failed rate", () -> "网络请求失败，请稍后重试".equals(toast()));
        StubServer.offline = false;
        click(noRate, R.id.btn_submit);
        waitFor("the refusal", () -> "未获取到结算利率，请稍后重试".equals(toast()));
        // Without a rate, the apply button shows a refusal and keeps the screen open.
        assertFalse(noRate.isFinishing());
    }

    @Test
    public void pullDownDropsTicksAndSettledRows() throws Exception {
        MainActivity main = signedIn(SELLER, "seller123", R.id.ll_owner_account);
        OwnerAccountAct acct = next(main, OwnerAccountAct.class);
        View tab = waitTab(acct);
        PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.list_wait_state);
        waitFor("the finished sale", () -> items(list).getCount() == 1);
        tick(list, 0);
        assertEquals("总金额：450.0", total(tab));
        // A pull-down reload drops the earlier tick and resets the total to 0.0.
        pull(list, true);
        assertEquals("总金额：0.0", total(tab));
        click(tab, R.id.btn_bottom_submit);
        assertEquals("没有选择订单", toast());

        String[] seller = signIn(SELLER, "seller123");
        // Settles the sale through the server directly, passing the token and user id from the
        // sign-in result. The screen only learns of the change on the next pull-down.
        post("/settlement/applicationSettlement.do", "token", seller[1], "id", seller[3], "orderNum", "[\"2024050110300031\"]");
        pull(list, true);
        assertEquals(0, items(list).getCount());
    }
}
