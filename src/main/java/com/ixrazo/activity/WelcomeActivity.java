/*
 * Runs the first-launch guide. Before showing four guide pages it checks whether the splash ad was
 * tapped and, if so, opens the ad's target on top. Type "1" opens a web link, "2" a goods page by
 * id, and "3" a section chosen by value "nine" or "repair"; other types open nothing. A page
 * listener records the current page, and a touch listener compares down and up X to leave for
 * MainActivity on a long left swipe from the last page.
 */
package com.ixrazo.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixrazo.R;
import com.ixrazo.activity.maintain.MaintainMainActivity;

import java.util.ArrayList;

public class WelcomeActivity extends AppCompatActivity {
    private ViewPager mViewPager;

    /**
     * The four page views, created once and reused by the adapter for every position.
     */
    private ArrayList<View> mViews = new ArrayList<>();


    /**
     * Set by onPageSelected; the swipe check treats index 3 as the last of the four pages.
     */
    private int currentItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isClick = getIntent().getBooleanExtra("isClick", false);
        if (isClick) {
            String type = getIntent().getStringExtra("type");
            if ("1".equals(type)) {
                String link = getIntent().getStringExtra("link");
                if(!TextUtils.isEmpty(link)){
                    // Removes every "amp;", so an escaped "&amp;" becomes "&", e.g.
                    // "a?x=1&amp;y=2" becomes "a?x=1&y=2".
                    link=link.replaceAll("amp;","");
                    // The target starts before the guide's content is set, so the guide stays
                    // underneath and is shown when the user returns.
                    Intent intent = new Intent(this, BinnerDetailActivity.class);
                    intent.putExtra("link", link);
                    startActivity(intent);
                }

            } else if ("2".equals(type)) {
                // The goods id is passed on as received, with no empty check.
                String goodId = getIntent().getStringExtra("value");
                Intent intent = new Intent(this, GoodsDetailActivity.class);
                intent.putExtra("goods_id", goodId);
                startActivity(intent);
            } else if ("3".equals(type)){
                String value = getIntent().getStringExtra("value");
                if ("nine".equals(value)){
                    startActivity(new Intent(this,HappyListActivity.class));
                } else if ("repair".equals(value)){
                    startActivity(new Intent(this,MaintainMainActivity.class));
                }

            }
        }

        setContentView(R.layout.activity_welcome);
        mViewPager = (ViewPager) findViewById(R.id.vp);
        mViews.add(getItemView(R.mipmap.guid01, 0));
        mViews.add(getItemView(R.mipmap.guid02, 1));
        mViews.add(getItemView(R.mipmap.guid03, 2));
        mViews.add(getItemView(R.mipmap.guid04, 3));

        mViewPager.setAdapter(new ViewPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                Log.i("Guide", "监听改变"+position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            // Kept in the listener across events, so ACTION_UP compares against the last
            // ACTION_DOWN.
            float startX,endX,startY,endY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        endX = event.getX();
                        endY = event.getY();
                        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                        Point size = new Point();
                        wm.getDefaultDisplay().getSize(size);
                        int width = size.x;
                        // 在最后一页向左滑动超过四分之一屏宽时进入主页
                        if (currentItem==3 && startX-endX>0 && startX-endX>=width/4){
                            startActivity(new Intent(WelcomeActivity.this,MainActivity.class));
                            WelcomeActivity.this.finish();
                        }
                        break;
                }
                // Returning false lets the pager still handle the touch and turn pages.
                return false;
            }
        });

    }

    private View getItemView(int drawableId, int pos) {
        // Each page is a fresh inflation of the same layout with only its image changed.
        View view = getLayoutInflater().inflate(R.layout.inculde_welcome, null);
        ImageView bgIv = (ImageView) view.findViewById(R.id.bg_iv);
        bgIv.setImageResource(drawableId);
        return view;
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views stay in mViews and are only detached, so a position can be re-added later.
            container.removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews.get(position));
            return mViews.get(position);
        }
    }


}
