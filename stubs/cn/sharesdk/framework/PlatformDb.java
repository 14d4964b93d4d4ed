// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in account's fields by key
// ("userID", "openid", "nickname", "icon").
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final HashMap<String, String> mValues = new HashMap<>();

    public String get(String key) {
        return mValues.get(key);
    }

    void put(String key, String value) {
        mValues.put(key, value);
    }
}
