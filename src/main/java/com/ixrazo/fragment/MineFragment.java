package com.ixrazo.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.meiqia.meiqiasdk.util.MQUtils;
import com.ixrazo.R;
import com.ixrazo.activity.AddressActivity;
import com.ixrazo.activity.BinnerDetailActivity;
import com.ixrazo.activity.CollectActivity;
import com.ixrazo.activity.ContentActivity;
import com.ixrazo.activity.HelpActivity;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.activity.MessageActivity;
import com.ixrazo.activity.MyInfoActivity;
import com.ixrazo.activity.MyIntegralActivity;
import com.ixrazo.activity.MyOrderActivity;
import com.ixrazo.activity.QuanActivity;
import com.ixrazo.activity.SettingActivity;
import com.ixrazo.activity.WalletActivity;
import com.ixrazo.adapter.MineAdapter;
import com.ixrazo.bean.PointBean;
import com.ixrazo.bean.User;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.GlideCircleTransform;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.utils.StringUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends LazyLoadFragment implements View.OnClickListener, MineAdapter.OnItemClickListener {

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    private ImageView userIcon;
    private TextView userName;
    private TextView jifen;
    private TextView wallet;
    private double money;
    private double frozen_money;

    private TextView noticeNum;
    private TextView pointWaitPay;
    private TextView pointWaitReceiver;
    private TextView pointSuccess;
    private TextView pointAfterBuy;
    private OkHttpClient mOkHttpClient;
    private Gson gson;
    private PointBean mPointBean;
    private TextView msgPoint;
    private User user;
    private TextView mobileTv;

    @Override
    public void onDestroy() {
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }
    private Handler handler = new Handler(){

        public void handleMessage(Message msg) {

            switch (msg.what){
                case 0:
                    jifen.setText(""+user.getPay_points());
                    money = user.getUser_money();
                    frozen_money = user.getFrozen_money();
                    wallet.setText(StringUtil.formatPrice(user.getUser_money()));
                    userName.setText(user.getNickname());
                    mobileTv.setText(user.getMobile());
                    if (user.getHead_pic()!=null && getActivity()!=null){
                        Log.i("cwr","handleMessage: "+user.getHead_pic());
                        Glide.with(getActivity())
                                .load(user.getHead_pic())
                                .placeholder(R.mipmap.xinlechanglogo)
                                .error(R.mipmap.xinlechanglogo)
                                .transform(new GlideCircleTransform(getActivity()))
                                .into(userIcon);
                    }
                    break;
                case 1:
                    JSONObject jb;
                    try {
                        jb = new JSONObject((String) msg.obj);
                        if (1 == jb.getInt("status")) {
                            mPointBean = gson.fromJson(jb.getString("result"), PointBean.class);
                            if (mPointBean == null) {
                                pointWaitPay.setVisibility(View.GONE);
                                pointWaitReceiver.setVisibility(View.GONE);
                                pointSuccess.setVisibility(View.GONE);

                                pointAfterBuy.setVisibility(View.GONE);
                            } else {
                                if (mPointBean.getWaitpay_count() == 0) {
                                    pointWaitPay.setVisibility(View.GONE);
                                } else {
                                    pointWaitPay.setVisibility(View.VISIBLE);
                                    if (mPointBean.getWaitpay_count()>99){
                                        pointWaitPay.setText("99+");
                                    }else {
                                        pointWaitPay.setText(mPointBean.getWaitpay_count() + "");
                                    }
                                }

                                if (mPointBean.getWaitshipping_count() == 0) {
                                    pointWaitReceiver.setVisibility(View.GONE);
                                } else {
                                    pointWaitReceiver.setVisibility(View.VISIBLE);
                                    if (mPointBean.getWaitshipping_count()>99){
                                        pointWaitReceiver.setText("99+");
                                    }else {
                                        pointWaitReceiver.setText(mPointBean.getWaitshipping_count() + "");
                                    }

                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 6:
                    try {
                        JSONObject jbj = new JSONObject((String) msg.obj);
                        if (1 == jbj.getInt("status")) {
                            int count = jbj.getJSONObject("result").getInt("unread_count");
                            if (count == 0) {
                                msgPoint.setVisibility(View.GONE);
                            } else {
                                msgPoint.setVisibility(View.VISIBLE);
                                msgPoint.setText(count + "");
                            }
                        }else {
                            msgPoint.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    @Override
    public int getLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.noticeLl).setOnClickListener(this);
        userIcon = view.findViewById(R.id.img_mineFragment_userIcon);
        userIcon.setOnClickListener(this);
        userName = view.findViewById(R.id.tv_mineFragment_userName);
        userName.setOnClickListener(this);
        jifen = view.findViewById(R.id.tv_mineFragment_jifen);
        jifen.setOnClickListener(this);
        wallet = view.findViewById(R.id.tv_mineFragment_money);
        wallet.setOnClickListener(this);
        view.findViewById(R.id.line_mine_orderDetail).setOnClickListener(this);
        view.findViewById(R.id.tv_mineFragment_waitPay).setOnClickListener(this);
        view.findViewById(R.id.tv_mineFragment_waitReceive).setOnClickListener(this);
        view.findViewById(R.id.tv_mineFragment_orderSuccess).setOnClickListener(this);
        view.findViewById(R.id.tv_mineFragment_afterMarket).setOnClickListener(this);
        pointWaitPay = view.findViewById(R.id.tv_mine_pointWaitPay);
        pointWaitReceiver = view.findViewById(R.id.tv_mine_pointwaitReceiver);
        pointSuccess = view.findViewById(R.id.tv_mine_pointorderSuccess);
        pointAfterBuy = view.findViewById(R.id.tv_mine_pointafterMarket);

        mOkHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();
        gson = new GsonBuilder().create();

        msgPoint = view.findViewById(R.id.noticeNum);
        mobileTv = view.findViewById(R.id.usermobile_tv);

        view.findViewById(R.id.coupon_rly).setOnClickListener(this);
        view.findViewById(R.id.love_rly).setOnClickListener(this);
        view.findViewById(R.id.service_rly).setOnClickListener(this);
        view.findViewById(R.id.help_rly).setOnClickListener(this);
        view.findViewById(R.id.about_rly).setOnClickListener(this);
        view.findViewById(R.id.setting_rly).setOnClickListener(this);
        view.findViewById(R.id.address_rly).setOnClickListener(this);
    }

    public void getShopPoint() {
        String body = "&user_id=" + SharePreferenceUtils.getUserId(getActivity());
        String url = "https://shop.example/index.php?m=Api&c=Index&a=get_user_num";
        ConnUtils.post(url,body,handler,1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.address_rly:
                Intent it = new Intent(getActivity(),AddressActivity.class);
                startActivity(it);
                break;
            case R.id.noticeLl:
                Intent in = new Intent(getActivity(), MessageActivity.class);
                startActivity(in);
                break;
            case R.id.img_mineFragment_userIcon:
            case R.id.tv_mineFragment_userName:
                if (user == null) {
                    Toast.makeText(getContext(), "数据异常", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
                break;
            case R.id.tv_mineFragment_jifen:
                if (user == null) {
                    Toast.makeText(getContext(), "数据异常", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent in1 = new Intent(getActivity(), MyIntegralActivity.class);
                in1.putExtra("point", user.getPay_points());
                startActivity(in1);
                break;
            case R.id.tv_mineFragment_money:
                Intent ine = new Intent(getActivity(), WalletActivity.class);
                ine.putExtra("money", money);
                ine.putExtra("frozen_money", frozen_money);
                startActivity(ine);
                break;
            case R.id.line_mine_orderDetail:
                Intent intent0 = new Intent(getActivity(), MyOrderActivity.class);
                intent0.putExtra("pos", 0);
                startActivity(intent0);
                break;
            case R.id.tv_mineFragment_waitPay:
                Intent intent1 = new Intent(getActivity(), MyOrderActivity.class);
                intent1.putExtra("pos", 1);
                startActivity(intent1);
                break;
            case R.id.tv_mineFragment_waitReceive:
                Intent intent2 = new Intent(getActivity(), MyOrderActivity.class);
                intent2.putExtra("pos", 2);
                startActivity(intent2);
                break;
            case R.id.tv_mineFragment_orderSuccess:
                Intent intent3 = new Intent(getActivity(), MyOrderActivity.class);
                intent3.putExtra("pos", 3);
                startActivity(intent3);
                break;
            case R.id.tv_mineFragment_afterMarket:
                Intent intent4 = new Intent(getActivity(), MyOrderActivity.class);
                intent4.putExtra("pos", 4);
                startActivity(intent4);
                break;
            case R.id.coupon_rly:
                Intent couponIn = new Intent(getActivity(), QuanActivity.class);
                startActivity(couponIn);
                break;
            case R.id.love_rly:
                Intent loveIn = new Intent(getActivity(), CollectActivity.class);
                startActivityForResult(loveIn, 0);
                break;
            case R.id.service_rly:
                conversationWrapper();
                break;
            case R.id.help_rly:
                Intent intentHelp = new Intent(getActivity(), BinnerDetailActivity.class);
                intentHelp.putExtra("link", "https://shop.example/index.php/Api/share/invite_friend/user_id/"+ SharePreferenceUtils.getUserId(getActivity()));
                startActivity(intentHelp);
                break;
            case R.id.about_rly:
                ContentActivity.go2ContentActivity(getActivity(), "关于我们", "aboutus.txt");
                break;
            case R.id.setting_rly:
                Intent settingIn = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(settingIn, 0);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    conversationWrapper();
                } else {
                    MQUtils.show(getActivity(), R.string.mq_sdcard_no_permission);
                }
                break;
        }
    }

    @Override
    public void loadData() {
        if (SharePreferenceUtils.getUserId(getActivity()) != -1) {
            getUserInfo();
        }

        if (-1 != SharePreferenceUtils.getUserId(getActivity())) {
            getShopPoint();
        } else {
            pointWaitPay.setVisibility(View.GONE);
            pointWaitReceiver.setVisibility(View.GONE);
            pointSuccess.setVisibility(View.GONE);
            pointAfterBuy.setVisibility(View.GONE);


        }
        ConnUtils.post("https://shop.example/index.php?m=Api&c=Index&a=message_read",
                "&user_id=" + SharePreferenceUtils.getUserId(getActivity()), handler, 6);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private void conversationWrapper() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            conversation();
        }
    }

    private void conversation() {
        Intent intent = new MQIntentBuilder(getActivity()).build();
        startActivity(intent);
    }

    @Override
    public void onItemClick(View v, int position) {
        switch (position) {
            case 0:
                Intent intent = new Intent(MineFragment.this.getActivity(), CollectActivity.class);
                startActivityForResult(intent, 0);
                break;
            case 1:
                if (user == null) {
                    Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (isQQClientAvailable()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + user.getKf_qq())));
                } else {
                    Toast.makeText(getActivity(), "请先安装QQ", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                Intent intent2 = new Intent(MineFragment.this.getActivity(), SettingActivity.class);
                startActivityForResult(intent2, 0);
                break;
            case 3:
                ContentActivity.go2ContentActivity(MineFragment.this.getActivity(), "关于我们", "aboutus.txt");
                break;
            case 4:
                startActivity(new Intent(MineFragment.this.getActivity(), HelpActivity.class));
                break;
        }
    }

    private void getUserInfo() {
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id", "" + SharePreferenceUtils.getUserId(getActivity()))
                .build();
        Request request1 = new Request.Builder()
                .url("https://shop.example/index.php?m=Home&c=Api&a=userInfo")
                .post(requestBody)
                .build();
        mOkHttpClient.newCall(request1).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("aaaaaaaaa", result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("status") == 1) {
                            Gson gson = new Gson();
                            user = gson.fromJson(jsonObject.optString("result"), User.class);
                            handler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public boolean isQQClientAvailable() {
        final PackageManager packageManager = this.getActivity().getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 2) {
            ((MainActivity) getActivity()).goCar();
        }
        if (resultCode == 3) {
            ((MainActivity) getActivity()).goHome();
        }
    }
}
