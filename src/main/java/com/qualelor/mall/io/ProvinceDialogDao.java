/*
 * Callback receiving the chosen province, city and district models together once an address is
 * picked.
 */
package com.qualelor.mall.io;

import com.qualelor.mall.province.CityModel;
import com.qualelor.mall.province.DistrictModel;
import com.qualelor.mall.province.ProvinceModel;

public interface ProvinceDialogDao {
	public void selectProvinceAddress(ProvinceModel pm, CityModel cm, DistrictModel dm);
}
