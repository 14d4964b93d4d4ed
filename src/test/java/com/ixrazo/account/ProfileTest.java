/*
 * Exercises the profile reached from the mine tab: avatar pick and upload, nickname and birthday
 * editing, the user-name editor, and linking or unlinking a WeChat or QQ account. Most tests log
 * in, open MainActivity, switch to the mine tab and replay the intent it starts into
 * MyInfoActivity. They then check both the toast and the backend record of user 1. Failures are
 * forced by system properties named stub.fail. plus a backend path, set to "drop" or to an HTML
 * error page. The After hook clears these and the ShareSDK user id.
 */
package com.ixrazo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.EditUserNameActivity;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.MyInfoActivity;
import com.ixrazo.activity.NickAndBirthdayActivity;
import com.ixrazo.views.BaseDialog;
import com.ixrazo.views.BindAccountDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile from the mine tab: avatar upload, nickname and birthday, linking WeChat or QQ. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Before
    public void backend() {
        // Each test starts from the seeded nickname, avatar path and unlinked account.
        StubBackend.reset();
    }

    @After
    public void clearAccount() {
        // System properties outlive a single test, so clearing them here keeps a forced failure
        // from reaching the next test even when this one fails midway.
        System.clearProperty("sharesdk.userId");
        System.clearProperty("stub.fail.user/updateuserinfo");
        System.clearProperty("stub.fail.user/correlation");
        System.clearProperty("stub.fail.user/cancel_correlation");
    }

    private static String field(String key) {
        // Reads one field of user 1 as a string, so asserts see what the backend stored rather
        // than what a screen shows.
        return Accounts.user("user_id", "1").get(key).getAsString();
    }

    /** The user taps the avatar or name on the mine tab once the user's info is there. */
    private static MyInfoActivity openProfile() {
        Ui.login("13800000000", "123456");
        final MainActivity main = Ui.start(MainActivity.class, new Intent());
        Ui.click(main, R.id.line_mainActivity_mime);
        // The avatar is tapped only after the name label shows the seeded nickname, so the tab's
        // user load has finished first.
        Ui.waitFor(() -> "小乐".equals(Accounts.text(main, R.id.tv_mineFragment_userName)));
        Ui.click(main, R.id.img_mineFragment_userIcon);
        Intent i = Ui.nextStarted(main);
        assertEquals(MyInfoActivity.class.getName(), i.getComponent().getClassName());
        // The captured intent is replayed into a new activity, carrying whatever extras the mine
        // tab put on it.
        return Ui.start(MyInfoActivity.class, i);
    }

    /** What Glide was last asked to load into this view. */
    private static Object glideModel(ImageView v) throws Exception {
        // Relies on the view's tag holding Glide's request object and on that object having a
        // private field named model, read by reflection.
        Object request = v.getTag();
        Field f = request.getClass().getDeclaredField("model");
        f.setAccessible(true);
        return f.get(request);
    }

    private static <T extends Dialog> T shown(Class<T> cls) {
        // Only the most recent dialog is checked, so it must be the one the previous click opened.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(cls.isInstance(d) && d.isShowing());
        return cls.cast(d);
    }

    private static void pickFrom(MyInfoActivity info, int item, boolean grant) {
        Ui.click(info, R.id.line_myInfo_icon);
        RecyclerView rv = (RecyclerView) shown(Dialog.class).findViewById(R.id.rv_img_select_form);
        // Gives the list a fixed size and layout so its view holders exist before one is looked up
        // by adapter position.
        rv.measure(0, 0);
        rv.layout(0, 0, 500, 500);
        rv.findViewHolderForAdapterPosition(item).itemView.performClick();
        // Answers the runtime permission request raised by the pick; grant decides which branch
        // the screen follows.
        Accounts.answerPermission(info, grant);
    }

    @Test
    public void avatarFromTheAlbumIsUploadedAndShown() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Puts an image file into the public pictures folder so the album pick has a picture to
        // return.
        try (InputStream in = new URL("http://www.store.example/img/me.png").openStream()) {
            Files.copy(in, new File(pictures, "me.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        final MyInfoActivity info = openProfile();
        assertEquals("小乐", Accounts.text(info, R.id.tv_myInfo_userName));
        assertEquals(View.VISIBLE, info.findViewById(R.id.account_associated_tv).getVisibility());

        // Item 0 with the permission denied gives the camera-permission toast, so item 0 is the
        // camera entry.
        pickFrom(info, 0, false);
        assertEquals("请先到系统设置中打开相机权限", Ui.toast());

        final ImageView icon = (ImageView) info.findViewById(R.id.img_myInfo_icon);
        pickFrom(info, 1, true);
        // Success is first seen on the backend, as a head_pic path under /img/up/, and the icon
        // must then be loading that path on the same host.
        Ui.waitFor(() -> field("head_pic").startsWith("/img/up/"));
        final String url = "http://www.store.example" + field("head_pic");
        // The full URL must equal Glide's model, so the icon is loading the uploaded path and not
        // a default.
        Ui.waitFor(() -> url.equals(glideModel(icon)));
    }

    @Test
    public void nicknameAndBirthdayAreSavedAndShownOnReturn() {
        MyInfoActivity info = openProfile();
        Ui.click(info, R.id.line_myInfo_nick);
        // The profile starts the nickname screen for a result; the intent is kept so the result
        // can be delivered back later.
        Intent open = Ui.nextStarted(info);
        NickAndBirthdayActivity nick = Ui.start(NickAndBirthdayActivity.class, open);
        assertEquals("小乐", Accounts.text(nick, R.id.edit_nickAndBirthday));
        Accounts.type(nick, R.id.edit_nickAndBirthday, "大乐");
        Ui.click(nick, R.id.tv_nickAndBirthday_save);
        Ui.waitFor(nick::isFinishing);
        assertEquals("大乐", field("nickname"));
        // Robolectric does not route results between activities, so the nickname screen's result
        // code and intent are fed back by hand; the label then shows the new name.
        shadowOf(info).receiveResult(open, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("大乐", Accounts.text(info, R.id.tv_myInfo_userName));

        Ui.click(info, R.id.line_myInfo_birthday);
        open = Ui.nextStarted(info);
        NickAndBirthdayActivity birthday = Ui.start(NickAndBirthdayActivity.class, open);
        // The label must equal these epoch millis formatted as yyyy-MM-dd in the JVM's default
        // time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(631152000000L)), Accounts.text(birthday, R.id.tv_nickAndBirthday));
        Ui.click(birthday, R.id.line_nickAndBirthday);
        DatePickerDialog picker = shown(DatePickerDialog.class);
        // DatePicker months count from zero, so 4 selects the fifth month; the label set right
        // after shows month and day unpadded.
        picker.updateDate(2000, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted date-set callback before the label is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2000-5-20", Accounts.text(birthday, R.id.tv_nickAndBirthday));
        Ui.click(birthday, R.id.tv_nickAndBirthday_save);
        Ui.waitFor(birthday::isFinishing);
        // No data intent comes back, so the profile must reload the birthday itself; settle lets
        // that reload finish.
        shadowOf(info).receiveResult(open, shadowOf(birthday).getResultCode(), null);
        Ui.settle();
        Ui.click(info, R.id.line_myInfo_birthday);
        // On reopening, the birthday from the profile is zero-padded, unlike the picker's label.
        assertEquals("2000-05-20", Accounts.text(Ui.start(NickAndBirthdayActivity.class, Ui.nextStarted(info)), R.id.tv_nickAndBirthday));
    }

    @Test
    public void aNicknameOrBirthdayNotSavedIsToldAndTheScreenStays() {
        // Started without login, using the extras the profile would pass: pos 0 with userName
        // gives the nickname form here, and pos 1 with birthday gives the date form.
        NickAndBirthdayActivity nick = Ui.start(NickAndBirthdayActivity.class, new Intent().putExtra("pos", 0).putExtra("userName", "小乐"));
        Accounts.type(nick, R.id.edit_nickAndBirthday, "大乐");
        Ui.click(nick, R.id.tv_nickAndBirthday_save);
        // Saving before login is refused with a login prompt.
        Ui.waitFor(() -> "请先登录".equals(Ui.toast()));
        Ui.login("13800000000", "123456");
        // "drop" makes the stub fail the update call, which the screen reports as a failed change.
        System.setProperty("stub.fail.user/updateuserinfo", "drop");
        Ui.click(nick, R.id.tv_nickAndBirthday_save);
        Ui.waitFor(() -> "修改失败".equals(Ui.toast()));
        // While the update is dropped, saving the birthday "0" fails. Once calls go through, the
        // same value gets the format message, so that refusal comes from the reply and not from
        // the form.
        NickAndBirthdayActivity birthday = Ui.start(NickAndBirthdayActivity.class, new Intent().putExtra("pos", 1).putExtra("birthday", "0"));
        // Clears the earlier toast so the wait below cannot match the nickname's failure message.
        ShadowToast.reset();
        Ui.click(birthday, R.id.tv_nickAndBirthday_save);
        Ui.waitFor(() -> "修改失败".equals(Ui.toast()));
        System.clearProperty("stub.fail.user/updateuserinfo");
        Ui.click(birthday, R.id.tv_nickAndBirthday_save);
        Ui.waitFor(() -> "生日格式不正确".equals(Ui.toast()));
        // No failure closes either screen, and the nickname stays at the seed.
        assertFalse(nick.isFinishing() || birthday.isFinishing());
        assertEquals("小乐", field("nickname"));
    }

    @Test
    public void editUserNameRefusesABlankNameAndSavesAnother() {
        Ui.login("13800000000", "123456");
        EditUserNameActivity edit = Ui.start(EditUserNameActivity.class, new Intent());
        // Two spaces count as a blank name and are refused before any request.
        Accounts.type(edit, R.id.username_et, "  ");
        Ui.click(edit, R.id.submit_tv);
        assertEquals("请输入昵称", Ui.toast());
        Accounts.type(edit, R.id.username_et, "阿乐");
        System.setProperty("stub.fail.user/updateuserinfo", "drop");
        Ui.click(edit, R.id.submit_tv);
        Ui.waitFor(() -> "修改失败".equals(Ui.toast()));
        ShadowToast.reset();
        // An HTML error page in place of JSON must also end in the failure toast.
        System.setProperty("stub.fail.user/updateuserinfo", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        Ui.click(edit, R.id.submit_tv);
        Ui.waitFor(() -> "修改失败".equals(Ui.toast()));
        // Neither failure changed the stored nickname.
        assertEquals("小乐", field("nickname"));
        System.clearProperty("stub.fail.user/updateuserinfo");
        Ui.click(edit, R.id.submit_tv);
        Ui.waitFor(() -> "修改成功".equals(Ui.toast()));
        assertEquals("阿乐", field("nickname"));
    }

    @Test
    public void linkWechatThenUnlinkAndAQqAccountOfAnotherUserIsRefused() {
        // Seeds a second user who is already linked to QQ with openid qq-2; the test later tries
        // to link that same QQ account to user 1.
        StubBackend.seed("{\"users\":[" + Accounts.user("user_id", "1") + ",{\"user_id\":2,\"mobile\":\"13900000009\",\"password\":\"x\","
                + "\"token\":\"t2\",\"nickname\":\"q\",\"oauth\":\"qq\",\"openid\":\"qq-2\"}]}");
        final MyInfoActivity info = openProfile();
        // Sets the third-party id that the link flow is given; the After hook clears it.
        System.setProperty("sharesdk.userId", "wx-1");
        System.setProperty("stub.fail.user/correlation", "drop");
        // While the account is unlinked, tapping the row opens the bind dialog; once it is linked,
        // the same tap opens a BaseDialog confirmation.
        Ui.click(info, R.id.account_associated_lly);
        shown(BindAccountDialog.class).findViewById(R.id.wexin_iv).performClick();
        Ui.waitFor(() -> "关联失败".equals(Ui.toast()));
        ShadowToast.reset();
        System.setProperty("stub.fail.user/correlation", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        Ui.click(info, R.id.account_associated_lly);
        shown(BindAccountDialog.class).findViewById(R.id.wexin_iv).performClick();
        Ui.waitFor(() -> "关联失败".equals(Ui.toast()));
        // After both failures the account is still unlinked, with oauth empty.
        assertEquals("", field("oauth"));
        System.clearProperty("stub.fail.user/correlation");
        Ui.click(info, R.id.account_associated_lly);
        shown(BindAccountDialog.class).findViewById(R.id.wexin_iv).performClick();
        Ui.waitFor(() -> "关联成功".equals(Ui.toast()));
        Ui.waitFor(() -> info.findViewById(R.id.oauth_logo_iv).getVisibility() == View.VISIBLE);
        // The logo shown must be the WeChat drawable, compared by resource id.
        assertEquals(R.drawable.ic_share_wechat,
                shadowOf(((ImageView) info.findViewById(R.id.oauth_logo_iv)).getDrawable()).getCreatedFromResId());
        // The backend holds the provider as "wexin", the value the bind sends.
        assertEquals("wexin", field("oauth"));

        System.setProperty("stub.fail.user/cancel_correlation", "drop");
        Ui.click(info, R.id.account_associated_lly);
        // A dropped unlink call keeps the link in place.
        shown(BaseDialog.class).findViewById(R.id.right_tv).performClick();
        Ui.waitFor(() -> "取消关联失败".equals(Ui.toast()));
        assertEquals("wexin", field("oauth"));
        System.clearProperty("stub.fail.user/cancel_correlation");
        Ui.click(info, R.id.account_associated_lly);
        BaseDialog ask = shown(BaseDialog.class);
        assertEquals("是否取消关联账号？", ((TextView) ask.findViewById(R.id.content_tv)).getText().toString());
        ask.findViewById(R.id.right_tv).performClick();
        Ui.waitFor(() -> "取消关联成功".equals(Ui.toast()));
        // Once unlinked, the link-account label shows again.
        Ui.waitFor(() -> info.findViewById(R.id.account_associated_tv).getVisibility() == View.VISIBLE);
        assertEquals("", field("oauth"));

        System.setProperty("sharesdk.userId", "qq-2");
        Ui.click(info, R.id.account_associated_lly);
        // The QQ id already belongs to user 2, so the link is refused and user 1 stays unlinked.
        shown(BindAccountDialog.class).findViewById(R.id.qq_iv).performClick();
        Ui.waitFor(() -> "关联失败".equals(Ui.toast()));
        assertEquals("", field("oauth"));
    }
}
