/*
 * Callback with one method for refreshing and one for loading more.
 */
package net.lorvotia.kkrefreshlayout;

public interface KKRefreshListener {
    void onRefresh();

    void onLoadMore();

}
