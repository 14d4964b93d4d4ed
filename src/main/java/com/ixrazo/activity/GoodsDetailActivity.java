/*
 * Shows the detail screen for one product: it requests the product by id, fills in the name,
 * prices, sales count and image banner, and sets up three tabs for pictures, attributes and
 * comments. Every server call goes through ConnUtils.post with mHandler and a message code, and
 * the switch in handleMessage handles each reply on the main thread by that code. Once the product
 * is parsed, a location request starts, and its first successful fix sends a shipping-fee query. A
 * bottom dialog built by showGoods lets the user pick one item per spec group and a quantity. The
 * selection is kept in goodsAttrList and selectedAttr, which the adapter shares; these drive the
 * price and stock lookup and the spec ids sent when adding to the cart or buying. Flash-sale
 * entries (pos 2) run a countdown that a background thread advances once per second.
 */
package com.ixrazo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.ixrazo.R;
import com.ixrazo.adapter.GoodsDetailBotomAdapter;
import com.ixrazo.bean.GoodsAttrEntity;
import com.ixrazo.bean.GoodsEntity;
import com.ixrazo.bean.GoodsPriceEntity;
import com.ixrazo.bean.PointBean;
import com.ixrazo.fragment.GoodsAttrAttrFragment;
import com.ixrazo.fragment.GoodsAttrCommentFragment;
import com.ixrazo.fragment.GoodsAttrPicFragment;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.DateFormatUtil;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.utils.StringUtil;
import com.ixrazo.views.BaseDialog;
import com.ixrazo.views.NetworkImageHolderView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for three sources: View clicks from both the main layout and the
 * spec dialog, the adapter's spec callback onItemClick(View, int, int), and the banner's
 * onItemClick(int). The two onItemClick overloads are told apart only by their parameter lists.
 */
