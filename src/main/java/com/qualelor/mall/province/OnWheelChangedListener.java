package com.qualelor.mall.province;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method be called if wheel have been changed.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue item index, current item which can be considered as old item
	 * @param newValue item index, current item which can be considered as new item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
