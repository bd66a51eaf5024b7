/*
 * Supplies city names to a wheel from a list of CityModel, remembering the model at the last index
 * whose text was requested; an index past the end yields null text and leaves that model
 * unchanged.
 */
package com.qualelor.mall.province;

import android.content.Context;

import java.util.List;

public class CityAdapter extends AbstractWheelTextAdapter {
	
	private List<CityModel> data;
	private CityModel cityModel=null;
	
	public CityAdapter(Context context, List<CityModel> data) {
		super(context);
		this.data = data;
	}
	
	public CityModel getCityModel() {
		return cityModel;
	}

	@Override
	protected String getItemText(int index) {
		String city=null;
		if (data != null && data.size() >= 0 && index < data.size()) {
			cityModel=data.get(index);
			city = cityModel.getName();
		}
		return city;
	}

	@Override
	public int getItemsCount() {
		return data.size();
	}

}