public class GoodsDetailActivity extends CheckPermissionsActivity implements View.OnClickListener, GoodsDetailBotomAdapter.OnItemClickListener, OnItemClickListener {
    private static final String TAG = "cwr";
    /**
     * Request code passed to requestPermissions when storage write permission is missing before
     * opening the customer service chat.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    private LinearLayout mBuyLly;
    private TextView noticeNum, goodsName, disPrice, shopPrice, saleNum, service, collect, share,
            oneBuy, addCar, buy, confirm, confirm2, selectResult,
            stockNum, goodsPrice, delivery, miaoTime, miaoDisPrice, miaoShopPrice,
            hourTV, minuteTV, secondTV;
    private ImageView bottomClose, inc, dec;
    private EditText goodsNum;
    private RecyclerView attrSelect;
    private FragmentManager mfManager;
    private GoodsAttrPicFragment goodsAttrPicFragment;
    private GoodsAttrAttrFragment goodsAttrAttrFragment;
    private GoodsAttrCommentFragment goodsAttrCommentFragment;
    private GoodsDetailBotomAdapter goodsDetailBotomAdapter;
    /**
     * lines, words and vs are parallel three-slot arrays for the tab row: index 0 is the picture
     * tab, 1 the attribute tab and 2 the comment tab; changeSelect recolours words and toggles vs
     * by the same index.
     */
    private LinearLayout[] lines;
    private TextView[] words;
    private View[] vs;
    /**
     * Image URLs taken from the goodsInfo reply; the banner pages, the share image (first entry)
     * and the picture viewer all read this list.
     */
    private List<String> gallery;
    /**
     * Entry mode read from the intent extra "pos". The value 2 marks a flash-sale entry: it hides
     * add-to-cart, runs the countdown branch in init, may use the promotion price in the dialog
     * and falls back to the intent "url" for the dialog icon.
     */
    private int pos;
    /**
     * Index of the highlighted tab; it starts at 0, which matches the picture fragment shown
     * first.
     */
    private int poss;
    private Fragment currentFragment;
    /**
     * Spec items grouped by spec_name, in order of first appearance. Each inner list is non-empty,
     * and its first element is the default choice.
     */
    private List<List<GoodsAttrEntity>> goodsAttrList;
    /**
     * Maps a group index in goodsAttrList to the chosen item. After a successful goodsInfo reply
     * with specs, keys run from 0 to size-1, so its size equals goodsAttrList's size, and get(i)
     * loops rely on that.
     */
    private Map<Integer, GoodsAttrEntity> selectedAttr;
    /**
     * Dialog quantity, kept between 1 and goods.getStore_count() by the dec and inc buttons and
     * the text watcher; it persists across dialogs because showGoods writes it back into the new
     * field.
     */
    private int selectGoodsNum = 1;
    private GoodsEntity goods;
    private LinearLayout mBottomLly;
    private ImageView goodsIcon;
    private Dialog dialog;
    private ConvenientBanner mConvenientBanner;
    /**
     * goodsAttr holds the JSON array string handed to the attribute tab; goodsPriceList holds the
     * JSON array of per-combination price entries, and stays null when the product has no specs.
     */
    private String goods_id, goodsAttr, goodsPriceList;
    private ScrollView scrollView;
    private LinearLayout paramTabLl, miaoTimeInfo, miaoInfo, deletePrice;
    private TextView integralBuy;
    /**
     * Points-exchange mode from the intent: init shows the points buy button and hides the regular
     * buy, add-to-cart and buy row, and the spec-select row then does nothing.
     */
    private boolean is_integral;
    private String mKf_qq;
    private Gson gson;
    /**
     * Milliseconds left until the flash sale ends; set in init and reduced by 1000 on each tick
     * message 10.
     */
    private long times;
    /**
     * Records which button opened the dialog: 0 for the spec row, 1 for add-to-cart, 2 for buy.
     */
    private int typePos;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    /**
     * Keeps the countdown thread looping; the thread clears it when times is no longer positive,
     * and onDestroy clears it too.
     */
    private boolean flag = true;
    /**
     * Stock of the current selection, checked before add-to-cart or buy. It starts at 1, takes the
     * product stock from the reply, then takes the matching price entry's stock in
     * showGoodsDisplayMoney.
     */
    private int stockNumShow = 1;
    /**
     * Receives every network reply, with msg.obj taken as the response body string. Codes: 0
     * product info, 1 shipping fee, 2 initial favourite state, 4 favourite toggle, 5 add to cart,
     * 6 finish with result 2, 7 order preview, 8 share reward, 9 cart badge count, 10 countdown
     * tick, 11 points coupon. Any other code is ignored because no case matches it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        // Each reply case treats status 1 as success; on failure this case shows
                        // the server's msg only when it is non-empty.
                        if (jb.getInt("status") == 1) {
                            Log.i(TAG, (String) msg.obj);
                            jb = jb.getJSONObject("result");

                            mKf_qq = jb.optString("kf_qq");
                            goods = gson.fromJson(jb.getString("goods"), GoodsEntity.class);

                            goodsName.setText(goods.getGoods_name());
                            // Stock starts from the product total; once a full spec selection
                            // exists, showGoodsDisplayMoney replaces it with the per-combination
                            // stock.
                            stockNumShow = goods.getStore_count();
                            // getPrice combines the shop price and the exchange points into one
                            // label, as its examples show.
                            disPrice.setText(getPrice(goods.getShop_price(), goods.getExchange_integral()));
                            // The flash-sale price comes from the launching intent, not from the
                            // reply, and defaults to 0 when the extra is missing.
                            double miaoshaPrice = getIntent().getDoubleExtra("miaoshaprice", 0);
                            miaoDisPrice.setText("¥" + StringUtil.formatPrice(miaoshaPrice));
                            shopPrice.setText("￥" + StringUtil.formatPrice(goods.getMarket_price()));
                            miaoShopPrice.setText("¥" + StringUtil.formatPrice(goods.getMarket_price()));
                            saleNum.setText(getString(R.string.goodsDetail_saleNum, goods.getSales_sum() + ""));
                            // Each image_url is appended to gallery, so the banner, share and
                            // viewer all see the same order.
                            JSONArray ja = jb.getJSONArray("gallery");
                            for (int i = 0; i < ja.length(); i++) {
                                gallery.add(ja.getJSONObject(i).getString("image_url"));
                            }
                            // The banner builds one NetworkImageHolderView per page from gallery,
                            // uses the two indicator drawables for normal and focused dots, and
                            // reports taps to onItemClick(int).
                            mConvenientBanner.setPages(
                                    new CBViewHolderCreator<NetworkImageHolderView>() {
                                        @Override
                                        public NetworkImageHolderView createHolder() {
                                            return new NetworkImageHolderView();
                                        }
                                    }, gallery)
                                    .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                                    .setOnItemClickListener(GoodsDetailActivity.this);
                            // Location starts only here, after goods is set, because the location
                            // listener reads goods.getWeight() to build the shipping-fee request.
                            initLocation();
                            startLocation();
                            // Groups the flat spec list by spec_name through a linear search over
                            // the existing groups. For example, [Color:Red, Size:M, Color:Blue]
                            // becomes [[Red, Blue], [M]]. A null or empty spec list leaves
                            // goodsAttrList empty.
                            if (goods.getGoods_spec_list() != null && goods.getGoods_spec_list().size() > 0) {
                                List<GoodsAttrEntity> att = new ArrayList<>();
                                att.add(goods.getGoods_spec_list().get(0));
                                goodsAttrList.add(att);
                                for (int i = 1; i < goods.getGoods_spec_list().size(); i++) {
                                    boolean found = false;
                                    for (int j = 0; j < goodsAttrList.size(); j++) {
                                        if (goodsAttrList.get(j).get(0).getSpec_name().equals(goods.getGoods_spec_list().get(i).getSpec_name())) {
                                            found = true;
                                            goodsAttrList.get(j).add(goods.getGoods_spec_list().get(i));
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        List<GoodsAttrEntity> attr = new ArrayList<>();
                                        attr.add(goods.getGoods_spec_list().get(i));
                                        goodsAttrList.add(attr);
                                    }
                                }
                                // The price table is read only when specs exist, so without specs
                                // goodsPriceList stays null and prices fall back to the shop
                                // price.
                                goodsPriceList = jb.getString("spec_goods_price");
                                // Preselects the first item of every group, so selectedAttr's size
                                // equals goodsAttrList's size and confirm or buy can proceed
                                // without the user choosing anything.
                                for (int i = 0; i < goodsAttrList.size(); i++) {
                                    selectedAttr.put(i, goodsAttrList.get(i).get(0));
                                }
                            }
                            // goods_attr_list is read from the raw JSON rather than the entity;
                            // when it is missing or empty it becomes "[]", so the attribute tab
                            // always receives a JSON array string.
                            if (jb.getJSONObject("goods").has("goods_attr_list")) {
                                goodsAttr = jb.getJSONObject("goods").getString("goods_attr_list");
                            }
                            if (TextUtils.isEmpty(goodsAttr)) {
                                goodsAttr = "[]";
                            }
                            // All three tab fragments are built here: the picture tab gets the
                            // goods id under "word", the attribute tab the attribute JSON and the
                            // comment tab the goods id under "goodsId". Only the picture fragment
                            // is placed in the container now; the others are added on their first
                            // tab click through switchFragment.
                            goodsAttrPicFragment = new GoodsAttrPicFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("word", goods_id);
                            goodsAttrPicFragment.setArguments(bundle);
                            goodsAttrAttrFragment = new GoodsAttrAttrFragment();
                            bundle = new Bundle();
                            bundle.putString("attr", goodsAttr);
                            goodsAttrAttrFragment.setArguments(bundle);
                            goodsAttrCommentFragment = new GoodsAttrCommentFragment();
                            bundle = new Bundle();
                            bundle.putString("goodsId", goods_id);
                            goodsAttrCommentFragment.setArguments(bundle);
                            currentFragment = goodsAttrPicFragment;
                            // commitAllowingStateLoss avoids the exception a plain commit throws
                            // when the reply arrives after the activity has saved its state.
                            mfManager
                                    .beginTransaction()
                                    .replace(R.id.frame_categoryAttr, goodsAttrPicFragment)
                                    .commitAllowingStateLoss();
                        } else {
                            String message = jb.getString("msg");
                            if (message != null && message.length() > 0) {
                                Toast.makeText(GoodsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed, so the screen keeps its empty
                        // defaults.
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            // A fee of 0 shows the free-shipping string; any other value is
                            // formatted through Double's string form, so 12 becomes "12.0".
                            if (jb.getDouble("result") == 0) {
                                delivery.setText(getString(R.string.goodsDetail_yunfei_free));
                            } else {
                                delivery.setText(getString(R.string.goodsDetail_yunfei, jb.getDouble("result") + ""));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            Log.i(TAG, "handleMessage: " + jb.getString("msg"));
                            // Reply to the collect(0, 2) call made in init: when the server msg
                            // equals the already-collected string, the button switches to the
                            // collected label and red icon. Otherwise collect(1, 3) is sent, and
                            // since no case handles code 3, that reply is dropped.
                            if (jb.getString("msg").equals(getString(R.string.goodsDetail_alreadyCollect))) {
                                collect.setText(R.string.goodsDetail_already_collect);
                                Drawable d = getResources().getDrawable(R.mipmap.collect_red);
                                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                                collect.setCompoundDrawables(null, d, null, null);
                            } else {
                                collect(1, 3);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            // The button's current text is the favourite state: on success it
                            // flips from the collect label to the collected label with the red
                            // icon, or back to the black icon. A failed reply leaves the label
                            // unchanged.
                            if (collect.getText().toString().equals(getString(R.string.goodsDetail_collect))) {
                                collect.setText(R.string.goodsDetail_already_collect);
                                Drawable d = getResources().getDrawable(R.mipmap.collect_red);
                                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                                collect.setCompoundDrawables(null, d, null, null);
                            } else {
                                collect.setText(R.string.goodsDetail_collect);
                                Drawable d = getResources().getDrawable(R.mipmap.collect_black);
                                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                                collect.setCompoundDrawables(null, d, null, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    Log.i(TAG, "handleMessage: " + msg.obj);
                    // After an add-to-cart reply, the cart badge is refreshed for a logged-in user
                    // (id other than -1) or hidden otherwise, and the server msg is always toasted
                    // whatever the status.
                    if (-1 != SharePreferenceUtils.getUserId(GoodsDetailActivity.this)) {
                        getShopPoint();
                    } else {
                        noticeNum.setVisibility(View.GONE);
                    }
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        Toast.makeText(GoodsDetailActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    // Ends this screen with result code 2 for the activity that launched it.
                    setResult(2);
                    finish();
                    break;
                case 7:
                    Log.i(TAG, "buy: " + msg.obj);
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        // On success the whole reply body is passed as "output", with pos 1, to
                        // the order check screen; on failure a non-empty msg is toasted.
                        if (jb.getInt("status") == 1) {
                            Intent intent = new Intent(GoodsDetailActivity.this, CheckOrderActivity.class);
                            intent.putExtra("pos", 1);
                            intent.putExtra("output", msg.obj.toString());
                            startActivity(intent);
                        } else {
                            String message = jb.getString("msg");
                            if (message != null && message.length() > 0) {
                                Toast.makeText(GoodsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 8:
                    Log.i(TAG, "share: " + msg.obj);
                    break;
                case 9:
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (1 == jb.getInt("status")) {
                            PointBean mPointBean = gson.fromJson(jb.getString("result"), PointBean.class);
                            // The badge shows the cart count only when the parsed PointBean exists
                            // and its count is non-zero; otherwise it is hidden.
                            if (mPointBean != null && mPointBean.getCart_count() != 0) {
                                noticeNum.setVisibility(View.VISIBLE);
                                noticeNum.setText(mPointBean.getCart_count() + "");
                            } else {
                                noticeNum.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    // Each tick removes one second and redraws the hours, minutes and seconds; the
                    // ticks come from the thread started in time().
                    times -= 1000;
                    showMiaoShaTime();
                    break;
                case 11:
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            // A successful coupon exchange raises the displayed sales count by one
                            // locally instead of reloading the product; the server msg is toasted
                            // in both outcomes.
                            goods.setSales_sum(goods.getSales_sum() + 1);
                            saleNum.setText(getString(R.string.goodsDetail_saleNum, goods.getSales_sum() + ""));
                        }
                        Toast.makeText(GoodsDetailActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }

        }
    };
    /**
     * Only a result with error code 0 is used: its province, city and district go with the goods
     * weight to the shipping-fee API (reply code 1), and location then stops, so only the first
     * successful fix sends a request.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (loc != null) {
                if (loc.getErrorCode() == 0) {
                    Log.i(TAG, "onLocationChanged: ");
                    String district = loc.getDistrict();
                    String city = loc.getCity();
                    ConnUtils.post("https://shop.example/index.php?m=Api&c=Cart&a=shipping_price",
                            "&province=" + loc.getProvince() + "&city=" + city + "&district=" + district + "&goods_weight=" + goods.getWeight(),
                            mHandler, 1);
                    stopLocation();//获取位置信息后停止定位
                }
            }
        }
    };

    /**
     * Builds the price label. Examples: (12.5, 100) gives "￥" + formatted 12.5 + "+100" + the
     * points suffix; (0, 100) gives only the points part; (12.5, 0) gives only the money part; (0,
     * 0) gives the fallback text. Negative inputs are treated like 0.
     */
    private String getPrice(double price, int integral) {
        StringBuilder sb = new StringBuilder();
        if (price > 0) {
            sb.append("￥").append(StringUtil.formatPrice(price));
        }
        if (integral > 0) {
            if (price > 0) {
                sb.append("+");
            }
            sb.append(integral).append("积分");
        }
        if (sb.length() == 0) {
            sb.append("无");
        }
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window, rather than resizing the layout, when the keyboard opens for
        // the quantity field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_goods_detail);
        Intent intent = getIntent();
        pos = intent.getIntExtra("pos", 0);
        goods_id = intent.getStringExtra("goods_id");
        // The goods id may arrive as a String or an int extra; a missing int extra falls back to
        // 0, which gives "0".
        if (goods_id == null) {
            goods_id = intent.getIntExtra("goods_id", 0) + "";
        }
        init();
    }

