/*
 * Shows an account-binding dialog from dialog_bind_account with two icon views and left and right
 * text buttons, all of whose click handling the caller supplies through the setters.
 */
package com.ixrazo.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrazo.R;

public class BindAccountDialog extends Dialog {
    private TextView mLeftTv;
    private TextView mRightTv;
    private ImageView wexin_iv, qq_iv;

    /**
     * No listeners are attached here, so taps on the icons and buttons do nothing until the
     * setters are called, and nothing in this class dismisses the dialog.
     */
    public BindAccountDialog(@NonNull Context context) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.dialog_bind_account);
        mLeftTv = (TextView) findViewById(R.id.left_tv);
        mRightTv = (TextView) findViewById(R.id.right_tv);
        wexin_iv = (ImageView) findViewById(R.id.wexin_iv);
        qq_iv = (ImageView) findViewById(R.id.qq_iv);
    }

    public void setWexinOnClick(View.OnClickListener onClick) {
        wexin_iv.setOnClickListener(onClick);
    }

    public void setQQOnClick(View.OnClickListener onClick) {
        qq_iv.setOnClickListener(onClick);
    }

    public void setLeftOnClick(View.OnClickListener onClick) {
        mLeftTv.setOnClickListener(onClick);
    }


    public void setmRightTvOnClick(View.OnClickListener onClick) {
        mRightTv.setOnClickListener(onClick);
    }

    /**
     * Setting either button's text also makes that button visible.
     */
    public void setmLeft(String text) {
        mLeftTv.setText(text);
        mLeftTv.setVisibility(View.VISIBLE);
    }

    public void setmRightText(String text) {
        mRightTv.setText(text);
        mRightTv.setVisibility(View.VISIBLE);
    }
}
