/*
 * Builds a confirmation dialog from the dialog_base layout with a content text, left and right
 * buttons, a divider between them and a close icon that dismisses it. Callers fill in text and
 * listeners through the setters; setting a button's text also makes it visible and recomputes the
 * divider, and the getters hand out the views for any further styling.
 */
package com.ixrazo.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrazo.R;

public class BaseDialog extends Dialog {
    private TextView mLeftTv;
    private TextView mRightTv;
    private TextView mContentTv;
    private ImageView close_iv;
    private View line1;

    /**
     * Views are looked up right after setContentView, so every setter works straight after
     * construction, before show.
     */
    public BaseDialog(@NonNull Context context) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.dialog_base);
        mContentTv = (TextView) findViewById(R.id.content_tv);
        mLeftTv = (TextView) findViewById(R.id.left_tv);
        mRightTv = (TextView) findViewById(R.id.right_tv);
        line1 = findViewById(R.id.line1);
        close_iv = (ImageView) findViewById(R.id.close_iv);
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseDialog.this.dismiss();
            }
        });
    }

    public void setCloseVisibility(int visibility) {
        close_iv.setVisibility(visibility);
    }

    public void setmContentGravity(int gravity) {
        mContentTv.setGravity(gravity);
    }
    public void setmContentTv(String text) {
        mContentTv.setText(text);
    }


    /**
     * The button listeners do not dismiss the dialog; a listener that should close it must call
     * dismiss itself.
     */
    public void setLeftOnClick(View.OnClickListener onClick) {
        mLeftTv.setOnClickListener(onClick);
    }


    public void setmRightTvOnClick(View.OnClickListener onClick) {
        mRightTv.setOnClickListener(onClick);
    }

    /**
     * The divider shows only when both buttons are visible: after setmLeftText alone it stays
     * hidden unless the right button was already visible from the layout or an earlier
     * setmRightText.
     */
    public void setmLeftText(String text) {
        mLeftTv.setText(text);
        mLeftTv.setVisibility(View.VISIBLE);
        if (mLeftTv.getVisibility() == View.VISIBLE
                && mRightTv.getVisibility() == View.VISIBLE) {
            line1.setVisibility(View.VISIBLE);
        } else {
            line1.setVisibility(View.GONE);
        }
    }

    public void setmRightText(String text) {
        mRightTv.setText(text);
        mRightTv.setVisibility(View.VISIBLE);
        if (mLeftTv.getVisibility() == View.VISIBLE
                && mRightTv.getVisibility() == View.VISIBLE) {
            line1.setVisibility(View.VISIBLE);
        } else {
            line1.setVisibility(View.GONE);
        }
    }

    public TextView getmContentTv() {
        return mContentTv;
    }

    public TextView getmLeftTv() {
        return mLeftTv;
    }

    public TextView getmRightTv() {
        return mRightTv;
    }
}
