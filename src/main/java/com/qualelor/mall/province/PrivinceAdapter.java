/*
 * Feeds province names to a wheel from the list given at construction, with the item count equal
 * to that list's size.
 */
package com.qualelor.mall.province;

import android.content.Context;

import java.util.List;

/**
 * Wheel adapter for provinces
 */
public class PrivinceAdapter extends AbstractWheelTextAdapter {
    
	private List<ProvinceModel> dataProvinces;
	private ProvinceModel provinceModel=null;
    /**
     * Constructor
     * @param dataProvinces list with items
     */
    public PrivinceAdapter(Context context, List<ProvinceModel> dataProvinces) {
        super(context);
        this.dataProvinces = dataProvinces;
    }
    
	/**
	 * Returns the model of the last index passed to getItemText, which need not be the wheel's
	 * current item; it is null until a valid index is looked up.
	 */
	public ProvinceModel getProvinceModel() {
		return provinceModel;
	}

	@Override
	protected String getItemText(int index) {
		String province = null;
		if (dataProvinces != null && dataProvinces.size() >= 0 && index < dataProvinces.size()) {
			provinceModel=dataProvinces.get(index);
			province = provinceModel.getName();
		}
		return province;
	}

	@Override
	public int getItemsCount() {
		return dataProvinces.size();
	}


}
