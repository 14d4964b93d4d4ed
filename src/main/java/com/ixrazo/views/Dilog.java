/*
 * Shows the verfied layout as a prompt that touching outside does not close: the close text
 * dismisses it, and the action text opens NineYuanVerfiedActivity for a result and then dismisses.
 * The hosting Activity gets the outcome in its onActivityResult with request code 100.
 */
package com.ixrazo.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.activity.NineYuanVerfiedActivity;

public class Dilog extends Dialog {
    private TextView titleTxt;
    private TextView contentTxt;
    private TextView submitTxt;
    private TextView cancelTxt;
    private String title;
    private String positiveName;
    private String negativeName;
    private Activity mContext;
    /**
     * Set to this in onCreate and used by the click handlers to dismiss.
     */
    private Dilog dialog;
    /**
     * Request code passed to startActivityForResult, so the Activity's onActivityResult sees 100
     * for this launch.
     */
    private int verfiedRequ = 100;
    private String content;

    public Dilog(Activity context) {
        super(context);
        this.mContext = context;
    }

    public Dilog(Activity context, int themeResId,String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    protected Dilog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public Dilog setTitle(String title) {
        this.title = title;
        return this;
    }

    public Dilog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public Dilog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }
    /**
     * The layout is set here rather than in a constructor, so its views exist only once the dialog
     * has been created, which happens on first show at the latest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.verfied);
        this.setCanceledOnTouchOutside(false);
        dialog = this;
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        findViewById(R.id.tv_rightnow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The Activity given to the constructor starts the screen, which is why every
                // constructor takes an Activity rather than a plain Context.
                Intent intent1 = new Intent(mContext, NineYuanVerfiedActivity.class);
                mContext.startActivityForResult(intent1, verfiedRequ);
                dialog.dismiss();
            }
        });
    }
}
