package com.qualelor.mall.province;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for wheel adapter.
 * 
 */
public interface WheelViewAdapter {
	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Gets a wheel item view by index.
	 * 
	 * @param index the item index
	 * @param convertView the old view to reuse if possible. Note: You should
	 * check that this view is non-null and of an appropriate type before using
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item views. Null if index is out of bounds
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Gets the empty item view (such as if there are no actual items but the
	 * widget should still have a value).
	 * 
	 * @param convertView the old view to reuse if possible. Note: You should
	 * check that this view is non-null and of an appropriate type before using
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item views or null
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
}
