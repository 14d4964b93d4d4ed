/*
 * Shows a confirmation screen with four share buttons. Tapping one records the target platform and
 * requests share content from the server, passing the activity's handler with code 0. When the
 * reply arrives, the handler parses it into a ShareEntity and opens the OnekeyShare dialog for the
 * recorded platform. A separate three-second countdown runs a background thread that posts a tick
 * each second; the handler lowers the shared time field on each tick and closes the screen when it
 * reaches zero.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.bean.ShareEntity;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;

import java.lang.reflect.Type;

public class NineyuanCHECKokActivity extends BaseActivity implements View.OnClickListener{

    private TextView   ok_timer;

    /**
     * Milliseconds left on the countdown. The tick handler lowers it by 1000, and the timer thread
     * stops looping once it is no longer positive.
     */
    private long time;
    /**
     * Message code for a countdown tick. It is a compile-time constant so it can serve as a case
     * label, and it must stay distinct from 0, which the handler uses for the share reply.
     */
    final  int reflashTimer = 1;
    private ShareEntity shareEntity;
    /**
     * Platform name from the last tapped share button. showShare reads it only when the server
     * reply arrives, so a later tap before the reply changes which platform is used.
     */
    private String platform;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_checkok;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ok_timer = (TextView)findViewById(R.id.ok_timer);
        findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.share_circle_tv).setOnClickListener(this);
        findViewById(R.id.share_wechat_tv).setOnClickListener(this);
        findViewById(R.id.share_qq_tv).setOnClickListener(this);
        findViewById(R.id.share_sina_tv).setOnClickListener(this);
        timer();

    }
    /**
     * Builds the share dialog from shareEntity and platform. It is called only after the handler
     * has stored a parsed reply, so shareEntity has been assigned by then.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(shareEntity.getShare_title());

        oks.setText(shareEntity.getShare_desc());
        oks.setUrl(shareEntity.getShare_link());
        oks.setImageUrl(shareEntity.getLogo_url());
        oks.setPlatform(this.platform);
        // 启动分享GUI
        oks.show(this);
    }



    /**
     * The label starts at 3. The thread sleeps one second and posts a tick while time is positive,
     * so the label moves to 2, then 1, and the activity finishes when time reaches 0.
     */
    private void timer(){
        ok_timer.setText("3");
        time = 3000;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (time>0){
                        Thread.sleep(1000);

                        // Checked again after the sleep because the tick handler may have brought
                        // time to zero in the meantime.
                        if (time > 0){
                            handler.sendEmptyMessage(reflashTimer);
                        }

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created on the main thread, so both the share reply and the timer ticks run there and can
     * update views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case 0:
                    //获取分享信息
                    Type type = new TypeToken<HttpResult<ShareEntity>>() {
                    }.getType();
                    // The reply text is read from msg.obj and parsed through a TypeToken, because
                    // Gson cannot be given the generic HttpResult<ShareEntity> type as a plain
                    // class.
                    HttpResult<ShareEntity> httpResult = new Gson().fromJson(msg.obj.toString(), type);

                    shareEntity = httpResult.getResult();// 分享实体类
                    showShare();
                    break;
                case reflashTimer:
                    time = time - 1000;
                    if (time<=0){
                        finish();
                    }else {
                        ok_timer.setText(time/1000+"");
                    }

                    break;
            }
        }
    };

    private void share() {
        ConnUtils.get("https://www.mall.example/index.php/Api/nine/get_share", handler, 0);
    }

    @Override
    public void onClick(View v) {
        // Each share button only sets platform and then issues the same request; the back button
        // has its own listener.
        switch (v.getId()){
            case R.id.share_wechat_tv://微信
                platform = Wechat.NAME;
                share();
                break;
            case R.id.share_circle_tv://朋友圈
                platform = WechatMoments.NAME;
                share();
                break;
            case R.id.share_qq_tv://qq
                platform = QQ.NAME;
                share();
                break;
            case R.id.share_sina_tv://sina
                platform = SinaWeibo.NAME;
                share();
                break;
        }
    }
}
