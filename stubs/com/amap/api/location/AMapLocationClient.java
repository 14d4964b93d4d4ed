// Stand-in for AMap's AMapLocationClient: reports the device's last known GPS or network location from
// android.location.LocationManager (address from Geocoder, else from the system properties amap.province,
// amap.city, amap.district), or a non-zero error code when there is none.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    /** 与高德一致：12 缺少定位权限，13 定位失败（没有可用的位置） */
    private static final int ERROR_PERMISSION = 12;
    private static final int ERROR_NO_LOCATION = 13;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            // 持续定位时按间隔重复，直到 stopLocation
            if (!mOption.isOnceLocation()) {
                mHandler.postDelayed(this, mOption.getInterval());
            }
            mListener.onLocationChanged(locate());
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        mHandler.removeCallbacks(mLocate);
        mHandler.post(mLocate);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mLocate);
    }

    public void onDestroy() {
        stopLocation();
    }

    /**
     * This stub reads only the last known fix, GPS first and then network, and never asks for a
     * fresh one. It looks up the address with Android's Geocoder. AMap's client runs its own
     * positioning and its own reverse geocoding.
     */
    private AMapLocation locate() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location last;
        try {
            last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            return error(ERROR_PERMISSION, "缺少定位权限");
        }
        if (last == null) {
            return error(ERROR_NO_LOCATION, "定位失败，没有可用的位置");
        }
        AMapLocation location = new AMapLocation(last);
        if (mOption.isNeedAddress()) {
            try {
                List<Address> addresses = new Geocoder(mContext).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.province = nonNull(address.getAdminArea());
                    location.city = nonNull(address.getLocality());
                    location.district = nonNull(address.getSubLocality());
                }
            } catch (IOException e) {
                // 没有逆地理服务时地址留空，坐标照常返回
            }
            if (location.province.isEmpty()) {
                // 逆地理没有结果时（如 Robolectric 下）用系统属性 amap.province / amap.city / amap.district
                location.province = System.getProperty("amap.province", "");
                location.city = System.getProperty("amap.city", "");
                location.district = System.getProperty("amap.district", "");
            }
        }
        return location;
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation location = new AMapLocation("lbs");
        location.errorCode = code;
        location.errorInfo = info;
        return location;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
