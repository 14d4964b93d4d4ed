/*
 * Form for adding a new delivery address or editing an existing one, chosen by the int "pos" in
 * the fragment arguments (0 add, 1 edit). In edit mode the serialized AddressEntity fills the
 * fields and seeds the province, city and district selection, which CitySelectActivity can later
 * replace through onActivityResult. Submitting checks the required fields in a fixed order and
 * posts a form string through ConnUtils with mHandler and message code 0. The handler reads the
 * JSON reply and either hands a freshly built AddressEntity back to the caller with result code 2
 * or returns to the address list through AddressActivity.
 */
package com.ixrazo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrazo.R;
import com.ixrazo.activity.AddressActivity;
import com.ixrazo.activity.CitySelectActivity;
import com.ixrazo.bean.AddressEntity;
import com.ixrazo.bean.City;
import com.ixrazo.bean.District;
import com.ixrazo.bean.Province;
import com.ixrazo.utils.ConnUtils;
import com.ixrazo.utils.KeyBoardUtils;
import com.ixrazo.utils.SharePreferenceUtils;
import com.ixrazo.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment带星号的·为必须填写的项目，不带的为可以不写
 * pos 0.添加地址  1.编辑地址
 */

public class AddAndEditAddressFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag used when printing the raw server reply.
     */
    private static final String TAG = "cwr";

    /**
     * Submit button; its click runs addAddress or editAddress depending on pos, and its label
     * changes in edit mode.
     */
    private TextView addOrEdit;
    /**
     * Clickable region row that opens the city picker.
     */
    private LinearLayout lineArea;
    private TextView title;

    // 1.* 收货人姓名
    private EditText name;
    // 2.* 手机号码
    private EditText phone;
    // 3.* 所在地区
    private TextView area;
    // 4.* 详细地址
    private EditText detailAddress;

    //添加0、编辑1
    private int pos;
    /**
     * Current region selection: the ids are posted to the server and the names build the area text
     * and the returned entity. In this class they are set only together with the area text, so a
     * non-empty area text means all three are set.
     */
    private Province province;
    private City city;
    private District district;
    /**
     * Only loaded in edit mode; supplies the initial field values and the address_id sent by
     * editAddress.
     */
    private AddressEntity addressEntity;

    /**
     * The host must be an AddressActivity, because its toolbar, back navigation and the p flag are
     * reached through a cast.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_addandedit_address, container, false);
        Toolbar mToolbar = (Toolbar)v.findViewById(R.id.tool_addAndEditAddress);
        mToolbar.setTitle("");
        ((AddressActivity)getActivity()).setSupportActionBar(mToolbar);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        // pos must be read before init, because init branches on it twice.
        pos = bundle.getInt("pos");
        if (pos == 1) {
            // Loaded before init, since init dereferences it when pos is 1.
            addressEntity = (AddressEntity)bundle.getSerializable("address");

        }
        init(v);
        return v;
    }

    /**
     * Binds the views and wires the click listeners, then, in edit mode, copies the stored address
     * into the fields.
     */
    private void init(View v) {
        title = (TextView) v.findViewById(R.id.tv_addAndEditAddress_title);
        addOrEdit = (TextView)v.findViewById(R.id.tv_addAndEditAddress_add);
        addOrEdit.setOnClickListener(this);
        if (pos == 1) {
            title.setText(R.string.address_EditAddress_title);
            addOrEdit.setText("修改");
        }
        v.findViewById(R.id.backup).setOnClickListener(this);

        name = (EditText)v.findViewById(R.id.edit_addAndEditAddress_name);
        phone = (EditText)v.findViewById(R.id.edit_addAndEditAddress_phone);
        area = (TextView)v.findViewById(R.id.tv_addAndEditAddress_area);
        lineArea = (LinearLayout)v.findViewById(R.id.line_addAndEditAddress_area);
        lineArea.setOnClickListener(this);
        detailAddress = (EditText)v.findViewById(R.id.edit_addAndEditAddress_detailAddress);
        if (pos == 1) {
            // Rebuilds the selection from the stored ids and names, so an edit that never opens
            // the picker still posts the original region.
            province = new Province(addressEntity.getProvince(),addressEntity.getProvince_name());
            city = new City(addressEntity.getCity(), addressEntity.getCity_name());
            district = new District(addressEntity.getDistrict(), addressEntity.getDistrict_name());
            name.setText(addressEntity.getConsignee());
            phone.setText(addressEntity.getMobile());
            // When the city name equals this fixed label, the city part is left out: province "A",
            // city label, district "C" displays as "AC"; otherwise the display is "A" + city +
            // "C".
            if (addressEntity.getCity_name().equals("市辖区")) {
                area.setText(addressEntity.getProvince_name()+addressEntity.getDistrict_name());
            } else {
                area.setText(addressEntity.getProvince_name() + addressEntity.getCity_name() + addressEntity.getDistrict_name());
            }
            detailAddress.setText(addressEntity.getAddress());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Any menu or toolbar navigation item is treated as back, since onCreateOptionsMenu adds no
     * items of its own.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ((AddressActivity)getActivity()).backManageAddress();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backup:
                getActivity().finish();
                break;
            case R.id.tv_addAndEditAddress_add:
                if (pos == 0) {
                    addAddress();
                }else {
                    editAddress();
                }
                break;
            case R.id.line_addAndEditAddress_area:
                // Request code 1 is passed, but onActivityResult only tests the result code.
                startActivityForResult(new Intent(getActivity(),CitySelectActivity.class), 1);
                break;
        }
    }

    /**
     * Each check stops at the first failure and shows its toast: empty name, empty phone, phone
     * rejected by StringUtil.isMobileNO, empty area, then empty detail address. Only when all pass
     * is a request sent.
     */
    private void addAddress() {
        if (TextUtils.isEmpty(name.getText().toString())) {
            Toast.makeText(getActivity(), R.string.address_AddAndEditAddress_noName, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone.getText().toString())) {
            Toast.makeText(getActivity(), R.string.address_AddAndEditAddress_noPhone, Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isMobileNO(phone.getText().toString())) {
            Toast.makeText(getActivity(), R.string.address_AddAndEditAddress_Phone_not_right, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(area.getText().toString())) {
            Toast.makeText(getActivity(), R.string.address_AddAndEditAddress_noArea, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(detailAddress.getText().toString())) {
            Toast.makeText(getActivity(), R.string.address_AddAndEditAddress_noDetail, Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://www.store.shop.example/index.php?m=Api&c=User&a=addAddress";
            // Name and detail address go through Uri.encode because they may hold spaces, '&' or
            // non-ASCII characters; the mobile number is appended as typed after passing the
            // format check. is_default is always sent as 0.
            String param = "&user_id="+ SharePreferenceUtils.getUserId(getActivity())
                        +"&consignee="+Uri.encode(name.getText().toString())
                        +"&province="+province.getId()
                        +"&city="+city.getId()
                        +"&district="+district.getId()
                        +"&address="+Uri.encode(detailAddress.getText().toString())
                        +"&mobile="+phone.getText().toString()
                        +"&token="+SharePreferenceUtils.getToken(getActivity())
                        +"&is_default=0";
            // The reply comes back to mHandler as message code 0.
            ConnUtils.post(url, param, mHandler, 0);
        }
    }

    /**
     * Runs the same checks in the same order as addAddress. The request differs only by the extra
     * address_id taken from the entity passed in the arguments.
     */
    private void editAddress() {
        if (TextUtils.isEmpty(name.getText().toString())) {
            Toast.makeText(getActivity(), R.string.address_AddAndEditAddress_noName, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone.getText().toString())) {
            Toast.makeText(getActivity(), R.string.address_AddAndEditAddress_noPhone, Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isMobileNO(phone.getText().toString())) {
            Toast.makeText(getActivity(), R.string.address_AddAndEditAddress_Phone_not_right, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(area.getText().toString())) {
            Toast.makeText(getActivity(), R.string.address_AddAndEditAddress_noArea, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(detailAddress.getText().toString())) {
            Toast.makeText(getActivity(), R.string.address_AddAndEditAddress_noDetail, Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://www.store.shop.example/index.php?m=Api&c=User&a=addAddress";
            String param = "&user_id="+ SharePreferenceUtils.getUserId(getActivity())
                    +"&consignee="+Uri.encode(name.getText().toString())
                    +"&province="+province.getId()
                    +"&city="+city.getId()
                    +"&district="+district.getId()
                    +"&address="+Uri.encode(detailAddress.getText().toString())
                    +"&mobile="+phone.getText().toString()
                    +"&token="+SharePreferenceUtils.getToken(getActivity())
                    +"&is_default=0&address_id="+addressEntity.getAddress_id();
            ConnUtils.post(url, param, mHandler, 0);
        }
    }

    /**
     * Runs on the main thread. The getActivity check drops replies that arrive after the fragment
     * is detached, since every branch needs the activity.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return;
            switch (msg.what) {
                case 0:
                    Log.i(TAG, "handleMessage: "+msg.obj);
                    try {
                        JSONObject jb = new JSONObject((String)msg.obj);
                        // The server's "msg" is shown whatever the status, so failures also reach
                        // the user.
                        Toast.makeText(getActivity(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (jb.getInt("status") == 1) {
                            // When the host activity's p is 1, the address is returned to the
                            // caller instead of listing addresses. The new entity takes its id
                            // from the reply's "result" and the rest from the form, then is sent
                            // back with result code 2 before the activity finishes.
                            if (((AddressActivity)getActivity()).p==1) {
                                AddressEntity addressEntity = new AddressEntity();
                                addressEntity.setAddress_id(jb.getInt("result"));
                                addressEntity.setAddress(detailAddress.getText().toString());
                                addressEntity.setCity_name(city.getName());
                                addressEntity.setProvince_name(province.getName());
                                addressEntity.setDistrict_name(district.getName());
                                addressEntity.setProvince(province.getId());
                                addressEntity.setCity(city.getId());
                                addressEntity.setDistrict(district.getId());
                                addressEntity.setMobile(phone.getText().toString());
                                addressEntity.setConsignee(name.getText().toString());// 收货人
                                Intent intent = new Intent();
                                intent.putExtra("address", addressEntity);
                                getActivity().setResult(2, intent);
                                getActivity().finish();

                            } else {
                                ((AddressActivity)getActivity()).backManageAddress();
                            }
                            // The keyboard is closed only on a successful save, after either
                            // branch.
                            KeyBoardUtils.closeKeybord(phone, getActivity());

                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is handled. Its data must carry serializable "province", "city" and
        // "district" extras, which overwrite the selection and rebuild the area text with the same
        // fixed-label rule as init.
        if (resultCode == 1) {
            province = (Province)data.getSerializableExtra("province");
            city = (City)data.getSerializableExtra("city");
            district = (District)data.getSerializableExtra("district");
            if (city.getName().equals("市辖区")) {
                area.setText(province.getName()+district.getName());
            } else {
                area.setText(province.getName() + city.getName()+district.getName());
            }
        }
    }
}
