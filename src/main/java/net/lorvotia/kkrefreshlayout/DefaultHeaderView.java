/*
 * Header for KKRefreshLayout whose text follows the pull: below the refresh threshold it asks the
 * user to pull, at or past it it asks them to release, and during a refresh it shows the spinner
 * and refreshing text. The refreshing flag, set by startRefresh and cleared by stopRefresh, keeps
 * scroll updates from replacing the refreshing text.
 */
package net.lorvotia.kkrefreshlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 默认下拉刷新头部：进度圈 + 提示文字（下拉刷新 / 释放立即刷新 / 正在刷新…）
 */
public class DefaultHeaderView extends FrameLayout implements IHeaderView {

    private ProgressBar loadingPb;
    private TextView infoTv;
    private boolean refreshing;

    public DefaultHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.kk_rl_default_header_view, this, true);
        loadingPb = (ProgressBar) findViewById(R.id.loadingPb);
        infoTv = (TextView) findViewById(R.id.infoTv);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onScroll(float scrollHeight) {
        if (!refreshing) {
            // At density 2 the threshold is 120 px, so an offset of 119 px shows the pull text and
            // 120 px shows the release text.
            infoTv.setText(scrollHeight >= getMinRefreshSize()
                    ? R.string.kk_rl_release_to_refresh : R.string.kk_rl_pull_to_refresh);
        }
    }

    @Override
    public int getMinRefreshSize() {
        // The 60 dp release threshold is larger than the 50 dp resting size, so while refreshing
        // the header settles a little short of the threshold.
        return dp(60);
    }

    @Override
    public int getRefreshingSize() {
        return dp(50);
    }

    @Override
    public void startRefresh() {
        refreshing = true;
        loadingPb.setVisibility(VISIBLE);
        infoTv.setText(R.string.kk_rl_refreshing);
    }

    @Override
    public void stopRefresh() {
        refreshing = false;
        loadingPb.setVisibility(GONE);
        infoTv.setText(R.string.kk_rl_pull_to_refresh);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
