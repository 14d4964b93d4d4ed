/*
 * Binds GoAway winner records to goaway_item rows. Each row shows the issue, goods name, winner's
 * nickname and mobile, the winning number with only the number colored, an image and the
 * participant count. A shipping icon is chosen from is_send. Tapping the number opens a
 * NineRuleDialog for that issue.
 */
package com.ixrazo.others;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.bean.GoAway;
import com.ixrazo.views.NineRuleDialog;

import java.util.ArrayList;

public class MyAdapter_goway extends RecyclerView.Adapter<MyAdapter_goway.ViewHolder> {

    private Activity activity;
    private ArrayList<GoAway> goAwayArrayList;

    public MyAdapter_goway(Activity activity, ArrayList<GoAway> goAwayList) {
        this.activity = activity;
        this.goAwayArrayList = goAwayList;
    }


    @Override
    public MyAdapter_goway.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.goaway_item, parent, false);
        MyAdapter_goway.ViewHolder vh = new MyAdapter_goway.ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyAdapter_goway.ViewHolder holder, int position) {
        // final so the number's click listener can read this row's issue.
        final GoAway goAway = goAwayArrayList.get(position);
        Log.w("MyAdapter_goway", "goAway = " + goAway.toString());


        holder.goaway_issue.setText("期号：" + goAway.getIssue());
        holder.goway_name.setText("" + goAway.getGoods_name());
        holder.goway_username.setText("幸运用户：" + goAway.getNickname() + "(" + goAway.getMobile() + ")");
        String luck_code = goAway.getLuck_code();
        String s = "中奖号码：" + luck_code;
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        int colors = Color.parseColor("#E4554D");
        ForegroundColorSpan redSpan = new ForegroundColorSpan(colors);
        // The span starts at 5, the length of the prefix, and runs for the luck code's length. For
        // example, an 8-character code is colored from 5 to 13. EXCLUSIVE_EXCLUSIVE means text
        // inserted at either edge is not colored.
        builder.setSpan(redSpan, 5, luck_code.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.goway_number.setText(builder);

        // The listener is reattached on every bind, so a recycled row opens the dialog for its
        // current issue.
        holder.goway_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NineRuleDialog dialog = new NineRuleDialog(activity, goAway.getIssue());
                dialog.show();

            }
        });

        //判断是否已发货
        int is_send = goAway.getIs_send();
        // Only 0 and 1 set an icon. Any other value leaves whatever image a recycled holder showed
        // before.
        if (is_send == 0) {
            //未发货
            holder.logo_win_icon.setImageResource(R.mipmap.goaway_sending);
        } else if (is_send == 1) {
            //已发货
            holder.logo_win_icon.setImageResource(R.mipmap.goaway_sended);
        }
        // The relative image path is appended to the site's base URL, and no_pic1 is shown while
        // it loads.
        String imgurl = "https://www.store.mall.example" + goAway.getOriginal_img();
        Glide.with(activity).
                load(imgurl).
                placeholder(R.drawable.no_pic1).
                into(holder.opengoods_img);

        // sequence_id is shown as the number of participants.
        holder.mNumberTv.setText("参与人数：" + goAway.getSequence_id() + "人");

    }

    @Override
    public int getItemCount() {
        return goAwayArrayList.size();
    }


    /**
     * Looks up each child view once per inflated row, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {



        public TextView goaway_issue;
        public TextView goway_name;
        public TextView goway_username;
        public TextView goway_number;
        public ImageView opengoods_img;

        public ImageView logo_win_icon;
        public TextView mNumberTv;

        public ViewHolder(View view) {
            super(view);


            goaway_issue = (TextView) view.findViewById(R.id.goaway_issue);
            goway_name = (TextView) view.findViewById(R.id.goway_name);

            goway_username = (TextView) view.findViewById(R.id.goway_username);
            goway_number = (TextView) view.findViewById(R.id.goway_number);

            opengoods_img = (ImageView) view.findViewById(R.id.opengoods_img);

            logo_win_icon = (ImageView) view.findViewById(R.id.logo_win_icon);
            mNumberTv = (TextView) view.findViewById(R.id.number_tv);
        }
    }
}
