/*
 * Shows three linked wheels for province, city and district, and reports the chosen triple to a
 * ProvinceDialogDao on confirm. Building the UI inflates the layout, finds the views, adds
 * listeners, then fills data; the base constructor has already loaded the province list. Turning
 * the province wheel reloads the city wheel and, through it, the district wheel, resetting both to
 * their first item. The current province, city and district fields track the choice.
 */
package com.qualelor.mall.province;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.qualelor.mall.R;
import com.qualelor.mall.io.ProvinceDialogDao;

import java.util.ArrayList;

public class ProvinceDialog extends BsaeDialog implements View.OnClickListener,OnWheelChangedListener {
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button mBtnConfirm;
    private RelativeLayout bgLayout=null;
    private Context context;
    private View view=null;
    private ProvinceDialogDao dao=null;
	
	public ProvinceDialog(Context context) {
		super(context, R.style.province_DialogStyle);
		initUI(context);
	}
	
	public void setProvinceDialogDao(ProvinceDialogDao dao)
	{
		this.dao=dao;
	}
	
	private void initUI(Context context) {
		this.context = context;
        view= LayoutInflater.from(context).inflate(R.layout.province_dialog, null);
		setUpViews();
		setUpListener();
		setUpData();
		setContentView(view);
		
	}

	private void setUpViews() {
		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		bgLayout=(RelativeLayout)view.findViewById(R.id.id_dialog_bg);
	}

	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(this);
		bgLayout.setOnClickListener(this);
	}

	private void setUpData() {
	
		mViewProvince.setViewAdapter(new PrivinceAdapter(context, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(7);
		
		updateCities();
		// updateCities already calls updateAreas when the province index is valid; this second
		// call still sets the district wheel and the city and district fields when it is not, for
		// example with an empty province list.
		updateAreas();
		
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);
		mViewProvince.setCurrentItem(0);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// Only district moves change the district field here; the guard skips an empty list,
			// where newValue would have no entry.
			if(mDistrictDatas!=null && mDistrictDatas.size()>0)
				mCurrentDistrict=mDistrictDatas.get(newValue);
		}
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// With an empty city list the city is blank and the district wheel empty, so nothing of
		// the province chosen before is kept.
		int cCurrent = mViewCity.getCurrentItem();
		if(cCurrent >=0 && cCurrent < mCitisDatas.size()){
		mCurrentCity = mCitisDatas.get(cCurrent);
		mDistrictDatas = mCurrentCity.getDistrictList();
		// A city with no district list gets an empty one, so the adapter and the size check below
		// never see null.
		if(mDistrictDatas == null)
			mDistrictDatas = new ArrayList<DistrictModel>();
		
		mViewDistrict.setViewAdapter(new DistrictAdapter(context, mDistrictDatas));
		if (mDistrictDatas != null && mDistrictDatas.size() > 0) {
			mViewDistrict.setCurrentItem(0);
			mCurrentDistrict = mDistrictDatas.get(0);
		}else{
			mCurrentDistrict = new DistrictModel();
		}
		
		}else{
			mCurrentCity = new CityModel();
			mDistrictDatas = new ArrayList<DistrictModel>();
			mViewDistrict.setViewAdapter(new DistrictAdapter(context, mDistrictDatas));
			mCurrentDistrict = new DistrictModel();
		}
	}


	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		
		int pCurrent = mViewProvince.getCurrentItem();
		// An out-of-range province index changes nothing, which keeps the previous city and
		// district wheels and fields.
		if(pCurrent >=0 && pCurrent <mProvinceDatas.size()){
		mCurrentProvice = mProvinceDatas.get(pCurrent);
		mCitisDatas = mCurrentProvice.getCityList();
		if(mCitisDatas == null)
			mCitisDatas = new ArrayList<CityModel>();
		mViewCity.setViewAdapter(new CityAdapter(context,mCitisDatas));
		// Each province change restarts the city wheel at its first entry and then rebuilds the
		// districts from that city.
		mViewCity.setCurrentItem(0);
		updateAreas();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// A tap on the background closes the dialog without reporting any choice.
		case R.id.id_dialog_bg:
			this.dismiss();
			break;
		case R.id.btn_confirm:
			showSelectedResult();
			break;
		}
		
	}

	private void showSelectedResult() {

		// The dialog closes whether or not a dao was set; with none, the selection is dropped.
		if(dao!=null)
			dao.selectProvinceAddress(mCurrentProvice,mCurrentCity,mCurrentDistrict);
		this.dismiss();
	}

}
