/*
 * Shows a full-screen, swipeable gallery of the image strings passed in the launching Intent,
 * opening at a chosen index. init wraps each string in its own PictureViewerFragment and draws a
 * row of dot indicators when there is more than one image. It then hands the fragments to a
 * ViewPager adapter. The field pos is shared between setup and the page listener, so the
 * previously highlighted dot can be reset on each swipe.
 */
package com.ixrazo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrazo.R;
import com.ixrazo.adapter.ViewPageFragmentAdapter;
import com.ixrazo.fragment.PictureViewerFragment;

import java.util.ArrayList;
import java.util.List;

public class PictureViewerActivity extends AppCompatActivity{

    private ViewPager vp;
    private List<Fragment> fragments;
    private ViewPageFragmentAdapter mViewPageFragmentAdapter;
    private List<ImageView> points;
    private LinearLayout bottom;
    /**
     * Index of the highlighted dot: it starts as the Intent's "pos" extra and is overwritten on
     * every page selection.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_picture_viewer);
        init();
    }

    private void init() {
        // Requires an "imgs" string list extra, whose size is read directly; "pos" defaults to 0
        // and is used as an index into that list.
        List<String> imgs = getIntent().getStringArrayListExtra("imgs");
        pos = getIntent().getIntExtra("pos", 0);
        fragments = new ArrayList<>();
        for(int i = 0; i < imgs.size(); i++){
            Bundle bundle = new Bundle();
            // Each fragment receives exactly one image string, under the key "img".
            bundle.putString("img", imgs.get(i));
            PictureViewerFragment fragment = new PictureViewerFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        points = new ArrayList<>();
        bottom = (LinearLayout)findViewById(R.id.line_pictureViewActivity);
        // With a single image no dots are drawn and points stays empty.
        if(fragments.size() > 1){
            // One LayoutParams object is shared by every dot; the 5-pixel side margins put 10
            // pixels between neighbours.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5,0,5,0);
            for(int i = 0; i < fragments.size(); i++){
                ImageView image = new ImageView(this);
                image.setLayoutParams(lp);
                // Only the start index gets the focused image; for example, pos 2 with four images
                // lights the third dot.
                if(i==pos){
                    image.setImageResource(R.mipmap.ic_page_indicator_focused);
                }else{
                    image.setImageResource(R.mipmap.ic_page_indicator);
                }
                points.add(image);
                bottom.addView(image);
            }
        }
        vp = (ViewPager)findViewById(R.id.vp_pictureView);
        mViewPageFragmentAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), fragments);
        vp.setAdapter(mViewPageFragmentAdapter);
        // The adapter must be set first so that the requested index exists in the pager.
        vp.setCurrentItem(pos);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The old dot is cleared using pos before pos is overwritten; reversing these
                // steps would lose the previous index.
                points.get(pos).setImageResource(R.mipmap.ic_page_indicator);
                points.get(position).setImageResource(R.mipmap.ic_page_indicator_focused);
                pos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
