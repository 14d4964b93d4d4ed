/*
 * Shows how the result of one issue was worked out: the constructor finds its views, starts a GET
 * for that issue's formula, and the handler fills the text views once the reply arrives. A reply
 * with status 1 has its result parsed by Gson into LotteryInfoEntity; any other status shows the
 * server's msg in a toast. The close icon dismisses the dialog.
 */
package com.ixrazo.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixrazo.R;
import com.ixrazo.bean.LotteryInfoEntity;
import com.ixrazo.utils.ConnUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NineRuleDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView mMarkTv;
    private TextView mNumberTv;
    private TextView mOutcomeTv;
    private TextView mIssueTv;
    private TextView mWinNumberTv;
    private TextView mReferTv;
    private TextView mOpenPriceTv;

    /**
     * mHandler is an instance field initializer, which Java runs before this constructor body, so
     * it already exists when passed to ConnUtils.get; the 0 passed with it is the what value the
     * handler's only case matches.
     */
    public NineRuleDialog(@NonNull Context context,int issue) {
        super(context,R.style.common_dialog);
        mContext = context;
        setContentView(R.layout.dialog_nine_rule);

        mMarkTv = (TextView) findViewById(R.id.mark_tv);
        mNumberTv = (TextView) findViewById(R.id.number_tv);
        mOutcomeTv = (TextView) findViewById(R.id.outcome_tv);
        mIssueTv = (TextView) findViewById(R.id.issue_tv);
        mWinNumberTv = (TextView) findViewById(R.id.win_number_tv);
        mReferTv = (TextView) findViewById(R.id.refer_tv);
        mOpenPriceTv = (TextView) findViewById(R.id.open_price_tv);

        findViewById(R.id.close_iv).setOnClickListener(this);

        // For issue 25 the request ends in /issue/25; the views keep their layout text until the
        // reply is handled.
        ConnUtils.get("https://www.store.mall.example/index.php/Api/nine/lottery_formula/issue/"+issue,mHandler,0);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the dialog, so
     * building the dialog on the main thread lets handleMessage update the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    try {
                        // msg.obj is read as the JSON response text; a JSONException is only
                        // printed, leaving the views unchanged.
                        JSONObject jb = new JSONObject(msg.obj.toString());
                        if (jb.optInt("status") == 1) {
                            LotteryInfoEntity lotteryInfoEntity = new Gson().fromJson(jb.optString("result"),LotteryInfoEntity.class);
                            mMarkTv.setText(lotteryInfoEntity.getMark());
                            mNumberTv.setText(lotteryInfoEntity.getNumber());
                            mOutcomeTv.setText(lotteryInfoEntity.getOutcome());
                            mIssueTv.setText(lotteryInfoEntity.getIssue()+"期计算公式：");
                            mWinNumberTv.setText(lotteryInfoEntity.getLuck_code());
                            mOpenPriceTv.setText(lotteryInfoEntity.getMark_time());
                            // The reference number is wrapped in full-width parentheses with its
                            // label, just as the issue line above appends a fixed suffix to the
                            // issue number.
                            mReferTv.setText("（本期开奖参照数："+lotteryInfoEntity.getRefer()+"）");
                        }else{
                            Toast.makeText(mContext,jb.optString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                dismiss();
                break;
        }
    }
}
