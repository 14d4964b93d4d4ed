/*
 * Footer for KKRefreshLayout that either shows a spinner with a loading message or hides the
 * spinner with a no-more-data message, and reports its sizes in pixels converted from dp using the
 * screen density.
 */
package net.lorvotia.kkrefreshlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 默认加载更多底部：进度圈 + 提示文字（正在加载… / 没有更多数据了）
 */
public class DefaultFooterView extends FrameLayout implements IFooterView {

    private ProgressBar loadingPb;
    private TextView infoTv;

    public DefaultFooterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.kk_rl_default_footer_view, this, true);
        loadingPb = (ProgressBar) findViewById(R.id.loadingPb);
        infoTv = (TextView) findViewById(R.id.infoTv);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void showLoading() {
        loadingPb.setVisibility(VISIBLE);
        infoTv.setText(R.string.kk_rl_loading_more);
    }

    @Override
    public void showNoMore() {
        loadingPb.setVisibility(GONE);
        infoTv.setText(R.string.kk_rl_no_more_data);
    }

    @Override
    public void onScroll(float offset) {
        //文字由 showLoading / showNoMore 决定，拖动时无需变化
    }

    /**
     * In KKRefreshLayout these values are the remaining scroll distance that triggers auto
     * loading, the release threshold, the drag limit and the resting offset while loading: 50, 50,
     * 100 and 50 dp.
     */
    @Override
    public int autoLoadOnEndSize() {
        return dp(50);
    }

    @Override
    public int getMinLoadMoreSize() {
        return dp(50);
    }

    @Override
    public int getMaxSize() {
        return dp(100);
    }

    @Override
    public int getLoadingSize() {
        return dp(50);
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 50 dp at density 2.75 is
        // 137.5, which becomes 138.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
