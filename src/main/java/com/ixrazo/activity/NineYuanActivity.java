/*
 * Shows one nine-yuan group-buy event. It loads the event named by the "id" extra, fills a banner
 * and the price and participant fields, counts down to the open time, and checks the buy button
 * before opening a checkout screen. Every server call goes through ConnUtils.get with the shared
 * handler and a "what" code, and handleMessage parses the JSON reply for that code and updates
 * views or fields. The event reply drives the rest in order: it sets issue and the countdown, then
 * requests the goods banner, the goods list and the issues the user has already joined. The fields
 * result, issue, cannotgetorder and time, and the static goods list, are written by replies and
 * read by click handlers, so a click can arrive before they are filled.
 */
package com.ixrazo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.bean.NIneGoods;
import com.ixrazo.bean.NIneVent;
import com.ixrazo.bean.NineGoodBanner;
import com.ixrazo.bean.WinnerList;
import com.ixrazo.fragment.NineYuanRuleFragment;
import com.ixrazo.fragment.NineyuanGoodsAttrFragment;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.DateFormatUtil;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.utils.StringUtil;
import com.ixrazo.views.Dilog;
import com.ixrazo.views.NetworkImageHolderView1;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the banner item listener and as the one click listener for every clickable view; onClick
 * dispatches by view id.
 */
public class NineYuanActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener {
    /**
     * Message codes passed to ConnUtils.get and matched in handleMessage. The handler also matches
     * the literals 119, 1000 and 1001, and the countdown thread posts reflashTimer itself rather
     * than through a request.
     */
    public static final int buyNow = 7;
    public static final int getninegoodspeople = 5;
    public static final int good_list_one = 1;
    public static final int ninegoodsbanner = 4;
    public static final int ninenewevent = 0;
    public static final int reflashTimer = 2;
    public static final int verified = 3;

    private TextView tv_goodsDetail_oneBuy;
    private TextView tv_integral_buy;
    private TextView tv_time;
    /**
     * lines, words and vs are parallel arrays for the two tabs. Index 0 is the rule tab and index
     * 1 the attribute tab, and changeSelect indexes all three with the same position.
     */
    private LinearLayout[] lines;
    private TextView[] words;
    private View[] vs;
    /**
     * Index of the highlighted tab. It starts at 0 to match rulerFragment, which onCreate shows
     * first.
     */
    private int poss;
    private Fragment currentFragment;
    private FragmentManager mfManager;
    private LinearLayout paramTabLl;
    private ScrollView scrollView;
    private String tag = "NineYuanActivity";
    private ConvenientBanner mConvenientBanner;//顶部广告条
    private NineyuanGoodsAttrFragment goodsAttrPicFragment;
    private NineYuanRuleFragment rulerFragment;
    private String id;
    //data
    private List<String> gallery;
    ArrayList<WinnerList> winnerLists = new ArrayList<>();
    /**
     * Static, so every instance of this activity shares the list. The good_list_one reply replaces
     * its contents, and the buy click reads its first entry.
     */
    public static ArrayList<NIneGoods> nIneGoodses = new ArrayList<>();

    private TextView nineyuangoodsdescrib;//活动期号

    /**
     * Event parsed from the ninenewevent reply. It stays null until the first successful reply,
     * and the buy click checks for that.
     */
    public NIneVent result;
    private TextView minnumber;//活动参与人次
    private TextView activtyprice;//活动价
    private TextView totalmember;//活动总人数
    private TextView luckmember;//中奖会员
    private Gson gson;
    /**
     * Raw is_stop value from the event reply. "0" means the event is running; both the button
     * state and the countdown thread test it.
     */
    private String is_stop;

    /**
     * Milliseconds left until the event's open time. Each event reply sets it, and each timer tick
     * lowers it by 1000.
     */
    private long time;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Codes compared in onActivityResult. Request_Pay and verfiedreport_f share the value 101, but
     * one is matched as a request code and the other as a result code.
     */
    private int verfiedRequ = 100;//请求
    private int verfiedreport_f = 101;
    private int verfiedreport_s = 102;
    private int Request_Pay = 101;

