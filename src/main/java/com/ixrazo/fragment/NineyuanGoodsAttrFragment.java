package com.ixrazo.fragment;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.ixrazo.R;
import com.ixrazo.activity.NineYuanActivity;
import com.ixrazo.bean.NIneGoods;
import com.ixrazo.views.NetworkImageHolderView1;

import java.util.ArrayList;
import java.util.List;

public class NineyuanGoodsAttrFragment extends LazyLoadFragment {



    private WebView webAttr;

    private TextView tv_goods_name;
    private TextView tv_goods_content;
    private TextView tv_goods_price;
    private ConvenientBanner banner_goodsDetail;
    private List<String> gallery;
    private TextView tv_goods_remark;
    private int good_id;

    @Override
    public int getLayout() {
        return R.layout.fragment_nineyuangoods;
    }

    @Override
    public void initView(View view) {
        init(view);
       NineYuanActivity  activity = (NineYuanActivity) getActivity();

       if(activity != null){
           ArrayList<NIneGoods> nIneGoodses = NineYuanActivity.nIneGoodses;
           if (activity.result == null) return;
           if (nIneGoodses == null||nIneGoodses.size() == 0) return;
           good_id = activity.result.getGood_id();
           final NIneGoods nIneGoods = nIneGoodses.get(0);
           refresh( nIneGoods);
           webAttr.getSettings().setJavaScriptEnabled(true);
           String urlbase ="https://shop.example/index.php//Api/nine/goodsDetail/id/";
           webAttr.loadUrl(urlbase + good_id);
           webAttr.setWebViewClient(new WebViewClient() {
               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String request) {
                   webAttr.loadUrl(request);
                   return true;
               }
           });


       }

    }


    private void refresh(NIneGoods nIneGoods) {
        tv_goods_content.setText(nIneGoods.getGoods_content());
        tv_goods_name.setText(nIneGoods.getGoods_name());
        tv_goods_price.setText(nIneGoods.getGoods_price());
        tv_goods_remark.setText(nIneGoods.getGoods_remark());

        String original_img = nIneGoods.getOriginal_img();
        String imgUrl = "https://shop.example"+original_img;
        gallery =new ArrayList<>();
        gallery.add(imgUrl);

        banner_goodsDetail.setPages(new CBViewHolderCreator<NetworkImageHolderView1>() {
            @Override
            public NetworkImageHolderView1 createHolder() {
                return new NetworkImageHolderView1();
            }
        }, gallery);

    }

    private void init(View view) {
        tv_goods_name = (TextView) view.findViewById(R.id.goods_name);
        tv_goods_content = (TextView) view.findViewById(R.id.goods_content);
        tv_goods_price = (TextView) view.findViewById(R.id.goods_price);
        tv_goods_remark = (TextView) view.findViewById(R.id.goods_remark);
        banner_goodsDetail = (ConvenientBanner) view.findViewById(R.id.banner_goodsDetail);

        webAttr = (WebView) view.findViewById(R.id.web_attr);




    }


}
