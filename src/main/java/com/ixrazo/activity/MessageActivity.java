package com.ixrazo.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.meiqia.meiqiasdk.util.MQUtils;
import com.ixrazo.R;
import com.ixrazo.bean.MsgEntity;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {

    private List<TextView> numTvs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        numTvs = new ArrayList<>();
        init();
    }


    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_msg);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        findViewById(R.id.line_msg_logisticsInfo).setOnClickListener(this);
        findViewById(R.id.line_msg_systemInfo).setOnClickListener(this);
        findViewById(R.id.line_msg_server).setOnClickListener(this);
        numTvs.add((TextView) findViewById(R.id.SeverNumTv));
        numTvs.add((TextView) findViewById(R.id.SystemNumTv));
        numTvs.add((TextView) findViewById(R.id.logisticsNumTv));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMsg();
    }

    private void getMsg(){
        for(int i = 1 ; i <= 3 ;i++) {
            ConnUtils.post("https://www.store.example/index.php?m=Api&c=User&a=get_message", "&type=" + i + "&user_id=" + SharePreferenceUtils.getUserId(this), mHandler, i);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject jb = new JSONObject((String) msg.obj);
                if(jb.getInt("status") == 1) {
                    Gson gson = new GsonBuilder().create();
                    Type type = new TypeToken<List<MsgEntity>>() {
                    }.getType();
                    List<MsgEntity> data = gson.fromJson(jb.getString("result"), type);
                    int count = 0 ;
                    for(MsgEntity msgEntity : data){
                        if(msgEntity.getIf_read() == 0){
                            count ++ ;
                        }
                    }
                    TextView numTv = numTvs.get(msg.what-1);
                    if(count > 0) {
                        numTv.setText("" + count);
                        numTv.setVisibility(View.VISIBLE);
                    } else {
                        numTv.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.line_msg_logisticsInfo:
                Intent intent = new Intent(MessageActivity.this,
                        MsgListActivity.class);
                intent.putExtra("pos", 3);
                startActivity(intent);
                break;
            case R.id.line_msg_systemInfo:
                Intent inten = new Intent(MessageActivity.this,
                        MsgListActivity.class);
                inten.putExtra("pos", 2);
                startActivity(inten);
                break;
            case R.id.line_msg_server:
                conversationWrapper();
                break;
            default:
                break;
        }
    }

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    private void conversationWrapper() {
//      美洽 SDK 需要存储权限，6.0 以上的系统需动态获取
        if (ContextCompat.checkSelfPermission(this, android.Manifest
                .permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                .PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android
                    .Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            conversation();
        }
    }

    private void conversation() {

        final MQIntentBuilder intentBuilder = new MQIntentBuilder(this);

        Intent intent = intentBuilder.build();
        startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    conversationWrapper();
                } else {
                    //没有获取存储权限，也可能是用户勾选了「不再询问」，提示用户
                    MQUtils.show(this, R.string.mq_sdcard_no_permission);
                }
                break;
            default:
                break;
        }
    }

}
