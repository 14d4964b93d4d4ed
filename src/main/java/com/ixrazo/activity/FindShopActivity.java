/*
 * Finds shops, either near the user or by keyword. On start it runs AMap location. The first
 * successful fix shows the city, keeps the coordinates, posts a nearby-shops request and stops
 * locating. Typing a keyword and pressing search posts a store-list request. Both requests go
 * through ConnUtils with mHandler and what 0, so every reply takes one path: Gson parses it to
 * HttpResult<List<FindShopEntity>>, status 1 adds the shops to the adapter with the stored
 * coordinates and city text, and an empty result shows a toast.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.FindShopAdapter;
import com.ixrazo.bean.FindShopEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.views.MyItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 找店
 */
public class FindShopActivity extends CheckPermissionsActivity {
    private RecyclerView mRecyclerView;
    private EditText edit;
    private List<FindShopEntity> al; //数据
    private FindShopAdapter mFindShopAdapter; //适配器
    private Gson gson;
    private LatLng mLatLng;
    /**
     * Runs on the main thread, so the adapter and toasts are used directly; msg.obj is expected to
     * be the reply JSON as a String.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //请求成功
                    // TypeToken keeps the List<FindShopEntity> element type, which erasure would
                    // drop from a plain class literal, so the items parse into FindShopEntity
                    // objects.
                    Type type = new TypeToken<HttpResult<List<FindShopEntity>>>() {
                    }.getType();
                    HttpResult<List<FindShopEntity>> http = gson.fromJson((String) msg.obj, type);
                    // Results are added only on status 1, while the empty check below runs apart
                    // from it, so a non-1 status with no result still shows the toast.
                    if (http.getStatus() == 1) {
                        // mLatLng stays null until the first location fix, so a search made before
                        // then passes null coordinates.
                        mFindShopAdapter.addData(http.getResult(), mLatLng,area.getText().toString());
                    }
                    if (http.getResult() == null || http.getResult().size() == 0) {
                        Toast.makeText(FindShopActivity.this,"搜无此商店",Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    };
    private TextView area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_find_shop);

        edit = (EditText) findViewById(R.id.edit_findShop_title);
        area = (TextView) findViewById(R.id.tv_findShop_area);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_findShop);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
        al = new ArrayList<>();
        mFindShopAdapter = new FindShopAdapter(this, al);
        mRecyclerView.setAdapter(mFindShopAdapter);

        gson = new GsonBuilder().create();

        // initLocation must run first because it creates locationClient, which startLocation uses.
        initLocation();
        startLocation();


        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-blank text sends a request, and the keyword
                // itself goes untrimmed. Returning false leaves the action to the editor's default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !"".equals(edit.getText().toString().trim())) {
                    ConnUtils.post("https://www.store.mallshop.example/index.php?m=Api&c=Index&a=getstorelist",
                            "&keyword=" + edit.getText().toString(), mHandler, 0);
                }
                return false;
            }
        });
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }



    //初始化定位
    private void initLocation() {
        // locationListener is a field initializer, so it already exists when onCreate reaches this
        // point.
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//不优先使用gps
        mOption.setHttpTimeOut(30000);//网络请求超时时间30秒
        mOption.setInterval(2000);//定位间隔2秒
        mOption.setNeedAddress(true);//返回逆地址信息
        mOption.setOnceLocation(false);//持续定位
        mOption.setOnceLocationLatest(false);//不等待wifi刷新
        // A static setter, so the protocol applies to the client class as a whole and is not
        // stored in mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//网络请求使用HTTP协议
        mOption.setSensorEnable(false);//不使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        return mOption;
    }

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null fix only updates the text. A non-zero error code does nothing, and locating
            // goes on until a fix succeeds.
            if (null != loc) {
                // Stopping after the first good fix means each location start sends at most one
                // nearby request.
                if (loc.getErrorCode() == 0) {
                    //定位成功，显示城市并记录坐标
                    area.setText(loc.getCity());
                    // Kept for the handler, which passes it to the adapter together with the city
                    // text.
                    mLatLng = new LatLng(loc.getLatitude(),loc.getLongitude());
                    //获取附近商家数据
                    ConnUtils.post("https://www.store.mallshop.example/index.php?m=Api&c=User&a=get_business",
                            "&lng=" + loc.getLongitude() + "&lat=" + loc.getLatitude(), mHandler, 0);
                    //停止定位
                    stopLocation();
                }
            } else {
                area.setText("定位失败，loc is null");
            }
        }
    };

    //定位参数设置
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();


    @Override
    protected void onDestroy() {
        // destroyLocation releases the location client after the activity's own teardown.
        super.onDestroy();
        //销毁定位
        destroyLocation();
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // Both fields are set to null, so a second call finds locationClient null and does
        // nothing.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
