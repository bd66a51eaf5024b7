package com.qualelor.mall.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView for a PullToRefreshLayout: it can be pulled down at its top and up at its bottom.
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return PullableLists.canPullDown(this);
	}

	@Override
	public boolean canPullUp() {
		return PullableLists.canPullUp(this);
	}
}
