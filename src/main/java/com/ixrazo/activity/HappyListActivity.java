/*
 * Shows a list of time-limited group-buy activities, each with a live countdown, above a scrolling
 * line of past winners. onCreate wires the navigation buttons and sets up a RecyclerView backed by
 * HappyAdapter. It then asks ConnUtils to fetch the list with message code 0 and fetches the
 * winners itself through OkHttp. The list JSON comes back on mHandler, which parses it with Gson
 * into HttpResult and appends the entries to the adapter's data. The winner JSON arrives on an
 * OkHttp worker thread and is turned into colored HTML on the UI thread. Each bound row starts its
 * own CountDownTimer, which formats the time left through getDate.
 */
package com.ixrazo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.bean.HappyEntity;
import com.ixrazo.bean.WinnerList;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.StringUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HappyListActivity extends AppCompatActivity {
    private HappyAdapter mAdapter;
    private TextView mTitleTv;
    private TextView mNodataTv;
    private OkHttpClient mOkHttpClient;
    // The countdown running for each row holder, cancelled when the holder is bound again and at destroy.
    private Map<HappyViewHolder, CountDownTimer> mTimers = new HashMap<>();
    /**
     * Receives the list response on the main thread. msg.obj holds the raw JSON text, and msg.what
     * matches the code passed to ConnUtils, so the request made in onCreate lands in case 0.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // First load: besides appending, this branch decides whether the empty-list
                // placeholder shows. A status other than 1 and an empty result both leave it
                // visible.
                case 0:
                    Type type = new TypeToken<HttpResult<List<HappyEntity>>>(){}.getType();
                    final HttpResult<List<HappyEntity>> result = new Gson().fromJson(msg.obj.toString(),type);
                    if (result.getStatus() == 1){
                        // Entries are appended, never replaced, so each delivery adds to whatever
                        // rows are already there.
                        mAdapter.data.addAll(result.getResult());
                        mAdapter.notifyDataSetChanged();
                        if (mAdapter.data.size()>0){
                            mNodataTv.setVisibility(View.GONE);
                        }else {
                            mNodataTv.setVisibility(View.VISIBLE);
                        }
                    }else {
                        mNodataTv.setVisibility(View.VISIBLE);
                    }
                    break;
                // Parses the same way as case 0 but only appends, leaving the placeholder
                // visibility as it was.
                case 1:
                    Type type1 = new TypeToken<HttpResult<List<HappyEntity>>>(){}.getType();
                    final HttpResult<List<HappyEntity>> result1 = new Gson().fromJson(msg.obj.toString(),type1);
                    if (result1.getStatus() == 1){
                        mAdapter.data.addAll(result1.getResult());
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_happy_list);

        findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击铃铛
        findViewById(R.id.img_goodsDetail_bell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HappyListActivity.this, NineyuanpersonCenterActivity.class);
                startActivity(intent);
            }
        });
        //中奖规则
        findViewById(R.id.type_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HappyListActivity.this,NineyuanGoawayActivity.class);
                startActivity(i);
            }
        });
        mNodataTv = (TextView) findViewById(R.id.nodata_tv);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HappyAdapter();
        recyclerView.setAdapter(mAdapter);

        mOkHttpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build();
        // The what value 0 routes the response to the branch that also toggles the no-data
        // placeholder.
        ConnUtils.get("https://shop.example/index.php/Api/nine/nine_list",mHandler,0);

        // mTitleTv is looked up before getWinner so that the UI-thread callback there finds it
        // set. mOkHttpClient is built above for the same reason, because getWinner uses it.
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        getWinner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (CountDownTimer timer : mTimers.values()) timer.cancel();
    }

    /**
     * Owns the rows in data. mHandler appends to that list directly and then calls
     * notifyDataSetChanged.
     */
    private class HappyAdapter extends RecyclerView.Adapter<HappyViewHolder>{
        private List<HappyEntity> data;
        public HappyAdapter() {
            data = new ArrayList<>();
        }
        @Override
        public HappyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HappyViewHolder(LayoutInflater.from(HappyListActivity.this).inflate(R.layout.listitem_happy, parent, false));
        }

        @Override
        public void onBindViewHolder(HappyViewHolder holder, int position) {
            final HappyEntity happyEntity = data.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HappyListActivity.this,NineYuanActivity.class);
                    // The entry's id is the only extra passed to NineYuanActivity.
                    intent.putExtra("id",happyEntity.getId());
                    startActivity(intent);
                }
            });
            holder.mProductNameTv.setText(happyEntity.getGoods_name());
            holder.mNumberTv.setText(happyEntity.getMembers()+"人");
            holder.mMoneyTv.setText(happyEntity.getActivity_price());

            // Image paths from the server are joined onto the shop host, and no_pic1 shows while
            // loading and on failure.
            Glide.with(HappyListActivity.this)
                    .load("https://shop.example" + happyEntity.getOriginal_img())
                    .placeholder(R.drawable.no_pic1)
                    .error(R.drawable.no_pic1)
                    .into(holder.mProductIv);
            Glide.with(HappyListActivity.this)
                    .load("https://shop.example"+ happyEntity.getOriginal_img())
                    .into(holder.mProductIv);

            // Tagging the date view with its position lets timers started by earlier bindings of
            // this recycled view tell that they no longer own it.
            holder.mDateTv.setTag(position);
            if (mTimers.containsKey(holder)) mTimers.remove(holder).cancel();
            // end_time is treated as seconds and scaled by 1000 to compare with currentTimeMillis.
            // For example, an end 1,000 s ahead gives a 1,000,000 ms timer ticking once a second;
            // a time already past shows 已结束 instead.
            if(Long.parseLong(happyEntity.getEnd_time())*1000-System.currentTimeMillis()>0){
                HappyCountDownTimer countDownTimer = new HappyCountDownTimer(Long.parseLong(happyEntity.getEnd_time())*1000-System.currentTimeMillis(),1000,holder.mDateTv,position);
                countDownTimer.start();
                mTimers.put(holder, countDownTimer);
            }else{
                holder.mDateTv.setText("已结束");
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private class HappyViewHolder extends RecyclerView.ViewHolder{
        public View itemView;
        private ImageView mProductIv;
        private TextView mNumberTv;
        private TextView mDateTv;
        private TextView mProductNameTv;
        private TextView mMoneyTv;

        public HappyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            mNumberTv = (TextView)itemView.findViewById(R.id.number_tv);
            mDateTv = (TextView)itemView.findViewById(R.id.date_tv);
            mProductNameTv = (TextView)itemView.findViewById(R.id.product_name_tv);
            mMoneyTv = (TextView)itemView.findViewById(R.id.money_tv);
            mProductIv = (ImageView) itemView.findViewById(R.id.product_iv);
        }
    }

    /**
     * Countdown tied to one TextView and the adapter position it was started for. A recycled view's
     * earlier timer is cancelled when it is bound again; each tick still checks ownership first.
     */
    private class HappyCountDownTimer extends CountDownTimer{
        private TextView mCountDownTv;
        private int position;
        public HappyCountDownTimer(long millisInFuture, long countDownInterval,TextView countDownTv,int position) {
            super(millisInFuture, countDownInterval);
            mCountDownTv = countDownTv;
            this.position = position;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 倒计时间隔
            if(mCountDownTv!=null&&mCountDownTv.getTag().hashCode()==position){
                mCountDownTv.setText(getDate(millisUntilFinished));
            }
        }

        @Override
        public void onFinish() {
            if(mCountDownTv!=null&&mCountDownTv.getTag().hashCode()==position){
                mCountDownTv.setText("已结束");
            }
        }
    }

    /**
     * The integer division happens before Math.round, so hours are truncated: 5,400,000 ms ago
     * gives 1小时前.
     */
    public static String getGeneralTime(long time){
        long currentTime = System.currentTimeMillis();
        long timePast = currentTime-time;
        return String.valueOf(Math.round(timePast/3600000))+"小时前";
    }

    /**
     * Splits the remaining milliseconds into hours, minutes and seconds, each padded to two
     * digits: 3,725,000 ms becomes 01, 02 and 05. Hours are not capped at 24, so long spans show
     * three or more digits.
     */
    private SpannableStringBuilder getDate(long time){
        long hour = time/1000/60/60;
        if(hour<0)
            hour=0;
        long minute = (time - hour*60*60*1000)/1000/60;
        if(minute<0)
            minute = 0;
        long second = (time - hour*60*60*1000 - minute*1000*60)/1000;
        if(second<0)
            second = 0;
        String hourTxt;
        if(hour<10){
            hourTxt="0"+hour;
        }else{
            // String.format("") yields an empty string, so this is just the number as text.
            hourTxt=String.format("")+hour;
        }
        String minuteTxt;
        if(minute<10){
            minuteTxt="0"+minute;
        }else{
            minuteTxt=String.format("")+minute;
        }
        String secondTxt;
        if(second<10){
            secondTxt="0"+second;
        }else{
            secondTxt=String.format("")+second;
        }

        // Each \r is one character, and the span offsets below rely on that. 剩余 plus \r puts the
        // hours at index 3, and \r小时\r adds 4 characters before the minutes.
        String result = "剩余"+'\r'+hourTxt+'\r'+"小时"+'\r'+minuteTxt+'\r'+"分钟"+'\r'+secondTxt+'\r'+"秒";
        SpannableStringBuilder builder = new SpannableStringBuilder(result);
        int color = Color.parseColor("#E4554D");
        // The digits are drawn at 14dp converted to pixels for this screen, in the red parsed
        // above.
        int size = dip2px(this,14);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(color);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(color);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(size);
        AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(size);
        AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(size);
        // With two-digit hours, the hour span covers 3 to 5 and the minute span 9 to 11. The third
        // pair of spans ends at the end of the string, after the seconds.
        builder.setSpan(foregroundColorSpan,3,3+hourTxt.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(absoluteSizeSpan,3,3+hourTxt.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(foregroundColorSpan1,hourTxt.length()+3+4,3+hourTxt.length()+4+minuteTxt.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(absoluteSizeSpan1,hourTxt.length()+3+4,3+hourTxt.length()+4+minuteTxt.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(foregroundColorSpan2,hourTxt.length()+minuteTxt.length()+3+7,3+hourTxt.length()+7+minuteTxt.length()+1+secondTxt.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(absoluteSizeSpan2,hourTxt.length()+minuteTxt.length()+3+7,3+hourTxt.length()+7+minuteTxt.length()+1+secondTxt.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 14dp at density 2.75 is
        // 38.5, and plus 0.5 casts to 39.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private static String htmlEncode(Object value) {
        // Null passes through as null. Anything else is turned into a string with its HTML special
        // characters escaped, so server text is shown literally once the title goes through
        // Html.fromHtml.
        return value == null ? null : TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Fetches recent winners with OkHttp directly. Failures are ignored, which leaves the title as
     * the layout set it.
     */
    private void getWinner(){
        Request request = new Request.Builder()
                .url("https://shop.example/index.php?m=Api&c=nine&a=get_old_msg")
                .get()
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Type type = new TypeToken<HttpResult<List<WinnerList>>>(){}.getType();
                // onResponse runs on an OkHttp worker thread, so parsing happens here and only the
                // view update is posted with runOnUiThread.
                final HttpResult<List<WinnerList>> httpResult = new Gson().fromJson(response.body().string(),type);
                if (httpResult.getStatus() == 1){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<WinnerList> winnerList = httpResult.getResult();
                            String title="";
                            if (winnerList != null && winnerList.size()>0){
                                for (WinnerList winnerList1 : winnerList){
                                    // Each winner adds three colored fragments from
                                    // StringUtil.getHtmlText: the issue label, the lucky code, and
                                    // the congratulation with nickname and goods name. All are
                                    // concatenated into one HTML string.
                                    title = title + StringUtil.getHtmlText("【"+htmlEncode(winnerList1.getIssue())+"期】中奖号码：","#FEFEFE") + StringUtil.getHtmlText(htmlEncode(winnerList1.getLuck_code()),"#FA9B96")
                                            + StringUtil.getHtmlText(" 恭喜"+htmlEncode(winnerList1.getNickname())+" 获得 "+ htmlEncode(winnerList1.getGoods_name())+" ","#FEFEFE");
                                }
                                mTitleTv.setText(Html.fromHtml(title));
                                // Being selected is what lets a TextView with marquee ellipsizing
                                // scroll its text.
                                mTitleTv.setSelected(true);
                            }
                        }
                    });
                }
            }
        });
    }
}
