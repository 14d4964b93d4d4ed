/*
 * Cart screen. Its list is fetched whenever the fragment is resumed or shown. The case 0 reply
 * fills the adapter and updates the totals. Quantity changes and deletes use code 1, whose success
 * refetches the list and refreshes MainActivity's cart count. Selection changes update the
 * entities and the totals locally first, then post the new state through postSelected.
 */
package com.ixrazo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.CheckOrderActivity;
import com.ixrazo.activity.GoodsDetailActivity;
import com.ixrazo.activity.MainActivity;
import com.ixrazo.adapter.ShopCarAdapter;
import com.ixrazo.bean.ShopCarEntity;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.IPUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车（首页购物车标签和 CartActivity 共用）
 */
public class ShopCarFragment extends Fragment implements View.OnClickListener, ShopCarAdapter.OnItemClickListener {
    private RecyclerView mRecyclerView;
    private TextView noData;
    private CheckBox allSelect;
    private TextView allPrice;
    private ShopCarAdapter mShopCarAdapter;
    /**
     * One Gson instance used for the cart list response.
     */
    private Gson gson = new GsonBuilder().create();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shop_car, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_shopCar);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mShopCarAdapter = new ShopCarAdapter(getActivity(), new ArrayList<ShopCarEntity>());
        mShopCarAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mShopCarAdapter);
        noData = (TextView) v.findViewById(R.id.tv_shopCar_noData);
        allSelect = (CheckBox) v.findViewById(R.id.check_shopCar_all);
        allSelect.setOnClickListener(this);
        allPrice = (TextView) v.findViewById(R.id.tv_shopCar_allPrice);
        v.findViewById(R.id.tv_shopCar_delete).setOnClickListener(this);
        v.findViewById(R.id.tv_shopCar_confirm).setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            getCarList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getCarList();
        }
    }

    /**
     * Produces "&user_id=<id>&token=<token>", which is appended to every cart request.
     */
    private String userParam() {
        return "&user_id=" + SharePreferenceUtils.getUserId(getActivity()) + "&token=" + SharePreferenceUtils.getToken(getActivity());
    }

    private void getCarList() {
        // A stored user id of -1 skips the request. The adapter gets an empty list and the totals
        // and empty-cart view are refreshed.
        if (SharePreferenceUtils.getUserId(getActivity()) == -1) {
            mShopCarAdapter.addData(new ArrayList<ShopCarEntity>());
            showTotal();
            return;
        }
        // The device unique_id is sent together with the user parameters.
        ConnUtils.post(IPUtils.CAR_LIST, userParam() + "&unique_id=" + SharePreferenceUtils.getDevice(getActivity()), mHandler, 0);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The reply is parsed once before the switch. Malformed JSON is only logged and leaves
            // the screen unchanged.
            try {
                JSONObject jb = new JSONObject((String) msg.obj);
                switch (msg.what) {
                    case 0://购物车列表
                        if (jb.getInt("status") == 1) {
                            // The items sit under result.cartList and are read as a JSON string,
                            // then parsed by Gson into the list.
                            List<ShopCarEntity> list = gson.fromJson(jb.getJSONObject("result").getString("cartList"), new TypeToken<List<ShopCarEntity>>() {
                            }.getType());
                            mShopCarAdapter.addData(list);
                            showTotal();
                        }
                        break;
                    case 1://数量修改、删除之后重新获取列表，并刷新底部购物车数量
                        if (jb.getInt("status") == 1) {
                            // On success the list is fetched again, so the server's quantities
                            // replace the local ones.
                            getCarList();
                            // MainActivity.getInstance() is checked for null so the fragment also
                            // works when no MainActivity instance exists.
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().getShopPoint();
                            }
                        } else {
                            // optString gives an empty string when msg is missing.
                            Toast.makeText(getActivity(), jb.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //合计、全选状态、空购物车提示
    private void showTotal() {
        // Example: items (10.5 x 2, selected) and (3 x 1, unselected) give a total of 21.0 and all
        // = false. An empty list gives 0, an unchecked box and the empty view.
        List<ShopCarEntity> list = mShopCarAdapter.getData();
        double total = 0;
        // all starts false for an empty cart, so the select-all box is never checked with no
        // items.
        boolean all = !list.isEmpty();
        for (ShopCarEntity entity : list) {
            if (entity.getSelected() == 1) {
                total += entity.getGoods_price() * entity.getGoods_num();
            } else {
                all = false;
            }
        }
        allPrice.setText("合计：\uffe5" + StringUtil.formatPrice(total));
        allSelect.setChecked(all);
        noData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    //选中的购物车id，用逗号分隔
    private String selectedIds() {
        // Selected ids 4 and 9 give "4,9". With nothing selected the result is "".
        StringBuilder sb = new StringBuilder();
        for (ShopCarEntity entity : mShopCarAdapter.getData()) {
            if (entity.getSelected() == 1) {
                // The comma is added only before the second and later ids, so the string has no
                // leading comma.
                sb.append(sb.length() == 0 ? "" : ",").append(entity.getId());
            }
        }
        return sb.toString();
    }

    private void postSelected(String ids, boolean isSelected) {
        // selected is sent as 1 or 0, with what code 2.
        ConnUtils.post(IPUtils.SHOP_CAR_SELECT, userParam() + "&ids=" + ids + "&selected=" + (isSelected ? 1 : 0), mHandler, 2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_shopCar_all://全选
                // The CheckBox has already toggled when onClick runs, so isChecked is the new
                // state.
                boolean checked = allSelect.isChecked();
                List<ShopCarEntity> list = mShopCarAdapter.getData();
                StringBuilder ids = new StringBuilder();
                for (ShopCarEntity entity : list) {
                    entity.setSelected(checked ? 1 : 0);
                    // Every item's id is collected, not only the selected ones, because all of
                    // them change state.
                    ids.append(ids.length() == 0 ? "" : ",").append(entity.getId());
                }
                mShopCarAdapter.notifyDataSetChanged();
                showTotal();
                // No request is posted when the cart is empty.
                if (!list.isEmpty()) {
                    postSelected(ids.toString(), checked);
                }
                break;
            case R.id.tv_shopCar_delete://删除选中
                // Requires at least one selected item before sending the delete request.
                if (TextUtils.isEmpty(selectedIds())) {
                    Toast.makeText(getActivity(), "请选择要删除的商品", Toast.LENGTH_SHORT).show();
                } else {
                    ConnUtils.post(IPUtils.SHOP_CAR_CANCLE_LIST, userParam() + "&ids=" + selectedIds(), mHandler, 1);
                }
                break;
            case R.id.tv_shopCar_confirm://结算
                if (TextUtils.isEmpty(selectedIds())) {
                    Toast.makeText(getActivity(), "请选择要结算的商品", Toast.LENGTH_SHORT).show();
                } else {
                    // The intent carries no ids; the selection was sent earlier through
                    // postSelected.
                    Intent intent = new Intent(getActivity(), CheckOrderActivity.class);
                    intent.putExtra("pos", 0);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void select(boolean isSelected, int position) {
        // showTotal reads each entity's selected value, so the adapter must store the new state
        // before calling this.
        showTotal();
        postSelected("" + mShopCarAdapter.getData().get(position).getId(), isSelected);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtra("goods_id", mShopCarAdapter.getData().get(position).getGoods_id());
        intent.putExtra("pos", 0);
        startActivity(intent);
    }

    @Override
    public void dec(int position) {
        ShopCarEntity entity = mShopCarAdapter.getData().get(position);
        // The quantity stops at 1. Pressing minus at 1 does nothing and shows no message.
        if (entity.getGoods_num() > 1) {
            changeNum(IPUtils.REDUCE_CAR, entity);
        }
    }

    @Override
    public void inc(int position) {
        ShopCarEntity entity = mShopCarAdapter.getData().get(position);
        // Quantity 5 with store_count 5 shows the out-of-stock toast and sends nothing.
        if (entity.getGoods_num() < entity.getStore_count()) {
            changeNum(IPUtils.ADD_CAR, entity);
        } else {
            Toast.makeText(getActivity(), "库存不足", Toast.LENGTH_SHORT).show();
        }
    }

    //数量加减 1，规格与确认订单页相同的格式 [id,id]
    private void changeNum(String url, ShopCarEntity entity) {
        // goods_num=1 is the step size; the url decides whether it is added or removed. The reply
        // goes to case 1.
        String param = "&goods_id=" + entity.getGoods_id() + "&goods_num=1"
                + "&unique_id=" + SharePreferenceUtils.getDevice(getActivity()) + userParam();
        // Spec key "12_34" becomes "&goods_spec=[12,34]". No spec parameter is sent when the key
        // is null or empty.
        if (!TextUtils.isEmpty(entity.getSpec_key())) {
            param += "&goods_spec=[" + entity.getSpec_key().replace("_", ",") + "]";
        }
        ConnUtils.post(url, param, mHandler, 1);
    }
}
