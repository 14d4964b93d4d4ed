/*
 * A dialog that finds nearby shops: the constructor builds the list and starts AMap location
 * updates, and the first successful fix posts the coordinates to the shop API through ConnUtils.
 * The reply comes back as what 0 on mHandler, which parses the JSON and hands the shops to
 * ShopAdapter. ShopAdapter sorts them by straight-line distance from the fix stored in mLatLng.
 * Tapping a row passes that shop to the OnItemClickListener, and the owner should call
 * destroyLocation to release the location client.
 */
package com.ixrazo.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.bean.FindShopEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShopListDialog extends Dialog
        implements View.OnClickListener{

    private OnItemClickListener onItemClickListener;
    private Activity activity;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    private LatLng mLatLng;

    /**
     * Bound to the main looper, so parsing the reply and updating the adapter and toasts run on
     * the UI thread even though ConnUtils delivers the result as a Message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Type type = new TypeToken<HttpResult<List<FindShopEntity>>>() {
                    }.getType();
                    HttpResult<List<FindShopEntity>> http
                            = new Gson().fromJson((String) msg.obj, type);
                    // When the status is not 1, the list is left as it was, but the empty-result
                    // check below still runs.
                    if (http.getStatus() == 1) {
                        mAdapter.addData(http.getResult());
                    }
                    // An empty result shows the "搜无此商店" toast and closes the dialog instead of
                    // showing an empty list.
                    if (http.getResult().size() == 0) {
                        Toast.makeText(activity, "搜无此商店", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private ShopAdapter mAdapter;

    /**
     * The context is cast to Activity, so it must be one; the activity is used for inflating rows,
     * strings and toasts.
     */
    public ShopListDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogStyle);
        this.activity = (Activity) context;
        this.setContentView(R.layout.dialog_shop_list);
        RecyclerView recyclerView = findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false));
        mAdapter = new ShopAdapter();
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.ic_back).setOnClickListener(this);
        // The adapter is created before location starts, so mAdapter is set by the time a server
        // reply reaches the handler.
        initLocation();
        startLocation();
    }

    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(activity);
        locationClient.setLocationOption(getDefaultOption());
        //设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Builds a continuous, high-accuracy option with a 2 s interval, a 30 s network timeout,
     * address lookup and Wi-Fi scanning on. startLocation later applies the locationOption field,
     * which replaces this option.
     */
    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//不使用gps优先
        mOption.setHttpTimeOut(30000);//网络请求超时时间30秒
        mOption.setInterval(2000);//定位间隔2秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        mOption.setOnceLocation(false);//持续定位
        mOption.setOnceLocationLatest(false);//不等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//网络请求使用HTTPS协议
        mOption.setSensorEnable(false);//不使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        return mOption;
    }

    /**
     * 开始定位
     */
    private void startLocation(){
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation(){
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    public void destroyLocation(){
        // The null check makes repeated calls harmless. The other location methods dereference
        // locationClient, so none of them may run after this.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Errors with a non-zero code are ignored, and the next periodic fix is awaited; only a null
     * result ends the dialog.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                //解析定位结果
                if(loc.getErrorCode() == 0){
                    // Stored before the request because the adapter's distance sort measures from
                    // mLatLng.
                    mLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                    ConnUtils.post("https://www.shop-api.example/index.php/api/user/get_zt_business",
                            "&lng="+loc.getLongitude()+"&lat="+loc.getLatitude(), mHandler, 0);
                    // Stopping after the first good fix means each dialog sends one shop query.
                    stopLocation();
                }
            }else{
                // A null location shows the "定位失败" toast and closes the dialog.
                Toast.makeText(activity, "定位失败", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ic_back:
                dismiss();
                break;
        }
    }

    private class ShopAdapter extends RecyclerView.Adapter<ShopViewHolder>{
        private List<FindShopEntity> al = new ArrayList<>();

        @Override
        public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShopViewHolder(activity.getLayoutInflater().inflate(R.layout.listitem_shot,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(ShopViewHolder holder, int position) {
            holder.mShopTv.setText(al.get(position).getBusiness_name());
            // The format strings wrap the raw phone and address values with their labels.
            holder.mTelTv.setText(activity.getString(R.string.findShop_phone, al.get(position).getBusiness_mobile()));
            holder.mAddressTv.setText(activity.getString(R.string.findShop_address, al.get(position).getBusiness_address()));
            // The listener captures this binding's position and calls onItemClickListener with
            // that shop, so setOnItemClickListener must have been called before a row is tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(al.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return al.size();
        }

        /**
         * Replaces the current rows with data rather than appending, then reorders them nearest
         * first.
         */
        public void addData(List<FindShopEntity> data){
            al.clear();
            al.addAll(data);
            // 按与当前位置的距离排序
            Collections.sort(al, new Comparator<FindShopEntity>() {
                @Override
                public int compare(FindShopEntity o1, FindShopEntity o2) {
                    // The float distances in metres are subtracted and truncated to int: 1200.7 −
                    // 300.2 = 900.5 gives 900, so o1 sorts after o2. Shops less than a metre apart
                    // compare as equal.
                    return (int) (AMapUtils.calculateLineDistance(mLatLng,
                            new LatLng(o1.getBusiness_latitude(), o1.getBusiness_longitude())) -
                            AMapUtils.calculateLineDistance(mLatLng,
                                    new LatLng(o2.getBusiness_latitude(), o2.getBusiness_longitude())));
                }
            });
            // A full refresh is needed because clearing and sorting can move every row.
            notifyDataSetChanged();
        }
    }

    private class ShopViewHolder extends RecyclerView.ViewHolder{
        public TextView mShopTv;
        public TextView mAddressTv;
        public TextView mTelTv;
        public ShopViewHolder(View itemView) {
            super(itemView);
            mShopTv = itemView.findViewById(R.id.shop_tv);
            mAddressTv = itemView.findViewById(R.id.address_tv);
            mTelTv = itemView.findViewById(R.id.tel_tv);
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the tapped shop's entity as bound in the list.
     */
    public interface OnItemClickListener{
        void onItemClick(FindShopEntity shop);
    }
}
