/*
 * Binds each Member in the list to one row inflated from item_nineyuan_member, showing the
 * nickname, the mobile number and the participation code after a fixed label. The adapter keeps
 * the caller's list object rather than a copy, so later changes to that list appear only after the
 * caller notifies the adapter.
 */
package com.ixrazo.others;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.bean.Member;

import java.util.ArrayList;

/**
 * 九元购本期参与人员列表：昵称、手机号、参与号码
 */
public class MyAdapter_member extends RecyclerView.Adapter<MyAdapter_member.ViewHolder> {

    private Activity activity;
    private ArrayList<Member> memberArrayList;

    public MyAdapter_member(Activity activity, ArrayList<Member> memberList) {
        this.activity = activity;
        this.memberArrayList = memberList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false lets the row take the parent's layout
        // params, while RecyclerView does the attaching itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_nineyuan_member, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position indexes the same list whose size getItemCount reports, so the two agree as long
        // as the list is not changed without notifying the adapter.
        Member member = memberArrayList.get(position);
        holder.nickname.setText(member.getNickname());
        holder.mobile.setText(member.getMobile());
        holder.code.setText("参与号码：" + member.getTakepar_code());
    }

    @Override
    public int getItemCount() {
        return memberArrayList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nickname;
        public TextView mobile;
        public TextView code;

        public ViewHolder(View view) {
            super(view);
            // The three views are looked up once per holder and reused on every rebind.
            nickname = (TextView) view.findViewById(R.id.member_nickname_tv);
            mobile = (TextView) view.findViewById(R.id.member_mobile_tv);
            code = (TextView) view.findViewById(R.id.member_code_tv);
        }
    }
}
