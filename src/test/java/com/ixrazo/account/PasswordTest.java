/*
 * Drives the forgot-password and change-password screens under Robolectric against a freshly reset
 * StubBackend, checking each toast and the stored password. Each test fills the form through a
 * helper that types every field and presses confirm. It first leaves one field blank or mismatched
 * at a time, then tries a wrong code or wrong old password, then the right one. The stored
 * password is read back from the backend user with user_id 1, and both tests assert it still
 * equals 123456 after a refused attempt.
 */
package com.ixrazo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.ForgetPasswordActivity;
import com.ixrazo.activity.ModifyPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reset a forgotten password by SMS, and change the password of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Before
    public void backend() {
        // A fresh backend per test keeps a password changed by one test from becoming the other
        // test's starting value.
        StubBackend.reset();
    }

    private static String password() {
        // Looks up the backend user whose user_id is 1, which is the account the tests log in
        // with, and returns its stored password as a string.
        return Accounts.user("user_id", "1").get("password").getAsString();
    }

    private static void reset(ForgetPasswordActivity f, String phone, String code, String password, String again) {
        Accounts.type(f, R.id.edit_forgetPassword_phone, phone);
        Accounts.type(f, R.id.edit_forgetPassword_code, code);
        Accounts.type(f, R.id.edit_forgetPassword_password, password);
        Accounts.type(f, R.id.edit_forgetPassword_passwordAgain, again);
        // All four fields are typed before confirm is clicked, so each call submits the whole
        // current form even when one field is blank.
        Ui.click(f, R.id.tv_forgetPassword_confirm);
    }

    @Test
    public void forgotPasswordFormChecksThenResetBySmsAndLogInWithIt() {
        ForgetPasswordActivity f = Ui.start(ForgetPasswordActivity.class, new Intent().putExtra("pos", 0));
        // Each call spoils exactly one field while the others are valid, so the toast pins which
        // check fires; these checks toast at once, with no wait.
        reset(f, "", "1", "a", "a");
        assertEquals("请输入手机号码", Ui.toast());
        reset(f, "13800000000", "", "a", "a");
        assertEquals("请输入验证码", Ui.toast());
        reset(f, "13800000000", "1", "", "a");
        assertEquals("请输入密码", Ui.toast());
        reset(f, "13800000000", "1", "a", "");
        assertEquals("请再次输入密码", Ui.toast());
        reset(f, "13800000000", "1", "a", "b");
        assertEquals("两次输入的密码不一致", Ui.toast());
        final TextView getCode = (TextView) f.findViewById(R.id.tv_forgetPassword_getCode);
        Ui.click(f, R.id.tv_forgetPassword_getCode);
        // Waits until the backend has recorded a code for the phone and the button text has turned
        // into a numeric countdown.
        Ui.waitFor(() -> Accounts.smsCode("13800000000") != null && getCode.getText().toString().matches("\\d+"));

        // A code that differs from the recorded one must leave the screen open and the stored
        // password unchanged.
        reset(f, "13800000000", "000000", "654321", "654321");
        Ui.waitFor(() -> "验证码错误".equals(Ui.toast()));
        assertFalse(f.isFinishing());
        assertEquals("123456", password());

        // The new password contains '+', '&' and '=', so the later equality check shows it is
        // stored exactly as typed.
        reset(f, "13800000000", Accounts.smsCode("13800000000"), "6543+21&x=1", "6543+21&x=1");
        Ui.waitFor(f::isFinishing);
        assertEquals("密码修改成功", Ui.toast());
        assertEquals("6543+21&x=1", password());
        // Logging in with the new password shows the reset works for sign-in, not only in the
        // stored record.
        Ui.login("13800000000", "6543+21&x=1");
    }

    private static void change(ModifyPasswordActivity m, String old, String password, String again) {
        Accounts.type(m, R.id.raw_password_et, old);
        Accounts.type(m, R.id.edit_forgetPassword_password, password);
        Accounts.type(m, R.id.edit_forgetPassword_passwordAgain, again);
        Ui.click(m, R.id.tv_forgetPassword_confirm);
    }

    @Test
    public void changePasswordOnlyWithTheRightOldOne() {
        // The change screen acts on the logged-in account, so login comes first.
        Ui.login("13800000000", "123456");
        ModifyPasswordActivity m = Ui.start(ModifyPasswordActivity.class, new Intent());
        // A single space as the old password gets the empty-field toast, so blank input counts as
        // missing.
        change(m, " ", "a", "a");
        assertEquals("请输入原密码", Ui.toast());
        change(m, "123456", "", "a");
        assertEquals("请输入新密码", Ui.toast());
        change(m, "123456", "a", "");
        assertEquals("请输入确认新密码", Ui.toast());
        change(m, "123456", "abcdef", "abcdeg");
        assertEquals("两次输入的密码不一致", Ui.toast());

        // The backend refuses a wrong old password: the screen stays open and the password remains
        // the seeded one.
        change(m, "111111", "abcdef", "abcdef");
        Ui.waitFor(() -> "原密码错误".equals(Ui.toast()));
        assertFalse(m.isFinishing());
        assertEquals("123456", password());

        // '+', '&' and '%' in the new password must reach the stored value unchanged.
        change(m, "123456", "abc+def&1%2", "abc+def&1%2");
        Ui.waitFor(m::isFinishing);
        assertEquals("密码修改成功", Ui.toast());
        assertEquals("abc+def&1%2", password());
    }
}
