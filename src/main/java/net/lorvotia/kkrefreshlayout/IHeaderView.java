/*
 * Contract for a header view with scroll feedback, refresh sizes and refresh start/stop.
 */
package net.lorvotia.kkrefreshlayout;

import android.view.View;

public interface IHeaderView {

    View getView();

    void onScroll(float scrollHeight);

    int getMinRefreshSize();

    int getRefreshingSize();

    void startRefresh();

    void stopRefresh();


}
