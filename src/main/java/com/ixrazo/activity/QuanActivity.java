/*
 * Shows the user's coupons in three swipeable tabs, each a QuanFragment built with index 0, 1 or 2
 * and titled by the matching TAB_NAME entry. A toolbar menu view opens QuanRuleActivity.
 */
package com.ixrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixrazo.R;
import com.ixrazo.base.BaseActivity;
import com.ixrazo.fragment.QuanFragment;

import java.util.ArrayList;
import java.util.List;

public class QuanActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Titles are matched to fragments by position, so entry i must describe the fragment built
     * with newInstance(i). The array needs at least as many entries as mQuanFragments.
     */
    private static final String[] TAB_NAME = {"未使用", "已使用", "已过期"};
    private List<QuanFragment> mQuanFragments;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_quan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        mQuanFragments = new ArrayList<>();
        mQuanFragments.add(QuanFragment.newInstance(0));
        mQuanFragments.add(QuanFragment.newInstance(1));
        mQuanFragments.add(QuanFragment.newInstance(2));

        viewPager.setAdapter(new Adapter(getSupportFragmentManager()));
        // With three pages, a limit of 3 keeps every fragment alive while swiping instead of
        // recreating it.
        viewPager.setOffscreenPageLimit(3);

        findViewById(R.id.menuRule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(QuanActivity.this, QuanRuleActivity.class));
            }
        });
    }

    /**
     * Serves the pre-built fragments by position. The page count follows the list size.
     */
    class Adapter extends FragmentPagerAdapter {
        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_NAME[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mQuanFragments.get(position);
        }

        @Override
        public int getCount() {
            return mQuanFragments.size();
        }
    }
}
