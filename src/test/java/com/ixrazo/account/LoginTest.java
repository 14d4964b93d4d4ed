/*
 * Covers the account flows through the real screens against StubBackend. These are login with
 * phone and password and its validation toasts, WeChat sign-in followed by binding a phone, and a
 * token made stale by a second login elsewhere. The WeChat identity comes from sharesdk.* system
 * properties. A failing backend path is forced with a stub.fail.<path> property. Results are
 * checked both in SharePreferenceUtils and in the backend state read through Accounts. Each test
 * starts from reloaded data, and afterwards the properties it may have set are cleared.
 */
package com.ixrazo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.BindPhoneNumberActivity;
import com.ixrazo.activity.ForgetPasswordActivity;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.MainLoginActivity;
import com.ixrazo.activity.ModifyPasswordActivity;
import com.ixrazo.activity.RegisterActivity;
import com.ixrazo.bean.User;
import com.ixrazo.utils.SharePreferenceUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in with phone and password, sign in through WeChat and bind a phone, and a login that another login made stale. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        StubBackend.reset();
    }

    @After
    public void clearAccount() {
        // These properties are JVM-wide, so they are cleared even when a test fails halfway and
        // leaves them set.
        System.clearProperty("sharesdk.userId");
        System.clearProperty("sharesdk.userName");
        System.clearProperty("stub.fail.user/phone_to_user");
        System.clearProperty("stub.fail.user/apple_id");
    }

    /**
     * Returns the class name of the next recorded start, or null when there is none, so a test can
     * assert that nothing was opened.
     */
    private static String started(android.app.Activity a) {
        Intent i = Ui.nextStarted(a);
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * The empty-field toasts can be checked right after this, while a server answer has to be
     * waited for.
     */
    private static MainLoginActivity submit(MainLoginActivity login, String phone, String password) {
        Accounts.type(login, R.id.edit_login_phone, phone);
        Accounts.type(login, R.id.edit_login_password, password);
        Ui.click(login, R.id.tv_login_login);
        return login;
    }

    @Test
    public void loginFromTheMineTabStoresTheUserAndTheTabThenOpens() {
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        Ui.click(main, R.id.line_mainActivity_mime);
        // The login screen is built from the intent the mine tab fired, so a successful login
        // finishes that very screen.
        MainLoginActivity login = Ui.start(MainLoginActivity.class, Ui.nextStarted(main));

        Ui.click(login, R.id.tv_login_register);
        assertEquals(RegisterActivity.class.getName(), started(login));
        Ui.click(login, R.id.tv_login_forget);
        Intent forget = Ui.nextStarted(login);
        assertEquals(ForgetPasswordActivity.class.getName(), forget.getComponent().getClassName());
        // The forget-password screen is opened with pos 0.
        assertEquals(0, forget.getIntExtra("pos", -1));

        submit(login, "13800000000", "123456");
        // The screen finishes once the login reply is handled, and after that the stored user can
        // be read.
        Ui.waitFor(login::isFinishing);
        assertEquals("登录成功", Ui.toast());
        User u = SharePreferenceUtils.getUser(ctx);
        assertEquals(1, u.getUser_id());
        // The token must equal the one the backend holds for user 1 at this moment, not a fixed
        // value.
        assertEquals(Accounts.user("user_id", "1").get("token").getAsString(), u.getToken());
        assertEquals("小乐", u.getNickname());
        assertEquals("13800000000", u.getMobile());
        assertEquals("", u.getOauth());

        // Now logged in, tapping the mine tab starts no activity and selects that tab's icon.
        Ui.click(main, R.id.line_mainActivity_mime);
        assertNull(started(main));
        assertEquals(R.mipmap.tab_usrcenter_copy,
                shadowOf(((ImageView) main.findViewById(R.id.img_mainActivity_mine)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        MainLoginActivity login = Ui.start(MainLoginActivity.class, new Intent());
        submit(login, "", "123456");
        assertEquals("请输入手机号码", Ui.toast());
        submit(login, "13800000000", "");
        assertEquals("请输入密码", Ui.toast());
        // A wrong password is rejected by the server, so its toast is awaited; the screen stays
        // open and the stored user id stays -1.
        submit(login, "13800000000", "654321");
        Ui.waitFor(() -> "账号或密码错误".equals(Ui.toast()));
        assertFalse(login.isFinishing());
        assertEquals(-1, SharePreferenceUtils.getUserId(ctx));
    }

    @Test
    public void wechatUserWithoutPhoneBindsOneAndIsNoLongerSentBackToLogin() {
        // Sets the WeChat identity that the sign-in on the next screen returns.
        System.setProperty("sharesdk.userId", "wx-openid-7");
        System.setProperty("sharesdk.userName", "微信用户");
        MainLoginActivity login = Ui.start(MainLoginActivity.class, new Intent());
        Ui.click(login, R.id.img_login_wechat);
        Ui.waitFor(login::isFinishing);
        assertEquals(BindPhoneNumberActivity.class.getName(), started(login));
        User u = SharePreferenceUtils.getUser(ctx);
        assertEquals("wexin", u.getOauth());
        assertEquals("", u.getMobile());
        assertEquals(u.getUser_id(), Accounts.user("openid", "wx-openid-7").get("user_id").getAsInt());
        assertEquals("微信用户", u.getNickname());
        // A WeChat user with no mobile is still sent to login by MainActivity.
        assertEquals(MainLoginActivity.class.getName(), started(Ui.start(MainActivity.class, new Intent())));

        BindPhoneNumberActivity bind = Ui.start(BindPhoneNumberActivity.class, new Intent());
        Accounts.type(bind, R.id.number_et, "13900000001");
        // "drop" makes the phone_to_user call fail, so the first code request must toast a
        // failure; after clearing it the retry must send the code.
        System.setProperty("stub.fail.user/phone_to_user", "drop");
        Ui.click(bind, R.id.get_code_tv);
        Ui.waitFor(() -> "获取验证码失败".equals(Ui.toast()));
        System.clearProperty("stub.fail.user/phone_to_user");
        Ui.click(bind, R.id.get_code_tv);
        Ui.waitFor(() -> "验证码已发送".equals(Ui.toast()));
        // The code is taken from the backend's SMS log, as the user would read it off the phone.
        Accounts.type(bind, R.id.code_et, Accounts.smsCode("13900000001"));
        Accounts.type(bind, R.id.password_et, "abc123");
        ((CheckBox) bind.findViewById(R.id.check_register_agree)).setChecked(true);
        // A non-JSON HTML body on the apple_id path must make binding fail with a toast while the
        // screen stays open; the retry after clearing it succeeds.
        System.setProperty("stub.fail.user/apple_id", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        Ui.click(bind, R.id.bind_tv);
        Ui.waitFor(() -> "绑定失败".equals(Ui.toast()));
        assertFalse(bind.isFinishing());
        System.clearProperty("stub.fail.user/apple_id");
        Ui.click(bind, R.id.bind_tv);
        Ui.waitFor(bind::isFinishing);
        Ui.waitFor(() -> "绑定成功".equals(Ui.toast()));
        assertEquals("13900000001", SharePreferenceUtils.getUser(ctx).getMobile());
        // Once a mobile is bound, MainActivity no longer sends the user to login.
        assertNull(started(Ui.start(MainActivity.class, new Intent())));
    }

    /** The same account logs in on another phone (straight to the stand-in). */
    private static void loginElsewhere(String phone, String password) throws Exception {
        // Posts to the login API directly, not through the app, so the backend gives user 1 a new
        // token and the one the app stored goes stale.
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.shop.example/index.php?m=Api&c=User&a=login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + phone + "&password=" + password).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void aStaleLoginIsSentToLogInAgainAndTheNewLoginWorks() throws Exception {
        Ui.login("13800000000", "123456");
        String first = SharePreferenceUtils.getToken(ctx);
        loginElsewhere("13800000000", "123456");
        // Confirms the backend's token for user 1 changed, so the app's stored token no longer
        // matches.
        assertNotEquals(first, Accounts.user("user_id", "1").get("token").getAsString());

        ModifyPasswordActivity modify = Ui.start(ModifyPasswordActivity.class, new Intent());
        Accounts.type(modify, R.id.raw_password_et, "123456");
        Accounts.type(modify, R.id.edit_forgetPassword_password, "888888");
        Accounts.type(modify, R.id.edit_forgetPassword_passwordAgain, "888888");
        Ui.click(modify, R.id.tv_forgetPassword_confirm);
        Ui.waitFor(() -> "登录异常，请重新登录".equals(Ui.toast()));
        assertTrue(modify.isFinishing());
        // The password is still the old one in the backend, because the request with the stale
        // token was refused.
        assertEquals("123456", Accounts.user("user_id", "1").get("password").getAsString());

        // The login screen opened on refusal is built from the modify screen's intent, and logging
        // in there must store the backend's current token.
        MainLoginActivity login = Ui.start(MainLoginActivity.class, Ui.nextStarted(modify));
        submit(login, "13800000000", "123456");
        Ui.waitFor(login::isFinishing);
        assertEquals(Accounts.user("user_id", "1").get("token").getAsString(), SharePreferenceUtils.getToken(ctx));
        assertNotEquals(first, SharePreferenceUtils.getToken(ctx));
    }
}
