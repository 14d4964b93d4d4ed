/*
 * Verifies the user's real name and ID number. check validates them locally, posts user_id,
 * real_name and card through ConnUtils with message code verfied, and shows a loading dialog. On
 * that message the handler dismisses the dialog and parses the JSON. Status 1 swaps to the success
 * layout, stores a verified flag for the current user and starts a three-second countdown. Any
 * other status shows the server's reason in a dialog. Countdown ticks arrive as reflashTimer
 * messages, and at zero the handler sets result 102 and finishes. onDestroy drops any pending
 * messages.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.IdcardValidator;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.BaseDialog;
import com.ixrazo.views.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class NineYuanVerfiedActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_verfied;
    }

    private View needverfied;
    private View oklayout;
    private LoadingDialog loadingDialog;
    /**
     * Remaining countdown in milliseconds. timer() and the handler write it on the main thread,
     * and the countdown thread reads it to know when to stop.
     */
    private long time;
    private EditText editText_name;
    private EditText editText_card;
    private TextView ok_timer;

    /**
     * Message code for the verification reply. It is kept distinct from reflashTimer (11), which
     * carries countdown ticks.
     */
    private final int verfied = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needverfied = findViewById(R.id.needverfied);
        findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oklayout = findViewById(R.id.oklayout);

        editText_name = (EditText) findViewById(R.id.editText_name);
        editText_card = (EditText) findViewById(R.id.editText_card);
        ok_timer = (TextView) findViewById(R.id.ok_timer);

        View tv_goodsDetail_oneBuy = findViewById(R.id.tv_goodsDetail_oneBuy);
        tv_goodsDetail_oneBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    /**
     * Created in a field initializer, so it runs on the main looper and can change views and show
     * dialogs.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case verfied:
                    // The loading dialog is closed first, whatever the outcome, including a parse
                    // failure.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        // A reply with no numeric status throws JSONException. That is caught
                        // below and only logged, so the user sees the dialog close with no result.
                        if (jb.getInt("status") == 1) {
                            needverfied.setVisibility(View.GONE);
                            oklayout.setVisibility(View.VISIBLE);
                            String userID = "" + SharePreferenceUtils.getUserId(NineYuanVerfiedActivity.this);
                            // The verified flag is stored under the current user id, so it applies
                            // to that account only.
                            SharePreferenceUtils.setUserVerfied(NineYuanVerfiedActivity.this, userID, true);
                            timer();
                        } else {
                            String result = jb.getString("msg");
                            BaseDialog baseDialog = new BaseDialog(NineYuanVerfiedActivity.this);
                            baseDialog.setmContentTv("认证失败，原因：" + result);
                            baseDialog.setmLeftText("确定");
                            baseDialog.setLeftOnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    baseDialog.dismiss();

                                }
                            });
                            baseDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case reflashTimer:
                    // Each tick takes away 1000 ms. From 3000 the label shows "2", then "1". The
                    // next tick reaches 0, which sets result 102 and closes the screen.
                    time = time - 1000;
                    if (time <= 0) {
                        setResult(102);
                        finish();
                    } else {
                        ok_timer.setText((time / 1000) + "");
                    }
                    break;
            }
        }
    };
    private final int reflashTimer = 11;

    // Counts down three seconds on a worker thread, then the handler closes the screen
    private void timer() {
        // Set before the thread starts, so its loop sees 3000 from the first check.
        time = 3 * 1000;
        ok_timer.setText("3");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeps first, then checks time again, so no extra tick is posted once the
                    // handler has brought it to zero.
                    while (time > 0) {
                        Thread.sleep(1000);
                        if (time > 0)
                            handler.sendEmptyMessage(reflashTimer);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void check() {
        String name = editText_name.getText().toString();
        String cardnum = editText_card.getText().toString();
        // The checks run in order, and the first failure shows its toast and sends nothing.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "真实姓名为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(cardnum)) {
            Toast.makeText(this, "身份证信息为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (cardnum.length() < 15 || cardnum.length() > 18) {
            Toast.makeText(this, "身份证信息有误", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!isCard(cardnum)) {
                Toast.makeText(this, "身份证信息有误", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The parameters are concatenated as &key=value pairs in the order user_id, real_name,
        // card.
        String userId = "&user_id=" + SharePreferenceUtils.getUserId(this);
        String real_name = "&real_name=" + name;
        String card = "&card=" + cardnum;
        ConnUtils.post("https://www.mall.example/index.php?m=Api&c=nine&a=check_card", userId + real_name + card, handler, verfied);

        // Shown after the request is handed off. The handler dismisses it and clears the field
        // when the reply arrives.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    public boolean isCard(String idCard) {
        return IdcardValidator.isValidatedAllIdcard(idCard);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both queued reply and tick messages, so none are handled after the activity is
        // destroyed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
