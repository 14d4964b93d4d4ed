package com.ixrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixrazo.R;
import com.ixrazo.bean.AdEntity;

import java.util.List;

/**
 * Shows ad images in tiles half the screen wide, with a height set from a fixed ratio.
 */
public class HomeAreaAdapter extends RecyclerView.Adapter<HomeAreaAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<AdEntity> list;
    private OnItemClickListener mOnItemClickListener;

    public HomeAreaAdapter(Context context, List<AdEntity> data) {
        mContext = context;
        list = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public HomeAreaAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeAreaAdapter.MyViewHolder(inflater.inflate(R.layout.item_home_area, parent, false));
    }

    @Override
    public void onBindViewHolder(final HomeAreaAdapter.MyViewHolder holder, int position) {
        // half the screen wide, height keeps a 591:346 aspect ratio
        int width = getScreenWidth() / 2;
        // Integer maths: on a 1080 px wide screen, width is 540 and height 540*346/591 = 316.
        int high = width * 346 / 591;
        // The height is set on every bind, so recycled views pick up the current screen width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = high;
        holder.iv.setLayoutParams(layoutParams);
        Glide.with(mContext)
                .load(list.get(position).getAd_code())
                .placeholder(R.drawable.no_pic1)
                .error(R.drawable.no_pic1)
                .into(holder.iv);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Uses the layout position at click time rather than the bound position, so
                    // the index stays current after inserts.
                    mOnItemClickListener.onAreaItemClick(v, holder.getLayoutPosition());
                }
            }
        });

    }

    /**
     * Returns the default display width in pixels, read through the deprecated Display.getWidth.
     */
    public int getScreenWidth() {
        WindowManager wm =
                (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void addData(List<AdEntity> data) {
        // Appends to the list passed to the constructor, so the caller's list changes as well; a
        // null argument throws.
        list.addAll(data);
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.img_item_homeArea);
        }
    }

    public interface OnItemClickListener {
        void onAreaItemClick(View view, int position);
    }
}
