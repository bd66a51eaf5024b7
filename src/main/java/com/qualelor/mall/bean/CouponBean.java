/*
 * Carries one coupon's data as sixteen strings and two booleans and lets it travel between Android
 * components through the Parcelable mechanism. writeToParcel flattens the fields in a fixed
 * sequence, and the Parcel constructor reads them back in that same sequence. CREATOR is the hook
 * the platform calls to rebuild single objects and arrays. The getters and setters only read and
 * store fields.
 */
package com.qualelor.mall.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Any field added to this class must be written in writeToParcel and read in the Parcel
 * constructor at the same position. Otherwise every later value is read into the wrong field.
 */
public class CouponBean implements Parcelable {


    private String denomination;
    private String couponCondition;
    private String couponRange;
    private String codeGetTime;
    private String invalidTime;
    private String couponId;
    /**
     * Accessors are isAvailable and setIsAvailable, with the same pattern for isGet below; both
     * flags default to false.
     */
    private boolean isAvailable;
    private boolean isGet;

    private String status;
    private String shopName;
    private String couponName;
    private String codeGetType;
    private String codeNo;
    private String customerId;

    private String validBegin;
    private String codeStatus;
    private String circulation;
    private String reciveNum;

    public String getReciveNum() {
        return reciveNum;
    }

    public void setReciveNum(String reciveNum) {
        this.reciveNum = reciveNum;
    }

    public String getDenomination() {
        return denomination;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    public String getCouponCondition() {
        return couponCondition;
    }

    public void setCouponCondition(String couponCondition) {
        this.couponCondition = couponCondition;
    }

    public String getCouponRange() {
        return couponRange;
    }

    public void setCouponRange(String couponRange) {
        this.couponRange = couponRange;
    }

    public String getCodeGetTime() {
        return codeGetTime;
    }

    public void setCodeGetTime(String codeGetTime) {
        this.codeGetTime = codeGetTime;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public boolean isGet() {
        return isGet;
    }

    public void setIsGet(boolean isGet) {
        this.isGet = isGet;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCodeGetType() {
        return codeGetType;
    }

    public void setCodeGetType(String codeGetType) {
        this.codeGetType = codeGetType;
    }

    public String getCodeNo() {
        return codeNo;
    }

    public void setCodeNo(String codeNo) {
        this.codeNo = codeNo;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getValidBegin() {
        return validBegin;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public String getCodeStatus() {
        return codeStatus;
    }

    public void setCodeStatus(String codeStatus) {
        this.codeStatus = codeStatus;
    }

    public String getCirculation() {
        return circulation;
    }

    public void setCirculation(String circulation) {
        this.circulation = circulation;
    }

    /**
     * Returning 0 states that the flattened data contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.denomination);
        dest.writeString(this.couponCondition);
        dest.writeString(this.couponRange);
        dest.writeString(this.codeGetTime);
        dest.writeString(this.invalidTime);
        dest.writeString(this.couponId);
        // Each boolean becomes a single byte, 1 for true and 0 for false; the reader turns any
        // nonzero byte back into true.
        dest.writeByte(this.isAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isGet ? (byte) 1 : (byte) 0);
        dest.writeString(this.status);
        dest.writeString(this.shopName);
        dest.writeString(this.couponName);
        dest.writeString(this.codeGetType);
        dest.writeString(this.codeNo);
        dest.writeString(this.customerId);
        dest.writeString(this.validBegin);
        dest.writeString(this.codeStatus);
        dest.writeString(this.circulation);
        dest.writeString(this.reciveNum);
    }

    /**
     * Leaves every string null and both flags false, for objects filled through setters rather
     * than from a Parcel.
     */
    public CouponBean() {
    }

    /**
     * Reads in writeToParcel's order. For example, the seventh and eighth values are the two flag
     * bytes, so moving either write shifts every field after it.
     */
    protected CouponBean(Parcel in) {
        this.denomination = in.readString();
        this.couponCondition = in.readString();
        this.couponRange = in.readString();
        this.codeGetTime = in.readString();
        this.invalidTime = in.readString();
        this.couponId = in.readString();
        // Any nonzero byte counts as true, matching the 1 written for true.
        this.isAvailable = in.readByte() != 0;
        this.isGet = in.readByte() != 0;
        this.status = in.readString();
        this.shopName = in.readString();
        this.couponName = in.readString();
        this.codeGetType = in.readString();
        this.codeNo = in.readString();
        this.customerId = in.readString();
        this.validBegin = in.readString();
        this.codeStatus = in.readString();
        this.circulation = in.readString();
        this.reciveNum = in.readString();
    }

    /**
     * The platform finds this field by the name CREATOR when unparcelling, so it must stay public,
     * static and named exactly so.
     */
    public static final Parcelable.Creator<CouponBean> CREATOR = new Parcelable.Creator<CouponBean>() {
        @Override
        public CouponBean createFromParcel(Parcel source) {
            return new CouponBean(source);
        }

        @Override
        public CouponBean[] newArray(int size) {
            // Returns an array of the given size filled with nulls; callers fill the slots
            // afterwards.
            return new CouponBean[size];
        }
    };
}
