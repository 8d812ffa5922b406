/*
 * Walks every sign-in path from a fresh start: registration with an SMS code, phone login with and
 * without a remembered password, password reset and change by code, WeChat and QQ sign-in, and
 * logout from settings. Each test reaches LoginActivity from the Me tab or through a logout, and
 * checks the outcome by the nickname the Me tab shows. SMS codes are read back with
 * StubServer.lastCode, so the form gets the same code the stub backend sent. Results from
 * RegisterActivity are handed to the login screen explicitly with receiveResult.
 */
package com.zalvotra.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvotra.transaction.activity.BaseApplication;
import com.zalvotra.transaction.activity.LoginActivity;
import com.zalvotra.transaction.activity.MainActivity;
import com.zalvotra.transaction.activity.RegisterActivity;
import com.zalvotra.transaction.activity.ValidateActivity;
import com.zalvotra.transaction.activity.personal.OwnerInfoAct;
import com.zalvotra.transaction.activity.personal.SettingAct;
import com.zalvotra.transaction.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stubserver.StubServer;

/** J13-J17, J47: register, log in (phone, WeChat, QQ), passwords by SMS code, log out. */
public class SignInJobsTest extends JobTestBase {

    /** The login screen a logged-out user reaches from the Me tab. */
    static LoginActivity loginScreen(MainActivity main) {
        // Tapping the profile row while logged out leads to LoginActivity rather than the profile,
        // and that started screen is returned.
        click(me(main).getView(), R.id.ll_personal);
        return next(main, LoginActivity.class);
    }

    /** The login screen reached by logging out through the settings. */
    static LoginActivity loggedOut(MainActivity main) {
        // After logout, SettingAct opens LoginActivity and the Me tab returns to its logged-out
        // view, as settingsLogOut checks.
        click(me(main).getView(), R.id.ll_setting);
        SettingAct settings = next(main, SettingAct.class);
        click(settings, R.id.btn_logout);
        return next(settings, LoginActivity.class);
    }

    @Test
    public void registerWithSmsCode() {
        MainActivity main = startApp();
        LoginActivity login = loginScreen(main);
        type(login, R.id.et_account, SELLER);
        click(login, R.id.tv_register);
        RegisterActivity back = next(login, RegisterActivity.class);
        // The title bar's first child is the back control; leaving this way must still hand the
        // typed phone back to the login screen.
        click(((ViewGroup) back.findViewById(R.id.title_bar)).getChildAt(0));
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class),
                shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertEquals(SELLER, text(login, R.id.et_account));
        click(login, R.id.tv_register);
        RegisterActivity reg = next(login, RegisterActivity.class);
        // Sending with no phone is refused and the button keeps its label, so no countdown began.
        click(reg, R.id.btn_send);
        assertEquals("请输入手机号", toast());
        assertEquals("获取验证码", text(reg, R.id.btn_send));
        type(reg, R.id.et_user_phone, "13900000009");
        click(reg, R.id.btn_send);
        waitFor("the code", () -> "验证码发送成功".equals(toast()));
        // Once a code is sent, the button counts down from 60 seconds and is disabled.
        assertEquals("60秒后获取", text(reg, R.id.btn_send));
        assertFalse(reg.findViewById(R.id.btn_send).isEnabled());
        // Advancing the main looper 61 seconds runs the countdown past zero, which switches the
        // label to the retry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(reg, R.id.btn_send));

        // The three arrays line up by index: each round submits, expects the error on field i,
        // then fills field i, so the next round fails on field i+1.
        int[] fields = {R.id.et_user_phone, R.id.et_user_validate_code, R.id.et_user_nick, R.id.et_user_name};
        String[] values = {"13900000009", StubServer.lastCode("13900000009"), "小张", "张伟"};
        String[] errors = {"请输入手机号", "请输入验证码", "请输入昵称", "请输入姓名"};
        // The phone is cleared so that the first round fails on it.
        type(reg, R.id.et_user_phone, "");
        for (int i = 0; i < fields.length; i++) {
            click(reg, R.id.btn_register);
            assertEquals(errors[i], ((EditText) reg.findViewById(fields[i])).getError().toString());
            type(reg, fields[i], values[i]);
        }
        // A 17-digit ID is refused; the 18-digit one typed next passes.
        type(reg, R.id.et_user_flag, "11010119950303345");
        click(reg, R.id.btn_register);
        assertEquals("身份证不正确，请检查！", toast());
        type(reg, R.id.et_user_flag, "110101199503033456");
        // Passwords of 5 and 13 characters are both outside the 6-12 range and get the same toast.
        for (String pwd : new String[]{"12345", "1234567890123"}) {
            type(reg, R.id.et_user_password_1, pwd);
            type(reg, R.id.et_user_password_2, pwd);
            click(reg, R.id.btn_register);
            assertEquals("密码必须6-12位之间", toast());
        }
        type(reg, R.id.et_user_password_1, "zhang123");
        type(reg, R.id.et_user_password_2, "zhang124");
        click(reg, R.id.btn_register);
        assertEquals("两次密码不相同", toast());
        type(reg, R.id.et_user_password_2, "zhang123");
        // A nickname that is already taken is refused by the backend, after all the local checks
        // have passed.
        type(reg, R.id.et_user_nick, "老李二手");
        click(reg, R.id.btn_register);
        waitFor("the refusal", () -> "该昵称已被使用".equals(toast()));
        type(reg, R.id.et_user_nick, "小张");
        click(reg, R.id.btn_register);
        waitFor("registered", reg::isFinishing);
        assertEquals("注册成功", toast());

