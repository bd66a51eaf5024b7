/*
 * Carries one order's prices, shop, buyer contact, goods list, delivery, payment, invoice and
 * parent/child order data between Android components. It implements Parcelable: writeToParcel
 * flattens every field in a fixed order, and the protected Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Goods go through GoodsBean's own parcel support,
 * while the delivery object goes through Java serialization. Outside parcelling, the class is
 * plain getters and setters with no checks.
 */
package com.qualelor.mall.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderBean implements Parcelable {


    /**
     * These are the values intended for type, but setType does not check them, so any int can be
     * stored and parcelled.
     */
    public static final int TYPE_FUKUAN = 0;
    public static final int TYPE_FAHUO = 1;
    public static final int TYPE_SHOUHUO = 2;
    public static final int TYPE_HUODAOFUKUANG = 6;
    public static final int TYPE_INVALID = 30;
    public static final int TYPE_EVALUATION = 31;
    public static final int TYPE_OVER = 32;


    /**
     * 订单id
     */
    private String orderId;
    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 订单实收总价
     */
    private String allPrice;
    /**
     * 订单原始总价
     */
    private String oldPrice;
    /**
     * 水单支付价
     */
    private String orderPrePrice;
    /**
     * 支付端
     */
    private String payClient;

    /**
     * 订单类型，取值见 TYPE_ 常量
     */
    private int type;

    /**
     * 店铺名字
     */
    private String shopName;

    /**
     * 其他说明信息
     */
    private String otherInfo;

    /**
     * 手机号
     */
    private String phoneNumber;

    /**
     * 订单内商品集合
     */
    private List<GoodsBean> goodsBeans;
    /**
     * 时间
     */
    private String time;

    /**
     * 是否已经评价
     */
    private boolean isEvaluation;

    /**
     * 是否已经提交工单
     */
    private boolean isConsultation;


    /**
     * 配送信息对象
     */
    private DeliveryBean deliveryBean;

    /**
     * 支付方式
     */
    private String payStyle;

    /**
     * 是否需要开发票
     */
    private String isInvoice;

    /**
     * 发票头
     */
    private String invoiceTitle;

    /**
     * 发票类型
     */
    private String invoiceType;

    /**
     * 购物车id
     */
    private String shoppingCartId;

    private String supplyerId;

    private String orderCode;       //父订单的Ordercode

    private String parentStatus;   //该订单对应的父订单的状态

    private String logisticsInfor;

    /**
     * 运单号
     */
    private String trackingNum;

    /**
     * Starts at 0 for a new bean; when rebuilt from a parcel it takes the last int that was
     * written.
     */
    private int sonNum = 0;


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(String allPrice) {
        this.allPrice = allPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getOrderPrePrice() {
        return orderPrePrice;
    }

    public void setOrderPrePrice(String orderPrePrice) {
        this.orderPrePrice = orderPrePrice;
    }

    public String getPayClient() {
        return payClient;
    }

    public void setPayClient(String payClient) {
        this.payClient = payClient;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getType() {
        return type;
    }

    /**
     * Stores any int; nothing compares it with the TYPE_ constants.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns the field itself, so a caller changing the list changes this bean's goods too.
     */
    public List<GoodsBean> getGoodsBeans() {
        return goodsBeans;
    }

    public void setGoodsBeans(List<GoodsBean> goodsBeans) {
        this.goodsBeans = goodsBeans;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isEvaluation() {
        return isEvaluation;
    }

    public void setIsEvaluation(boolean isEvaluation) {
        this.isEvaluation = isEvaluation;
    }

    public boolean isConsultation() {
        return isConsultation;
    }

    public void setIsConsultation(boolean isConsultation) {
        this.isConsultation = isConsultation;
    }

    public DeliveryBean getDeliveryBean() {
        return deliveryBean;
    }

    public void setDeliveryBean(DeliveryBean deliveryBean) {
        this.deliveryBean = deliveryBean;
    }

    public String getPayStyle() {
        return payStyle;
    }

    public void setPayStyle(String payStyle) {
        this.payStyle = payStyle;
    }

    public String getIsInvoice() {
        return isInvoice;
    }

    public void setIsInvoice(String isInvoice) {
        this.isInvoice = isInvoice;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getShoppingCartId() {
        return shoppingCartId;
    }

    public void setShoppingCartId(String shoppingCartId) {
        this.shoppingCartId = shoppingCartId;
    }

    public String getSupplyerId() {
        return supplyerId;
    }

    public void setSupplyerId(String supplyerId) {
        this.supplyerId = supplyerId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    /**
     * Backed by parentCode, which is declared further down the class but is an ordinary instance
     * field like the others.
     */
    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getParentStatus() {
        return parentStatus;
    }

    public void setParentStatus(String parentStatus) {
        this.parentStatus = parentStatus;
    }

    public String getLogisticsInfor() {
        return logisticsInfor;
    }

    public void setLogisticsInfor(String logisticsInfor) {
        this.logisticsInfor = logisticsInfor;
    }

    public String getTrackingNum() {
        return trackingNum;
    }

    public void setTrackingNum(String trackingNum) {
        this.trackingNum = trackingNum;
    }

    public int getSonNum() {
        return sonNum;
    }

    public void setSonNum(int sonNum) {
        this.sonNum = sonNum;
    }

    private String parentCode;     //此属性为拆分订单中使用




    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeString(this.orderNo);
        dest.writeString(this.allPrice);
        dest.writeString(this.oldPrice);
        dest.writeString(this.orderPrePrice);
        dest.writeString(this.payClient);
        dest.writeString(this.shopName);
        dest.writeInt(this.type);
        dest.writeString(this.otherInfo);
        dest.writeString(this.phoneNumber);
        // Writes each GoodsBean through its own writeToParcel; a null list is recorded as null and
        // createTypedArrayList returns null for it.
        dest.writeTypedList(this.goodsBeans);
        dest.writeString(this.time);
        // Booleans travel as one byte, 1 for true and 0 for false, and are decoded on reading by
        // comparing with 0.
        dest.writeByte(this.isEvaluation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isConsultation ? (byte) 1 : (byte) 0);
        // Uses Java serialization rather than Parcelable, so DeliveryBean must be Serializable for
        // this write to succeed.
        dest.writeSerializable(this.deliveryBean);
        dest.writeString(this.payStyle);
        dest.writeString(this.isInvoice);
        dest.writeString(this.invoiceTitle);
        dest.writeString(this.invoiceType);
        dest.writeString(this.shoppingCartId);
        dest.writeString(this.supplyerId);
        dest.writeString(this.orderCode);
        // parentCode goes between orderCode and parentStatus even though it is declared after
        // every other field. The constructor reads it at the same position.
        dest.writeString(this.parentCode);
        dest.writeString(this.parentStatus);
        dest.writeString(this.logisticsInfor);
        dest.writeString(this.trackingNum);
        dest.writeInt(this.sonNum);
    }

    /**
     * Empty bean to fill through setters: objects start null, booleans false and ints 0.
     */
    public OrderBean() {
    }

    /**
     * Rebuilds a bean from a parcel written by writeToParcel, reading the same 27 values in the
     * same order and with the same types.
     */
    protected OrderBean(Parcel in) {
        this.orderId = in.readString();
        this.orderNo = in.readString();
        this.allPrice = in.readString();
        this.oldPrice = in.readString();
        this.orderPrePrice = in.readString();
        this.payClient = in.readString();
        this.shopName = in.readString();
        this.type = in.readInt();
        this.otherInfo = in.readString();
        this.phoneNumber = in.readString();
        // Needs GoodsBean.CREATOR to rebuild each element of the list.
        this.goodsBeans = in.createTypedArrayList(GoodsBean.CREATOR);
        this.time = in.readString();
        this.isEvaluation = in.readByte() != 0;
        this.isConsultation = in.readByte() != 0;
        // readSerializable returns Object, hence the cast; a null deliveryBean written earlier
        // comes back as null.
        this.deliveryBean = (DeliveryBean) in.readSerializable();
        this.payStyle = in.readString();
        this.isInvoice = in.readString();
        this.invoiceTitle = in.readString();
        this.invoiceType = in.readString();
        this.shoppingCartId = in.readString();
        this.supplyerId = in.readString();
        this.orderCode = in.readString();
        this.parentCode = in.readString();
        this.parentStatus = in.readString();
        this.logisticsInfor = in.readString();
        this.trackingNum = in.readString();
        this.sonNum = in.readInt();
    }

    /**
     * Android uses this factory to recreate OrderBean instances from parcels, for example from an
     * Intent extra; newArray sizes typed arrays of them.
     */
    public static final Parcelable.Creator<OrderBean> CREATOR = new Parcelable.Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel source) {
            return new OrderBean(source);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };
}
