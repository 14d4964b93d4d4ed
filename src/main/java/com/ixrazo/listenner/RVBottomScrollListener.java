/*
 * Calls the subclass's getData when scrolling stops and the last item is fully visible at the
 * bottom of the RecyclerView. Staggered grids and LinearLayoutManager (including its subclasses)
 * are checked in separate ways. Other layout managers never trigger getData.
 */
package com.ixrazo.listenner;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

public abstract class RVBottomScrollListener extends RecyclerView.OnScrollListener {
	public abstract void getData();

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

		if (newState == RecyclerView.SCROLL_STATE_IDLE) {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

			if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
				StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;

				// The result is used as the number of spans, which sizes the array of last-visible
				// positions, one entry per span.
				int spanCount = staggeredGridLayoutManager.getColumnCountForAccessibility(null, null);
				int[] into = new int[spanCount];
				staggeredGridLayoutManager.findLastVisibleItemPositions(into);
				for (int i = 0; i < into.length; i++) {
					// An item counts as being in the last row when its position is within
					// spanCount of the end. For example, 20 items in 3 spans gives positions 17 to
					// 19. Its bottom must also lie within the RecyclerView's height. The break
					// makes one idle event call getData at most once.
					if (into[i] != RecyclerView.NO_POSITION && (into[i] >= staggeredGridLayoutManager.getItemCount() - spanCount)
							&& staggeredGridLayoutManager.findViewByPosition(into[i]).getBottom() <= recyclerView.getHeight()) {
						Log.d("cwr", "到底部了");
						// 获取数据
						getData();
						break;
					}
				}

			} else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
				int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
				View lastVisibleChild = linearLayoutManager.findViewByPosition(lastVisibleItemPosition);
				// This return also skips the super call at the end of the method.
				if (lastVisibleChild == null) return;
				// For example, 10 items with position 9 last visible gives 9 + 1 == 10. The bottom
				// check then requires that row to be fully shown.
				if (lastVisibleItemPosition + 1 == linearLayoutManager.getItemCount() && lastVisibleChild.getBottom() <= recyclerView.getHeight()) {
					Log.i("cwr", "onScrollStateChanged: 到底部了");
					// 获取数据
					getData();
				}
			}
		}


		super.onScrollStateChanged(recyclerView, newState);
	}



}