        // Clearing the account field shows that the phone which reappears comes from the register
        // result.
        type(login, R.id.et_account, "");
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class),
                shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals("13900000009", text(login, R.id.et_account));
        login(login, "13900000009", "zhang123");
        View me = me(main).getView();
        waitFor("the Me tab", () -> "小张".equals(text(me, R.id.tv_user_nick)));
    }

    @Test
    public void loginRemembersAccountAndPassword() {
        MainActivity main = startApp();
        LoginActivity login = loginScreen(main);
        // A wrong password is refused and the login screen stays open.
        type(login, R.id.et_account, "13800000002");
        type(login, R.id.et_password, "buyer12");
        click(login, R.id.btn_login);
        waitFor("the refusal", () -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        // Ticking remember before the real login makes the next LoginActivity prefill both the
        // account and the password.
        click(login, R.id.remember_pwd);
        login(login, "13800000002", "buyer123");
        View me = me(main).getView();
        waitFor("the Me tab", () -> "小王".equals(text(me, R.id.tv_user_nick)));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000002", text(again, R.id.et_account));
        assertEquals("buyer123", text(again, R.id.et_password));
        // Unticking it on the second login keeps the account but drops the password, as the third
        // screen shows.
        click(again, R.id.remember_pwd);
        login(again, "13800000002", "buyer123");
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000002", text(third, R.id.et_account));
        assertEquals("", text(third, R.id.et_password));
    }

    /**
     * Sends the SMS code to `phone` from ValidateActivity and sets a new password with it, after the refused
     * forms given (code, password, password again, the refusal).
     */
    static void newPassword(ValidateActivity v, String phone, String password, String[]... refused) {
        // The code must be sent before any refused form, because the final form uses the code the
        // stub recorded for this phone.
        type(v, R.id.et_phone, phone);
        click(v, R.id.btn_send);
        waitFor("the code", () -> "验证码发送成功".equals(toast()));
        // Each round waits for its own toast, element 3, before typing the next form.
        for (String[] r : refused) {
            type(v, R.id.code, r[0]);
            type(v, R.id.et_new_pwd, r[1]);
            type(v, R.id.et_new_pwd2, r[2]);
            click(v, R.id.btn_submit);
            waitFor(r[3], () -> r[3].equals(toast()));
        }
        type(v, R.id.code, StubServer.lastCode(phone));
        type(v, R.id.et_new_pwd, password);
        type(v, R.id.et_new_pwd2, password);
        click(v, R.id.btn_submit);
        // A successful change closes the screen.
        waitFor("the new password", v::isFinishing);
        assertEquals("修改成功", toast());
    }

    @Test
    public void forgottenAndNewPasswordBySmsCode() {
        MainActivity main = startApp();
        LoginActivity login = loginScreen(main);
        click(login, R.id.tv_forgot_pwd);
        ValidateActivity forgot = next(login, ValidateActivity.class);
        assertNotNull(find(forgot.getWindow().getDecorView(), "忘记密码"));
        String wrong = "0000000"; // the backend's codes have six digits
        // The refusals run from an empty form through each local check to the backend rejecting a
        // wrong code, each form correcting the previous one's fault.
        newPassword(forgot, BUYER, "wang2024", new String[]{"", "", "", "请填写验证码！"},
                new String[]{wrong, "", "", "密码不能为空！"}, new String[]{wrong, "12345", "12345", "密码必须6-12位之间"},
                new String[]{wrong, "1234567890123", "123456", "密码必须6-12位之间"},
                new String[]{wrong, "wang2024", "wang2024x", "两侧输入密码不相同！请检查..."},
                new String[]{wrong, "wang2024", "wang2024", "验证码错误或已过期"});
        // After the reset the old password is refused.
        type(login, R.id.et_account, "13800000002");
        type(login, R.id.et_password, "buyer123");
        click(login, R.id.btn_login);
        waitFor("the refusal", () -> "密码错误".equals(toast()));
        login(login, "13800000002", "wang2024");

        // Logged in, the profile row opens OwnerInfoAct, whose security row reaches
        // ValidateActivity again, titled for changing the password.
        click(me(main).getView(), R.id.ll_personal);
        OwnerInfoAct info = next(main, OwnerInfoAct.class);
        click(info, R.id.ll_security);
        ValidateActivity change = next(info, ValidateActivity.class);
        assertNotNull(find(change.getWindow().getDecorView(), "修改密码"));
        newPassword(change, BUYER, "wang2025");
        // A fresh LoginActivity accepts the changed password.
        login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000002", "wang2025");
    }

    @Test
    public void weChatSignIn() {
        MainActivity main = startApp();
        LoginActivity login = loginScreen(main);
        // WeChat sign-in closes the login screen at once and hands over to WXEntryActivity, which
        // finishes once the user is signed in.
        click(login, R.id.weixin);
        assertTrue(login.isFinishing());
        WXEntryActivity wx = next(login, WXEntryActivity.class);
        waitFor("WeChat sign-in", wx::isFinishing);
        assertEquals("登录成功", toast());
        View me = me(main).getView();
        // A first WeChat sign-in creates an account whose nickname starts with the WeChat-user
        // prefix and which is not yet verified.
        waitFor("the Me tab", () -> text(me, R.id.tv_user_nick).startsWith("微信用户"));
        assertEquals("未认证", text(me, R.id.tv_user_attestation));

        // the same person signing in again reaches the same account
        String account = text(me, R.id.tv_user_nick);
        login = loggedOut(main);
        click(login, R.id.weixin);
        WXEntryActivity again = next(login, WXEntryActivity.class);
        waitFor("WeChat sign-in", again::isFinishing);
        View meAgain = me(main).getView();
        waitFor("the Me tab", () -> account.equals(text(meAgain, R.id.tv_user_nick)));
    }

    @Test
    public void qqSignIn() {
        MainActivity main = startApp();
        LoginActivity login = loginScreen(main);
        // QQ sign-in finishes the login screen itself once it succeeds.
        click(login, R.id.qq);
        waitFor("QQ sign-in", login::isFinishing);
        assertEquals("登录成功", toast());
        View me = me(main).getView();
        waitFor("the Me tab", () -> text(me, R.id.tv_user_nick).startsWith("QQ用户"));
        // The logged-out panel is hidden once the user is signed in.
        assertEquals(View.GONE, me.findViewById(R.id.rl_no_login).getVisibility());

        // The nickname must come back after a logout and a second QQ sign-in, so the same QQ
        // identity reaches the same account.
        String account = text(me, R.id.tv_user_nick);
        LoginActivity again = loggedOut(main);
        click(again, R.id.qq);
        waitFor("QQ sign-in", again::isFinishing);
        View meAgain = me(main).getView();
        waitFor("the Me tab", () -> account.equals(text(meAgain, R.id.tv_user_nick)));
    }

    @Test
    public void settingsLogOut() {
        // Signs in with settings as the entry row, so next returns SettingAct.
        MainActivity main = signedIn(SELLER, "seller123", R.id.ll_setting);
        SettingAct settings = next(main, SettingAct.class);
        click(settings, R.id.btn_logout);
        assertTrue(settings.isFinishing());
        LoginActivity login = next(settings, LoginActivity.class);
        // The seller's account stays filled after logout, while the application's stored token is
        // emptied.
        assertEquals("13800000001", text(login, R.id.et_account));
        assertEquals("", ((BaseApplication) login.getApplication()).getUserView().getToken());
        View me = me(main).getView();
        assertEquals(View.VISIBLE, me.findViewById(R.id.rl_no_login).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.rl_login).getVisibility());
        // While logged out, the settings row also leads to login.
        click(me, R.id.ll_setting);
        next(main, LoginActivity.class);
    }

    @Test
    public void loginKeepsNoPasswordUnlessRemembered() {
        MainActivity main = startApp();
        login(loginScreen(main), BUYER, "buyer123");
        // Without remember ticked, the isRemember preferences keep the account but leave the
        // password empty.
        SharedPreferences kept = main.getSharedPreferences("isRemember", Context.MODE_PRIVATE);
        assertEquals(BUYER, kept.getString("Account", ""));
        assertEquals("", kept.getString("Password", ""));
    }
}
