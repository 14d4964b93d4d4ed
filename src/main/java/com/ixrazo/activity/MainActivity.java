package com.ixrazo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrazo.R;
import com.ixrazo.activity.maintain.MaintainMainActivity;
import com.ixrazo.bean.CouponEntity;
import com.ixrazo.bean.PointBean;
import com.ixrazo.bean.User;
import com.ixrazo.fragment.CategoryFragment;
import com.ixrazo.fragment.HomeFragment;
import com.ixrazo.fragment.MineFragment;
import com.ixrazo.fragment.ShopCarFragment;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.CouponDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View
        .OnClickListener {
    //商品首页
    private HomeFragment mHomeFragment;
    //商品类目
    private CategoryFragment mCategoryFragment;
    //购物车
    private ShopCarFragment mShopCarFragment;
    //我的
    private MineFragment mineFragment;

    private Fragment currentFragment;
    private FragmentManager mfManager;
    private ImageView home;
    private ImageView category;
    private ImageView shopCar;
    private ImageView mine;
    private int pos;

    private TextView shopPoint;
    private Gson gson;
    private PointBean mPointBean;
    private CouponEntity mHolidayCoupon;
    private CouponEntity mRegisterCoupon;

    private boolean hasHolidayCoupon = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            System.exit(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //判断是否来自通知栏点击跳转
        super.onCreate(savedInstanceState);
        boolean isClick = getIntent().getBooleanExtra("isClick", false);
        if (isClick) {

            //根据数据类型跳转到具体页面
            String type = getIntent().getStringExtra("type");
            if ("1".equals(type)) {
                //跳转到具体广告页面
                String link = getIntent().getStringExtra("link");
                if (!TextUtils.isEmpty(link)) {
                    link = link.replaceAll("amp;", "");
                    Intent intent = new Intent(this, BinnerDetailActivity
                            .class);
                    intent.putExtra("link", link);
                    startActivity(intent);
                }
            } else if ("2".equals(type)) {
                //跳转到具体商品详情页
                String goodId = getIntent().getStringExtra("value");
                Intent intent = new Intent(this, GoodsDetailActivity.class);
                intent.putExtra("goods_id", goodId);
                startActivity(intent);
            } else if ("3".equals(type)) {
                String value = getIntent().getStringExtra("value");
                if ("nine".equals(value)) {
                    Intent intent = new Intent(this, HappyListActivity.class);
                    startActivity(intent);
                } else if ("repair".equals(value)) {
                    //维修
                    Intent intent = new Intent(this, MaintainMainActivity
                            .class);
                    startActivity(intent);
                }
            }
        }

        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams localLayoutParams = getWindow()
                    .getAttributes();
            localLayoutParams.flags =
                    (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            localLayoutParams.flags);
        }

        setContentView(R.layout.activity_main);
        User user = SharePreferenceUtils.getUser(this);
        if (user.getUser_id()!=-1 && !TextUtils.isEmpty(user.getOauth()) && TextUtils.isEmpty(user.getMobile())) {
            Intent intent = new Intent(this, MainLoginActivity.class);
            startActivityForResult(intent, 100);
        }
        this.init();
        instance = this;

    }

    private void init() {
        mfManager = getSupportFragmentManager();
        mHomeFragment = new HomeFragment();
        mCategoryFragment = new CategoryFragment();
        mShopCarFragment = new ShopCarFragment();

        mineFragment = new MineFragment();
        currentFragment = mHomeFragment;
        mfManager.beginTransaction().add(R.id.frame_MainActivity,
                mHomeFragment).commitAllowingStateLoss();

        home = (ImageView) findViewById(R.id.img_mainActivity_home);
        findViewById(R.id.line_mainActivity_home).setOnClickListener(this);
        category = (ImageView) findViewById(R.id.img_mainActivity_category);
        findViewById(R.id.line_mainActivity_category).setOnClickListener(this);
        shopCar = (ImageView) findViewById(R.id.img_mainActivity_shopCar);
        findViewById(R.id.line_mainActivity_shopCar).setOnClickListener(this);
        mine = (ImageView) findViewById(R.id.img_mainActivity_mine);
        findViewById(R.id.line_mainActivity_mime).setOnClickListener(this);
        shopPoint = (TextView) findViewById(R.id.tv_mainActivity_shopPoint);

        gson = new GsonBuilder().create();

        Log.i("cwr", "init: "+SharePreferenceUtils.getUserId(this));
        //首页判断有没有节日优惠卷可以领取
        getHolidayCoupon();
        //判断有没有保存的优惠卷需要领取
        receiveCouponSaved();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        if (-1 != SharePreferenceUtils.getUserId(this)) {
            //获取购物车数量
            getShopPoint();
        } else {
            shopPoint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不调用super，不保存状态
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:       //获取购物车数量
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (1 == jb.getInt("status")) {
                            mPointBean = gson.fromJson(jb.getString("result"), PointBean.class);
                            if (null != mPointBean && 0 != mPointBean.getCart_count()) {
                                shopPoint.setVisibility(View.VISIBLE);
                                shopPoint.setText("" + mPointBean.getCart_count());
                            } else {
                                shopPoint.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:      //获取首页节日优惠卷数据
                    if (-1 == SharePreferenceUtils.getUserId(MainActivity.this)) {
                        //先获取热门注册优惠卷数据
                        getUserRegisterCoupon();
                    }
                    try {
                        Log.i(TAG, (String) msg.obj);
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (1 == jb.getInt("status")) {
                            JSONArray jsonArray = jb.getJSONArray("result");
                            if (null != jsonArray && jsonArray.length() > 0) {
                                if(null != jsonArray.getJSONObject(0)) {
                                    mHolidayCoupon = gson.fromJson(jsonArray.getJSONObject(0).toString(), CouponEntity.class);
                                    if (null != mHolidayCoupon && mHolidayCoupon.getId() > 0) {
                                        Log.d(TAG, "got coupon");
                                        //有可领取节日优惠卷信息
                                        hasHolidayCoupon = true;
                                        //弹出对话框提醒用户领取
                                        showCoupon(mHolidayCoupon);
                                        if (-1 == SharePreferenceUtils.getUserId(MainActivity.this)) {
                                            //保存优惠卷数据
                                            SharePreferenceUtils.setHolidayCoupon(MainActivity.this, mHolidayCoupon.getId());
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 2:      //获取首页热门注册优惠卷数据
                    try {
                        Log.i(TAG, (String) msg.obj);
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (1 == jb.getInt("status")) {
                            JSONArray jsonArray = jb.getJSONArray("result");
                            if (null != jsonArray && jsonArray.length() > 0) {
                                if(null != jsonArray.getJSONObject(0)) {
                                    mRegisterCoupon = gson.fromJson(jsonArray.getJSONObject(0).toString(), CouponEntity.class);
                                    if (null != mRegisterCoupon && mRegisterCoupon.getId() > 0) {
                                        if (!hasHolidayCoupon) {  //没有可领取的节日优惠卷时弹出注册优惠卷提醒用户领取
                                            showCoupon(mRegisterCoupon);
                                        }
                                        SharePreferenceUtils.setRegisterCoupon(MainActivity.this, mRegisterCoupon.getId());
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 3:    //领取节日优惠卷
                    try {
                        Log.i(TAG, (String) msg.obj);
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (1 == jb.getInt("status")) {
                            Toast.makeText(MainActivity.this,"领券成功",Toast.LENGTH_SHORT).show();
                            SharePreferenceUtils.setHolidayCoupon(MainActivity.this, 0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 4:    //领取注册优惠卷
                    try {
                        Log.i(TAG, (String) msg.obj);
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (1 == jb.getInt("status")) {
                            Toast.makeText(MainActivity.this, "领券成功", Toast.LENGTH_SHORT).show();
                            SharePreferenceUtils.setRegisterCoupon(MainActivity.this, 0);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    //获取购物车数量
    public void getShopPoint(){
        ConnUtils.post("https://www.store.example/index.php?m=Api&c=Index&a=get_user_num", "&user_id=" + SharePreferenceUtils.getUserId(this), mHandler, 0);
    }

    private void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            if (!to.isAdded()) {
                mfManager.beginTransaction().hide(from).add(R.id
                        .frame_MainActivity, to).commitAllowingStateLoss();
            } else {
                mfManager.beginTransaction().hide(from).show(to)
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //商品首页
            case R.id.line_mainActivity_home:
                home.setImageResource(R.mipmap.tab_home_on);
                category.setImageResource(R.mipmap.tab_classify);
                shopCar.setImageResource(R.mipmap.tab_cart);
                mine.setImageResource(R.mipmap.tab_usrcenter);
                switchFragment(currentFragment, mHomeFragment);
                pos = 0;
                break;
            //商品类目
            case R.id.line_mainActivity_category:
                category.setImageResource(R.mipmap.tab_classify_copy);
                home.setImageResource(R.mipmap.tab_home_off);
                shopCar.setImageResource(R.mipmap.tab_cart);
                mine.setImageResource(R.mipmap.tab_usrcenter);
                switchFragment(currentFragment, mCategoryFragment);
                pos = 1;
                break;
            //购物车
            case R.id.line_mainActivity_shopCar:
                //如果未登录，直接跳到登录页面让人去登录
                if (-1 == SharePreferenceUtils.getUserId(MainActivity.this)) {
                    startActivity(new Intent(this, MainLoginActivity.class));
                } else {
                    shopCar.setImageResource(R.mipmap.tab_cart_copy);
                    home.setImageResource(R.mipmap.tab_home_off);
                    category.setImageResource(R.mipmap.tab_classify);
                    mine.setImageResource(R.mipmap.tab_usrcenter);
                    switchFragment(currentFragment, mShopCarFragment);
                    pos = 2;
                }
                break;
            //我的
            case R.id.line_mainActivity_mime:
                //如果未登录，直接跳到登录页面让人去登录
                if (-1 == SharePreferenceUtils.getUserId(MainActivity.this)) {
                    startActivity(new Intent(this, MainLoginActivity.class));
                } else {
                    mine.setImageResource(R.mipmap.tab_usrcenter_copy);
                    home.setImageResource(R.mipmap.tab_home_off);
                    category.setImageResource(R.mipmap.tab_classify);
                    shopCar.setImageResource(R.mipmap.tab_cart);
                    switchFragment(currentFragment, mineFragment);
                    pos = 3;
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("isFinish", false)) {
            finish();
            System.exit(0);
        }
    }

    //切换tabbar
    public void changeCategory() {
        category.setImageResource(R.mipmap.tab_classify_copy);
        home.setImageResource(R.mipmap.tab_home_off);
        switchFragment(currentFragment, mCategoryFragment);
        pos = 1;
    }

    public void goCar() {
        shopCar.setImageResource(R.mipmap.tab_cart_copy);
        home.setImageResource(R.mipmap.tab_home_off);
        category.setImageResource(R.mipmap.tab_classify);
        switchFragment(currentFragment, mShopCarFragment);
        pos = 2;
    }

    public void goHome() {
        home.setImageResource(R.mipmap.tab_home_on);
        mine.setImageResource(R.mipmap.tab_usrcenter);
        switchFragment(currentFragment, mHomeFragment);
        pos = 0;
    }

    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }


    private static final String TAG = MainActivity.class.getSimpleName();

    public static boolean isForeground = false;

    //获取首页节日优惠卷信息
    private void getHolidayCoupon() {
        ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=getmobileCouponList", "&type=7", mHandler, 1);
    }

    //获取首页热门注册优惠卷信息
    private void getUserRegisterCoupon(){
        ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=getmobileCouponList", "&type=6", mHandler, 2);
    }

    //弹出领券对话框
    private void showCoupon(final CouponEntity coupon){
        CouponDialog.Builder builder = new CouponDialog.Builder(this);
        builder.setImageUrl("https://www.store.example" + coupon.getOriginal_img());
        builder.setDialogClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //点击立即领取时 判断用户是否登录
                if (-1 != SharePreferenceUtils.getUserId(MainActivity.this)) {
                    receiveCoupon(coupon.getType(), coupon.getId(), SharePreferenceUtils.getUserId(MainActivity.this));
                } else {
                    startActivity(new Intent(MainActivity.this, MainLoginActivity.class));
                }
            }
        });
        builder.create().show();
    }

    //领取优惠卷
    private void receiveCoupon(int type, int couponId, int userId){
        ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=adduserCoupon", "&type=" + type + "&coupon_id=" + couponId
                + "&user_id=" + userId, mHandler, 3);
    }

    private void receiveCouponSaved(){
        int holidayCouponId = SharePreferenceUtils.getHolidayCoupon(MainActivity.this);
        int registerCouponId = SharePreferenceUtils.getRegisterCoupon(MainActivity.this);
        int userId = SharePreferenceUtils.getUserId(MainActivity.this);
        if(userId > 0) {
            if(holidayCouponId > 0) {
                ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=adduserCoupon", "&type=7&coupon_id=" + holidayCouponId
                        + "&user_id=" + userId, mHandler, 3);
            }
            if(registerCouponId > 0) {
                ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=adduserCoupon", "&type=6&coupon_id=" + registerCouponId
                        + "&user_id=" + userId, mHandler, 4);
            }
        }
    }
}
