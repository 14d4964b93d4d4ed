/*
 * Shows an order list with five tabs, all of which share one fragment container. The arrays
 * linearLayouts, views, words and orderListFragments run in parallel by index 0 to 4 (all,
 * waitPay, waitReceive, orderSuccess, afterMarket). pos holds the selected index. It starts from
 * the "pos" extra and is overridden by whichever restored fragment is visible. A click runs
 * changeList, which moves the red label and the indicator, and switchFragment, which hides the
 * current fragment and then either adds the target under the tag of its index or shows it again.
 */
package com.ixrazo.activity;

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
import com.ixrazo.fragment.OrderListFragment;

public class MyOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private FragmentManager mfManager;
    private Fragment currentFragment;
    private LinearLayout[] linearLayouts;
    private OrderListFragment[] orderListFragments;
    private View[] views;
    private TextView[] words;
    /**
     * Selected tab index. It directly indexes every array, so it must stay within 0 to 4.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        init();
    }

    private void init() {
        pos = getIntent().getIntExtra("pos", 0);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_myOrder);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.bacj_black);
        setSupportActionBar(mToolbar);

        linearLayouts = new LinearLayout[5];
        views = new View[5];
        orderListFragments = new OrderListFragment[5];
        words = new TextView[5];
        linearLayouts[0] = (LinearLayout) findViewById(R.id.line_myOrder_all);
        linearLayouts[1] = (LinearLayout) findViewById(R.id.line_myOrder_waitPay);
        linearLayouts[2] = (LinearLayout) findViewById(R.id.line_myOrder_waitReceive);
        linearLayouts[3] = (LinearLayout) findViewById(R.id.line_myOrder_orderSuccess);
        linearLayouts[4] = (LinearLayout) findViewById(R.id.line_myOrder_afterMarket);
        for (int i = 0; i < linearLayouts.length; i++) {
            linearLayouts[i].setOnClickListener(this);
        }

        views[0] = findViewById(R.id.v_myOrder_all);
        views[1] = findViewById(R.id.v_myOrder_waitPay);
        views[2] = findViewById(R.id.v_myOrder_waitReceive);
        views[3] = findViewById(R.id.v_myOrder_orderSuccess);
        views[4] = findViewById(R.id.v_myOrder_afterMarket);

        words[0] = (TextView) findViewById(R.id.tv_myOrder_all);
        words[1] = (TextView) findViewById(R.id.tv_myOrder_waitPay);
        words[2] = (TextView) findViewById(R.id.tv_myOrder_waitReceive);
        words[3] = (TextView) findViewById(R.id.tv_myOrder_orderSuccess);
        words[4] = (TextView) findViewById(R.id.tv_myOrder_afterMarket);

        // Fragment tags are the index strings "0" to "4", the same tags used by both add calls.
        // For example, if a restored fragment tagged "2" is not hidden, pos becomes 2 whatever the
        // intent said.
        for (int i = 0; i < orderListFragments.length; i++) {
            //重建时沿用恢复的列表页，显示着的那页仍为当前页
            OrderListFragment orderListFragment = (OrderListFragment) getSupportFragmentManager().findFragmentByTag("" + i);
            if (orderListFragment == null) orderListFragment = new OrderListFragment();
            else if (!orderListFragment.isHidden()) pos = i;
            // The arguments carry the index so that switchFragment can rebuild the tag when it
            // adds this fragment later.
            Bundle bundle = new Bundle();
            bundle.putInt("pos", i);
            orderListFragment.setArguments(bundle);
            orderListFragments[i] = orderListFragment;
        }

        // Marks the starting tab with the red label and its visible indicator. The other four keep
        // their layout defaults.
        words[pos].setTextColor(getResources().getColor(R.color.color_red));
        views[pos].setVisibility(View.VISIBLE);
        currentFragment = orderListFragments[pos];
        mfManager = getSupportFragmentManager();

        // A restored fragment is already in the container and must not be added a second time.
        // Otherwise only the starting tab is added, and the others are added lazily on first
        // visit.
        if (!currentFragment.isAdded())
            mfManager.beginTransaction().add(R.id.frame_orderList, orderListFragments[pos], "" + pos).commitAllowingStateLoss();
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
            case R.id.line_myOrder_all:
                changeList(0);
                break;
            case R.id.line_myOrder_waitPay:
                changeList(1);
                break;
            case R.id.line_myOrder_waitReceive:
                changeList(2);
                break;
            case R.id.line_myOrder_orderSuccess:
                changeList(3);
                break;
            case R.id.line_myOrder_afterMarket:
                changeList(4);
                break;
        }
    }

    /**
     * Clicking the current tab does nothing. The old tab is dimmed after the switch using the old
     * pos, and only then is pos updated. Assigning pos first would dim the tab that was just
     * selected.
     */
    private void changeList(int index) {
        if (index != pos) {
            words[index].setTextColor(getResources().getColor(R.color.color_red));
            views[index].setVisibility(View.VISIBLE);
            switchFragment(currentFragment, orderListFragments[index]);
            words[pos].setTextColor(getResources().getColor(R.color.color_word1));
            views[pos].setVisibility(View.INVISIBLE);
            pos = index;
        }
    }

    /**
     * Fragments are hidden and shown rather than replaced, so each tab keeps its loaded view. The
     * state-loss commit avoids an exception if a switch happens after the state has been saved.
     */
    private void switchFragment(Fragment from, Fragment to) {
        // currentFragment is updated before the transaction runs, so a repeated call with the same
        // target is skipped.
        if (currentFragment != to) {
            currentFragment = to;
            if (!to.isAdded()) {
                mfManager.beginTransaction().hide(from).add(R.id.frame_orderList, to, "" + to.getArguments().getInt("pos")).commitAllowingStateLoss();
            } else {
                mfManager.beginTransaction().hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }
}
