/*
 * Plain data holder for one district, with a name, a sort name and a code, all filled in through
 * setters.
 */
package com.qualelor.mall.province;

/**
 * 区县；zipcode 为区县编码
 */
public class DistrictModel {
	private String name;
	private String sortName;
	private String zipcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
