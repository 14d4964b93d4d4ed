/*
 * Shows a splash screen that fetches a start-up ad, counts down six seconds and then forwards to
 * the welcome guide on first launch or to the main screen otherwise. onCreate sends the ad
 * request, starts the countdown and posts a six-second fallback. The handler parses the ad reply
 * and either loads the image or moves on at once. The skip label, the timer's finish, the fallback
 * and a missing ad all call startMain, which hands the ad's type, link, value and the tap flag to
 * the next screen as extras.
 */
package com.ixrazo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.bean.SplashEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;

import java.lang.reflect.Type;

public class SplashActivity extends Activity implements View.OnClickListener {
    /**
     * Set true as soon as the ad reply arrives; the delayed fallback navigates only while it is
     * still false, so after a reply the countdown or the handler decides.
     */
    private boolean mIsStart;
    private TextView mStartTv;
    /**
     * Ad parsed from a status-1 reply; while null, startMain sends no type, link or value extras.
     */
    private SplashEntity splashEntity;
    /**
     * Set only by tapping the ad image; only the countdown's onFinish forwards it, and every other
     * exit passes false.
     */
    private boolean isClick;
    ImageView ad_iv;

    //开始倒计时
    private StartCountDown startCountDown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ad_iv = (ImageView) findViewById(R.id.ad_iv);
        mStartTv = (TextView) findViewById(R.id.start_tv);

        mStartTv.setOnClickListener(this);

        //请求广告图片
        ConnUtils.get("https://www.shop.example/index.php/api/index/start", mHandler, 0);

        //开启倒计时
        startCountDown = new StartCountDown(6000l, 1000l);
        startCountDown.start();

        // Fires after the same six seconds and navigates only if no ad reply (what 0) has arrived.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsStart) {
                    startMain(false);
                }
            }
        }, 6000l);
    }

    private void startMain(boolean isClick) {
        // startMain always ends in finish(), so once any trigger has navigated, later triggers
        // return here and the next screen opens only once.
        if (isFinishing()) return;
        // The first-start flag is cleared only after the welcome screen is launched, so later
        // launches go to MainActivity.
        if (SharePreferenceUtils.getFirstStart(this)) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("isClick", isClick);
            if (splashEntity != null) {
                intent.putExtra("type", splashEntity.getType());
                intent.putExtra("link", splashEntity.getAd_link());
                intent.putExtra("value", splashEntity.getValue());
            }
            startActivity(intent);
            SharePreferenceUtils.setFirstStart(this, false);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isClick", isClick);
            if (splashEntity != null) {
                intent.putExtra("type", splashEntity.getType());
                intent.putExtra("link", splashEntity.getAd_link());
                intent.putExtra("value", splashEntity.getValue());
            }
            startActivity(intent);
        }
        finish();


    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -100000:
                    startMain(false);
                    break;
                case 0:
                    mIsStart = true;
                    // TypeToken keeps the generic type so Gson builds the result as a SplashEntity
                    // rather than a map.
                    Type type = new TypeToken<HttpResult<SplashEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    HttpResult<SplashEntity> entity = gson.fromJson(msg.obj.toString(), type);
                    // Only status 1 with a non-empty ad_code shows the ad; any other reply skips
                    // the splash immediately.
                    if (entity.getStatus() == 1) {
                        splashEntity = entity.getResult();
                        if(splashEntity!=null
                                &&!TextUtils.isEmpty(splashEntity.getAd_code())){
                            // ad_code is appended to the site host as a path to form the image
                            // URL.
                            Glide.with(SplashActivity.this).load("https://www.shop.example" + splashEntity.getAd_code()).into(ad_iv);
                            ad_iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A tap does not navigate; it only marks the click, which the
                                    // countdown forwards when it finishes.
                                    isClick =true;
                                }
                            });
                        }else{
                            startMain(false);
                        }

                    } else {
                        startMain(false);
                    }
                    break;
            }
        }
    };

    private class StartCountDown extends CountDownTimer {

        public StartCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so the label never shows a fraction.
            mStartTv.setText(millisUntilFinished / 1000 + " | 跳过");
        }

        @Override
        public void onFinish() {
            // The only exit that passes the tap flag on.
            startMain(isClick);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and clearing the handler stop any onFinish, fallback or reply from
        // running startMain after destroy.
        if (startCountDown != null) {
            startCountDown.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_tv:
                // The skip label always passes false, even if the ad was tapped.
                startMain(false);
                break;
        }
    }
}
