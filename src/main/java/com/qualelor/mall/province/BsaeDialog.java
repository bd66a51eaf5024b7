/*
 * Base dialog that loads the shared province list from MyApplication and holds the current
 * province, city and district for subclasses. Every constructor loads the list right after the
 * Dialog constructor, so it is set before any subclass constructor body runs.
 */
package com.qualelor.mall.province;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qualelor.mall.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Base dialog holding the province, city and district data.
 *
 */
public class BsaeDialog extends Dialog {

	protected List<ProvinceModel> mProvinceDatas;
	protected CityModel mCurrentCity;
	protected ProvinceModel mCurrentProvice;
	/**
	 * These start as empty lists so size checks in subclasses work before any city or district has
	 * been chosen.
	 */
	protected List<CityModel> mCitisDatas = new ArrayList<CityModel>();
	protected List<DistrictModel> mDistrictDatas = new ArrayList<DistrictModel>();
	protected DistrictModel mCurrentDistrict;

	public BsaeDialog(Context context, int theme) {
		super(context, theme);
		initProvinceDatas(context);
	}

	public BsaeDialog(Context context) {
		super(context);
		initProvinceDatas(context);
	}

	protected BsaeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initProvinceDatas(context);
	}

	protected void initProvinceDatas(Context context) {
		// 获取地址数据
		mProvinceDatas=MyApplication.getProvinceModels();
	}

}
