/*
 * Shows one shop's name, address, phone and straight-line distance from a given point, plus a map
 * centred on the shop with a marker. The caller must supply a LatLng extra "latlng" and a
 * serialized FindShopEntity extra "shop"; both are read in onCreate. The activity's onCreate,
 * onResume, onPause and onDestroy are forwarded to the MapView, as the map view requires.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.ixrazo.R;
import com.ixrazo.bean.FindShopEntity;

import java.text.DecimalFormat;

/**
 * Description: 门店地图，显示门店信息、与用户的距离和门店在地图上的位置
 */
public class ShopMapActivity extends AppCompatActivity {
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_map);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_shopMap);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        LatLng mLatLng = getIntent().getParcelableExtra("latlng");
        FindShopEntity shop = (FindShopEntity) getIntent().getSerializableExtra("shop");
        // Used both for the distance text and for the marker and camera. For example, a line
        // distance of 1534.2 m divided by 1000 prints as 1.53 with pattern 0.00.
        LatLng shopLatLng = new LatLng(shop.getBusiness_latitude(), shop.getBusiness_longitude());

        ((TextView) findViewById(R.id.tv_shopMap_name)).setText(shop.getBusiness_name());
        ((TextView) findViewById(R.id.tv_shopMap_address)).setText(getString(R.string.findShop_address, shop.getBusiness_address()));
        ((TextView) findViewById(R.id.tv_shopMap_phone)).setText(getString(R.string.findShop_phone, shop.getBusiness_mobile()));
        // 直线距离，米换算成公里
        ((TextView) findViewById(R.id.tv_shopMap_distance)).setText(getString(R.string.findShop_juli,
                new DecimalFormat("0.00").format(AMapUtils.calculateLineDistance(mLatLng, shopLatLng) / 1000)));

        mMapView = (MapView) findViewById(R.id.map_shopMap);
        // Forwarded before getMap is called, because the MapView must receive onCreate first.
        mMapView.onCreate(savedInstanceState);
        AMap aMap = mMapView.getMap();
        aMap.addMarker(new MarkerOptions().position(shopLatLng).title(shop.getBusiness_name()));
        // Zoom level 16 centres on the shop; the caller's own point gets no marker.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopLatLng, 16));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
