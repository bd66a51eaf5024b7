/*
 * Plain data holder for one province: name, code, sort name and its cities. It is the top of the
 * province, city and district tree.
 */
package com.qualelor.mall.province;

import java.util.List;

/**
 * 省
 */
public class ProvinceModel {
	private String name;
	private String code;
	private String nameSort;
	/**
	 * Stored as given, and null until setCityList is called.
	 */
	private List<CityModel> cityList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setNameSort(String nameSort) {
		this.nameSort = nameSort;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}
}
