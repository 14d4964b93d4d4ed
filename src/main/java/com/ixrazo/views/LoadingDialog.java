/*
 * Wraps the dialog_loading layout in a dialog themed with dialog_style, adding no behaviour beyond
 * what Dialog provides.
 */
package com.ixrazo.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.ixrazo.R;

public class LoadingDialog extends Dialog {


    public LoadingDialog(@NonNull Context context) {
        super(context,R.style.dialog_style);
        setContentView(R.layout.dialog_loading);
    }


}
