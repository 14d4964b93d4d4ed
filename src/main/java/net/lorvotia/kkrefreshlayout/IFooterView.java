/*
 * Contract for a footer view that shows loading or no-more states and gives its load sizes.
 */
package net.lorvotia.kkrefreshlayout;

import android.view.View;

public interface IFooterView {
    View getView();

    void showLoading();

    void showNoMore();

    void onScroll(float offset);

    int autoLoadOnEndSize();

    int getMinLoadMoreSize();

    int getMaxSize();

    int getLoadingSize();

}
