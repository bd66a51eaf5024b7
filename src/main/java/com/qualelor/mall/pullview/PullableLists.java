/*
 * Static helpers that decide, from the rows on screen, whether a list sits at its top or bottom
 * edge.
 */
package com.qualelor.mall.pullview;

import android.view.View;
import android.widget.AbsListView;

/**
 * Pullable 的列表实现：列表在顶端时可下拉，到底部时可上拉（空列表两者都可）
 */
public final class PullableLists {

	private PullableLists() {
	}

	public static boolean canPullDown(AbsListView list) {
		if (list.getCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0) != null
				&& list.getChildAt(0).getTop() >= 0;
	}

	public static boolean canPullUp(AbsListView list) {
		if (list.getCount() == 0) {
			return true;
		}
		if (list.getLastVisiblePosition() == list.getCount() - 1) {
			// Child indexes count from the first visible row, so the last row's view is at last
			// minus first.
			View last = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
			return last != null && last.getBottom() <= list.getMeasuredHeight();
		}
		return false;
	}
}
