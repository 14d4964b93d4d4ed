/*
 * Shows a product's details in three tabs: pictures, attributes and comments. Each tab is a
 * fragment created once in init, with arguments taken from the intent's goodsAttr and goodsId
 * extras. Tapping a tab row first calls changeSelect to move the red text and underline, then
 * switchFragment to hide the visible fragment and add or show the target. pos holds the
 * highlighted tab index and currentFragment the visible fragment. Both start at the picture tab,
 * and onClick must update both for each tab.
 */
package com.ixrazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrazo.R;
import com.ixrazo.fragment.GoodsAttrAttrFragment;
import com.ixrazo.fragment.GoodsAttrCommentFragment;
import com.ixrazo.fragment.GoodsAttrPicFragment;

public class GoodsAttrActivity extends AppCompatActivity implements View.OnClickListener {

    private FragmentManager mfManager;
    private Fragment currentFragment;
    /**
     * Index 0 is pictures, 1 is attributes and 2 is comments in all three arrays; pos and
     * changeSelect use the same indexes.
     */
    private LinearLayout[] lines;
    private TextView[] words;
    private View[] vs;
    private int pos;
    private GoodsAttrPicFragment goodsAttrPicFragment;
    private GoodsAttrAttrFragment goodsAttrAttrFragment;
    private GoodsAttrCommentFragment goodsAttrCommentFragment;

    private String attr;
    private int goodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_attr);
        init();
    }

    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_goodsAttr);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        mfManager = getSupportFragmentManager();
        Intent intent = getIntent();
        attr = intent.getStringExtra("goodsAttr");
        // goodsId defaults to 0 when the extra is missing and is passed to the fragments as a
        // string.
        goodsId = intent.getIntExtra("goodsId", 0);

        lines = new LinearLayout[3];
        words = new TextView[3];
        vs = new View[3];
        lines[0] = ((LinearLayout) findViewById(R.id.line_categoryAttr_pic));
        lines[1] = ((LinearLayout) findViewById(R.id.line_categoryAttr_attr));
        lines[2] = ((LinearLayout) findViewById(R.id.line_categoryAttr_comment));
        words[0] = ((TextView) findViewById(R.id.tv_categoryAttr_pic));
        words[1] = ((TextView) findViewById(R.id.tv_categoryAttr_attr));
        words[2] = ((TextView) findViewById(R.id.tv_categoryAttr_comment));
        vs[0] = findViewById(R.id.v_categoryAttr_pic);
        vs[1] = findViewById(R.id.v_categoryAttr_attr);
        vs[2] = findViewById(R.id.v_categoryAttr_comment);

        goodsAttrPicFragment = new GoodsAttrPicFragment();
        Bundle bundle = new Bundle();
        // The picture fragment gets the id under the key "word", and the comment fragment gets it
        // under "goodsId".
        bundle.putString("word", String.valueOf(goodsId));
        goodsAttrPicFragment.setArguments(bundle);
        goodsAttrAttrFragment = new GoodsAttrAttrFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("attr", attr);
        goodsAttrAttrFragment.setArguments(bundle2);
        goodsAttrCommentFragment = new GoodsAttrCommentFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("goodsId", String.valueOf(goodsId));
        goodsAttrCommentFragment.setArguments(bundle3);
        currentFragment = goodsAttrPicFragment;
        // Only the first fragment is placed with replace. Later ones are added beside it and then
        // hidden or shown, so every added fragment stays in the container.
        mfManager.beginTransaction().replace(R.id.frame_categoryAttr, goodsAttrPicFragment).commitAllowingStateLoss();

        for (int i = 0; i < lines.length; i++) {
            lines[i].setOnClickListener(this);
        }
    }

    private void changeSelect(int index) {
        // A tap on the current tab does nothing. Otherwise, with pos 0 and index 2, tab 2 turns
        // red with its underline shown, tab 0 takes color_word4 with its underline hidden, and pos
        // becomes 2.
        if (pos != index) {
            words[index].setTextColor(getResources().getColor(R.color.color_red));
            vs[index].setVisibility(View.VISIBLE);
            words[pos].setTextColor(getResources().getColor(R.color.color_word4));
            // INVISIBLE rather than GONE keeps the underline's space, so the tab row does not
            // change height.
            vs[pos].setVisibility(View.INVISIBLE);
            pos = index;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId())
            finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.line_categoryAttr_pic:
                changeSelect(0);
                switchFragment(currentFragment, goodsAttrPicFragment);
                break;
            case R.id.line_categoryAttr_attr:
                changeSelect(1);
                switchFragment(currentFragment, goodsAttrAttrFragment);
                break;
            case R.id.line_categoryAttr_comment:
                changeSelect(2);
                switchFragment(currentFragment, goodsAttrCommentFragment);
                break;
        }
    }

    private void switchFragment(Fragment from, Fragment to) {
        // Switching to the visible fragment is a no-op, and currentFragment is updated before the
        // transaction. In onClick, from is always the previous currentFragment.
        if (currentFragment != to) {
            currentFragment = to;
            // isAdded picks add or show, so each fragment is added at most once and is only
            // hidden, not removed, while another tab is visible.
            if (!to.isAdded()) { // 先判断是否被add过
                mfManager.beginTransaction().hide(from).add(R.id.frame_categoryAttr, to).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                // commitAllowingStateLoss does not throw if the activity state is already saved,
                // but this change can be lost when that state is restored.
                mfManager.beginTransaction().hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            }
        }
    }
}
