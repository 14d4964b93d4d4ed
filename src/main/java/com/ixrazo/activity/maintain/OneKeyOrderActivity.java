/*
 * Collects the place for an order, keeping area, addressDetail and userName together with typeId
 * and type, all seeded from the starting Intent. Tapping the address line opens
 * SearchAddressActivity with request code 1. A chosen PoiItem is split into area and
 * addressDetail, and all five values are forwarded under the same extra names to
 * EditAddressDetailActivity before this screen finishes. Since the values travel only through
 * Intent extras, a screen that drops a key leaves the next one with the default or null.
 */
package com.ixrazo.activity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.ixrazo.R;

/**
 * 一键下单（不选机型和故障）：先搜索选择服务地点，再到EditAddressDetailActivity填写姓名和详细地址，
 * 由它打开OrderSubmitActivity（typeId=9）填写联系方式、验证码、备注并下单。
 * 从MaintainMainActivity打开时带typeId和type；从EditAddressDetailActivity点区域返回时还带address、addressDetail、name。
 */
public class OneKeyOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private String area;
    private String addressDetail;
    private String userName;
    private int typeId;
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_order);
        typeId = getIntent().getIntExtra("typeId", ProblemUtil.PROBLEM_ONE_KEY_TYPE);
        type = getIntent().getIntExtra("type", 1);
        area = getIntent().getStringExtra("address");
        addressDetail = getIntent().getStringExtra("addressDetail");
        userName = getIntent().getStringExtra("name");

        TextView address_tv = (TextView) findViewById(R.id.address_tv);
        // The line keeps its layout text until an area arrives, and a null detail adds nothing.
        // For example, a city-plus-district area with no detail shows just that area.
        if (!TextUtils.isEmpty(area)) address_tv.setText(area + (addressDetail == null ? "" : addressDetail));
        address_tv.setOnClickListener(this);
        findViewById(R.id.backup).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup:
                finish();
                break;
            case R.id.address_tv:
                startActivityForResult(new Intent(this, SearchAddressActivity.class), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves every field and this screen unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            PoiItem poiItem = data.getParcelableExtra("address");
            // 区域为城市+区县，详细地址为地点的地址+名称，到下一页再补充
            area = poiItem.getCityName() + poiItem.getAdName();
            addressDetail = poiItem.getSnippet() + poiItem.getTitle();
            Intent intent = new Intent(this, EditAddressDetailActivity.class);
            intent.putExtra("address", area);
            intent.putExtra("addressDetail", addressDetail);
            intent.putExtra("name", userName);
            intent.putExtra("typeId", typeId);
            intent.putExtra("type", type);
            startActivity(intent);
            // Finished so that going back from the edit screen does not return to this one.
            finish();
        }
    }
}
