/*
 * Lets the user choose between mail-in and door-to-door repair and returns the choice to the
 * calling screen as the method extra with RESULT_OK. The incoming method marks the current choice,
 * and the isxiamen flag decides whether door service is offered. Without the flag, the second
 * option is greyed out and picking it only shows a toast.
 */
package com.ixrazo.activity.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrazo.R;

public class MaintainTypeSelectActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView title_tv2;
    private TextView content_tv2;
    private ImageView icon_iv2;
    private int method;
    private boolean isXiamen;
    private ImageView mCheckIv1;
    private ImageView mCheckIv2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_type_select);
        // Defaults to 1 when the caller omits the extra.
        method = getIntent().getIntExtra("method", 1);//1-寄件 0-上门维修
        isXiamen = getIntent().getBooleanExtra("isxiamen", false);//是否是厦门

        title_tv2 = (TextView) findViewById(R.id.title_tv2);
        content_tv2 = (TextView) findViewById(R.id.content_tv2);
        icon_iv2 = (ImageView) findViewById(R.id.icon_iv2);

        // Greys out the door-service option; its click handler refuses that option under the same
        // flag.
        if(!isXiamen){
            title_tv2.setTextColor(ContextCompat.getColor(this,R.color.color_word5));
            content_tv2.setTextColor(ContextCompat.getColor(this,R.color.color_word5));
            icon_iv2.setImageResource(R.drawable.ic_maintain_shangmen_normal);
        }
        mCheckIv1=(ImageView)findViewById(R.id.check_iv1);
        mCheckIv2=(ImageView)findViewById(R.id.check_iv2);
        // maintain4 and maintain3 swap between the two check views to mark the current method; any
        // value other than 0 or 1 leaves the layout's own images.
        if (method==1){
            mCheckIv1.setImageResource(R.drawable.maintain4);
            mCheckIv2.setImageResource(R.drawable.maintain3);
        }else if (method==0){
            mCheckIv1.setImageResource(R.drawable.maintain3);
            mCheckIv2.setImageResource(R.drawable.maintain4);
        }
        findViewById(R.id.type_rly1).setOnClickListener(this);
        findViewById(R.id.type_rly2).setOnClickListener(this);
        findViewById(R.id.backup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Back finishes without setResult, so the caller gets RESULT_CANCELED and no method
            // extra.
            case R.id.backup:
                finish();
                break;
            case R.id.type_rly1://寄件
                intent.putExtra("method", 1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.type_rly2://上门维修
                if (isXiamen) {
                    intent.putExtra("method", 0);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(this, "该地区暂不支持上门维修", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
