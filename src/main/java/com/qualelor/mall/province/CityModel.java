/*
 * Holds one city of the region data: its name, code, sort key and the districts inside it, each
 * read and set through plain accessors.
 */
package com.qualelor.mall.province;

import java.util.List;

/**
 * 市；nameSort 为拼音首字母
 */
public class CityModel {
	private String name;
	private String code;
	private String nameSort;
	/**
	 * Stored as given, not copied, and null until the setter is called.
	 */
	private List<DistrictModel> districtList;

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

	public String getNameSort() {
		return nameSort;
	}

	public void setNameSort(String nameSort) {
		this.nameSort = nameSort;
	}

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DistrictModel> districtList) {
		this.districtList = districtList;
	}
}
