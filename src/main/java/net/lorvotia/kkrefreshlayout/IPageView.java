/*
 * Contract for a view that can be shown or hidden.
 */
package net.lorvotia.kkrefreshlayout;

import android.view.View;

public interface IPageView {
    View getView();

    void show();

    void hide();
}
