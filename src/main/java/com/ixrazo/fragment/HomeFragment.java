/*
 * Builds the home screen. onCreateView wires the sections and fires four requests with what codes
 * 0 to 3, and the unread-message request with code 4 runs whenever the fragment is resumed or
 * shown. One Handler switches on the what code, parses each response with Gson or JSONObject, and
 * fills the lists and adapters of that section only. Banner clicks go through onAdClick, which
 * turns an ad's type and value into a target screen.
 */
package com.ixrazo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixrazo.R;
import com.ixrazo.activity.AreaListActivity;
import com.ixrazo.activity.BinnerDetailActivity;
import com.ixrazo.activity.FindShopActivity;
import com.ixrazo.activity.GoodsDetailActivity;
import com.ixrazo.activity.HappyListActivity;
import com.ixrazo.activity.MessageActivity;
import com.ixrazo.activity.MoreActivity;
import com.ixrazo.activity.OfferActivity;
import com.ixrazo.activity.OneYuanShopActivity;
import com.ixrazo.activity.SearchActivity;
import com.ixrazo.activity.maintain.MaintainMainActivity;
import com.ixrazo.adapter.HomeAreaAdapter;
import com.ixrazo.adapter.HomeHotAdapter;
import com.ixrazo.adapter.HomeMoreAdapter;
import com.ixrazo.adapter.SaleGoodsAdapter;
import com.ixrazo.bean.AdEntity;
import com.ixrazo.bean.HomeGoods;
import com.ixrazo.bean.HomeMoreBean;
import com.ixrazo.bean.HotGoodsEntity;
import com.ixrazo.bean.MiaoBean;
import com.ixrazo.http.HttpResult;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.IPUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.views.NetworkImageHolderView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：轮播广告、周边专区、今日秒杀、热门/新品、分类楼层、猜你喜欢
 */
public class HomeFragment extends Fragment implements View.OnClickListener, HomeAreaAdapter.OnItemClickListener, HomeHotAdapter.OnItemClickListener {
    /**
     * Banners page through image sources built from each ad's ad_code. The matching AdEntity lists
     * are kept so a clicked position maps back to its ad.
     */
    private ConvenientBanner<String> bannerUp;
    private ConvenientBanner<String> bannerDown;
    private ImageView hotImg;
    private ImageView newImg;
    /**
     * Badge that shows the unread message count; it is hidden when the count is 0.
     */
    private TextView msgPoint;

    /**
     * Banner ads are appended here by showHome and then handed to setBanner in full.
     */
    private List<AdEntity> adUp = new ArrayList<>();
    private List<AdEntity> adDown = new ArrayList<>();
    /**
     * onAreaItemClick reads this list by the clicked position, while area responses go to the
     * adapter through addData.
     */
    private List<AdEntity> areaList = new ArrayList<>();
    /**
     * The case 3 response appends to this list, which SaleGoodsAdapter was built with, and then
     * the adapter is notified.
     */
    private List<MiaoBean> miaoList = new ArrayList<>();
    /**
     * The case 1 response clears and refills this list, so each response replaces the floors
     * instead of adding to them.
     */
    private List<HomeMoreBean> moreList = new ArrayList<>();
    private HomeAreaAdapter mHomeAreaAdapter;
    private SaleGoodsAdapter mSaleGoodsAdapter;
    private HomeHotAdapter mHotAdapter;
    private HomeHotAdapter mFavouriteAdapter;
    private HomeMoreAdapter mHomeMoreAdapter;
    /**
     * One Gson instance is shared by every response case in mHandler.
     */
    private Gson gson = new GsonBuilder().create();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        v.findViewById(R.id.line_home_search).setOnClickListener(this);
        v.findViewById(R.id.line_home_notice).setOnClickListener(this);
        v.findViewById(R.id.line_home_miao).setOnClickListener(this);
        v.findViewById(R.id.line_home_findShop).setOnClickListener(this);
        v.findViewById(R.id.line_home_offer).setOnClickListener(this);
        v.findViewById(R.id.line_home_oneYuan).setOnClickListener(this);
        msgPoint = (TextView) v.findViewById(R.id.tv_home_noticeNum);
        bannerUp = v.findViewById(R.id.banner_home_up);
        bannerDown = v.findViewById(R.id.banner_home_down);
        hotImg = (ImageView) v.findViewById(R.id.img_home_hot);
        hotImg.setOnClickListener(this);
        newImg = (ImageView) v.findViewById(R.id.img_home_new);
        newImg.setOnClickListener(this);

        //周边专区
        RecyclerView rvArea = (RecyclerView) v.findViewById(R.id.rv_home_area);
        // Two-column grid. Turning off nested scrolling lets the list move with the page instead
        // of scrolling on its own.
        rvArea.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rvArea.setNestedScrollingEnabled(false);
        mHomeAreaAdapter = new HomeAreaAdapter(getActivity(), areaList);
        mHomeAreaAdapter.setOnItemClickListener(this);
        rvArea.setAdapter(mHomeAreaAdapter);

