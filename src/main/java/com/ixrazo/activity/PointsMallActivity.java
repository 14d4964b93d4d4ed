/*
 * Drives the points-mall screen, where every server reply arrives at mHandler with a message code
 * that picks the branch that handles it. The initial load (code 0) fills the ad, the user's
 * points, the category strip and the goods grid. A category tap re-posts with that category's id
 * (code 1) and the reply reloads the grid. A goods item's cart button fetches that goods' info
 * (code 3), groups its specs and shows a bottom dialog where the user picks attributes and a
 * count. Confirming posts an add-to-cart request (code 4). The dialog is tied to the item that
 * opened it through the shared fields imgPos, goods, goodsAttrList, selectAttr and selectGoodsNum.
 */
package com.ixrazo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fondesa.recyclerviewdivider.RecyclerViewDivider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.adapter.GoodsDetailBotomAdapter;
import com.ixrazo.adapter.PointMallGoodsAdapter;
import com.ixrazo.adapter.PointMallSelectAreaAdapter;
import com.ixrazo.bean.AdEntity;
import com.ixrazo.bean.GoodsAttrEntity;
import com.ixrazo.bean.GoodsEntity;
import com.ixrazo.bean.PointGoodsEntity;
import com.ixrazo.bean.PointSelectEntity;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.SharePreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own views and for all three adapters. The two onItemClick overloads
 * are told apart by argument count: (v, position) comes from the category strip and (v, i, j) from
 * the attribute picker.
 */
public class PointsMallActivity extends AppCompatActivity implements View.OnClickListener, PointMallSelectAreaAdapter.OnItemClickListener, PointMallGoodsAdapter.OnItemClickListener, GoodsDetailBotomAdapter.OnItemClickListener {
    private static final String TAG = "cwr";
    private TextView noticeNum;//消息提醒
    private ImageView ad;//广告
    private TextView point;//我的积分
    private RecyclerView selectArea;//选择区域
    private RecyclerView goodsList;//商品列表
    private PointMallSelectAreaAdapter pointMallSelectAreaAdapter;
    private PointMallGoodsAdapter pointMallGoodsAdapter;
    /**
     * Points text as sent by the server, or "0" when the server sends the literal "null". It is
     * also handed to the goods adapter.
     */
    private String mMyPoints;
    /**
     * Index into alSelectArea of the last tapped category. Index 0 is the "all" entry added
     * locally on load. Case 1 highlights this index only after the filter reply succeeds.
     */
    private int areaSelect = 0;
    /**
     * Replaced by each server reply rather than edited in place. Adapter positions are resolved
     * against the current list.
     */
    private List<PointSelectEntity> alSelectArea;
    /**
     * Replaced on the initial load and on every category filter. Positions from the goods adapter,
     * imgPos and msg.arg1 all index this list.
     */
    private List<PointGoodsEntity> alGoods;
    private Gson gson;

    //购买选择
    private Dialog dialog;
    private ImageView bottomClose;
    private TextView goodsPrice;
    private TextView stockNum;
    private TextView selectResult;
    private RecyclerView attrSelect;
    private TextView goodsNum;
    private ImageView dec;
    private ImageView inc;
    /**
     * Details of the goods most recently fetched in case 3. Its store count caps the inc button.
     */
    private GoodsEntity goods;
    private GoodsDetailBotomAdapter goodsDetailBotomAdapter;

