/*
 * Carries one delivery address as strings: the province, city and county names next to their
 * codes, the street detail, the consignee and a phone number. Every field has a plain getter and
 * setter, and none of them checks or converts its value.
 */
package com.qualelor.mall.bean;

import java.io.Serializable;

/**
 * 收货地址；isDefault 为 "1" 表示默认地址，未设置时为 "0"。
 * 作为 Serializable 放进 Intent 和 OrderBean 的 Parcel。
 */
public class DeliveryBean implements Serializable {
    /**
     * Java serialization compares this value when it reads an instance back, so keeping it fixed
     * lets a serialized bean be restored as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String addressId;
    private String consignee;
    private String addressProvince;
    private String addressCity;
    private String addressCounty;
    private String addressDetail;
    private String addressMoblie;
    /**
     * A new bean starts out non-default, and setIsDefault accepts any string, so a value other
     * than "1" is simply treated by readers as not the default.
     */
    private String isDefault = "0";
    /**
     * The codes are stored apart from the names and nothing here keeps them in step, so a caller
     * changing a province name must also set provinceCode itself.
     */
    private String provinceCode;
    private String cityCode;
    private String countyCode;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getAddressProvince() {
        return addressProvince;
    }

    public void setAddressProvince(String addressProvince) {
        this.addressProvince = addressProvince;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressCounty() {
        return addressCounty;
    }

    public void setAddressCounty(String addressCounty) {
        this.addressCounty = addressCounty;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getAddressMoblie() {
        return addressMoblie;
    }

    public void setAddressMoblie(String addressMoblie) {
        this.addressMoblie = addressMoblie;
    }

    public String getIsDefault() {
        return isDefault;
    }

    /**
     * The setter accepts null, which replaces the "0" default, so code testing isDefault should
     * compare with "1" rather than with "0".
     */
    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }
}
