/*
 * Lets the user enter a courier tracking number and pick a courier company for a repair order,
 * then sends both through MaintainOpertion. The spinner shows the names from the given
 * ShippingEntity list in the same order, so a spinner position indexes that list directly. The
 * confirm button validates the input and sends the request. The reply comes back to opertion,
 * which on success tells the caller through InitCallBack.onComplete(true). setOrder_id must be
 * called before confirming, because the request uses order_id.
 */
package com.ixrazo.activity.maintain;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixrazo.R;
import com.ixrazo.activity.maintain.entity.ShippingEntity;
import com.ixrazo.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

public class ExpressNumberDialog extends Dialog implements View.OnClickListener, MaintainOpertion.IOpertionCallback {
    private Spinner company_spinner;
    private EditText code_et;
    Context context;
    private InitCallBack initCallBack;
    private List<ShippingEntity> shippingEntities;
    private ShippingEntity selectShippingEntity;
    private String send_no;
    private Object send_code;
    private MaintainOpertion maintainOpertion;
    private String order_id;

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public ExpressNumberDialog(@NonNull Context context, List<ShippingEntity> shippingEntities, InitCallBack initCallBack) {
        super(context, R.style.BaseDialogStyle);
        setContentView(R.layout.dialog_express_number);
        this.context = context;
        this.initCallBack = initCallBack;
        this.shippingEntities = shippingEntities;
        this.company_spinner = findViewById(R.id.company_spinner);
        this.code_et = findViewById(R.id.code_et);
        List<String> shippingNameList = new ArrayList<>();
        // Names are added in list order, so spinner position i maps to shippingEntities.get(i) in
        // the listener below.
        for (int i = 0; i < shippingEntities.size(); i++) {
            shippingNameList.add(shippingEntities.get(i).getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, shippingNameList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        company_spinner.setAdapter(adapter);
        company_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectShippingEntity = shippingEntities.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        findViewById(R.id.left_tv).setOnClickListener(this);
        findViewById(R.id.right_tv).setOnClickListener(this);
        maintainOpertion = new MaintainOpertion(context, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_tv:
                if (TextUtils.isEmpty(code_et.getText().toString().trim())) {
                    Toast.makeText(context, "请填写快递单号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // selectShippingEntity stays null until the spinner reports a selection.
                if (selectShippingEntity == null) {
                    Toast.makeText(context, "请选择快递公司", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Sends the order id, the untrimmed number text and the company code. The dialog
                // stays open for the reply: dismiss() drops the messages not yet handled, and the
                // reply closes it on success.
                maintainOpertion.repair_add_send_no(order_id, code_et.getText().toString(), selectShippingEntity.getCode());
                break;
            case R.id.right_tv:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (maintainOpertion != null) {
            maintainOpertion.destroy();
        }
    }

    @Override
    public void opertion(Message msg) {
        switch (msg.what) {
            case MaintainOpertion.REPAIR_ADD_SEND_NO:
                HttpResult httpResult = new Gson().fromJson((String) msg.obj, HttpResult.class);
                // Status 1 means success. Both branches show the server's msg text, and only
                // success notifies the caller and closes the dialog.
                if (httpResult.getStatus() == 1) {
                    Toast.makeText(context, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                    initCallBack.onComplete(true);
                    dismiss();
                }else{
                    Toast.makeText(context, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Implemented by the caller to learn that the number was saved. This dialog only ever passes
     * true.
     */
    public interface InitCallBack {
        void onComplete(boolean from);
    }
}
