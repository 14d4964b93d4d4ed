/*
 * Covers registration: the terms page, the SMS code request, the form submit gated on the
 * phone-state permission, and a later login with the new account. The form checks are tried one
 * field at a time, and none of them reaches the permission request. The backend's refusals come
 * after that: a wrong code, a phone already registered, and failures forced through a system
 * property. The stub is reset before each test, and the forced-failure property is cleared after
 * it.
 */
package com.ixrazo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.ContentActivity;
import com.ixrazo.activity.RegisterActivity;
import com.ixrazo.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register with an SMS code after the phone-state permission; the form's checks and the stand-in's refusals. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Application context used to read the saved user id and token.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        StubBackend.reset();
    }

    private static void fill(RegisterActivity reg, String phone, String code, String password, String again, boolean agree) {
        Accounts.type(reg, R.id.edit_register_phone, phone);
        Accounts.type(reg, R.id.edit_register_code, code);
        Accounts.type(reg, R.id.edit_register_password, password);
        Accounts.type(reg, R.id.edit_register_passwordAgain, again);
        ((CheckBox) reg.findViewById(R.id.check_register_agree)).setChecked(agree);
        Ui.click(reg, R.id.tv_register_register);
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        RegisterActivity reg = Ui.start(RegisterActivity.class, new Intent());
        Ui.click(reg, R.id.about_tv);
        // The terms link starts ContentActivity; its intent is replayed to check the title and
        // that the text is not empty.
        Intent terms = Ui.nextStarted(reg);
        ContentActivity content = Ui.start(ContentActivity.class, terms);
        assertEquals("服务条款协议", Accounts.text(content, R.id.tv_content_title));
        assertTrue(((TextView) content.findViewById(R.id.tv_content_text)).getText().length() > 0);

        Accounts.type(reg, R.id.edit_register_phone, "13700000002");
        final TextView getCode = (TextView) reg.findViewById(R.id.tv_register_getCode);
        Ui.click(reg, R.id.tv_register_getCode);
        Ui.waitFor(() -> "验证码已发送".equals(Ui.toast()));
        Ui.waitFor(() -> getCode.getText().toString().matches("\\d+"));
        // A second tap while the countdown runs must not send another code: the backend still
        // holds one sms record.
        Ui.click(reg, R.id.tv_register_getCode);
        Ui.settle();
        assertEquals(1, Accounts.state().getAsJsonArray("sms").size());

        fill(reg, "13700000002", Accounts.smsCode("13700000002"), "abc123", "abc123", true);
        // Submitting requests READ_PHONE_STATE; the helper grants it and returns the requested
        // permission, and only after that does the registration succeed.
        assertEquals(Manifest.permission.READ_PHONE_STATE, Accounts.answerPermission(reg, true));
        Ui.waitFor(() -> "注册成功".equals(Ui.toast()));
        Ui.waitFor(reg::isFinishing);
        // Registering does not sign in: no user id is saved until the explicit login.
        assertEquals(-1, SharePreferenceUtils.getUserId(ctx));
        Ui.login("13700000002", "abc123");
        // After login, the saved id equals the new user's id in the backend.
        assertEquals(Accounts.user("mobile", "13700000002").get("user_id").getAsInt(), SharePreferenceUtils.getUserId(ctx));
    }

    @After
    public void backendWorks() {
        System.clearProperty("stub.fail.user/reg");
    }

    @Test
    public void aLostConnectionOrAnErrorPageIsToldAsAFailedRegistration() {
        RegisterActivity reg = Ui.start(RegisterActivity.class, new Intent());
        System.setProperty("stub.fail.user/reg", "drop");
        // Any code passes the form here, because the call itself is dropped.
        fill(reg, "13700000002", "123456", "abc123", "abc123", true);
        Accounts.answerPermission(reg, true);
        Ui.waitFor(() -> "注册失败".equals(Ui.toast()));
        ShadowToast.reset();
        // An HTML error page is reported the same way as a dropped connection.
        System.setProperty("stub.fail.user/reg", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        // The permission granted on the first try lets this submit proceed with no new answer.
        fill(reg, "13700000002", "123456", "abc123", "abc123", true);
        Ui.waitFor(() -> "注册失败".equals(Ui.toast()));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void theFormAndTheStandInRefuseBadInput() {
        RegisterActivity reg = Ui.start(RegisterActivity.class, new Intent());
        // A seven-digit number fails the format check before any code is requested.
        Accounts.type(reg, R.id.edit_register_phone, "1380000");
        Ui.click(reg, R.id.tv_register_getCode);
        assertEquals("请输入正确的手机号码", Ui.toast());
        fill(reg, "", "1", "a", "a", true);
        assertEquals("请输入手机号", Ui.toast());
        fill(reg, "1380000", "1", "a", "a", true);
        assertEquals("请输入正确的手机号码", Ui.toast());
        fill(reg, "13700000002", "", "a", "a", true);
        assertEquals("请输入验证码", Ui.toast());
        fill(reg, "13700000002", "1", "", "a", true);
        assertEquals("请输入密码", Ui.toast());
        fill(reg, "13700000002", "1", "abc123", "abc124", true);
        assertEquals("两次输入的密码不一致", Ui.toast());
        fill(reg, "13700000002", "1", "abc123", "abc123", false);
        assertEquals("请阅读并同意用户协议", Ui.toast());
        // None of the form failures reached the permission request.
        assertNull(shadowOf(reg).getLastRequestedPermission());

        fill(reg, "13700000002", "1", "abc123", "abc123", true);
        Accounts.answerPermission(reg, false);
        // Denying the permission gives this toast instead of a registration.
        assertEquals("DENY ACCESS SDCARD!", Ui.toast());
        // With the permission granted, the backend refuses a wrong code and the screen stays open.
        fill(reg, "13700000002", "000000", "abc123", "abc123", true);
        Accounts.answerPermission(reg, true);
        Ui.waitFor(() -> "验证码错误".equals(Ui.toast()));
        assertFalse(reg.isFinishing());

        Accounts.type(reg, R.id.edit_register_phone, "13800000000");
        Ui.click(reg, R.id.tv_register_getCode);
        // An already registered number is refused at the code request, and no code is recorded for
        // it.
        Ui.waitFor(() -> "该手机号已注册".equals(Ui.toast()));
        assertNull(Accounts.smsCode("13800000000"));
        // None of the attempts created the new user.
        assertNull(Accounts.user("mobile", "13700000002"));
    }
}
