/*
 * Base for wheel adapters whose rows are centred single-line text views. A subclass supplies the
 * item count and getItemText, and getItem turns that text into a view, reusing the given view when
 * it is a TextView. Observers are kept in a DataSetObservable so the wheel can register and
 * unregister for changes.
 */
package com.qualelor.mall.province;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are single-line text rows; subclasses give the count and the text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private Context context;
	private DataSetObservable dataSetObservable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view;
		// instanceof is also false for null, so a new TextView is made both when nothing is passed
		// and when the passed view is of another type.
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setGravity(Gravity.CENTER);
			view.setSingleLine(true);
			view.setTextColor(Color.parseColor("#333333"));
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// No filler view is offered for empty positions; callers get null.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}
}
