/*
 * Shows a points-exchange product and works out its shipping fee from the device's location.
 * onCreate posts a detail request whose reply arrives in mHandler under what 0. On success that
 * case fills the name, the points price, the struck-through market price, the banner and the
 * rich-text content, and then starts location. The first successful fix posts province, city,
 * district and goods weight to the shipping endpoint, stops location, and the reply under what 1
 * sets yuefei. The buy button goes on to CheckOrderActivity only once both goods and yuefei are
 * non-null. It passes along goods, if_coupon and pos 2.
 */
package com.ixrazo.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.bean.GoodsEntity;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.StringUtil;
import com.ixrazo.views.NetworkImageHolderView1;
import com.ixrazo.views.RichText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsDetailActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener {
        /**
         * Taken from the Intent as either a string or an int extra; see onCreate.
         */
        private String goods_id;
        public GoodsEntity goods;    //商品信息
        public ConvenientBanner mConvenientBanner;
        /**
         * Image URLs from the detail reply's gallery array, in array order, given to the banner as
         * its pages.
         */
        private List<String> gallery = new ArrayList<>();                //图片轮播
        private TextView goodsName; //商品名称
        private TextView disPrice;  //优惠价
        private TextView shopPrice; //原价
        private TextView delivery;  //运费
        private Gson gson;   //gson转码器
        private RichText mContentTv;

        private AMapLocationClient locationClient;
        /**
         * Passed to the client in startLocation, where it replaces the option set in initLocation;
         * destroyLocation clears it together with the client.
         */
        private AMapLocationClientOption locationOption = new AMapLocationClientOption();
        /**
         * Shipping fee from the what 1 reply. It stays null until that reply succeeds, and onClick
         * treats null as still loading.
         */
        private Double yuefei;
        private int if_coupon;

        //接收网络请求回调数据的handler
        private Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:     //商品详情
                        try {
                            JSONObject jb = new JSONObject((String)msg.obj);
                            if(jb.getInt("status") == 1){
                                JSONObject jbb = jb.getJSONObject("result");
                                // goods is parsed by Gson from the string under result.goods, and
                                // everything below reads from it.
                                goods = gson.fromJson(jbb.getString("goods"), GoodsEntity.class);
                                //加载每个视图组件的资源
                                goodsName.setText(goods.getGoods_name());
                                disPrice.setText(goods.getExchange_integral()+"积分");
                                shopPrice.setText("￥"+StringUtil.formatPrice(goods.getMarket_price()));
                                JSONArray ja = jbb.getJSONArray("gallery");
                                for(int i = 0; i < ja.length(); i++){
                                    gallery.add(ja.getJSONObject(i).getString("image_url"));
                                }
                                // The banner gets one holder per URL, a pair of indicator images
                                // (normal, focused) and this activity as its click listener.
                                mConvenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView1>() {
                                    @Override
                                    public NetworkImageHolderView1 createHolder() {
                                        return new NetworkImageHolderView1();
                                    }
                                }, gallery).setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                                        .setOnItemClickListener(PointsDetailActivity.this);
                                mContentTv.setRichText(goods.getGoods_content());
                                // Location starts only after goods is set, because the listener
                                // reads goods.getWeight() when it builds the shipping query.
                                initLocation();
                                startLocation();
                            }else {
                                String message = jb.getString("msg");
                                if(message!=null && message.length()>0) {
                                    Toast.makeText(PointsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:     //运费
                        try {
                            JSONObject jb = new JSONObject((String)msg.obj);
                            if(jb.getInt("status") == 1){
                                yuefei = jb.optDouble("result");
                                // The boxed fee is unboxed for this check; for example, a result
                                // of 0 shows the free-shipping text and 12.5 fills the fee string
                                // with "12.5".
                                if(yuefei == 0){
                                    delivery.setText(getString(R.string.goodsDetail_yunfei_free));
                                }else {
                                    delivery.setText(getString(R.string.goodsDetail_yunfei, "" + String.valueOf(yuefei)));
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            JSONObject jb = new JSONObject((String)msg.obj);
                            if(jb.getInt("status") == 1){
                                // Here checkout receives the whole reply string under "output"
                                // instead of a GoodsEntity.
                                Intent intent=new Intent(PointsDetailActivity.this, CheckOrderActivity.class);
                                intent.putExtra("if_coupon", if_coupon);
                                intent.putExtra("pos", 2);
                                intent.putExtra("output", msg.obj.toString());
                                startActivity(intent);
                            }else {
                                String message = jb.getString("msg");
                                if(message!=null && message.length()>0) {
                                    Toast.makeText(PointsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            JSONObject jb = new JSONObject((String)msg.obj);
                            if(jb.getInt("status") == 1){
                                // A success adds one to goods' sales_sum; the reply's msg is shown
                                // whatever the status.
                                goods.setSales_sum(goods.getSales_sum() + 1);
                            }
                            Toast.makeText(PointsDetailActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        AMapLocationListener locationListener=new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                // Fixes that are null or carry an error code are ignored, and the client keeps
                // running until a successful one arrives.
                if(loc!=null){
                    if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        // Built by plain concatenation; for example,
                        // "&province=P&city=C&district=D&goods_weight=W".
                        String post="&province="+loc.getProvince()+"&city="+loc.getCity()+"&district="+loc.getDistrict()+"&goods_weight="+goods.getWeight();
                        ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Cart&a=shipping_price",post,mHandler,1);
                        // Stopping after the first good fix means one shipping request is sent for
                        // each started session.
                        stopLocation();
                    }

                }

            }
        };

        @Override
        protected int getContentViewId() {
            return R.layout.activity_points_detail;
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            goods_id = intent.getStringExtra("goods_id");
            if (goods_id==null){
                // If no string extra is present the int extra is used, and a missing id becomes
                // "0".
                goods_id=intent.getIntExtra("goods_id",0)+"";
            }
            if_coupon = intent.getIntExtra("if_coupon",0);
            //使用Toolbar
            Toolbar mToolbar = (Toolbar)findViewById(R.id.tool_goodsDetail);
            mToolbar.setTitle("");
            mToolbar.setNavigationIcon(R.mipmap.bacj_black);
            setSupportActionBar(mToolbar);
            gson = new GsonBuilder().create();
            //获取视图上的布局
            mConvenientBanner = (ConvenientBanner) findViewById(R.id.banner_goodsDetail);
            goodsName = (TextView)findViewById(R.id.tv_goodsDetail_goodsName);
            disPrice = (TextView)findViewById(R.id.tv_goodsDetail_disPrice);
            shopPrice = (TextView)findViewById(R.id.tv_goodsDetail_shopPrice);
            delivery = (TextView)findViewById(R.id.tv_goodsDetail_delivery);
            mContentTv = (RichText) findViewById(R.id.content_tv);
            // Adds the strike-through flag to the existing paint flags, marking the market price
            // as the original price.
            shopPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            findViewById(R.id.tv_integral_buy).setOnClickListener(this);
            ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Goods&a=goodsInfo", "&id="+goods_id,mHandler,0);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_integral_buy:
                    // Both the detail and the shipping replies must have succeeded before checkout
                    // opens.
                    if(goods != null&&yuefei !=null){
                        Intent intent=new Intent(this, CheckOrderActivity.class);
                        intent.putExtra("if_coupon", if_coupon);
                        // The entity's sales_sum is overwritten with 1 before it is sent to
                        // checkout.
                        goods.setSales_sum(1);
                        intent.putExtra("GoodsEntity", goods);
                        intent.putExtra("pos", 2);
                        startActivity(intent);
                    }else {
                        Toast.makeText(this, "数据加载中，请稍后", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:break;
            }
        }

        @Override
        public void onItemClick(int position) {
            //轮播图点击事件
        }

        private void initLocation(){
            // The application context is used for the client, and the listener is attached before
            // startLocation runs.
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationOption(getDefaultOption());
            locationClient.setLocationListener(locationListener);
        }

        /**
         * 默认的定位参数
         *
         */
        private AMapLocationClientOption getDefaultOption(){
            AMapLocationClientOption mOption = new AMapLocationClientOption();
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
            mOption.setGpsFirst(false);//设置是否gps优先
            mOption.setHttpTimeOut(30000);//设置网络请求超时时间
            mOption.setInterval(2000);//设置定位间隔
            mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
            mOption.setOnceLocation(false);//设置是否单次定位
            mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
            // This setter is static, so the protocol is set on AMapLocationClientOption globally
            // rather than on mOption.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
            mOption.setSensorEnable(false);//设置是否使用传感器
            mOption.setWifiScan(true); //设置是否开启wifi扫描
            return mOption;
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // destroyLocation checks for null because location is never started if the detail
            // request fails.
            destroyLocation();
            // Drops queued replies so that no handler case touches views after the activity is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }

        //启动定位
        private void startLocation(){
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 启动定位
            locationClient.startLocation();
        }
        //停止定位
        private void stopLocation(){
            // 停止定位
            locationClient.stopLocation();
        }
        //销毁定位
        private void destroyLocation(){
            // Safe to call twice; the client and its option are nulled after the first call.
            if (null != locationClient) {
                locationClient.onDestroy();
                locationClient = null;
                locationOption = null;
            }
        }

}