    /**
     * Whether the user has joined the current issue. It is null until the 119 reply arrives, true
     * when the joined list contains issue, and false otherwise.
     */
    private Boolean cannotgetorder;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_nine_yuan_shop;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run first, because every step below uses the views and the FragmentManager it
        // looks up.
        init();
        // Read before getNineNewEvent, which puts it in the request.
        id = getIntent().getStringExtra("id");

        findViewById(R.id.shopCartRl).setOnClickListener(this);
        findViewById(R.id.backup).setOnClickListener(this);
        gson = new GsonBuilder().create();
        gallery = new ArrayList<>();
        // These two requests do not depend on the event reply and only touch their own fields.
        checkVerified();
        getWinnerList();

        //fragment
        goodsAttrPicFragment = new NineyuanGoodsAttrFragment();
        rulerFragment = new NineYuanRuleFragment();
        // The rule fragment is added first and recorded as current, so the first tab switch hides
        // it instead of stacking a second fragment over it.
        currentFragment = rulerFragment;
        mfManager.beginTransaction()
                .add(R.id.frame_categoryAttr, rulerFragment)
                .commitAllowingStateLoss();
//刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reloads the event, and that reply stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNineNewEvent();
            }
        });
        getNineNewEvent();
        // Allows swipe refresh only while the scroll view sits at the top, so a downward drag
        // inside scrolled content scrolls instead of refreshing.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mSwipeRefreshLayout != null) {