        //今日秒杀
        RecyclerView rvSale = (RecyclerView) v.findViewById(R.id.rv_home_sale);
        // Horizontal strip of flash-sale goods.
        rvSale.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mSaleGoodsAdapter = new SaleGoodsAdapter(getActivity(), miaoList);
        rvSale.setAdapter(mSaleGoodsAdapter);

        //热门商品
        RecyclerView rvHot = (RecyclerView) v.findViewById(R.id.rv_home_hot);
        rvHot.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Starts with an empty list of its own; hot goods arrive later through addData in
        // showHome.
        mHotAdapter = new HomeHotAdapter(getActivity(), new ArrayList<HotGoodsEntity>());
        mHotAdapter.setOnItemClickListener(this);
        rvHot.setAdapter(mHotAdapter);

        //分类楼层
        RecyclerView rvMore = (RecyclerView) v.findViewById(R.id.rv_home_more);
        rvMore.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvMore.setNestedScrollingEnabled(false);
        mHomeMoreAdapter = new HomeMoreAdapter(getActivity(), moreList);
        rvMore.setAdapter(mHomeMoreAdapter);

        //猜你喜欢
        RecyclerView rvFavourite = (RecyclerView) v.findViewById(R.id.rv_home_favourite);
        rvFavourite.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rvFavourite.setNestedScrollingEnabled(false);
        // A second HomeHotAdapter for the favourites grid. Both instances send clicks to the same
        // onItemClick.
        mFavouriteAdapter = new HomeHotAdapter(getActivity(), new ArrayList<HotGoodsEntity>());
        mFavouriteAdapter.setOnItemClickListener(this);
        rvFavourite.setAdapter(mFavouriteAdapter);

        // The fourth argument is the what code that mHandler switches on. Each case updates only
        // its own section.
        ConnUtils.post(IPUtils.HOME_HOT, null, mHandler, 0);
        ConnUtils.post(IPUtils.HOME_CATEGORY, null, mHandler, 1);
        ConnUtils.post(IPUtils.HOME_AREA, null, mHandler, 2);
        ConnUtils.post(IPUtils.MIAO_SHA_GOODS, null, mHandler, 3);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the unread badge only when the fragment is visible.
        if (!isHidden()) {
            getMsgCount();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not call onResume, so the badge is also refreshed here.
        if (!hidden) {
            getMsgCount();
        }
    }

