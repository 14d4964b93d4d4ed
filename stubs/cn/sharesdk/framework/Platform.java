// Stand-in for ShareSDK's cn.sharesdk.framework.Platform. No share or sign-in service here: sign-in reports
// the account in the system properties sharesdk.userId / sharesdk.userName, whatever the platform.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** 授权并取用户资料；没有配置账号时回调 onError */
    public void showUser(String account) {
        // Whatever the platform, this stub signs no one in: the account comes from the system
        // properties sharesdk.userId and sharesdk.userName. A missing userId calls onError.
        // ShareSDK instead authorizes with the chosen platform and returns the profile that
        // platform gives.
        final String userId = System.getProperty("sharesdk.userId");
        final String userName = System.getProperty("sharesdk.userName");
        if (userId == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(Platform.this, ACTION_USER_INFOR, new Throwable("no account for " + mName));
                }
            });
            return;
        }
        mDb.put("userID", userId);
        mDb.put("openid", userId);
        mDb.put("nickname", userName);
        // The avatar is always an empty string here, where ShareSDK stores the profile picture
        // address the platform returns.
        mDb.put("icon", "");
        final HashMap<String, Object> res = new HashMap<>();
        res.put("id", userId);
        res.put("nickname", userName);
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    /** 和真实 SDK 一样异步回调，这里回到主线程 */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
