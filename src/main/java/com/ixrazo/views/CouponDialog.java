/*
 * Builds a full-screen coupon dialog whose only content is an image loaded from a URL with Glide;
 * tapping the image closes the dialog and reports a positive click to the caller's listener.
 * Callers configure a Builder with the URL and listener, then call create and show the returned
 * dialog.
 */
package com.ixrazo.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;

/**
 * 优惠券弹窗
 */
public class CouponDialog extends Dialog {

    public CouponDialog(Context context) {
        super(context);
    }

    public CouponDialog(Context context, int theme) {
        super(context, theme);
    }


    public static class Builder {
        private Context context;
        private String imgUrl;// 网络图片
        private DialogInterface.OnClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setImageUrl(String imageUrl) {
            this.imgUrl = imageUrl;
            return this;
        }

        public Builder setDialogClickListener(DialogInterface.OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        /**
         * setDialogClickListener must be called before the image is tapped, because the tap
         * handler calls the listener without checking for null.
         */
        public CouponDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CouponDialog dialog = new CouponDialog(context, R.style.Dialog_Fullscreen);
            View layout = inflater.inflate(R.layout.coupon_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView imageView = (ImageView)layout.findViewById(R.id.coupon_img);
            Glide.with(context).load(imgUrl).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, and the listener always
                    // receives BUTTON_POSITIVE as its which argument.
                    dialog.dismiss();
                    clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