    //选择的属性
    private Map<Integer, GoodsAttrEntity> selectAttr;
    //属性列表
    private List<List<GoodsAttrEntity>> goodsAttrList;
    //选择的商品个数
    private int selectGoodsNum = 1;
    /**
     * Position of the goods whose cart button was tapped. The dialog image and the add-cart goods
     * id are both read at this position.
     */
    private int imgPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_mall);
        init();
    }

    /**
     * Sets up the views and empty adapters, then posts the initial request with code 0. gson,
     * selectAttr and goodsAttrList are assigned after that post but must exist before any reply
     * reaches mHandler.
     */
    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_pointsMall);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);
        noticeNum = (TextView) findViewById(R.id.tv_pointsMall_noticeNum);
        noticeNum.setOnClickListener(this);
        findViewById(R.id.img_pointsMall_bell).setOnClickListener(this);
        ad = (ImageView) findViewById(R.id.img_pointsMall_ad);
        point = (TextView) findViewById(R.id.tv_pointsMall_point);

        selectArea = (RecyclerView) findViewById(R.id.rv_pointMall_selectArea);
        selectArea.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        alSelectArea = new ArrayList<>();
        pointMallSelectAreaAdapter = new PointMallSelectAreaAdapter(this, alSelectArea, 0);
        selectArea.setAdapter(pointMallSelectAreaAdapter);
        pointMallSelectAreaAdapter.setOnItemClickListener(this);

        goodsList = (RecyclerView) findViewById(R.id.rv_pointMall_goodsList);
        // Goods are shown in a two-column grid.
        goodsList.setLayoutManager(new GridLayoutManager(this, 2));
        alGoods = new ArrayList<>();
        pointMallGoodsAdapter = new PointMallGoodsAdapter(this, alGoods);
        goodsList.setAdapter(pointMallGoodsAdapter);
        RecyclerViewDivider.with(this)
                .color(getResources().getColor(R.color.colorLine))
                .hideLastDivider()
                .build()
                .addTo(goodsList);
        pointMallGoodsAdapter.setOnItemClickListener(this);
        // The user id goes with the request, and the reply is handled in case 0.
        ConnUtils.post("https://www.store.example/index.php?m=Api&c=Goods&a=integralMall", "&user_id=" + SharePreferenceUtils.getUserId(this), mHandler, 0);
        gson = new GsonBuilder().create();

        selectAttr = new HashMap<>();
        goodsAttrList = new ArrayList<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The toolbar home arrow closes the screen. Returning true consumes every menu selection, not
     * only home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            this.finish();
        }
        return true;
    }

    //消息
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://初始化数据
                    try {
                        // Any JSONException is only printed, and the screen keeps whatever it
                        // showed before.
                        JSONObject jb = new JSONObject((String) msg.obj);
                        int status = jb.getInt("status");
                        if (status == 1) {
                            //广告
                            JSONArray ja = jb.getJSONArray("ad");
                            // Only the first ad is used. An empty "ad" array throws here, which
                            // skips the points, categories and goods for this reply.
                            AdEntity add = gson.fromJson(ja.getString(0), AdEntity.class);
                            Glide.with(PointsMallActivity.this).load(add.getAd_code()).placeholder(R.drawable.no_pic1).into(ad);
                            //我的积分
                            mMyPoints = jb.getString("point").equals("null") ? "0" : jb.getString("point");
                            pointMallGoodsAdapter.setmMyPoints(mMyPoints);
                            point.setText(mMyPoints);
                            //分类
                            Type type = new TypeToken<List<PointSelectEntity>>() {
                            }.getType();
                            alSelectArea = gson.fromJson(jb.getString("goods_category"), type);
                            // A local "all" entry with id 0 is put at index 0, so adapter
                            // positions run one ahead of the server's categories. Tapping this
                            // entry posts id 0.
                            alSelectArea.add(0, new PointSelectEntity(0, getString(R.string.pointMall_allSelect), getString(R.string.pointMall_allSelect)));
                            pointMallSelectAreaAdapter.addData(alSelectArea, 0);
                            //初始化商品
                            Type goodsType = new TypeToken<List<PointGoodsEntity>>() {
                            }.getType();
                            // The field now points to the new list, which is then handed to the
                            // adapter.
                            alGoods = gson.fromJson(jb.getString("result"), goodsType);

                            pointMallGoodsAdapter.addData(alGoods);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1://分类筛选

                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);

                        int status = jb.getInt("status");
                        if (status == 1) {
                            //  把点击处的状态改了一下
                            pointMallSelectAreaAdapter.changeStaus(areaSelect);

                            //商品列表
                            Type goodsType = new TypeToken<List<PointGoodsEntity>>() {
                            }.getType();
                            alGoods = gson.fromJson(jb.getString("result"), goodsType);

                            pointMallGoodsAdapter.addData(alGoods);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        JSONObject jbb = jb.getJSONObject("result");
                        // No status check is made here. The goods object is read from
                        // result.goods.
                        goods = gson.fromJson(jbb.getString("goods"), GoodsEntity.class);
                        //分割属性
                        goodsAttrList.clear();
                        if (goods.getGoods_spec_list() != null && goods.getGoods_spec_list().size() > 0) {

                            List<GoodsAttrEntity> att = new ArrayList<>();
                            att.add(goods.getGoods_spec_list().get(0));
                            goodsAttrList.add(att);

                            for (int i = 1; i < goods.getGoods_spec_list().size(); i++) {
                                boolean yes = false;
                                for (int j = 0; j < goodsAttrList.size(); j++) {

                                    if (goodsAttrList.get(j).get(0).getSpec_name().equals(goods.getGoods_spec_list().get(i).getSpec_name())) {
                                        yes = true;
                                        goodsAttrList.get(j).add(goods.getGoods_spec_list().get(i));
                                        break;
                                    }

                                }

                                if (!yes) {
                                    List<GoodsAttrEntity> attrGroup = new ArrayList<>();
                                    attrGroup.add(goods.getGoods_spec_list().get(i));
                                    goodsAttrList.add(attrGroup);
                                }
                            }
                        }

                        //弹出购买选择
                        dialog = new Dialog(PointsMallActivity.this, R.style.common_dialog);
                        View v = LayoutInflater.from(PointsMallActivity.this).inflate(R.layout.item_goods_bottom, null, false);
                        ImageView goodsIcon = (ImageView) v.findViewById(R.id.img_goodsDetail_bottom_icon);
                        // The image path is read from the grid list at imgPos, not from the
                        // fetched goods, so alGoods must not have been reloaded since the cart
                        // tap.
                        Glide.with(PointsMallActivity.this).load("https://www.store.example" + alGoods.get(imgPos).getOriginal_img()).into(goodsIcon);

                        goodsPrice = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_price);
                        // shop_price goes through Double.valueOf. A NumberFormatException is not a
                        // JSONException, so the catch below does not handle it.
                        goodsPrice.setText(getString(R.string.home_money, Double.valueOf(goods.getShop_price())));
                        stockNum = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_stock);
                        stockNum.setText(getString(R.string.goodsDetail_stock, goods.getStore_count() + ""));
                        bottomClose = (ImageView) v.findViewById(R.id.img_goodsDetail_bottom_close);
                        bottomClose.setOnClickListener(PointsMallActivity.this);
                        selectResult = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_chooseResult);

                        attrSelect = (RecyclerView) v.findViewById(R.id.rv_goodsDetail_attrSelect);
                        dec = (ImageView) v.findViewById(R.id.img_goodsDetail_bottom_dec);
                        dec.setOnClickListener(PointsMallActivity.this);
                        inc = (ImageView) v.findViewById(R.id.img_goodsDetail_bottom_inc);
                        inc.setOnClickListener(PointsMallActivity.this);
                        goodsNum = (TextView) v.findViewById(R.id.tv_goodsDetail_bottom_goodsNum);
                        goodsNum.setText(selectGoodsNum + "");
                        v.findViewById(R.id.tv_goodsDetail_bottom_confirm).setOnClickListener(PointsMallActivity.this);

                        // Only a null spec list hides the picker. An empty list still gets an
                        // adapter with no groups, and selectAttr is cleared only in this else
                        // branch.
                        if (goods.getGoods_spec_list() == null) {
                            selectResult.setVisibility(View.GONE);
                            attrSelect.setVisibility(View.GONE);
                        } else {
                            selectAttr.clear();
                            // The adapter receives the same selectAttr map that confirm reads.
                            goodsDetailBotomAdapter = new GoodsDetailBotomAdapter(PointsMallActivity.this, goodsAttrList, selectAttr);
                            attrSelect.setLayoutManager(new LinearLayoutManager(PointsMallActivity.this, LinearLayoutManager.VERTICAL, false));
                            attrSelect.setAdapter(goodsDetailBotomAdapter);
                            goodsDetailBotomAdapter.setOnItemClickListener(PointsMallActivity.this);
                        }
                        dialog.setContentView(v);
                        dialog.show();
                        // The window is adjusted after show() into a full-width sheet pinned to
                        // the bottom, with no decor padding.
                        Window window = dialog.getWindow();
                        window.getDecorView().setPadding(0, 0, 0, 0);
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.gravity = Gravity.BOTTOM;
                        window.setAttributes(params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 4:
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        // The server message is shown whatever the status value is.
                        Toast.makeText(PointsMallActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5://立即兑换

                    try {
                        // arg1 carries the goods position, which is used as an index into alGoods.
                        int position = msg.arg1;
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            String goodsId = alGoods.get(position).getGoods_id();
                            Intent intent = new Intent(PointsMallActivity.this, PointsDetailActivity.class);
                            intent.putExtra("goods_id", goodsId);
                            intent.putExtra("pos", 0);
                            intent.putExtra("is_integral", true);
                            intent.putExtra("if_coupon", alGoods.get(position).getIf_coupon());
                            // Request code 0 routes the detail screen's result to
                            // onActivityResult.
                            startActivityForResult(intent, 0);
                        } else {
                            Toast.makeText(PointsMallActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6://处理立即兑换。结算兑换参数

                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            // On success the whole raw reply is forwarded as "output".
                            Intent intent = new Intent(PointsMallActivity.this, CheckOrderActivity.class);
                            intent.putExtra("pos", 2);
                            intent.putExtra("output", msg.obj.toString());
                            startActivity(intent);
                        } else {
                            String message = jb.getString("msg");
                            // jb.getString throws if "msg" is missing. The broad catch below
                            // absorbs that, and an empty message shows no toast.
                            if (message != null && message.length() > 0) {
                                Toast.makeText(PointsMallActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_pointsMall_bell:
            case R.id.tv_pointsMall_noticeNum://消息提醒
                startActivity(new Intent(this, MessageActivity.class));
                break;
            case R.id.img_goodsDetail_bottom_close://关闭弹出
                // The close button exists only inside the dialog, so dialog is set whenever this
                // runs.
                dialog.cancel();
                break;
            case R.id.img_goodsDetail_bottom_dec:
                // The count never drops below 1.
                if (selectGoodsNum != 1) {
                    selectGoodsNum -= 1;
                    goodsNum.setText(selectGoodsNum + "");
                }
                break;
            case R.id.img_goodsDetail_bottom_inc:
                // The count cannot pass the store count. With a store count of 3: 1→2→3, then
                // further taps do nothing.
                if (selectGoodsNum < goods.getStore_count()) {
                    selectGoodsNum += 1;
                    goodsNum.setText(selectGoodsNum + "");
                }
                break;
            case R.id.tv_goodsDetail_bottom_confirm://加入购物车
                if (dialog != null) {
                    dialog.cancel();
                }
                // Builds a bracketed list of item ids, one per group. Example: two groups, group 0
                // chosen as id 12, group 1 unchosen with first id 30, gives "[12,30]". With no
                // groups spec stays "[", so goods_spec is left out of the request.
                String spec = "[";
                for (int i = 0; i < goodsAttrList.size(); i++) {
                    GoodsAttrEntity attr = selectAttr.containsKey(i) ? selectAttr.get(i) : goodsAttrList.get(i).get(0);
                    if (i == goodsAttrList.size() - 1) {
                        spec += attr.getItem_id() + "]";
                    } else {
                        spec += attr.getItem_id() + ",";
                    }

                }
                // The cart is keyed by the device id rather than the user id, and the reply goes
                // to case 4.
                ConnUtils.post("https://www.store.example/index.php?m=Api&c=Cart&a=addCart_mobile", "&goods_id=" + alGoods.get(imgPos).getGoods_id()
                        + "&goods_num=" + selectGoodsNum + (spec.length() > 1 ? "&goods_spec=" + spec : "") + "&unique_id=" + SharePreferenceUtils.getDevice(this), mHandler, 4);
                break;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        areaSelect = position;
        int id = alSelectArea.get(position).getId();
        ConnUtils.post("https://www.store.example/index.php?m=Api&c=Goods&a=integralMall", "&user_id=" + SharePreferenceUtils.getUserId(this) + "&id=" + id, mHandler, 1);

    }

    @Override
    public void onItemGoodsClick(View v, int position) {
        String goodsId = alGoods.get(position).getGoods_id();
        Intent intent = new Intent(this, PointsDetailActivity.class);
        intent.putExtra("if_coupon", alGoods.get(position).getIf_coupon());
        intent.putExtra("goods_id", goodsId);
        intent.putExtra("pos", 0);
        // 积分还是商品的标志
        intent.putExtra("is_integral", true);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onItemAddCar(View v, int position) {
        imgPos = position;
        ConnUtils.post("https://www.store.example/index.php?m=Api&c=Goods&a=goodsInfo", "&id=" + alGoods.get(position).getGoods_id(), mHandler, 3);//商品信息
    }

    @Override
    public void onItemClick(View v, int i, int j) {
        selectAttr.put(i, goodsAttrList.get(i).get(j));
    }

    /**
     * 返回结果为2时，传递该结果并关闭此界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 2) {
            setResult(2);
            this.finish();
        }
    }
}
