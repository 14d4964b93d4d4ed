/*
 * Shows a three-second countdown and then closes itself, or closes at once when back is pressed. A
 * background thread sends a tick every second while time is positive. On each tick, the handler
 * takes off one second, updates the label, and finishes the activity when time reaches zero.
 */
package com.ixrazo.activity.maintain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;

public class CommentResultActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_comment_result;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ok_timer = (TextView) findViewById(R.id.ok_timer);
        findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        timer();
    }

    private TextView ok_timer;


    private void timer() {

        ok_timer.setText("3");
        // time is counted in milliseconds. Only the handler lowers it, so the worker thread keeps
        // sleeping and ticking until the handler has counted down to zero.
        time = 3 * 1000;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (time > 0) {
                        Thread.sleep(1000);
                        // Checked again after the sleep, so no tick is sent if time reached zero
                        // during the wait.
                        if (time > 0) {
                            handler.sendEmptyMessage(reflashTimer);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private long time;
    final int reflashTimer = 1;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case reflashTimer:
                    // Each tick removes 1000 ms: 3000 becomes 2000 and shows "2", then 1000 shows
                    // "1", then 0 finishes the activity.
                    time -= 1000;
                    if (time <= 0) {
                        finish();
                    } else {
                        ok_timer.setText("" + (time / 1000));
                    }
                    break;

            }
        }
    };
}
