/*
 * Searches goods by keyword, pages through the results, shows hot-search tags, and lets the user
 * add a listed item to the cart through a bottom dialog. Requests run either on worker threads
 * (search, search2) or through ConnUtils.post, which is given this handler and a message code.
 * Replies are handled on the main thread: code 0 is a page of results, 1 is goods details that
 * open the purchase dialog, 2 is the add-to-cart reply and 3 is the hot keywords. Paging state is
 * shared across threads through pageIndex, isClean and hasNext. The cart flow needs onAddCar to
 * run first, so that imgPos and goods are set before the confirm button builds its request.
 */
package com.ixrazo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.GoodsDetailBotomAdapter;
import com.ixrazo.adapter.SearchAdapter;
import com.ixrazo.bean.GoodsAttrEntity;
import com.ixrazo.bean.GoodsEntity;
import com.ixrazo.bean.HotSearch;
import com.ixrazo.bean.SearchEntity;
import com.ixrazo.listenner.RVBottomScrollListener;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.FlexBoxLayout;
import com.ixrazo.views.MyItemDecoration;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener, SearchAdapter.OnItemClickListener,GoodsDetailBotomAdapter.OnItemClickListener{
    private static final String TAG = "cwr";
    private EditText edit;
    private FlexBoxLayout mHotFbl; //热门搜索
    private RecyclerView mRecyclerView;
    private List<SearchEntity> searchList;
    private SearchAdapter mSearchAdapter;
    private Gson gson;
    /**
     * Page number for the next search request. It starts at 1, is reset to 1 for every new query,
     * and is incremented on the worker thread only after a reply with status 1.
     */
    private int pageIndex = 1;
    private TextView noData;
    /**
     * True for a new query (editor search action or hot tag), so the page replaces the list. False
     * for scroll loads, so the page is appended.
     */
    private boolean isClean; //用来标记是否是刷新页面
    /**
     * Cleared when a page comes back empty and set when a page has items. The scroll listener
     * requests more only while this is true.
     */
    private boolean hasNext = true;
    /**
     * Selects the sort key sent with each request: 0 sends no sort parameter, 1 sends "sales_sum"
     * and 2 sends "shop_price".
     */
    private int pos; //0代表综合搜索，1代表销量搜索，2代表价格搜索
    /**
     * Sent as sort_asc=asc when true and sort_asc=desc when false.
     */
    private boolean isAsc = true;
    private Dialog dialog;
    /**
     * Spec entries of the goods in the open dialog, grouped by spec name with one inner list per
     * name. A group's index is the key used in selectAttr.
     */
    private List<List<GoodsAttrEntity>> goodsAttrList;
    private TextView selectResult;
    private RecyclerView attrSelect;
    /**
     * Maps a group index to the entry chosen in that group. Groups with no entry here fall back to
     * their first entry when the order is confirmed.
     */
    private Map<Integer,GoodsAttrEntity> selectAttr; //用来记录选中的属性
    private GoodsDetailBotomAdapter goodsDetailBotomAdapter;
    private ImageView dec, inc;
    private TextView goodsNum;
    /**
     * Quantity shown in the dialog. It starts at 1, and the dec/inc buttons keep it between 1 and
     * the goods' store count.
     */
    private int selectGoodsNum = 1;
    /**
     * Details of the goods whose purchase dialog is open. Set by message code 1 and read by the
     * inc button for the stock limit.
     */
    private GoodsEntity goods;
    private TextView goodsPrice;
    private TextView stockNum;
    private ImageView bottomClose;
    /**
     * Index into searchList of the row whose add-to-cart button was tapped. The dialog image and
     * the confirm request both read it.
     */
    private int imgPos;
    /**
     * Hot-search container, looked up on first use when a result page arrives.
     */
    private View mHotMainView;
    private Handler handler = new Handler(){
        // Runs on the main thread, so every view change from a network reply happens here,
        // selected by msg.what.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Log.i(TAG, "handleMessage: " + msg.obj);
                    // An anonymous TypeToken subclass keeps the generic List<SearchEntity> type,
                    // which Gson needs to build typed elements.
                    Type type = new TypeToken<List<SearchEntity>>() {
                    }.getType();
                    List<SearchEntity> data = null;
                    data = gson.fromJson((String) msg.obj, type);
                    //防止搜不到的时候会一直循环出现
                    if (data == null || data.size() == 0) {
                        // Only a fresh query (isClean) with no hits swaps the list for the no-data
                        // view. An empty later page leaves the loaded rows visible. Both cases
                        // show the hot panel and set hasNext to false, which ends scroll loading.
                        if (isClean){
                            noData.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                        if (mHotMainView == null){
                            mHotMainView = findViewById(R.id.hot_lly);
                        }

                        mHotMainView.setVisibility(View.VISIBLE);

                        hasNext = false;
                    }else {
                        hasNext = true;
                        noData.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        if (mHotMainView == null){
                            mHotMainView = findViewById(R.id.hot_lly);
                        }
                        mHotMainView.setVisibility(View.GONE);
                    }
                    // Also runs for empty pages, so a fresh query with no hits still reaches the
                    // adapter with isClean true.
                    mSearchAdapter.addData(data, isClean);
                    break;
                case 1: //弹出选择购买框
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        JSONObject jbb = jb.getJSONObject("result");
                        goods = gson.fromJson(jbb.getString("goods"),GoodsEntity.class);
                        // Cleared first so groups from a previously opened dialog do not mix with
                        // this goods' specs.
                        goodsAttrList.clear();
                        if (goods.getGoods_spec_list() != null){
                            // The first entry seeds group 0. Each later entry joins the group
                            // whose first entry has the same spec name, or else starts a new
                            // group. Example: [color:red, size:S, color:blue] becomes [[red,
                            // blue], [S]], with groups in order of first appearance.
                            List<GoodsAttrEntity> att = new ArrayList<>();
                            att.add(goods.getGoods_spec_list().get(0));
                            goodsAttrList.add(att);
                            for (int i = 1; i < goods.getGoods_spec_list().size(); i++) {
                                boolean right = false;
                                for (int j = 0; j < goodsAttrList.size(); j++) {
                                    if (goodsAttrList.get(j).get(0).getSpec_name().equals(goods.getGoods_spec_list().get(i).getSpec_name())){
                                        right = true;
                                        goodsAttrList.get(j).add(goods.getGoods_spec_list().get(i));
                                        break;
                                    }
                                }
                                if (!right){
                                    List<GoodsAttrEntity> newGroup = new ArrayList<>();
                                    newGroup.add(goods.getGoods_spec_list().get(i));
                                    goodsAttrList.add(newGroup);
                                }
                            }
                        }

                        // A new dialog and view are built for every add-to-cart tap, and the
                        // fields below are rebound to the new views.
                        dialog = new Dialog(SearchActivity.this, R.style.common_dialog);
                        View v = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_goods_bottom, null, false);
                        ImageView goodsIcon = (ImageView) v.findViewById(R.id.img_goodsDetail_bottom_icon);
                        // The image comes from the tapped search row (imgPos) rather than from the
                        // goods details.
                        Glide.with(SearchActivity.this).load("https://www.shop.example" + searchList.get(imgPos).getOriginal_img()).into(goodsIcon);
                        goodsPrice = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_price);
                        goodsPrice.setText(getString(R.string.home_money,goods.getShop_price()));
                        stockNum = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_stock);
                        stockNum.setText(getString(R.string.goodsDetail_stock,"" + goods.getStore_count()));
                        bottomClose = (ImageView) v.findViewById(R.id.img_goodsDetail_bottom_close);
                        bottomClose.setOnClickListener(SearchActivity.this);
                        selectResult = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_chooseResult);
                        attrSelect = (RecyclerView) v.findViewById(R.id.rv_goodsDetail_attrSelect);
                        dec = (ImageView) v.findViewById(R.id.img_goodsDetail_bottom_dec);
                        dec.setOnClickListener(SearchActivity.this);
                        inc = (ImageView) v.findViewById(R.id.img_goodsDetail_bottom_inc);
                        inc.setOnClickListener(SearchActivity.this);
                        goodsNum = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_goodsNum);
                        goodsNum.setText("" + selectGoodsNum);
                        v.findViewById(R.id.tv_goodsDetail_bottom_confirm).setOnClickListener(SearchActivity.this);
                        // Goods without a spec list hide the selector and leave goodsAttrList
                        // empty, so the confirm request then carries no goods_spec.
                        if (goods.getGoods_spec_list() == null){
                            selectResult.setVisibility(View.GONE);
                            attrSelect.setVisibility(View.GONE);
                        }else {
                            // Clears the previous dialog's choices. The adapter shares this map
                            // and goodsAttrList, and onItemClick(v, i, j) writes into the same
                            // map.
                            selectAttr.clear();
                            goodsDetailBotomAdapter = new GoodsDetailBotomAdapter(SearchActivity.this, goodsAttrList, selectAttr);
                            attrSelect.setLayoutManager(new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false));
                            attrSelect.setAdapter(goodsDetailBotomAdapter);
                            goodsDetailBotomAdapter.setOnItemClickListener(SearchActivity.this);
                        }
                        dialog.setContentView(v);
                        dialog.show();

                        // The window is adjusted after show(): decor padding is removed, it spans
                        // the full width, takes its content height and is anchored to the bottom
                        // edge.
                        Window window = dialog.getWindow();
                        window.getDecorView().setPadding(0, 0, 0, 0);
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.gravity = Gravity.BOTTOM;
                        window.setAttributes(params);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: //加入购物车
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        // Shows the server's msg text whatever the outcome of the cart request.
                        Toast.makeText(SearchActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Each entry of the result array becomes a clickable tag in the flex box, and
                // tapping it runs search2 with that keyword.
                case 3:
                    JSONObject mainJb;
                    try {
                        mainJb = new JSONObject(msg.obj.toString());
                        JSONArray hotArray = mainJb.optJSONArray("result");
                        Gson gson = new Gson();
                        ArrayList<HotSearch> hotSearchList = new ArrayList<>();
                        for (int i = 0; i < hotArray.length(); i++) {
                            // Declared final so the click listener below can capture it.
                            final HotSearch hotSearch = gson.fromJson(hotArray.get(i).toString(), HotSearch.class);
                            hotSearchList.add(hotSearch);
                            TextView hotTv = new TextView(SearchActivity.this);
                            hotTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    search2(hotSearch.getHot_name());
                                }
                            });
                            hotTv.setTextColor(ContextCompat.getColor(SearchActivity.this, R.color.gray1));

                            // Tags with is_cat "1" get the red outline and color_red1 text. All
                            // other tags get the black outline and color_red text.
                            if (hotSearch.getIs_cat().equals("1")) {
                                hotTv.setBackgroundResource(R.drawable.bg_3radius_stroke_red);
                                hotTv.setTextColor(ContextCompat.getColor(SearchActivity.this, R.color.color_red1));
                            } else {
                                hotTv.setBackgroundResource(R.drawable.bg_3radius_stroke_black);
                                hotTv.setTextColor(ContextCompat.getColor(SearchActivity.this, R.color.color_red));
                            }

                            // Adds 10dp of horizontal padding on each side, converted to pixels.
                            hotTv.setPadding(dip2px(SearchActivity.this, 10), 0, dip2px(SearchActivity.this, 10), 0);
                            hotTv.setText(hotSearch.getHot_name());
                            mHotFbl.addView(hotTv);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Creates the adapter, Gson and the attribute collections before any request is sent, because
     * the handler reads all of them. The hot-search request is sent last, after mHotFbl, which
     * code 3 fills, is ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);

        mHotFbl = (FlexBoxLayout) findViewById(R.id.hot_fbl);
        // Sets 5dp horizontal and vertical spacing between hot tags.
        mHotFbl.setHorizontalSpace(dip2px(SearchActivity.this, 5));
        mHotFbl.setVerticalSpace(dip2px(SearchActivity.this, 5));
        edit = (EditText) findViewById(R.id.edit_search_title);
        findViewById(R.id.tv_search_cancle).setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_search);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new MyItemDecoration(this, LinearLayoutManager.VERTICAL));
        searchList = new ArrayList<SearchEntity>();
        mSearchAdapter = new SearchAdapter(this, searchList);
        mRecyclerView.setAdapter(mSearchAdapter);
        mSearchAdapter.setOnItemClickListener(this);
        gson = new Gson();
        selectAttr = new HashMap<>();
        goodsAttrList = new ArrayList<>();
        noData = (TextView) findViewById(R.id.tv_search_noData);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The search key on the keyboard hides the soft keyboard, then starts a fresh
                // query from page 1 with the sort key chosen by pos. Returning false lets default
                // editor handling continue.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    isClean = true;
                    pageIndex = 1;
                    if (pos == 0) search(null);
                    if (pos == 1) search("sales_sum");
                    if (pos == 2) search("shop_price");
                    Log.i(TAG, "onEditorAction: ");
                }
                return false;
            }
        });
        mRecyclerView.setOnScrollListener(new RVBottomScrollListener() {
            @Override
            public void getData() {
                // Scroll loads always append, and they request the next page only while the last
                // page had items.
                isClean = false;
                if (hasNext) {
                    if (pos == 0) search(null);
                    if (pos == 1) search("sales_sum");
                    if (pos == 2) search("shop_price");
                }
            }
        });

        // The reply is handled as code 3, which builds the hot tags.
        ConnUtils.post("https://www.shop.example/index.php/api/goods/hot_search", "", handler, 3);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_search_cancle:
                finish();
                break;
            case R.id.img_goodsDetail_bottom_close: //关闭选择式样放回砍
                dialog.cancel();
                break;
            case R.id.img_goodsDetail_bottom_dec:
                // The quantity never drops below 1.
                if (selectGoodsNum != 1){
                    selectGoodsNum--;
                    goodsNum.setText("" + selectGoodsNum);
                }
                break;
            case R.id.img_goodsDetail_bottom_inc:
                // The quantity never rises above the goods' store count.
                if (selectGoodsNum < goods.getStore_count()){
                    selectGoodsNum++;
                    goodsNum.setText("" + selectGoodsNum);
                }
                break;
            case R.id.tv_goodsDetail_bottom_confirm: //确认
                if (dialog != null){
                    dialog.cancel();
                }
                //判断选择结果
                String spec = "[";
                // Builds a bracketed list of item ids, one per group, using the chosen entry or
                // else the group's first entry. Example: group 0 first id 7 and group 1 chosen id
                // 12 give "[7,12]". With no groups the string stays "[".
                for (int i = 0; i < goodsAttrList.size(); i++) {
                    GoodsAttrEntity s = selectAttr.containsKey(i) ? selectAttr.get(i) : goodsAttrList.get(i).get(0);
                    if (i == goodsAttrList.size() - 1){
                        spec = spec + s.getItem_id() + "]";
                    }else {
                        spec = spec + s.getItem_id() + ",";
                    }
                }
                // The goods id comes from the tapped row. Device id, user id and token come from
                // stored preferences.
                String param  = "&goods_id=" + searchList.get(imgPos).getGoods_id() + "&goods_num=" + selectGoodsNum + "&unique_id=" + SharePreferenceUtils.getDevice(this) + "&user_id=" + SharePreferenceUtils.getUserId(this) + "&token=" + SharePreferenceUtils.getToken(this);
                // A length of 1 means only "[" was written, that is, the goods have no spec
                // groups, so goods_spec is left out.
                if (spec.length() > 1){
                    param = param + "&goods_spec=" + spec;
                }
                // The reply is handled as code 2, which shows its msg.
                ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Cart&a=addCart_mobile", param, handler, 2);
                break;
        }
    }

    private void search(final String select) {
        // An empty search box sends nothing, so paging state stays unchanged.
        if (edit.getText().toString().equals("")) {
            return;
        }
        // The request runs off the main thread, and its result returns through handler code 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    URL url = new URL("https://www.shop.example/index.php?m=Api&c=Goods&a=search");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(5000);
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    String str;
                    // Encodes the keyword as UTF-8 so spaces and non-ASCII text survive the form
                    // body. A sample body is "q=shoe&p=2&sort=sales_sum&sort_asc=asc".
                    String keyword = URLEncoder.encode(edit.getText().toString(), "UTF-8");
                    if (select == null) {
                        str = "q=" + keyword + "&p=" + pageIndex;
                    } else {
                        str = "q=" + keyword + "&p=" + pageIndex + "&sort=" + select;
                    }
                    str = str + "&sort_asc=";
                    if (isAsc) {
                        str = str + "asc";
                    } else {
                        str = str + "desc";
                    }
                    out.write(str.getBytes());

                    InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
                    char[] buffer = new char[1024];
                    int length = -1;
                    String result = "";
                    // Reads the whole reply in 1024-char chunks before parsing it as one JSON
                    // object.
                    while ((length = in.read(buffer)) != -1) {
                        result = result + new String(buffer, 0, length);
                    }
                    JSONObject jb = new JSONObject(result);
                    // Only a status of 1 posts goods_list and advances the page. Other statuses
                    // and exceptions post nothing and leave pageIndex as it was.
                    if (jb.getInt("status") == 1){
                        JSONObject jbb = jb.getJSONObject("result");
                        handler.obtainMessage(0, jbb.getString("goods_list")).sendToTarget();
                        pageIndex++;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 显示热门搜索关键字搜索
     */
    private void search2(final String keyword) {
        // Resets paging itself because a tag tap does not go through the editor action. It sends
        // the same request as search, using the tag's keyword and no sort parameter.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        isClean = true;
        pageIndex = 1;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    URL url = new URL("https://www.shop.example/index.php?m=Api&c=Goods&a=search");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(5000);
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    String str = "q=" + URLEncoder.encode(keyword, "UTF-8") + "&p=" + pageIndex;
                    str = str + "&sort_asc=";
                    if (isAsc) {
                        str = str + "asc";
                    } else {
                        str = str + "desc";
                    }
                    out.write(str.getBytes());

                    InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
                    char[] buffer = new char[1024];
                    int length = -1;
                    String result = "";
                    while ((length = in.read(buffer)) != -1) {
                        result = result + new String(buffer, 0, length);
                    }
                    JSONObject jb = new JSONObject(result);
                    if (jb.getInt("status") == 1){
                        JSONObject jbb = jb.getJSONObject("result");
                        handler.obtainMessage(0, jbb.getString("goods_list")).sendToTarget();
                        pageIndex++;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 条目点击
     * @param v
     * @param pos
     */
    @Override
    public void onItemClick(View v, int pos) {
        // Opens the detail screen for the tapped row with pos 0 and request code 0, so its result
        // reaches onActivityResult.
        Intent intent = new Intent(SearchActivity.this, GoodsDetailActivity.class);
        intent.putExtra("goods_id", searchList.get(pos).getGoods_id());
        intent.putExtra("pos", 0);
        startActivityForResult(intent, 0);
    }

    /**
     * 条目内加入购物车点击
     * @param v
     * @param pos
     */
    @Override
    public void onAddCar(View v, int pos) {
        // imgPos must be stored before the request, because the code 1 reply uses it for the
        // dialog image and the confirm button uses it for goods_id.
        imgPos = pos;
        ConnUtils.post("https://www.shop.example/index.php?m=Api&c=Goods&a=goodsInfo", "&id=" + searchList.get(pos).getGoods_id(), handler, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 2 from the detail screen is passed up to this screen's caller, and this
        // screen then closes.
        if (resultCode == 2) {
            setResult(2);
            finish();
        }
    }

    @Override
    public void onItemClick(View v, int i, int j) {
        // Records entry j as the choice for spec group i, replacing any earlier choice for that
        // group.
        selectAttr.put(i, goodsAttrList.get(i).get(j));
    }

    /**
     * Converts dp to px, rounding to nearest by adding 0.5 before truncation. Example: at density
     * 1.5, 5dp gives 7.5 + 0.5 = 8.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
