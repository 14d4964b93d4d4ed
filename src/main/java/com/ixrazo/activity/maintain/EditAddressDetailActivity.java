/*
 * Edits a contact name, a region and a street address, then passes them on in one of three ways
 * chosen by the isResult and isOneKeyLive intent extras. Initial values come from the address,
 * addressDetail and name extras. typeId and type are only carried through to the next screen or to
 * the result. With isResult, the region text opens a city picker and the confirm button returns
 * the fields to the caller. Without it, the region text either returns the fields (isOneKeyLive)
 * or opens OneKeyOrderActivity, and the confirm button opens OrderSubmitActivity.
 */
package com.ixrazo.activity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrazo.R;
import com.ixrazo.activity.CitySelectActivity;
import com.ixrazo.bean.City;
import com.ixrazo.bean.District;
import com.ixrazo.bean.Province;

public class EditAddressDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText name_et;
    private TextView address_tv;
    private EditText address_detail_et;

    private boolean isOneKeyLive;
    private String addressDetail;
    private String area;
    private String userName;
    private int typeId;
    private int type;
    private boolean isResult;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is handled, and requestCode is not checked. The returned intent must
        // carry province, city and district, whose names are joined with no separator to form
        // area.
        if (resultCode == 1) {
            Province province = (Province) data.getSerializableExtra("province");
            City city = (City) data.getSerializableExtra("city");
            District district = (District) data.getSerializableExtra("district");
            area = province.getName() + city.getName() + district.getName();
            address_tv.setText(area);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address_detail);
        // Missing extras leave the flags false, the ints 0 and the strings null. A null area shows
        // as empty text.
        isOneKeyLive = getIntent().getBooleanExtra("isOneKeyLive", false);
        area = getIntent().getStringExtra("address");
        addressDetail = getIntent().getStringExtra("addressDetail");
        userName = getIntent().getStringExtra("name");
        typeId = getIntent().getIntExtra("typeId",0);
        type = getIntent().getIntExtra("type",0);

        isResult = getIntent().getBooleanExtra("isResult",false);
        address_tv = (TextView) findViewById(R.id.address_tv);
        address_tv.setText(area);
        address_tv.setOnClickListener(this);
        name_et = (EditText) findViewById(R.id.name_et);
        address_detail_et = (EditText) findViewById(R.id.address_detail_et);
        if (!TextUtils.isEmpty(userName)) name_et.setText(userName);
        if (!TextUtils.isEmpty(addressDetail))
            address_detail_et.setText(addressDetail);

        findViewById(R.id.one_key_tv).setOnClickListener(this);
        findViewById(R.id.backup).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup:
                finish();
                break;
            case R.id.address_tv:
                // In result mode, tapping the region opens the picker with request code 1, which
                // onActivityResult answers.
                if(isResult){
                    Intent intent = new Intent(this, CitySelectActivity.class);
                    startActivityForResult(intent, 1);
                }else{
                    // Outside result mode, the region text acts as a submit without checking the
                    // fields.
                    if (isOneKeyLive) {
                        Intent intent = new Intent();
                        intent.putExtra("address", area);
                        intent.putExtra("addressDetail", address_detail_et.getText().toString());
                        intent.putExtra("name", name_et.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Forwards the fields plus typeId and type to a new OneKeyOrderActivity
                        // and closes this screen.
                        Intent intent = new Intent(this, OneKeyOrderActivity.class);
                        intent.putExtra("address", area);
                        intent.putExtra("addressDetail", address_detail_et.getText().toString());
                        intent.putExtra("name", name_et.getText().toString());
                        intent.putExtra("typeId",typeId);
                        intent.putExtra("type",type);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            case R.id.one_key_tv:
                // Name and street address must be non-blank after trimming. The region is not
                // checked, so area may still be null here.
                if (TextUtils.isEmpty(name_et.getText().toString().trim())) {
                    Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(address_detail_et.getText().toString().trim())) {
                    Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Returns all fields, including typeId and type, to the caller with RESULT_OK and
                // closes.
                if(isResult){
                    Intent intent = new Intent();
                    intent.putExtra("address", area);
                    intent.putExtra("addressDetail", address_detail_et.getText().toString());
                    intent.putExtra("name", name_et.getText().toString());
                    intent.putExtra("typeId",typeId);
                    intent.putExtra("type",type);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    // Starts the order screen but leaves this one open, unlike the region branch,
                    // so going back returns here.
                    Intent intent = new Intent(this, OrderSubmitActivity.class);
                    intent.putExtra("address", area);
                    intent.putExtra("addressDetail", address_detail_et.getText().toString());
                    intent.putExtra("name", name_et.getText().toString());
                    intent.putExtra("typeId",typeId);
                    intent.putExtra("type",type);
                    startActivity(intent);
                }
                break;
        }
    }
}
