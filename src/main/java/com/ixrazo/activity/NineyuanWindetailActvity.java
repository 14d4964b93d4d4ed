/*
 * Shows the winner details for one draw issue next to the newest running draw. onCreate reads the
 * issue, name and image list from the launching intent's extras, fills both banners with those
 * images, and sends two requests through the shared handler: the winner for this issue (code 5)
 * and the newest draw (code 0). The newest-draw reply replaces the lower banner's pages with that
 * draw's image and shows its issue and goods name. It also stores the milliseconds until the draw
 * opens in time and renders them as an hours, minutes and seconds countdown. A third code, 1000,
 * fills a text line with recent winners.
 */
package com.ixrazo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.bean.NIneVent;
import com.ixrazo.bean.Winner;
import com.ixrazo.bean.WinnerList;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.DateFormatUtil;
import com.ixrazo.utils.StringUtil;
import com.ixrazo.views.NetworkImageHolderView1;
import com.ixrazo.views.NineRuleDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 九元购中奖详情
 */

public class NineyuanWindetailActvity extends BaseActivity {


    private ConvenientBanner banner_goodsDetail,opengoods_img;
    /**
     * Image addresses for the newest draw. Each code-0 reply appends one, and the list then
     * becomes the lower banner's pages.
     */
    private ArrayList<Object> gallery;
    /**
     * Milliseconds until the newest draw opens, negative once that moment has passed. It is read
     * by both showMiaoShaTime and the countdown thread.
     */
    private long time;
    private TextView  luckmember ,newissue, lasttime,winner_name,winner_phone,winner_num;
    /**
     * Issue number from the intent extras, used for the winner request, the header text and the
     * rules dialog.
     */
    private int issue;
    private Gson gson;
    //新活动
    public static final int ninenewevent = 0;
    //中奖人信息/
    public static final int getninegoodspeople = 5;
    /**
     * Keeps the countdown thread looping. It is set just before the thread starts (unless the
     * screen is already destroyed) and cleared by the thread itself once time is no longer
     * positive, or by onDestroy when the user leaves the screen.
     */
    private volatile boolean flag;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_nineyuandetail;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new GsonBuilder().create();
        gallery = new ArrayList<>();
        View tv_goodsDetail_oneBuy = findViewById(R.id.tv_goodsDetail_oneBuy);
        tv_goodsDetail_oneBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        luckmember = (TextView) findViewById(R.id.luckmember);
        TextView detail_issue = (TextView) findViewById(R.id.detail_issue);
        banner_goodsDetail = (ConvenientBanner) findViewById(R.id.banner_goodsDetail);
        TextView detail_name = (TextView) findViewById(R.id.detail_name);
        winner_name = (TextView) findViewById(R.id.winner_name);
        winner_phone = (TextView) findViewById(R.id.winner_phone);
        winner_num = (TextView) findViewById(R.id.winner_num);
        winner_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NineRuleDialog dialog = new NineRuleDialog(NineyuanWindetailActvity.this,issue);
                dialog.show();
            }
        });
        findViewById(R.id.goaway).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NineyuanWindetailActvity.this, NineyuanGoawayActivity.class);
                startActivity(intent);
            }
        });

        opengoods_img = (ConvenientBanner) findViewById(R.id.opengoods_img);
        newissue = (TextView) findViewById(R.id.newissue);
        lasttime = (TextView) findViewById(R.id.lasttime);

        findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The activity needs extras, since getExtras is dereferenced directly. issue, name and
        // imag are read from them, and a missing issue reads as 0.
        Bundle bundle = getIntent().getExtras();
        bundle.getInt("good_id");
        bundle.getInt("id");
        issue = bundle.getInt("issue");
        // Handler callbacks run on the main thread, so this reply cannot be handled before
        // onCreate returns; sending it before the views are filled does not race with them.
        getNineGoodsPeopleList(issue+"");
        String name = bundle.getString("name");
        detail_name.setText(name);
        ArrayList<String> imag = bundle.getStringArrayList("imag");
        detail_issue.setText("【"+issue+"】");
        // Both banners start with the intent images. The lower one is replaced once the
        // newest-draw reply arrives, and setCanLoop(false) stops it wrapping around.
        banner_goodsDetail.setPages(new CBViewHolderCreator<NetworkImageHolderView1>() {
            @Override
            public NetworkImageHolderView1 createHolder() {
                return new NetworkImageHolderView1();
            }
        }, imag);
        opengoods_img.setPages(new CBViewHolderCreator<NetworkImageHolderView1>() {
            @Override
            public NetworkImageHolderView1 createHolder() {
                return new NetworkImageHolderView1();
            }
        }, imag);
        opengoods_img.setCanLoop(false);
        //最新活动
        getNineNewEvent();
        getWinnerList();
    }
    /**
     * Filled only by the code-1000 reply and cleared first, so a repeated reply replaces the
     * entries rather than adding to them.
     */
    ArrayList<WinnerList> winnerLists = new ArrayList<>();

    /**
     * Every request in this class passes this handler with a distinct what code: 0, 5 or 1000.
     * Replies are read from msg.obj as JSON text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jb = null;
            switch (msg.what) {
                case ninenewevent://最新活动
                    try {
                        jb = new JSONObject((String) msg.obj);
                        int status = jb.getInt("status");
                        if (status == 1) {
                            NIneVent result = gson.fromJson(jb.getString("result"), NIneVent.class);
                            // original_img is appended to the fixed host prefix to form the full
                            // image address.
                            String imgUrl = "https://www.mall.example" + result.getOriginal_img();
                            gallery.add(imgUrl);
                            //加载banner
                            opengoods_img.setPages(new CBViewHolderCreator<NetworkImageHolderView1>() {
                                @Override
                                public NetworkImageHolderView1 createHolder() {
                                    return new NetworkImageHolderView1();
                                }
                            }, gallery)
                                    //设置小圆点指示器
                                    .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});
                            //最新活动
                            String discribe = "【" + result.getIssue() + "期】"  + result.getGoods_name();
                            newissue.setText(discribe);
                            // open_time is in seconds, so it is scaled to milliseconds. The value
                            // is then formatted to text and parsed back by DateFormatUtil before
                            // the difference from now is taken.
                            long openTime = result.getOpen_time() * 1000L;
                            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String format = simpleDate.format(openTime);
                            Date format1 = DateFormatUtil.formaStringToDate(format);

                            // Positive while the draw is still ahead; for example, an open time
                            // 3,725,000 ms away is shown as 1 h 2 min 5 s.
                            time = format1.getTime() - new Date().getTime();
                            flag = !isDestroyed();
                            // Rendered once right away so the text appears before the first tick.
                            showMiaoShaTime();

                            time();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    time = time - 1000;
                    showMiaoShaTime();
                    break;
                case getninegoodspeople://获取中奖人
                    try {
                        jb = new JSONObject((String) msg.obj);
                        int status = jb.getInt("status");
                        if (status == 1) {
                            Winner winner = gson.fromJson(jb.getString("result"), Winner.class);
                            // Concatenating with empty strings turns each value into text for
                            // setText whatever its type, and a null becomes the text null.
                            winner_name.setText(""+winner.getAccept_name()+"");
                            winner_phone.setText(""+winner.getAccept_mobile()+"");
                            winner_num.setText(""+winner.getTakepar_code()+"");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1000:
                    try {
                        jb = new JSONObject((String) msg.obj);
                        Log.w("winner","jb = "+jb.toString());
                        int status = jb.getInt("status");
                        // Made visible whatever the status, so it shows its previous text when the
                        // reply's status is not 1.
                        luckmember.setVisibility(View.VISIBLE);
                        if (status == 1) {
                            winnerLists.clear();
                            JSONArray result = jb.getJSONArray("result");
                            for (int i = 0;i<result.length();i++){
                                JSONObject jsonObject = result.getJSONObject(i);
                                WinnerList winnerList = gson.fromJson(jsonObject.toString(), WinnerList.class);
                                winnerLists.add(winnerList);
                            }
                            doWinnerlist();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };

    /**
     * Requests the recent-winners data under code 1000, the case that fills winnerLists.
     */
    private void getWinnerList(){
        ConnUtils.get("https://www.mall.example/index.php?m=Api&c=nine&a=get_old_msg",handler,1000);
    }

    /**
     * Joins one fragment per winner: the issue label in one colour, the luck code in another, then
     * the congratulation text. StringUtil.getHtmlText gets each piece with its colour, and
     * Html.fromHtml turns the joined string into styled text. An empty list leaves the text
     * unchanged.
     */
    private void doWinnerlist() {
        if (winnerLists != null && winnerLists.size() > 0){
            String title = "";
            for (WinnerList winnerList : winnerLists) {
                title = title +  StringUtil.getHtmlText("【" + winnerList.getIssue() + "期】中奖号码：", "#FEFEFE")
                        + StringUtil.getHtmlText(winnerList.getLuck_code(), "#FA9B96")
                        + StringUtil.getHtmlText(" 恭喜"+winnerList.getNickname() + " 获得 " + winnerList.getGoods_name()+" ", "#FEFEFE");

            }
            luckmember.setText(Html.fromHtml(title));
        }
    }

    //最新活动
    public void getNineNewEvent(){
        // The reply is handled under code ninenewevent, which fills the lower banner, the issue
        // line and the countdown.
        ConnUtils.get("https://www.mall.example/index.php?m=Api&c=nine&a=get_nine_msg&id=",handler,ninenewevent);
    }


    /**
     * Splits time into hours, minutes and seconds by successive subtraction; for example,
     * 3,725,000 ms gives 1, 2 and 5. Integer division truncates toward zero, so small negative
     * values give zero parts and the clamps catch the rest, showing all zeros after the open time.
     */
    private void showMiaoShaTime() {
        long hours = time / 1000 / 60 / 60;
        if (hours < 0) {
            hours = 0;
        }

        long min = (time - hours * 60 * 60 * 1000) / 1000 / 60;
        if (min < 0) {
            min = 0;
        }
        long second = (time - hours * 60 * 60 * 1000 - min * 60 * 1000 ) / 1000 ;
        if (second < 0) {
            second = 0;
        }

        String hour;
        // Each part is zero-padded to two digits. Hours of 100 or more keep all their digits, and
        // the span offsets below use the actual lengths.
        if (hours < 10) {
            hour = "0"+hours;
        }else {
            hour = hours+"";
        }

        String minute;
        if (min < 10) {
            minute = "0"+min;
        }else {
            minute = min+"";
        }

        String seconds;
        if (second < 10) {
            seconds = "0"+second;
        }else {
            seconds = second+"";
        }

        // The fixed offsets below depend on this exact layout: two characters and a separator
        // before the hour, then a separator, a two-character unit and a separator between parts.
        String text = "剩余\r"+hour+"\r小时\r"+minute+"\r分钟\r"+seconds+"\r秒";

        SpannableStringBuilder ss = new SpannableStringBuilder(text);

        int color = Color.parseColor("#E4554D");
        // Converted to pixels because the one-argument AbsoluteSizeSpan takes its size in pixels.
        int size = dip2px(this,13);
        ForegroundColorSpan colorSpan_hour = new ForegroundColorSpan(color);
        ForegroundColorSpan colorSpan_mintes = new ForegroundColorSpan(color);
        ForegroundColorSpan colorSpan_seconds = new ForegroundColorSpan(color);

        AbsoluteSizeSpan ab_hour = new AbsoluteSizeSpan(size);
        AbsoluteSizeSpan ab_mintes = new AbsoluteSizeSpan(size);
        AbsoluteSizeSpan ab_seconds = new AbsoluteSizeSpan(size);


        // For 01, 02 and 05 the spans cover [3,5) for the hour, [9,11) for the minute and [14,17)
        // for the seconds. The last span starts at the separator before the seconds digits, and
        // each span gets the accent colour and the 13dp size.
        ss.setSpan(colorSpan_hour, 3, 3+hour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(ab_hour, 3, 3+hour.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(colorSpan_mintes, 7+hour.length(), 7+hour.length()+minute.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(ab_mintes, 7+hour.length(), 7+hour.length()+minute.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(colorSpan_seconds, 10+hour.length()+minute.length(), 11+hour.length()+minute.length()+seconds.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(ab_seconds, 10+hour.length()+minute.length(), 11+hour.length()+minute.length()+seconds.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        lasttime.setText(ss);
    }

    /**
     * Converts dp to pixels using the screen density and adds 0.5 before the int cast to round;
     * for example, 13dp at density 1.5 gives 19.5, plus 0.5 is 20.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * The issue is passed as text, and the reply arrives under code getninegoodspeople.
     */
    public void getNineGoodsPeopleList(String issue) {
        ConnUtils.get("https://www.mall.example/index.php?m=Api&c=nine&a=luck_msg&issue="+issue, handler, getninegoodspeople);
    }


    /**
     * Loops once per second while flag is set. Each tick with time still positive posts message 2
     * to the handler; once time is no longer positive, the thread clears flag and ends. onDestroy
     * clears flag too, so the thread ends after the screen is left.
     */
    private void time(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (flag){
                        Thread.sleep(1000);
                        if (time > 0){
                            handler.sendEmptyMessage(2);
                        }else {
                            flag = false;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flag = false;
    }
}