    /**
     * Returns the default display's width in pixels; init uses it as the banner height.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_goodsDetail);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);
        is_integral = getIntent().getBooleanExtra("is_integral", false);
        mBuyLly = (LinearLayout) findViewById(R.id.buy_lly);
        mConvenientBanner = (ConvenientBanner) findViewById(R.id.banner_goodsDetail);
        // Setting the banner height to the screen width makes the banner square.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getScreenWidth());
        mConvenientBanner.setLayoutParams(layoutParams);
        noticeNum = (TextView) findViewById(R.id.tv_goodsDetail_noticeNum);
        noticeNum.setOnClickListener(this);
        findViewById(R.id.img_goodsDetail_bell).setOnClickListener(this);
        goodsName = (TextView) findViewById(R.id.tv_goodsDetail_goodsName);
        disPrice = (TextView) findViewById(R.id.tv_goodsDetail_disPrice);
        miaoTime = (TextView) findViewById(R.id.tv_goodsDetail_time);
        miaoInfo = (LinearLayout) findViewById(R.id.line_goodsDetail_miaoInfo);
        miaoDisPrice = (TextView) findViewById(R.id.tv_goodsDetail_miaoDisPrice);
        miaoShopPrice = (TextView) findViewById(R.id.tv_goodsDetail_miaoShopPrice);
        // setFlags replaces the paint's flags with strike-through only, marking these as original
        // prices.
        miaoShopPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        miaoTimeInfo = (LinearLayout) findViewById(R.id.line_goodsDetail_timeInfo);
        hourTV = (TextView) findViewById(R.id.tv_goodsDetail_hour);
        minuteTV = (TextView) findViewById(R.id.tv_goodsDetail_minute);
        secondTV = (TextView) findViewById(R.id.tv_goodsDetail_second);
        shopPrice = (TextView) findViewById(R.id.tv_goodsDetail_shopPrice);
        shopPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        delivery = (TextView) findViewById(R.id.tv_goodsDetail_delivery);
        saleNum = (TextView) findViewById(R.id.tv_goodsDetail_saleNum);
        service = (TextView) findViewById(R.id.tv_goodsDetail_service);
        service.setOnClickListener(this);
        collect = (TextView) findViewById(R.id.tv_goodsDetail_collect);
        collect.setOnClickListener(this);
        share = (TextView) findViewById(R.id.tv_goodsDetail_share);
        share.setOnClickListener(this);
        addCar = (TextView) findViewById(R.id.tv_goodsDetail_addCar);
        addCar.setOnClickListener(this);
        buy = (TextView) findViewById(R.id.tv_goodsDetail_buy);
        buy.setOnClickListener(this);
        integralBuy = (TextView) findViewById(R.id.tv_integral_buy);
        integralBuy.setOnClickListener(this);
        oneBuy = (TextView) findViewById(R.id.tv_goodsDetail_oneBuy);
        findViewById(R.id.line_goodsDetail_typeSelect).setOnClickListener(this);
        findViewById(R.id.line_goodsDetail_picAndWord).setOnClickListener(this);
        deletePrice = (LinearLayout) findViewById(R.id.line_goodsDetail_deletePrice);
        gallery = new ArrayList<>();
        gson = new GsonBuilder().create();
        mfManager = getSupportFragmentManager();
        lines = new LinearLayout[3];
        words = new TextView[3];
        vs = new View[3];
        lines[0] = (LinearLayout) findViewById(R.id.line_categoryAttr_pic);
        lines[1] = (LinearLayout) findViewById(R.id.line_categoryAttr_attr);
        lines[2] = (LinearLayout) findViewById(R.id.line_categoryAttr_comment);
        words[0] = (TextView) findViewById(R.id.tv_categoryAttr_pic);
        words[1] = (TextView) findViewById(R.id.tv_categoryAttr_attr);
        words[2] = (TextView) findViewById(R.id.tv_categoryAttr_comment);
        vs[0] = findViewById(R.id.v_categoryAttr_pic);
        vs[1] = findViewById(R.id.v_categoryAttr_attr);
        vs[2] = findViewById(R.id.v_categoryAttr_comment);
        // Each tab row uses this activity's onClick, which tells them apart by view id.
        for (int i = 0; i < lines.length; i++) {
            lines[i].setOnClickListener(this);
        }
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        paramTabLl = (LinearLayout) findViewById(R.id.paramTabLl);
        // Points mode keeps only the points buy button among the purchase actions.
        if (is_integral) {
            integralBuy.setVisibility(View.VISIBLE);
            buy.setVisibility(View.GONE);
            addCar.setVisibility(View.GONE);
            mBuyLly.setVisibility(View.GONE);
        }
        // Flash-sale entries never offer add-to-cart.
        if (pos == 2) {
            addCar.setVisibility(View.GONE);
        }
        // Starts the product request; its reply (code 0) fills the screen, the spec groups and the
        // tab fragments.
        ConnUtils.post("https://shop.example/index.php?m=Api&c=Goods&a=goodsInfo", "&id=" + goods_id, mHandler, 0);
        goodsAttrList = new ArrayList<>();
        selectedAttr = new HashMap<>();
        // The favourite state is queried only when a login token is stored; its reply is code 2.
        if (!TextUtils.isEmpty(SharePreferenceUtils.getToken(this))) {
            collect(0, 2);
        }

        // For flash sales, the "time" extra is the end and "starttime" the start. Before the
        // start, a red expected-start label appears; after the end, the ended label appears;
        // inside the window, the cart icon and add-to-cart are hidden, the countdown is shown and
        // the ticker starts. A parse failure leaves all of these views in their default state.
        switch (pos) {
            case 2:
                try {
                    String time = getIntent().getStringExtra("time");
                    String startTime = getIntent().getStringExtra("starttime");
                    // Remaining time is end minus now, for example an end of 10:00:00 and a
                    // current time of 09:58:30 give 90000 ms; only a positive value swaps the
                    // normal price for the flash-sale block.
                    times = DateFormatUtil.formaStringToDate(time).getTime() - new Date().getTime();
                    if (times > 0) {
                        deletePrice.setVisibility(View.GONE);
                        disPrice.setVisibility(View.GONE);
                        miaoInfo.setVisibility(View.VISIBLE);
                    }
                    long startTimes = DateFormatUtil.formaStringToDate(startTime).getTime();
                    long entTime = DateFormatUtil.formaStringToDate(time).getTime();
                    if (new Date().getTime() < startTimes) {
                        miaoTime.setVisibility(View.VISIBLE);
                        miaoTime.setBackgroundColor(ContextCompat.getColor(this, R.color.color_fen));
                        miaoTime.setText("预计" + DateFormatUtil.formatDatehm(DateFormatUtil.formaStringToDate(startTime)) + "开始");
                        miaoTime.setTextColor(Color.RED);
                    } else if (new Date().getTime() > entTime) {
                        miaoTime.setVisibility(View.VISIBLE);
                        miaoTime.setBackgroundColor(ContextCompat.getColor(this, R.color.color_word5));
                        miaoTime.setText("已结束");
                        miaoTime.setTextColor(ContextCompat.getColor(this, R.color.color_word4));
                    } else {
                        findViewById(R.id.shopCartRl).setVisibility(View.GONE);
                        addCar.setVisibility(View.GONE);
                        miaoTimeInfo.setVisibility(View.VISIBLE);
                        showMiaoShaTime();
                        time();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Worker thread that sleeps one second, then either posts tick 10 while times is positive or
     * clears flag and ends. The main thread does the decrement, and this thread only reads times.
     */
    private void time() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (flag) {
                        Thread.sleep(1 * 1000);
                        if (times > 0) {
                            mHandler.sendEmptyMessage(10);
                        } else {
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
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home arrow closes the screen; every item is reported as handled because the
        // method returns true.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner auto-pages every 5000 ms while the screen is visible and stops in onPause.
        mConvenientBanner.startTurning(5000);
        // A user id of -1 means no login, so the cart badge is hidden instead of fetched.
        if (-1 != SharePreferenceUtils.getUserId(this)) {
            getShopPoint();
        } else {
            noticeNum.setVisibility(View.GONE);
        }
    }

    private void getShopPoint() {
        ConnUtils.post("https://shop.example/index.php?m=Api&c=Index&a=get_user_num", "&user_id=" + SharePreferenceUtils.getUserId(this), mHandler, 9);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止自动翻页
        mConvenientBanner.stopTurning();
    }

    private void conversationWrapper() {
        // When storage permission is already granted, the chat opens at once; otherwise only the
        // permission request is made here.
        if (ContextCompat.checkSelfPermission(GoodsDetailActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(GoodsDetailActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            conversation();
        }
    }

    private void conversation() {
        Intent intent = new MQIntentBuilder(GoodsDetailActivity.this).build();
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Views inside the spec dialog also register this activity, so their ids (close, dec, inc,
        // confirm, buy) are handled in the same switch as the main screen.
        switch (view.getId()) {
            case R.id.line_goodsDetail_picAndWord:
            case R.id.line_categoryAttr_pic:
                // Each tab click scrolls to the tab row, highlights the tab and swaps in its
                // fragment.
                scrollView.smoothScrollTo(0, paramTabLl.getTop());
                changeSelect(0);
                switchFragment(currentFragment, goodsAttrPicFragment);
                break;
            case R.id.line_categoryAttr_attr:
                scrollView.smoothScrollTo(0, paramTabLl.getTop());
                changeSelect(1);
                switchFragment(currentFragment, goodsAttrAttrFragment);
                break;
            case R.id.line_categoryAttr_comment:
                scrollView.smoothScrollTo(0, paramTabLl.getTop());
                changeSelect(2);
                switchFragment(currentFragment, goodsAttrCommentFragment);
                break;
            case R.id.img_goodsDetail_bell:
            case R.id.tv_goodsDetail_noticeNum:
                startActivity(new Intent(this, CartActivity.class));
                break;
            case R.id.line_goodsDetail_typeSelect:
                // The spec row opens the dialog with both the add-to-cart and buy buttons, except
                // in points mode.
                if (!is_integral) {
                    typePos = 0;
                    showGoods(R.string.goodsDetail_confirm, R.string.goodsDetail_bugRightNow,
                            ContextCompat.getColor(this, R.color.color_red),
                            ContextCompat.getColor(this, R.color.color_red1));
                }
                break;
            case R.id.tv_goodsDetail_service:
                conversationWrapper();
                break;
            case R.id.tv_goodsDetail_collect:
                if (TextUtils.isEmpty(SharePreferenceUtils.getToken(this))) {
                    startActivity(new Intent(GoodsDetailActivity.this, MainLoginActivity.class));
                    return;
                }
                // The current label picks the collect type: 0 when not yet collected, 1 otherwise;
                // reply code 4 then flips the label.
                if (collect.getText().toString().equals(getString(R.string.goodsDetail_collect))) {
                    collect(0, 4);
                } else {
                    collect(1, 4);
                }
                break;
            case R.id.tv_goodsDetail_share:
                showShare();
                break;
            case R.id.tv_goodsDetail_addCar:
                if (!TextUtils.isEmpty(SharePreferenceUtils.getToken(this))) {
                    typePos = 1;
                    showGoods(R.string.goodsDetail_addCar, 0, ContextCompat.getColor(this, R.color.color_red), 0);
                } else {
                    startActivity(new Intent(GoodsDetailActivity.this, MainLoginActivity.class));
                }
                break;
            case R.id.tv_goodsDetail_buy:
                if (!TextUtils.isEmpty(SharePreferenceUtils.getToken(this))) {
                    typePos = 2;
                    showGoods(0, R.string.goodsDetail_bugRightNow, 0, ContextCompat.getColor(this, R.color.color_red1));
                } else {
                    startActivity(new Intent(GoodsDetailActivity.this, MainLoginActivity.class));
                }
                break;
            case R.id.tv_integral_buy:
                // Points purchase: a zero shop price sends the goods id as coupon_id (reply 11);
                // otherwise a single-unit order is placed with the goods' exchange points (reply
                // 7).
                if (goods == null) return;
                if (goods.getShop_price() == 0) {
                    ConnUtils.post("https://shop.example/index.php?m=Api&c=User&a=points_coupon", "&coupon_id=" + goods.getGoods_id() + "&user_id=" + SharePreferenceUtils.getUserId(this), mHandler, 11);
                } else {
                    List<String> specNames = new ArrayList<>();
                    List<Integer> itemIds = new ArrayList<>();
                    if (goods.getGoods_spec_list() == null) {
                        goods.setGoods_spec_list(new ArrayList<GoodsAttrEntity>());
                    }
                    for (GoodsAttrEntity entity : goods.getGoods_spec_list()) {
                        // Keeps the first item per spec name. For example, Red(5), Blue(6), M(3)
                        // under Color, Color, Size give [5, 3], sorted to [3, 5], which
                        // List.toString sends as "[3, 5]".
                        if (specNames.indexOf(entity.getSpec_name()) < 0) {
                            specNames.add(entity.getSpec_name());
                            itemIds.add(entity.getItem_id());
                        }
                    }
                    Collections.sort(itemIds);
                    ConnUtils.post("https://shop.example/index.php?m=Api&c=Cart&a=now_buy", "&goods_id=" + goods.getGoods_id() + "&goods_num=1&goods_spec=" + itemIds.toString() + "&unique_id=" + SharePreferenceUtils.getDevice(this)
                            + "&user_id=" + SharePreferenceUtils.getUserId(this) + "&pay_points=" + goods.getExchange_integral(), mHandler, 7);
                }
                break;
            case R.id.img_goodsDetail_bottom_close:
                dialog.cancel();
                break;
            case R.id.img_goodsDetail_bottom_dec:
                // Quantity never drops below 1 through this button.
                if (selectGoodsNum != 1) {
                    selectGoodsNum--;
                    goodsNum.setText("" + selectGoodsNum);
                    goodsNum.setSelection(goodsNum.getText().length());
                    showGoodsDisplayMoney();
                }
                break;
            case R.id.img_goodsDetail_bottom_inc:
                // The increase is capped by the product's total stock; the per-combination limit
                // is checked later against stockNumShow.
                if (selectGoodsNum < goods.getStore_count()) {
                    selectGoodsNum++;
                    goodsNum.setText("" + selectGoodsNum);
                    goodsNum.setSelection(goodsNum.getText().length());
                    showGoodsDisplayMoney();
                }
                break;
            case R.id.tv_goodsDetail_bottom_confirm:
                // Rejects a quantity above the current selection's stock before checking that
                // every spec group has a choice.
                if (goods != null && selectGoodsNum > stockNumShow) {
                    Toast.makeText(this, "库存不足", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (selectedAttr.size() == goodsAttrList.size()) {
                    List<Integer> specs = new ArrayList<>();
                    // selectedAttr keys run from 0 to size-1, so get(i) visits each group's
                    // choice; the ids are sorted so the same selection always sends the same list.
                    for (int i = 0; i < selectedAttr.size(); i++) {
                        GoodsAttrEntity s = selectedAttr.get(i);
                        specs.add(s.getItem_id());
                    }
                    Collections.sort(specs);
                    StringBuilder sb = new StringBuilder();
                    sb.append("&goods_id=").append(goods_id).append("&goods_num=").append(selectGoodsNum)
                            .append("&unique_id=").append(SharePreferenceUtils.getDevice(this))
                            .append("&user_id=").append(SharePreferenceUtils.getUserId(this))
                            .append("&token=").append(SharePreferenceUtils.getToken(this));
                    // goods_spec is left out when the product has no spec groups.
                    if (!specs.isEmpty()) {
                        sb.append("&goods_spec=").append(specs.toString());
                    }
                    ConnUtils.post("https://shop.example/index.php?m=Api&c=Cart&a=addCart_mobile", sb.toString(), mHandler, 5);
                    if (dialog != null) {
                        dialog.cancel();
                    }
                } else {
                    Toast.makeText(this, R.string.goodsDetail_toast_attrSelect, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tv_goodsDetail_bottom_buy:
                if (goods != null && selectGoodsNum > stockNumShow) {
                    Toast.makeText(this, "库存不足", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (selectedAttr.size() == goodsAttrList.size()) {
                    // The order request is sent only from the alert's positive button, and it
                    // reads selectGoodsNum and selectedAttr at the moment of that tap. The spec
                    // dialog is cancelled as soon as the alert appears.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.goodsDetail_msg_buy);
                    builder.setPositiveButton(R.string.goodsDetail_msg_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<Integer> specs = new ArrayList<>();
                            for (int i = 0; i < selectedAttr.size(); i++) {
                                GoodsAttrEntity s = selectedAttr.get(i);
                                specs.add(s.getItem_id());
                            }
                            Collections.sort(specs);
                            StringBuilder sb = new StringBuilder();
                            sb.append("&goods_id=").append(goods_id).append("&goods_num=").append(selectGoodsNum)
                                    .append("&unique_id=").append(SharePreferenceUtils.getDevice(GoodsDetailActivity.this))
                                    .append("&user_id=").append(SharePreferenceUtils.getUserId(GoodsDetailActivity.this))
                                    .append("&token=").append(SharePreferenceUtils.getToken(GoodsDetailActivity.this));
                            if (!specs.isEmpty()) {
                                sb.append("&goods_spec=").append(specs.toString());
                            }
                            ConnUtils.post("https://shop.example/index.php?m=Api&c=Cart&a=now_buy", sb.toString(), mHandler, 7);
                        }
                    });
                    builder.setNegativeButton(R.string.goodsDetail_msg_No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                    if (dialog != null) {
                        dialog.cancel();
                    }
                } else {
                    Toast.makeText(this, R.string.goodsDetail_toast_attrSelect, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Scans every installed package and returns true as soon as one has exactly the QQ package
     * name; otherwise, including when the list is null, it returns false.
     */
    public boolean isQQClientAvailable() {
        final PackageManager packageManager = getPackageManager();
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

    /**
     * Builds a new bottom dialog on each call and does nothing until goods is loaded. A bottomWord
     * or bottomRight of 0 hides that button; the colours set the visible buttons' backgrounds.
     */
    private void showGoods(int bottomWord, int bottomRight, int leftBgColor, int rightBgColor) {
        if (goods == null) return;
        dialog = new Dialog(this, R.style.BaseDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.item_goods_bottom, null);
        mBottomLly = (LinearLayout) v.findViewById(R.id.bottom_lly);
        goodsIcon = (ImageView) v.findViewById(R.id.img_goodsDetail_bottom_icon);
        // The icon comes from the first item of the first spec group; a flash-sale entry without
        // that image uses the intent's "url" extra.
        if (goodsAttrList.size() > 0) {
            String imageUrl = goodsAttrList.get(0).get(0).getSrc();
            if (TextUtils.isEmpty(imageUrl) && pos == 2) {
                imageUrl = getIntent().getStringExtra("url");
            }
            Glide.with(this)
                    .load(imageUrl)
                    .into(goodsIcon);
        }
        goodsPrice = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_price);
        stockNum = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_stock);
        // goodsPrice and stockNum must be bound before this call, since it writes both.
        showGoodsDisplayMoney();
        bottomClose = (ImageView) v.findViewById(R.id.img_goodsDetail_bottom_close);
        bottomClose.setOnClickListener(this);
        selectResult = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_chooseResult);
        attrSelect = (RecyclerView) v.findViewById(R.id.rv_goodsDetail_attrSelect);
        dec = (ImageView) v.findViewById(R.id.img_goodsDetail_bottom_dec);
        dec.setOnClickListener(this);
        inc = (ImageView) v.findViewById(R.id.img_goodsDetail_bottom_inc);
        inc.setOnClickListener(this);
        goodsNum = (EditText) v.findViewById(R.id.tv_goodsDetail_bottom_goodsNum);
        // The previous quantity carries over into each new dialog.
        goodsNum.setText("" + selectGoodsNum);
        goodsNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps typed quantities. With a stock of 5, typing 8 rewrites the field to 5 and
                // typing 0 rewrites it to 1. Each setText fires this watcher again with the
                // clamped value, which then takes the else branch. Empty text is skipped, so
                // selectGoodsNum keeps its last value.
                if (!TextUtils.isEmpty(goodsNum.getText())) {
                    int num = Integer.parseInt(goodsNum.getText().toString());
                    if (num < 1) {
                        selectGoodsNum = 1;
                        goodsNum.setText("1");
                    } else if (num > goods.getStore_count()) {
                        selectGoodsNum = goods.getStore_count();
                        goodsNum.setText("" + goods.getStore_count());
                    } else {
                        selectGoodsNum = num;
                    }
                    showGoodsDisplayMoney();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirm = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_confirm);
        if (bottomWord == 0) {
            confirm.setVisibility(View.GONE);
        } else {
            confirm.setVisibility(View.VISIBLE);
            confirm.setText(bottomWord);
            confirm.setBackgroundColor(leftBgColor);
            confirm.setOnClickListener(this);
        }
        confirm2 = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_buy);
        if (bottomRight == 0) {
            confirm2.setVisibility(View.GONE);
        } else {
            confirm2.setVisibility(View.VISIBLE);
            confirm2.setText(bottomRight);
            confirm2.setBackgroundColor(rightBgColor);
            confirm2.setOnClickListener(this);
        }
        v.findViewById(R.id.help_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help icon opens a simple one-button message dialog that closes on its left
                // button.
                final BaseDialog helpDialog = new BaseDialog(GoodsDetailActivity.this);
                helpDialog.setmContentTv("技术解释");
                helpDialog.setmLeftText("确定");
                helpDialog.setLeftOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpDialog.dismiss();
                    }
                });
                helpDialog.show();
            }
        });
        // This empty handler consumes taps on the content area so they do not reach the background
        // view, which cancels the dialog.
        v.findViewById(R.id.rl_dialog_bg_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        v.findViewById(R.id.rl_dialog_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Without a spec list, the choice label and the list are hidden. Otherwise the adapter
        // shares goodsAttrList and selectedAttr, and its taps arrive in onItemClick(View, int,
        // int).
        if (goods.getGoods_spec_list() == null) {
            selectResult.setVisibility(View.GONE);
            attrSelect.setVisibility(View.GONE);
        } else {
            goodsDetailBotomAdapter = new GoodsDetailBotomAdapter(this, goodsAttrList, selectedAttr);
            attrSelect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            attrSelect.setAdapter(goodsDetailBotomAdapter);
            goodsDetailBotomAdapter.setOnItemClickListener(this);
        }
        dialog.setContentView(v);
        dialog.show();
        // The dialog closes on back and on outside taps.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void showShare() {
        // Sharing needs the loaded product for its title; the link uses goods_id, and the first
        // gallery image is attached when one exists.
        if (goods == null) return;
        OnekeyShare oks = new OnekeyShare();
        // 标题
        oks.setTitle(goods.getGoods_name());
        // 标题的网络链接
        oks.setTitleUrl("https://shop.example/index.php/Mobile/Goods/goodsInfo/id/" + goods_id + ".html");
        // 分享网络图片
        if (gallery.size() > 0) {
            oks.setImageUrl(gallery.get(0));
        }
        oks.setUrl("https://shop.example/index.php/Mobile/Goods/goodsInfo/id/" + goods_id + ".html");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("https://shop.example/index.php/Mobile/Goods/goodsInfo/id/" + goods_id + ".html");
        oks.setCallback(new OneKeyShareCallback());
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Share outcome callback: only a completed share by a logged-in user posts the score request
     * (reply 8, which is only logged); errors and cancels are only logged.
     */
    class OneKeyShareCallback implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Log.i(TAG, "onComplete: ");
            if (-1 != SharePreferenceUtils.getUserId(GoodsDetailActivity.this)) {
                ConnUtils.post("https://shop.example/index.php?m=Api&c=User&a=add_score", "&user_id=" + SharePreferenceUtils.getUserId(GoodsDetailActivity.this), mHandler, 8);
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Log.i(TAG, "onError: ");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Log.i(TAG, "onCancel: ");
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        // Options from getDefaultOption are applied here, though startLocation later applies the
        // locationOption field to the same client.
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // High-accuracy, continuous mode with a 2000 ms interval, a 30000 ms network timeout and
        // address lookup; the listener stops the client after its first successful fix.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        return mOption;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing flag makes the countdown thread exit after its current sleep, and removing the
        // queued messages keeps late replies and ticks from reaching destroyed views.
        flag = false;
        destroyLocation();//销毁定位客户端
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Applies the locationOption field, which was created with default settings, before
        // starting.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // The client exists only after a goodsInfo reply started location, hence the null check;
        // nulling it makes a second call do nothing.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Sends a favourite request for this goods id. type is the operation value sent to the server,
     * and what is the handler code that receives the reply (2, 3 or 4 in this class).
     */
    private void collect(int type, int what) {
        ConnUtils.post("https://shop.example/index.php?m=Api&c=Goods&a=collectGoods", "&user_id=" + SharePreferenceUtils.getUserId(this) + "&goods_id=" + goods_id + "&type=" + type + "&token=" + SharePreferenceUtils.getToken(this), mHandler, what);
    }

    @Override
    public void onItemClick(View v, int groupPos, int childPos) {
        Log.d(TAG, "onItemClick:" + groupPos + "," + childPos);
        // Replaces that group's choice, reprices the selection, and shows the item's image when it
        // has one.
        selectedAttr.put(groupPos, goodsAttrList.get(groupPos).get(childPos));
        showGoodsDisplayMoney();
        String imageUrl = goodsAttrList.get(groupPos).get(childPos).getSrc();
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this)
                    .load(imageUrl)
                    .into(goodsIcon);
        }
    }

    private void changeSelect(int index) {
        // Highlights the new tab and clears the old one; clicking the current tab changes nothing.
        if (poss != index) {
            words[index].setTextColor(ContextCompat.getColor(this, R.color.color_red));
            vs[index].setVisibility(View.VISIBLE);
            words[poss].setTextColor(ContextCompat.getColor(this, R.color.color_word4));
            vs[poss].setVisibility(View.INVISIBLE);
            poss = index;
        }
    }

    /**
     * Hides rather than replaces the current fragment, so each tab keeps its state. A fragment is
     * added to the container on its first visit and only shown afterwards.
     */
    private void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            if (!to.isAdded()) {
                // 先判断是否被add过
                mfManager.beginTransaction().hide(from)
                        .add(R.id.frame_categoryAttr, to).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                mfManager.beginTransaction().hide(from).show(to).commitAllowingStateLoss();// 隐藏当前的fragment，显示下一个
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // The viewer receives a copy of the gallery and the tapped page index.
        ArrayList<String> imgs = new ArrayList<>();
        imgs.addAll(gallery);
        Intent intent = new Intent(this, PictureViewerActivity.class);
        intent.putStringArrayListExtra("imgs", imgs);
        intent.putExtra("pos", position);
        startActivity(intent);
    }

    private void showGoodsDisplayMoney() {
        // Only a full selection, one choice per group, is priced from the table. Item ids are
        // sorted and joined with "_", so choices 12, 7 and 9 form the key "7_9_12", which is
        // matched against each entry's key.
        if (goodsAttrList.size() == selectedAttr.size()) {
            int[] sortedIds = new int[selectedAttr.size()];
            for (int i = 0; i < selectedAttr.size(); i++) {
                sortedIds[i] = selectedAttr.get(i).getItem_id();
            }
            // 冒泡算法 将所有选中项产生的id进行排序
            for (int i = 0; i < sortedIds.length - 1; i++) {
                for (int j = 0; j < sortedIds.length - i - 1; j++) {
                    if (sortedIds[j] > sortedIds[j + 1]) {
                        int t = sortedIds[j];
                        sortedIds[j] = sortedIds[j + 1];
                        sortedIds[j + 1] = t;
                    }
                }
            }
            // With no spec groups both sizes are 0 and the key is empty; goodsPriceList is then
            // null, so the fallback below shows the shop price.
            String key = "";
            for (int i = 0; i < sortedIds.length; i++) {
                if (i == sortedIds.length - 1) {//最后一个商品属性ID后面不加_
                    key += sortedIds[i];
                } else {
                    key += sortedIds[i] + "_";
                }
            }
            Log.i(TAG, "showGoods: " + key);
            boolean foundGoodsPrice = false;
            try {
                if (goodsPriceList != null) {
                    JSONArray jb = new JSONArray(goodsPriceList);
                    // The loop does not stop at a match, so the last entry with the key wins. A
                    // flash sale with a non-empty prom_price shows that price without multiplying
                    // by quantity; otherwise the entry price is multiplied by the quantity.
                    for (int i = 0; i < jb.length(); i++) {
                        Log.d(TAG, "goods price info:" + jb.getJSONObject(i).toString());
                        GoodsPriceEntity priceEntity = gson.fromJson(jb.getJSONObject(i).toString(), GoodsPriceEntity.class);
                        if (priceEntity != null && key.equals(priceEntity.getKey())) {
                            goodsPrice.setText(getString(R.string.home_money, pos == 2 && !TextUtils.isEmpty(priceEntity.getProm_price()) ? Double.valueOf(priceEntity.getProm_price()) : (priceEntity.getPrice() * selectGoodsNum)));
                            stockNum.setText(getString(R.string.goodsDetail_stock, priceEntity.getStore_count() + ""));
                            stockNumShow = priceEntity.getStore_count();
                            foundGoodsPrice = true;
                        }
                    }
                }
                // With no matching entry, the shop price times the quantity and the total stock
                // are shown, and stockNumShow takes that stock.
                if (!foundGoodsPrice) {
                    goodsPrice.setText(getString(R.string.home_money, goods.getShop_price() * selectGoodsNum));
                    stockNum.setText(getString(R.string.goodsDetail_stock, goods.getStore_count() + ""));
                    stockNumShow = goods.getStore_count();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            goodsPrice.setText(getString(R.string.home_money, goods.getShop_price() * selectGoodsNum));
            stockNum.setText(getString(R.string.goodsDetail_stock, goods.getStore_count() + ""));
            stockNumShow = goods.getStore_count();
        }
    }

    private void showMiaoShaTime() {
        // Splits times into parts, each clamped at 0 and padded to two digits; for example,
        // 3725000 ms gives 01:02:05. Hours are not capped at 24, so 90000000 ms shows 25.
        long hour = ((times / 1000) / 60) / 60;
        if (hour < 0) {
            hour = 0;
        }
        long minute = (times - hour * 60L * 60L * 1000L) / 1000L / 60L;
        if (minute < 0) {
            minute = 0;
        }
        long second = (times - hour * 60L * 60L * 1000L - minute * 60L * 1000L) / 1000L;
        if (second < 0) {
            second = 0;
        }

        hourTV.setText(hour < 10 ? "0" + hour : "" + hour);
        minuteTV.setText(minute < 10 ? "0" + minute : "" + minute);
        secondTV.setText(second < 10 ? "0" + second : "" + second);
    }

}
