/*
 * Binds Personcerter records to personcenter_item rows showing price, issue, name, the user's code
 * and an image loaded with Glide. An empty luck code shows the not-yet-drawn layout with the open
 * time. Otherwise the drawn layout is shown, with a won or lost state chosen by is_luck. Tapping
 * the drawn section starts NineyuanWindetailActvity with the item's ids, issue, name and image
 * URL. The list passed to the constructor is held by this reference.
 */
package com.ixrazo.others;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.activity.NineyuanWindetailActvity;
import com.ixrazo.bean.Personcerter;
import com.ixrazo.utils.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

	private Activity activity;

	private ArrayList<Personcerter> personcerterArrayList;

	public MyAdapter(Activity activity, ArrayList<Personcerter> personcerterList) {
		this.activity = activity;
		this.personcerterArrayList = personcerterList;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		private final View noopen;
		private final View openandgotit;

		private final TextView opengoods_issue;
		private final TextView opengoods_state;

		private final TextView opengood_name;
		private final TextView opengoods_price;

		private final TextView opengoods_time;

		private final ImageView opengoods_img;
		private final ImageView imgabegin;

		private final ImageView logo_win_icon;

		private final TextView lucknum;
		private final TextView lucknum1;

		/**
		 * Set on each bind to the item currently shown by this holder.
		 */
		private Personcerter personcerter;
		private String name;

		public ViewHolder(View view) {
			super(view);

			noopen = view.findViewById(R.id.noopen);
			openandgotit = view.findViewById(R.id.openandgotit);

			opengoods_issue = (TextView) view.findViewById(R.id.opengoods_issue);
			opengoods_state = (TextView) view.findViewById(R.id.opengoods_state);
			opengood_name = (TextView) view.findViewById(R.id.opengood_name);
			opengoods_price = (TextView) view.findViewById(R.id.opengoods_price);

			opengoods_time = (TextView) view.findViewById(R.id.opengoods_time);

			opengoods_img = (ImageView) view.findViewById(R.id.opengoods_img);

			logo_win_icon = (ImageView) view.findViewById(R.id.logo_win_icon);

			lucknum = (TextView) view.findViewById(R.id.lucknum);
			lucknum1 = (TextView) view.findViewById(R.id.lucknum1);
			imgabegin = (ImageView) view.findViewById(R.id.imgabegin);
		}
	}


	@Override
	public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.personcenter_item, parent, false);
		ViewHolder vh = new ViewHolder(itemView);
		return vh;
	}
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// position indexes the list directly, and getItemCount reports the same list's size.
		final Personcerter personcerter = personcerterArrayList.get(position);
		Log.w("onBindViewHolder", "personcerter = " + personcerter.toString());

		// 设置商品价格
		String activity_price = personcerter.getActivity_price();
		holder.opengoods_price.setText("¥" + activity_price);

		//设置商品期号
		int issue = personcerter.getIssue();
		// The int is turned into a String so that setText does not treat it as a resource id.
		holder.opengoods_issue.setText("" + issue);

		holder.personcerter = personcerter;

		//设置日期，转成毫秒
		long open_time = personcerter.getOpen_time() * 1000L;

		String luck_code = personcerter.getLuck_code();
		// TextUtils.isEmpty treats both null and "" as not drawn. Both branches set the visibility
		// of noopen, openandgotit, imgabegin and logo_win_icon, because recycled holders would
		// otherwise keep a previous row's state.
		if (TextUtils.isEmpty(luck_code)) {
			Log.w("onBindViewHolder", "isEmpty = 1");
			holder.noopen.setVisibility(View.VISIBLE);
			holder.openandgotit.setVisibility(View.GONE);
			holder.imgabegin.setVisibility(View.VISIBLE);
			holder.opengoods_state.setText("未开奖");
			holder.opengoods_state.setTextColor(Color.parseColor("#898888"));
			holder.logo_win_icon.setVisibility(View.INVISIBLE);
			String openTimeText = DateFormatUtil.formatDateYMDhms(new Date(open_time));
			holder.opengoods_time.setText(openTimeText);
		} else {
			Log.w("onBindViewHolder", "isEmpty = 2");
			holder.noopen.setVisibility(View.GONE);
			holder.imgabegin.setVisibility(View.GONE);
			holder.openandgotit.setVisibility(View.VISIBLE);
			holder.logo_win_icon.setVisibility(View.VISIBLE);
			// is_luck equal to 1 means won. Any other value falls into the lost branch, which
			// hides the icon made visible just above.
			if(personcerter.getIs_luck()==1){
			holder.opengoods_state.setText( "一等奖，兑奖核实中");
			holder.opengoods_state.setTextColor(Color.RED);
			holder.logo_win_icon.setImageResource(R.mipmap.win_one);}else{
				holder.opengoods_state.setText( "未中奖，退款并赠券");
				holder.opengoods_state.setTextColor(Color.RED);
				holder.logo_win_icon.setVisibility(View.INVISIBLE);
				
			}

		}

		// 商品名称

		holder.opengood_name.setText(personcerter.getGoods_name());

		//我的幸运号
		holder.lucknum.setText(personcerter.getTakepar_code());

		//商品图片
		final String imgurl = "https://www.store.mall.example" + personcerter.getOriginal_img();
		Glide.with(activity).
				load(imgurl).
				placeholder(R.drawable.no_pic1).
				into(holder.opengoods_img);

		// A new listener is attached on every bind, so it always captures this position's record.
		// openandgotit is visible only for drawn items.
		holder.openandgotit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, NineyuanWindetailActvity.class);
				int good_id = personcerter.getGood_id();
				int id = personcerter.getId();

				Bundle bundle = new Bundle();
				bundle.putInt("good_id", good_id);
				bundle.putInt("id",id);

				// The image URL is passed as a one-element list under "imag".
				ArrayList<String> imag = new ArrayList<String>();
				imag.add(imgurl);
				bundle.putInt("issue",personcerter.getIssue());
				bundle.putString("name",personcerter.getGoods_name());
				bundle.putStringArrayList("imag",imag);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return personcerterArrayList.size();
	}



}
