/*
 * Feeds district names to a wheel from a list of DistrictModel. Each getItemText call stores the
 * model at that index, so getDistrictModel returns the last one looked up, or null if no valid
 * index has been requested yet.
 */
package com.qualelor.mall.province;

import android.content.Context;

import java.util.List;

public class DistrictAdapter extends AbstractWheelTextAdapter {
	private List<DistrictModel> data;
	private DistrictModel districtModel=null;
	
	public DistrictAdapter(Context context, List<DistrictModel> data) {
		super(context);
		this.data = data;
	}

	public DistrictModel getDistrictModel() {
		return districtModel;
	}

	@Override
	protected String getItemText(int index) {
		String district=null;
		if (data != null && data.size() >= 0 && index < data.size()) {
			districtModel=data.get(index);
			district = districtModel.getName();
		}
		return district;
	}

	@Override
	public int getItemsCount() {
		return data.size();
	}

}
