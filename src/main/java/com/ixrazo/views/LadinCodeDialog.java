/*
 * Shows a code, an address and a phone number in the dialog_ladin_code layout, with one left text
 * button whose click the caller supplies; each setter writes straight into its text view.
 */
package com.ixrazo.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.ixrazo.R;

public class LadinCodeDialog extends Dialog {

    private TextView mCodeTv;
    private TextView mAddressTv;
    private TextView mTelTv;
    private TextView mLeftTv;

    public LadinCodeDialog(@NonNull Context context) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.dialog_ladin_code);
        mCodeTv = (TextView) findViewById(R.id.code_tv);
        mAddressTv = (TextView) findViewById(R.id.address_tv);
        mTelTv = (TextView) findViewById(R.id.tel_tv);
        mLeftTv = (TextView) findViewById(R.id.left_tv);

    }
    public void setCode(String code){
        mCodeTv.setText(code);
    }
    public void setAddress(String address){
        mAddressTv.setText(address);
    }
    public void setTel(String tel){
        mTelTv.setText(tel);
    }

    /**
     * No other handler is attached, so the left button does nothing until this is set, and it does
     * not dismiss the dialog unless the listener does.
     */
    public void setLeftOnClickListener(View.OnClickListener onClickListener){
        mLeftTv.setOnClickListener(onClickListener);
    }

}