//监听scrollview的y是否为0，是的话，刷新可用
                    mSwipeRefreshLayout.setEnabled(scrollView.getScrollY() == 0);
                }
            }
        });
    }

    /**
     * Asks which issues the user has already joined. The 119 reply compares them with issue, so
     * this runs after the event reply has stored issue, and again after a paid checkout.
     */
    private void checkuser() {
        String userID = "" + SharePreferenceUtils.getUserId(this);
        ConnUtils.get("https://api.demo-mall.example/index.php?m=Api&c=nine&a=user_joined&user_id=" + userID, handler,
                119);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The reply, handled under verified, either stores the verified flag for this user or shows
     * the verification dialog.
     */
    private void checkVerified() {
        String userID = "" + SharePreferenceUtils.getUserId(this);
        ConnUtils.get("https://api.demo-mall.example/index.php?m=Api&c=nine&a=is_checked&user_id=" + userID, handler,
                verified);
    }

    /**
     * Loads past winners; the reply is handled under code 1000.
     */
    private void getWinnerList() {
        ConnUtils.get("https://api.demo-mall.example/index.php?m=Api&c=nine&a=get_old_msg", handler, 1000);
    }


    /**
     * Created together with the activity on the main thread, so every case below may touch views.
     * Each reply arrives with its JSON text in msg.obj and its request code in msg.what.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject jb;
            switch (msg.what) {
                case ninenewevent:
                    // Stops the refresh spinner before parsing, so a failed or non-1 reply still
                    // ends the refresh.
                    mSwipeRefreshLayout.setRefreshing(false);
                    try {
                        jb = new JSONObject((String) msg.obj);
                        int status = jb.getInt("status");
                        if (status == 1) {
                            is_stop = jb.optString("is_stop");
                            // Only "0" enables the buy button. Any other value greys it out and
                            // disables it.
                            if (is_stop.equals("0")) {
                                tv_goodsDetail_oneBuy.setTextColor(Color.WHITE);
                                tv_goodsDetail_oneBuy.setBackgroundColor(0xffe4554d);
                                tv_goodsDetail_oneBuy.setEnabled(true);
                                tv_goodsDetail_oneBuy.setText("立即购买");
                            } else {
                                tv_goodsDetail_oneBuy.setTextColor(0xffbebebe);
                                tv_goodsDetail_oneBuy.setBackgroundColor(0xffdddddd);
                                tv_goodsDetail_oneBuy.setEnabled(false);
                                tv_goodsDetail_oneBuy.setText("活动暂停");
                            }
                            // goods_name and imgUrl are kept as fallbacks for checkout when the
                            // goods list is empty.
                            NineYuanActivity.this.result = gson.fromJson(jb.getString("result"), NIneVent.class);
                            goods_name = NineYuanActivity.this.result.getGoods_name();
                            imgUrl = NineYuanActivity.this.result.getOriginal_img();
                            // Rebinds the banner to gallery as it stands now. The ninegoodsbanner
                            // reply requested below refills gallery and binds it again.
                            mConvenientBanner
                                    .setPages
                                            (
                                                    new CBViewHolderCreator<NetworkImageHolderView1>() {
                                                        @Override
                                                        public NetworkImageHolderView1 createHolder() {
                                                            return new NetworkImageHolderView1();
                                                        }
                                                    }, gallery
                                            )
                                    .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap
                                            .ic_page_indicator_focused
                                    })
                                    .setOnItemClickListener(NineYuanActivity.this);
                            mConvenientBanner.setCanLoop(true);
                            // issue replaces the -1000 placeholder here. This unblocks the member
                            // button and gives checkuser the issue to match against.
                            issue = NineYuanActivity.this.result.getIssue();
                            String discribe = "【" + issue + "期】\r" + NineYuanActivity.this.result.getGoods_name();
                            nineyuangoodsdescrib.setText(discribe);
                            minnumber.setText(NineYuanActivity.this.result.getMin_number() + "");
                            activtyprice.setText("￥" + NineYuanActivity.this.result.getActivity_price());
                            totalmember.setText(NineYuanActivity.this.result.getMembers());
                            String summary = NineYuanActivity.this.result.getSummary();
                            rulerFragment.setSummary(summary);
                            // Both requests are keyed by the event's good_id and are handled under
                            // ninegoodsbanner and good_list_one.
                            getNineGoodsBanner("" + NineYuanActivity.this.result.getGood_id());
                            getNineGOODS("" + NineYuanActivity.this.result.getGood_id());

                            // open_time arrives in seconds, and multiplying by 1000L keeps the
                            // product in long. The value is formatted to text, parsed back by
                            // DateFormatUtil, and then the current time is subtracted. An event
                            // opening two hours ahead gives time = 7,200,000; a past one gives a
                            // negative value.
                            long open_time = NineYuanActivity.this.result.getOpen_time() * 1000L;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String time = sdf.format(open_time);

                            Date date = DateFormatUtil.formaStringToDate(time);
                            Date date1 = new Date();
                            long time1 = (date.getTime() - date1.getTime());
                            NineYuanActivity.this.time = time1;
                            // Draws the countdown once straight away; time() then starts the
                            // one-second ticker if one has not been created yet.
                            showMiaoShaTime();
                            time();
                            // checkuser runs last because its reply is compared with the issue
                            // just stored.
                            checkuser();

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    break;
                case good_list_one:
                    try {
                        jb = new JSONObject((String) msg.obj);
                        int status = jb.getInt("status");
                        if (status == 1) {
                            JSONArray resultArray = jb.getJSONArray("result");
                            // The list is cleared on every status-1 reply, so an empty result
                            // leaves it empty. The buy click then falls back to the event's own
                            // name and image.
                            nIneGoodses.clear();
                            if (resultArray == null || resultArray.length() < 1) {
                            } else {
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject jsonObject = resultArray.getJSONObject(i);
                                    NIneGoods result = gson.fromJson(jsonObject.toString(),
                                            NIneGoods.class);
                                    Log.w("GoodsAttrPicFragment","result = " + result.toString());
                                    nIneGoodses.add(result);
                                }
                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case reflashTimer:
                    // Each tick removes one second. Once time reaches zero or less, the buy button
                    // is hidden and tv_integral_buy is shown in its place.
                    time = time - 1000;
                    showMiaoShaTime();
                    if (time <= 0) {
                        tv_goodsDetail_oneBuy.setVisibility(View.INVISIBLE);
                        tv_integral_buy.setVisibility(View.VISIBLE);
                    }
                    break;
                case verified:
                    try {
                        jb = new JSONObject((String) msg.obj);
                        int status = jb.getInt("status");
                        // Status 1 stores the verified flag under the current user id, which the
                        // buy click reads. Status 2 shows the verification dialog, and other
                        // values change nothing.
                        if (status == 1) {
                            String userID = "" + SharePreferenceUtils.getUserId(NineYuanActivity.this);
                            SharePreferenceUtils.setUserVerfied(NineYuanActivity.this, userID, true);
                        } else if (status == 2) {
                            showDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case ninegoodsbanner:
                    try {
                        jb = new JSONObject((String) msg.obj);
                        int status = jb.getInt("status");
                        if (status == 1) {
                            JSONArray resultArray = jb.getJSONArray("result");
                            // An empty or missing result keeps the previous gallery, because
                            // gallery is cleared only when new images exist.
                            if (resultArray == null || resultArray.length() < 1) {
                            } else {
                                gallery.clear();
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject jsonObject = resultArray.getJSONObject(i);
                                    NineGoodBanner result = gson.fromJson(jsonObject.toString(),
                                            NineGoodBanner.class);
                                    // image_url holds a path, which is prefixed with the server
                                    // base address to form a full image URL.
                                    String imgUrl = "https://api.demo-mall.example" + result
                                            .getImage_url();
                                    Log.w("gallery", "imgUrl = " + imgUrl);
                                    gallery.add(imgUrl);
                                }
                                mConvenientBanner
                                        .setPages
                                                (
                                                        new CBViewHolderCreator<NetworkImageHolderView1>() {
                                                            @Override
                                                            public NetworkImageHolderView1 createHolder() {
                                                                return new NetworkImageHolderView1();
                                                            }
                                                        }, gallery
                                                )
                                        .setPageIndicator(new int[]{R.mipmap.ic_page_indicator,
                                                R.mipmap.ic_page_indicator_focused
                                        })
                                        .setOnItemClickListener(NineYuanActivity.this);
                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 1000:

                    try {
                        jb = new JSONObject((String) msg.obj);
                        Log.w("lqm", "jb = " + jb.toString());
                        int status = jb.getInt("status");
                        // The winner view is shown whatever the status; only status 1 rebuilds
                        // winnerLists and its text.
                        luckmember.setVisibility(View.VISIBLE);
                        if (status == 1) {
                            winnerLists.clear();
                            JSONArray result = jb.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject = result.getJSONObject(i);
                                WinnerList winnerList = gson.fromJson(jsonObject.toString(),
                                        WinnerList.class);
                                winnerLists.add(winnerList);
                            }
                            doWinnerlist();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1001:
                    // Shows the single winner at index count. When count has passed the last
                    // index, it is reset to 0 and nothing is drawn this time.
                    if (winnerLists != null && winnerLists.size() > 0) {
                        Boolean b = winnerLists.size() - 1 >=
                                count;
                        if (b) {
                            WinnerList winnerList = winnerLists.get(count);
                            String luck_code = winnerList.getLuck_code();
                            String msgpc = "中奖号码：" + luck_code + ",恭喜" + winnerList.getNickname
                                    () + "（" + winnerList.getMobile() + "）";
                            SpannableStringBuilder builder = new SpannableStringBuilder
                                    (msgpc);
                            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color
                                    .parseColor("#FA9B96"));
                            ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color
                                    .parseColor("#FEFEFEd"));
                            ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color
                                    .parseColor("#FEFEFEd"));
                            // The label before the code is five characters long, so the code span
                            // starts at 5 and covers luck_code.length() characters. With a
                            // six-character code, the code occupies offsets 5 to 11.
                            builder.setSpan(redSpan1, 0, 5, Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(redSpan, 5, luck_code.length() + 5, Spannable
                                    .SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(redSpan2, luck_code.length() + 5, msgpc.length() - 1,
                                    Spannable
                                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                            luckmember.setText(builder);

                        } else {
                            count = 0;
                        }
                    }
                    break;

                case 119:
                    try {
                        jb = new JSONObject((String) msg.obj);
                        Log.w("lqm", "jb = " + jb.toString());
                        int status = jb.getInt("status");
                        if (status == 1) {
                            // optJSONArray gives null when result is absent. That case is treated
                            // like an empty list and means the user has not joined.
                            final JSONArray result = jb.optJSONArray("result");
                            if (result == null || result.length() == 0) {
                                cannotgetorder = false;
                            } else {
                                for (int i = 0; i < result.length(); i++) {
                                    // Each entry is compared as text with issue, so issue 12
                                    // matches "12". The loop stops at the first match, so a later
                                    // mismatch cannot reset the flag to false.
                                    String issueold = (String) result.get(i);
                                    Log.w("lqm", "issueold = " + issueold);
                                    if (issueold.equals("" + issue)) {
                                        cannotgetorder = true;
                                        break;
                                    } else {
                                        cannotgetorder = false;
                                    }
                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case buyNow:
                    try {
                        jb = new JSONObject((String) msg.obj);
                        Log.w("lqm", "jb = " + jb.toString());
                        int status = jb.getInt("status");
                        // Status 1 needs no action here; any other status shows the server's msg
                        // text as a toast.
                        if (status == 1) {

                        } else {
                            String failMsg = jb.getString("msg");
                            Toast.makeText(NineYuanActivity.this, "" + failMsg, Toast
                                    .LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Index into winnerLists for the 1001 case; it is reset to 0 when it runs past the end.
     */
    private int count = 0;
    /**
     * Keeps the countdown thread looping. The thread clears it itself when time runs out or the
     * event stops, and onDestroy clears it too.
     */
    private boolean flag = true;
    /**
     * -1000 means no event has been loaded yet; the member button checks for it.
     */
    private long issue = -1000;
    private String imgUrl;
    private String goods_name;
    /**
     * Countdown thread, created at most once per activity by time(). It stays non-null after it
     * ends, so later calls to time() do not start another.
     */
    private Thread thread;

    /**
     * Builds one HTML string covering every winner, with the issue and name in light text and the
     * luck code in the highlight color through StringUtil.getHtmlText, then renders it with
     * Html.fromHtml. An empty list leaves the view's text unchanged.
     */
    private void doWinnerlist() {
        String text = "";
        if (winnerLists != null && winnerLists.size() > 0) {
            for (WinnerList winnerList : winnerLists) {
                String luck_code = winnerList.getLuck_code();
                text = text + StringUtil.getHtmlText("【" + winnerList.getIssue
                                () + "期】中奖号码：", "#FEFEFE")
                        + StringUtil.getHtmlText(winnerList.getLuck_code(), "#FA9B96")
                        + StringUtil.getHtmlText(" 恭喜" + winnerList.getNickname() + " 获得 " +
                                winnerList.getGoods_name() + " ", "#FEFEFE");
            }
            luckmember.setText(Html.fromHtml(text));
        }
    }

    /**
     * Shows the remaining countdown with the hour, minute and second digits highlighted.
     */
    private void showMiaoShaTime() {
        long temp = time;
        // Hours, minutes and seconds are taken off in turn. For time = 3,725,000: hour = 3725 /
        // 3600 = 1, minute = 125,000 / 60,000 = 2, and second = 5,000 / 1000 = 5, shown as 01, 02
        // and 05.
        long hour = ((time / 1000) / 60) / 60;
        // Division truncates toward zero, so a negative time gives hour 0 and negative minutes or
        // seconds, which these checks clamp to 0. An expired countdown therefore shows all zeros.
        if (hour < 0) {
            hour = 0;
        }
        long minute = (temp - (hour * 60L) * 60L * 1000L) / 1000 / 60;
        if (minute < 0) {
            minute = 0;
        }


        long second = (temp - (hour * 60L) * 60L * 1000L - minute * 60L * 1000L) / 1000;
        if (second < 0) {
            second = 0;
        }

        // Values below 10 are padded to two digits. Values of 100 or more take three digits, and
        // the span offsets below follow the real string lengths.
        String hour1 = hour < 10 ? "0" + hour : hour + "";
        String minute1 = minute < 10 ? "0" + minute : minute + "";
        String second1 = second < 10 ? "0" + second : second + "";
        String s = "剩余\r" + hour1 + "\r小时\r" + minute1 + "\r分钟\r" + second1 + "\r秒";
        SpannableStringBuilder builder = new SpannableStringBuilder
                (s);
        int color = Color.parseColor("#E4554D");
        // Converts 14 dp to pixels for the digit size; at density 2.0 that is 28.
        int defaultTextSize = dip2px(this, 14);
        final int smallTextSize = defaultTextSize;
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
        ForegroundColorSpan redSpan1 = new ForegroundColorSpan(color);
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(color);
        AbsoluteSizeSpan redSpan3 = new AbsoluteSizeSpan(smallTextSize);
        AbsoluteSizeSpan redSpan4 = new AbsoluteSizeSpan(smallTextSize);
        AbsoluteSizeSpan redSpan5 = new AbsoluteSizeSpan(smallTextSize);

        // Two label characters and a separator come before the hour digits, so those digits start
        // at offset 3. Each label between the numbers adds four characters, so the minute digits
        // start at hour1.length() + 7, which is 9 for a two-digit hour.
        builder.setSpan(redSpan, 3, hour1.length() + 3, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan3, 3, hour1.length() + 3, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan1, hour1.length() + 4 + 3, (minute1.length() + hour1.length() +
                        4
                        + 3),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan4, hour1.length() + 4 + 3, (minute1.length() + hour1.length() +
                        4
                        + 3),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last pair of spans starts at hour1.length() + minute1.length() + 10 and ends just
        // before the final separator and label, so it covers the seconds digits.
        builder.setSpan(redSpan2, minute1.length() + hour1.length() + 3 + 7, (minute1.length() +
                hour1.length() + 7 + second1.length() + 4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(redSpan5, minute1.length() + hour1.length() + 3 + 7, (minute1.length() +
                hour1.length() + 7 + second1.length() + 4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_time.setText(builder);
    }

    /**
     * Scales dp by screen density and adds 0.5 before the int cast, which rounds to the nearest
     * pixel. For example, 14 dp at density 2.0 gives 28.5, which casts to 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void time() {
        if (thread == null) {
            // The loop sleeps first and checks afterwards, so the first tick lands one second
            // after the start. It posts reflashTimer to the handler instead of touching views,
            // because only the main thread may update them.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (flag) {
                            Thread.sleep(1000);
                            // Stops looping once time is used up or is_stop is no longer "0".
                            // Reading is_stop here relies on the event reply having set it before
                            // time() was called.
                            if (time <= 0 || !is_stop.equals("0")) {
                                flag = false;
                            } else {
                                handler.sendEmptyMessage(reflashTimer);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }

    }

    /**
     * Looks up every view and the FragmentManager that later code uses, and starts the banner
     * turning every 3000 ms. The indicator set here is replaced when the pages are bound.
     */
    private void init() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        paramTabLl = (LinearLayout) findViewById(R.id.paramTabLl);
        mConvenientBanner = (ConvenientBanner) findViewById(R.id.banner_goodsDetail);
        mConvenientBanner.setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator});
        mConvenientBanner.setCanLoop(true);
        mConvenientBanner.startTurning(3000);

        nineyuangoodsdescrib = (TextView) findViewById(R.id.nineyuangoodsdescrib);
        minnumber = (TextView) findViewById(R.id.minnumber);
        activtyprice = (TextView) findViewById(R.id.activtyprice);
        totalmember = (TextView) findViewById(R.id.totalmember);
        luckmember = (TextView) findViewById(R.id.luckmember);
        tv_time = (TextView) findViewById(R.id.tv_time);
        View goaway = findViewById(R.id.goaway);
        goaway.setOnClickListener(this);
        View currentmember = findViewById(R.id.currentmember);
        currentmember.setOnClickListener(this);

        lines = new LinearLayout[2];
        words = new TextView[2];
        vs = new View[2];
        lines[0] = (LinearLayout) findViewById(R.id.line_categoryAttr_pic);
        lines[1] = (LinearLayout) findViewById(R.id.line_categoryAttr_attr);
        words[0] = (TextView) findViewById(R.id.tv_categoryAttr_pic);
        words[1] = (TextView) findViewById(R.id.tv_categoryAttr_attr);
        vs[0] = findViewById(R.id.v_categoryAttr_pic);
        vs[1] = findViewById(R.id.v_categoryAttr_attr);

        mfManager = getSupportFragmentManager();

        // Both tab rows route their taps to onClick, which tells them apart by view id.
        for (int i = 0; i < lines.length; i++) {
            lines[i].setOnClickListener(this);
        }
        tv_goodsDetail_oneBuy = (TextView) findViewById(R.id.tv_goodsDetail_oneBuy);
        tv_goodsDetail_oneBuy.setOnClickListener(this);
        tv_integral_buy = (TextView) findViewById(R.id.tv_integral_buy);
    }

    /**
     * Loads the goods entries for one good_id; the reply fills nIneGoodses.
     */
    public void getNineGOODS(String goods_id) {
        ConnUtils.get("https://api.demo-mall.example/index.php?m=Api&c=nine&a=get_goods&goods_id=" + goods_id,
                handler, good_list_one);

    }

    /**
     * Loads the event named by id; the reply is the starting point for every later request.
     */
    public void getNineNewEvent() {
        ConnUtils.get("https://api.demo-mall.example/index.php?m=Api&c=nine&a=get_nine_msg&id=" + id, handler, ninenewevent);
    }

    /**
     * Loads the banner images for one good_id; the reply refills gallery.
     */
    public void getNineGoodsBanner(String goods_id) {
        ConnUtils.get("https://api.demo-mall.example/index.php?m=Api&c=nine&a=get_banner&goods_id=" + goods_id,
                handler, ninegoodsbanner);
    }

    /**
     * Requests the lucky-member details for the given issue under the getninegoodspeople code.
     */
    public void getNineGoodsPeopleList(String issu) {
        ConnUtils.get("https://api.demo-mall.example/index.php?m=Api&c=nine&a=luck_msg&issue=" + issu, handler, getninegoodspeople);
    }

    @Override
    public void onItemClick(int i) {

    }

    /**
     * Highlights tab p and restores the old tab's color and underline. A repeat tap on the current
     * tab changes nothing.
     */
    private void changeSelect(int p) {
        if (poss != p) {
            words[p].setTextColor(getResources().getColor(R.color.color_red));
            vs[p].setVisibility(View.VISIBLE);

            words[poss].setTextColor(getResources().getColor(R.color.color_word4));
            vs[poss].setVisibility(View.INVISIBLE);

            poss = p;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup:
                finish();
                break;
            case R.id.line_categoryAttr_pic:
                // Scrolls so the tab row sits at the top before showing the rule fragment.
                scrollView.smoothScrollTo(0, paramTabLl.getTop());
                changeSelect(0);
                switchFragment(currentFragment, rulerFragment);
                break;
            case R.id.line_categoryAttr_attr:
                changeSelect(1);
                switchFragment(currentFragment, goodsAttrPicFragment);
                break;
            case R.id.shopCartRl:
                Intent intent = new Intent(this, NineyuanpersonCenterActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_goodsDetail_oneBuy:
                // The checks run in order: verification, loaded data, start time, end time, then
                // whether the user has already joined. The first check that fails shows a message
                // and stops.
                if (!SharePreferenceUtils.getUserVerfied(NineYuanActivity.this, "" +
                                SharePreferenceUtils.getUserId(NineYuanActivity.this))) {
                    showDialog();
                } else {
                    if (result == null || cannotgetorder == null) {
                        Toast.makeText(NineYuanActivity.this, "数据加载中，请稍后", Toast
                                .LENGTH_SHORT).show();
                        break;
                    }
                    // start_time and end_time are in seconds and are scaled to milliseconds to
                    // compare with the clock.
                    if (result.getStart_time() * 1000L > System.currentTimeMillis()) {
                        Toast.makeText(NineYuanActivity.this, "活动未开始", Toast
                                .LENGTH_SHORT).show();
                        break;
                    }
                    if (result.getEnd_time() * 1000L < System.currentTimeMillis()) {
                        Toast.makeText(NineYuanActivity.this, "活动已结束", Toast
                                .LENGTH_SHORT).show();
                        break;
                    }

                    if (cannotgetorder) {
                        Toast.makeText(NineYuanActivity.this, "您已参加过本期活动，敬请期待下期活动",
                                Toast
                                .LENGTH_SHORT).show();
                        break;
                    }
                    // With no goods entry, the name and image come from the event reply; otherwise
                    // they come from the first goods entry. The price is read from the displayed
                    // text, so it carries the currency sign.
                    if (nIneGoodses == null || nIneGoodses.size() < 1) {
                        Intent intent1 = new Intent(this, NineyuanCheckOrderActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("issue", issue);
                        bundle.putInt("goods_id", result.getGood_id());
                        bundle.putString("price", activtyprice.getText().toString());
                        bundle.putString("goods_name", goods_name);
                        bundle.putString("img", imgUrl);
                        intent1.putExtras(bundle);
                        // Started for a result so that a paid checkout, reported as result code
                        // 100, marks the issue as joined.
                        startActivityForResult(intent1, Request_Pay);
                    } else {
                        NIneGoods nIneGoods = nIneGoodses.get(0);
                        if (nIneGoods == null) {
                            Toast.makeText(NineYuanActivity.this, "数据加载中，请稍后", Toast
                                    .LENGTH_SHORT).show();
                            break;
                        }
                        Intent intent1 = new Intent(this, NineyuanCheckOrderActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("issue", issue );
                        bundle.putInt("goods_id", result.getGood_id());
                        bundle.putString("price", activtyprice.getText().toString());
                        bundle.putString("goods_name", nIneGoods.getGoods_name());
                        bundle.putString("img", nIneGoods.getOriginal_img());
                        intent1.putExtras(bundle);
                        startActivityForResult(intent1, Request_Pay);
                    }

                }
                break;
            case R.id.goaway:

                Intent intent1 = new Intent(this, NineyuanGoawayActivity.class);
                startActivity(intent1);
                break;
            case R.id.currentmember:

                // -1000 means the event reply has not arrived, so there is no issue to pass on
                // yet.
                if (-1000 == issue) {
                    Toast.makeText(NineYuanActivity.this, "正在更新，请稍后", Toast
                            .LENGTH_SHORT).show();
                } else {
                    Intent intent12 = new Intent(this, NineyuangotinMemberActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putLong("issue", issue);
                    intent12.putExtras(bundle1);
                    startActivity(intent12);
                }

                break;
        }
    }

    /**
     * Adds the target the first time and only hides and shows after that, so each fragment keeps
     * its state across switches. currentFragment is updated before the commit, so a quick second
     * tap is compared with the new target.
     */
    private void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            if (!to.isAdded()) {    // 先判断是否被add过
                mfManager.beginTransaction().hide(from).add(R.id.frame_categoryAttr,
                        to)
                        .commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                mfManager.beginTransaction().hide(from).show(to)
                        .commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个

            }
        }
    }

    private void showDialog() {
        // Opens the verification dialog; both the verified reply and the buy click use it.
        Dilog dilog = new Dilog(this, R.style.common_dialog, "");
        dilog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Verification results only show a message. A checkout result of 100 marks the user as
        // joined at once, so a second tap is refused, and checkuser then confirms this against the
        // server.
        if (requestCode == verfiedRequ) {
            if (resultCode == verfiedreport_f) {
                Toast.makeText(NineYuanActivity.this, "认证失败，请你稍后认证", Toast
                        .LENGTH_SHORT).show();
            } else if (resultCode == verfiedreport_s) {
                Toast.makeText(NineYuanActivity.this, "认证成功", Toast
                        .LENGTH_SHORT).show();
            }
        } else if (requestCode == Request_Pay) {
            if (resultCode == 100) {
                cannotgetorder = true;
                checkuser();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing flag ends the countdown loop after its current sleep. Removing queued messages
        // stops pending ticks and replies from reaching the views of a destroyed activity.
        flag = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