    //消息红点
    private void getMsgCount() {
        // The parameter string starts with "&", like the other calls here, and its reply is
        // handled by case 4.
        ConnUtils.post(IPUtils.MSG_COUNT, "&user_id=" + SharePreferenceUtils.getUserId(getActivity()), mHandler, 4);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so the view
     * updates in handleMessage run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://广告、热门、猜你喜欢
                    // The TypeToken keeps HttpResult's generic argument, which Java erases at
                    // runtime, so Gson can build HomeGoods.
                    HttpResult<HomeGoods> home = gson.fromJson((String) msg.obj, new TypeToken<HttpResult<HomeGoods>>() {
                    }.getType());
                    // Only status 1 is used. Any other status leaves the section as it was,
                    // without a message.
                    if (home.getStatus() == 1) {
                        showHome(home.getResult());
                    }
                    break;
                case 1://分类楼层
                    HttpResult<List<HomeMoreBean>> more = gson.fromJson((String) msg.obj, new TypeToken<HttpResult<List<HomeMoreBean>>>() {
                    }.getType());
                    if (more.getStatus() == 1) {
                        // Clear before addAll so a repeated response does not duplicate floors.
                        moreList.clear();
                        moreList.addAll(more.getResult());
                        mHomeMoreAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2://周边专区
                    HttpResult<List<AdEntity>> area = gson.fromJson((String) msg.obj, new TypeToken<HttpResult<List<AdEntity>>>() {
                    }.getType());
                    if (area.getStatus() == 1) {
                        // Area data goes through the adapter's addData rather than into
                        // moreList-style clear and refill.
                        mHomeAreaAdapter.addData(area.getResult());
                    }
                    break;
                case 3://今日秒杀
                    try {
                        // Two-stage parse: JSONObject checks status and pulls result.prom_goods as
                        // a string, then Gson turns that string into MiaoBean objects. Malformed
                        // JSON is only logged.
                        JSONObject jb = new JSONObject((String) msg.obj);
                        if (jb.getInt("status") == 1) {
                            List<MiaoBean> miao = gson.fromJson(jb.getJSONObject("result").getString("prom_goods"), new TypeToken<List<MiaoBean>>() {
                            }.getType());
                            // Each successful response appends to the existing flash-sale list.
                            miaoList.addAll(miao);
                            mSaleGoodsAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4://未读消息数
                    try {
                        JSONObject jb = new JSONObject((String) msg.obj);
                        // With status 1 and unread_count 3, the badge shows "3". Any other status
                        // gives 0 and hides the badge.
                        int count = jb.getInt("status") == 1 ? jb.getJSONObject("result").getInt("unread_count") : 0;
                        if (count == 0) {
                            msgPoint.setVisibility(View.GONE);
                        } else {
                            msgPoint.setVisibility(View.VISIBLE);
                            // The count is made a String because setText(int) would treat the
                            // number as a resource id.
                            msgPoint.setText(count + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void showHome(HomeGoods homeGoods) {
        // The ad list is appended and then the whole list is given to the banner.
        adUp.addAll(homeGoods.getAd_up());
        setBanner(bannerUp, adUp);
        adDown.addAll(homeGoods.getAd_down());
        setBanner(bannerDown, adDown);
        // Only the first hot and the first new ad image are shown. The placeholder shows while
        // loading, and an empty list leaves the view untouched.
        if (!homeGoods.getHot().isEmpty()) {
            Glide.with(getActivity()).load(homeGoods.getHot().get(0).getAd_code()).placeholder(R.drawable.no_pic1).into(hotImg);
        }
        if (!homeGoods.getNewb().isEmpty()) {
            Glide.with(getActivity()).load(homeGoods.getNewb().get(0).getAd_code()).placeholder(R.drawable.no_pic1).into(newImg);
        }
        mHotAdapter.addData(homeGoods.getHot_goods());
        mFavouriteAdapter.addData(homeGoods.getFavourite_goods());
    }

    private void setBanner(ConvenientBanner<String> banner, final List<AdEntity> ads) {
        // Images are built in the same order as ads, so banner position n maps to ads.get(n). For
        // example, position 2 opens the third ad.
        List<String> images = new ArrayList<>();
        for (AdEntity ad : ads) {
            images.add(ad.getAd_code());
        }
        banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, images)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Uses the final ads list captured by this listener, so clicks match the
                        // list this banner was built from.
                        onAdClick(ads.get(position));
                    }
                });
        // Auto-turns the banner with a 5000 ms interval.
        banner.startTurning(5000);
    }

    /**
     * 广告跳转，与启动页广告、推送相同的约定：type 1 网页(ad_link)，2 商品详情(value=goods_id)，
     * 3 专题(value: nine 九元购、repair 维修)
     */
    private void onAdClick(AdEntity ad) {
        // intent stays null when nothing matches: type "1" with an empty link, type "3" with a
        // value other than nine or repair, or any other type. A click then does nothing.
        Intent intent = null;
        if ("1".equals(ad.getType()) && !TextUtils.isEmpty(ad.getAd_link())) {
            intent = new Intent(getActivity(), BinnerDetailActivity.class);
            intent.putExtra("link", ad.getAd_link());
        } else if ("2".equals(ad.getType())) {
            intent = new Intent(getActivity(), GoodsDetailActivity.class);
            intent.putExtra("goods_id", ad.getValue());
            // pos 0 is the same extra that every goods-detail launch in this fragment sends.
            intent.putExtra("pos", 0);
        } else if ("3".equals(ad.getType())) {
            if ("nine".equals(ad.getValue())) {
                intent = new Intent(getActivity(), HappyListActivity.class);
            } else if ("repair".equals(ad.getValue())) {
                intent = new Intent(getActivity(), MaintainMainActivity.class);
            }
        }
        // Start an activity only when one of the branches chose a target.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.line_home_search://搜索
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.line_home_findShop://附近门店
                startActivity(new Intent(getActivity(), FindShopActivity.class));
                break;
            case R.id.line_home_offer://优惠活动
                startActivity(new Intent(getActivity(), OfferActivity.class));
                break;
            case R.id.line_home_oneYuan://一元购
                startActivity(new Intent(getActivity(), OneYuanShopActivity.class));
                break;
            case R.id.line_home_notice://消息
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.line_home_miao://今日秒杀
                // MoreActivity gets pos 0 for flash sale, 1 for hot and 2 for new goods.
                goMore(0);
                break;
            case R.id.img_home_hot://热门商品
                goMore(1);
                break;
            case R.id.img_home_new://新品上市
                goMore(2);
                break;
        }
    }

    private void goMore(int pos) {
        Intent intent = new Intent(getActivity(), MoreActivity.class);
        intent.putExtra("pos", pos);
        startActivity(intent);
    }

    @Override
    public void onAreaItemClick(View view, int position) {// 周边专区
        Intent intent = new Intent(getActivity(), AreaListActivity.class);
        // Assumes areaList holds the rows the adapter shows, since position indexes it directly.
        intent.putExtra("ad_id", areaList.get(position).getAd_id());
        intent.putExtra("title", areaList.get(position).getAd_name());
        startActivity(intent);
    }

    @Override
    public void onItemClick(View view, HotGoodsEntity entity) {// 热门商品、猜你喜欢
        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
        intent.putExtra("goods_id", entity.getGoods_id());
        intent.putExtra("pos", 0);
        startActivity(intent);
    }
}
