package com.qualelor.mall.province;

/**
 * On wheel item click listener.
 *
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when an item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked( WheelView wheel, int itemIndex);
}
