/*
 * Walks the settings screen, opened from the mine tab as a logged-in user: the update check, the
 * entries for changing and resetting a password, clearing the cache, and signing out. Each entry
 * is checked through its toast or the intent it starts. Sign-out must finish settings with result
 * code 3 and wipe the saved id and token. When that result is fed back, MainActivity returns to
 * the home tab, and the mine tab then leads to login.
 */
package com.ixrazo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.ixrazo.R;
import com.ixrazo.StubBackend;
import com.ixrazo.Ui;
import com.ixrazo.activity.ForgetPasswordActivity;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.MainLoginActivity;
import com.ixrazo.activity.ModifyPasswordActivity;
import com.ixrazo.activity.SettingActivity;
import com.ixrazo.fragment.HomeFragment;
import com.ixrazo.fragment.MineFragment;
import com.ixrazo.utils.SharePreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings from the mine tab: update check, password entries, clear cache, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void backend() {
        StubBackend.reset();
    }

    @Test
    public void settingsEntriesClearCacheAndSignOutSendsMainHome() throws Exception {
        Ui.login("13800000000", "123456");
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        Ui.click(main, R.id.line_mainActivity_mime);
        Ui.click(main, R.id.setting_rly);
        // The intent is kept so the sign-out result can be delivered back to main later.
        Intent open = Ui.nextStarted(main);
        SettingActivity setting = Ui.start(SettingActivity.class, open);

        Ui.click(setting, R.id.line_setting_update);
        assertEquals("当前已是最新版本", Ui.toast());
        Ui.click(setting, R.id.line_setting_changePassword);
        assertEquals(ModifyPasswordActivity.class.getName(), Ui.nextStarted(setting).getComponent().getClassName());
        Ui.click(setting, R.id.line_setting_forgetPassword);
        Intent forget = Ui.nextStarted(setting);
        assertEquals(ForgetPasswordActivity.class.getName(), forget.getComponent().getClassName());
        // The forgot-password entry passes pos 0, the same extra PasswordTest starts that screen
        // with.
        assertEquals(0, forget.getIntExtra("pos", -1));

        // A 4096-byte file in a cache subfolder shows that clearing also removes nested files.
        File cached = new File(setting.getCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        Ui.click(setting, R.id.line_setting_clean);
        assertEquals("缓存已清除", Ui.toast());
        assertFalse(cached.exists());
        // Clearing the cache keeps the user logged in.
        assertTrue(SharePreferenceUtils.getUserId(setting) != -1);

        Ui.click(setting, R.id.tv_setting_signOut);
        assertTrue(setting.isFinishing());
        assertEquals(3, shadowOf(setting).getResultCode());
        assertEquals(-1, SharePreferenceUtils.getUserId(setting));
        assertEquals("", SharePreferenceUtils.getToken(setting));

        // Robolectric does not deliver results by itself, so the sign-out code is handed to main
        // by hand, and queued work is then run.
        shadowOf(main).receiveResult(open, 3, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The home tab icon must be in its selected state.
        assertEquals(R.mipmap.tab_home_on,
                shadowOf(((ImageView) main.findViewById(R.id.img_mainActivity_home)).getDrawable()).getCreatedFromResId());
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment || f instanceof MineFragment) assertEquals(f instanceof HomeFragment, !f.isHidden());
        Ui.click(main, R.id.line_mainActivity_mime);
        // With no user left, the mine tab starts the login screen instead.
        assertEquals(MainLoginActivity.class.getName(), Ui.nextStarted(main).getComponent().getClassName());
    }
}
