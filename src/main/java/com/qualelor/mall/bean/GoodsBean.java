/*
 * Describes one product: its listing data, prices, counters, cart and selection state, and a
 * nested list of further products. The afinal Table annotation names the SQLite table for the
 * class, and Parcelable lets instances pass between Android components. writeToParcel and the
 * Parcel constructor move all thirty-seven fields in one fixed order. The nested list is handled
 * by running the same Parcelable code on each element. Prices and stock are kept as strings while
 * counters are ints, so callers parse text before doing arithmetic.
 */
package com.qualelor.mall.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The afinal Table annotation maps this class to the SQLite table given in its name attribute;
 * changing that value points the class at a different table.
 */
@Table(name = "qualelor_Goods_Bean") //数据库表名
public class GoodsBean implements Parcelable {

    /**
     * Deprecated constant with value 1, while TYPE_COLLECTION below is 2. Code that still uses
     * either one gets deprecation warnings at compile time.
     */
    @Deprecated
    public static final int TYPE_CART = 1;
    @Deprecated
    public static final int TYPE_COLLECTION = 2;

    /**
     * Primitive id that is 0 when never set; it is the first value written to a Parcel.
     */
    private int id;
    private String supplyerId;
    /**
     * 网站编号
     */
    private int shopID;
    /**
     * 商品ID
     */
    private String goods_id;

    /**
     * 商品详情id
     */
    private String goodsproductId;
    private String shopName;


    /**
     * 商品名称
     */
    private String productName;
    /**
     * 商品信息
     */
    private String productInfo;
    /**
     * 商品原价
     */
    private String oldPrice;
    /**
     * 现价
     */
    private String newPrice;
    /**
     * Prices are text, so compare them only after parsing: as strings "9.5" sorts after "10".
     */
    private String goods_promotion_price;

    /**
     * 图片
     */
    private String iconPath;
    /**
     * count and initCount below are separate ints, each defaulting to 0; neither setter checks the
     * value it stores.
     */
    private int count;
    private int similarCount;
    private int likeCout;
    /**
     * A single String, not a list, so any separate ids inside it must be split by the caller.
     */
    private String similarIdArr;
    private String goods_image;
    /**
     * 销量
     */
    private int monthCount;
    /**
     * 商品面额
     */
    private String goodsDeno;
    /**
     * 商品类型
     */
    private int goodsDBType;
    private String shoppingCartId;
    /**
     * Stock as text, unlike the int stock in CartItemBean; parse it before comparing it with a
     * count.
     */
    private String goodsInfoStock;
    /**
     * 是否选中
     */
    private boolean isSelect;
    private String goodsDetailDesc;

    /**
     * 商品所在地区；
     */
    private String merArea;

    /**
     * Nested products of this same type, null until set. writeTypedList writes a null list as a -1
     * marker, which createTypedArrayList turns back into null. The list must not contain this bean
     * or one of its ancestors, or writing to a Parcel recurses without end.
     */
    private List<GoodsBean> gigGoodsBeans;

    private int initCount;

    private String goodsLogisticsDesc;

    private String isSend;
    /**
     * 是否自营
     */
    private boolean selfSupport;
    /**
     * 满赠活动
     * true:满赠活动
     */
    private boolean isGift;

    /**
     * 商品上架时间
     */
    private String goodsUptime;

    /**
     * 商品编号
     */
    private String nums;

    /**
     * 商品评论数
     */
    private int commentNum;

    /**
     * 商品评分
     */
    private double goodsScore;

    /**
     * 累计销售
     */
    private int salesNum;

    /**
     * Last field declared and last value in the Parcel. A field appended after it must also be
     * appended at the end of both writeToParcel and the Parcel constructor.
     */
    private String goodsCouponPrice;


    public int getSalesNum() {
        return salesNum;
    }

    public void setSalesNum(int salesNum) {
        this.salesNum = salesNum;
    }

    /**
     * 商品评分
     */
    public double getGoodsScore() {
        return goodsScore;
    }

    public void setGoodsScore(double goodsScore) {
        this.goodsScore = goodsScore;
    }

    public String getGoodsCouponPrice() {
        return goodsCouponPrice;
    }

    public void setGoodsCouponPrice(String goodsCouponPrice) {
        this.goodsCouponPrice = goodsCouponPrice;
    }

    /**
     * 商品评论数
     */
    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    /**
     * Accessor pair isGift and setIsGift for the isGift flag, which writeToParcel carries as a
     * single byte.
     */
    public boolean isGift() {
        return isGift;
    }

    public void setIsGift(boolean isGift) {
        this.isGift = isGift;
    }

    public String getIsSend() {
        return isSend;
    }

    public void setIsSend(String isSend) {
        this.isSend = isSend;
    }

    public String getGoodsLogisticsDesc() {
        return goodsLogisticsDesc;
    }

    public void setGoodsLogisticsDesc(String goodsLogisticsDesc) {
        this.goodsLogisticsDesc = goodsLogisticsDesc;
    }

    public int getInitCount() {
        return initCount;
    }

    public void setInitCount(int initCount) {
        this.initCount = initCount;
    }

    public List<GoodsBean> getGigGoodsBeans() {
        return gigGoodsBeans;
    }

    public void setGigGoodsBeans(List<GoodsBean> gigGoodsBeans) {
        this.gigGoodsBeans = gigGoodsBeans;
    }

    public String getMerArea() {
        return merArea;
    }

    public void setMerArea(String merArea) {
        this.merArea = merArea;
    }

    public boolean isSelfSupport() {
        return selfSupport;
    }

    public void setSelfSupport(boolean selfSupport) {
        this.selfSupport = selfSupport;
    }
    public String getGoodsDetailDesc() {
        return goodsDetailDesc;
    }

    public void setGoodsDetailDesc(String goodsDetailDesc) {
        this.goodsDetailDesc = goodsDetailDesc;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Selection state travels in the Parcel as a byte, so a bean passed to another component keeps
     * whether it was selected.
     */
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getGoodsInfoStock() {
        return goodsInfoStock;
    }

    public void setGoodsInfoStock(String goodsInfoStock) {
        this.goodsInfoStock = goodsInfoStock;
    }

    public String getShoppingCartId() {
        return shoppingCartId;
    }

    public void setShoppingCartId(String shoppingCartId) {
        this.shoppingCartId = shoppingCartId;
    }

    public int getGoodsDBType() {
        return goodsDBType;
    }

    public void setGoodsDBType(int goodsDBType) {
        this.goodsDBType = goodsDBType;
    }

    public String getGoodsDeno() {
        return goodsDeno;
    }

    public void setGoodsDeno(String goodsDeno) {
        this.goodsDeno = goodsDeno;
    }

    public int getMonthCount() {
        return monthCount;
    }

    public void setMonthCount(int monthCount) {
        this.monthCount = monthCount;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }




    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getSupplyerId() {
        return supplyerId;
    }
    public void setSupplyerId(String supplyerId) {
        this.supplyerId = supplyerId;
    }
    public int getShopID() {
        return shopID;
    }

    public void setShopID(int shopID) {
        this.shopID = shopID;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }
    public String getGoodsproductId() {
        return goodsproductId;
    }

    public void setGoodsproductId(String goodsproductId) {
        this.goodsproductId = goodsproductId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public String getGoods_promotion_price() {
        return goods_promotion_price;
    }

    public void setGoods_promotion_price(String goods_promotion_price) {
        this.goods_promotion_price = goods_promotion_price;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSimilarCount() {
        return similarCount;
    }

    public void setSimilarCount(int similarCount) {
        this.similarCount = similarCount;
    }

    public int getLikeCout() {
        return likeCout;
    }

    public void setLikeCout(int likeCout) {
        this.likeCout = likeCout;
    }

    public String getSimilarIdArr() {
        return similarIdArr;
    }

    public void setSimilarIdArr(String similarIdArr) {
        this.similarIdArr = similarIdArr;
    }
    public String getGoodsUptime() {
        return goodsUptime;
    }

    public void setGoodsUptime(String goodsUptime) {
        this.goodsUptime = goodsUptime;
    }

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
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
        dest.writeInt(this.id);
        dest.writeString(this.supplyerId);
        dest.writeInt(this.shopID);
        dest.writeString(this.goods_id);
        dest.writeString(this.goodsproductId);
        dest.writeString(this.shopName);
        dest.writeString(this.productName);
        dest.writeString(this.productInfo);
        dest.writeString(this.oldPrice);
        dest.writeString(this.newPrice);
        dest.writeString(this.goods_promotion_price);
        dest.writeString(this.iconPath);
        dest.writeInt(this.count);
        dest.writeInt(this.similarCount);
        dest.writeInt(this.likeCout);
        dest.writeString(this.similarIdArr);
        dest.writeString(this.goods_image);
        dest.writeInt(this.monthCount);
        dest.writeString(this.goodsDeno);
        dest.writeInt(this.goodsDBType);
        dest.writeString(this.shoppingCartId);
        dest.writeString(this.goodsInfoStock);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeString(this.goodsDetailDesc);
        dest.writeString(this.merArea);
        // Each element goes through its own writeToParcel, so every level of nesting adds a full
        // copy of its fields to the Parcel.
        dest.writeTypedList(this.gigGoodsBeans);
        dest.writeInt(this.initCount);
        dest.writeString(this.goodsLogisticsDesc);
        dest.writeString(this.isSend);
        dest.writeByte(this.selfSupport ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isGift ? (byte) 1 : (byte) 0);
        dest.writeString(this.goodsUptime);
        dest.writeString(this.nums);
        dest.writeInt(this.commentNum);
        // goodsScore is the only double and is written with writeDouble, so its full precision
        // survives the round trip.
        dest.writeDouble(this.goodsScore);
        dest.writeInt(this.salesNum);
        dest.writeString(this.goodsCouponPrice);
    }

    /**
     * Leaves strings and the nested list null, ints and the double at zero, and flags false.
     */
    public GoodsBean() {
    }

    /**
     * Mirrors writeToParcel step by step; any reordering here must be matched there.
     */
    protected GoodsBean(Parcel in) {
        this.id = in.readInt();
        this.supplyerId = in.readString();
        this.shopID = in.readInt();
        this.goods_id = in.readString();
        this.goodsproductId = in.readString();
        this.shopName = in.readString();
        this.productName = in.readString();
        this.productInfo = in.readString();
        this.oldPrice = in.readString();
        this.newPrice = in.readString();
        this.goods_promotion_price = in.readString();
        this.iconPath = in.readString();
        this.count = in.readInt();
        this.similarCount = in.readInt();
        this.likeCout = in.readInt();
        this.similarIdArr = in.readString();
        this.goods_image = in.readString();
        this.monthCount = in.readInt();
        this.goodsDeno = in.readString();
        this.goodsDBType = in.readInt();
        this.shoppingCartId = in.readString();
        this.goodsInfoStock = in.readString();
        this.isSelect = in.readByte() != 0;
        this.goodsDetailDesc = in.readString();
        this.merArea = in.readString();
        // Rebuilds nested items through this class's own CREATOR, which calls back into this
        // constructor for each element.
        this.gigGoodsBeans = in.createTypedArrayList(GoodsBean.CREATOR);
        this.initCount = in.readInt();
        this.goodsLogisticsDesc = in.readString();
        this.isSend = in.readString();
        this.selfSupport = in.readByte() != 0;
        this.isGift = in.readByte() != 0;
        this.goodsUptime = in.readString();
        this.nums = in.readString();
        this.commentNum = in.readInt();
        this.goodsScore = in.readDouble();
        this.salesNum = in.readInt();
        this.goodsCouponPrice = in.readString();
    }

    /**
     * Although marked deprecated, this field is what createTypedArrayList above uses and what the
     * platform looks up by name. It must therefore remain public, static and called CREATOR.
     */
    @Deprecated
    public static final Parcelable.Creator<GoodsBean> CREATOR = new Parcelable.Creator<GoodsBean>() {
        @Override
        public GoodsBean createFromParcel(Parcel source) {
            return new GoodsBean(source);
        }

        @Override
        public GoodsBean[] newArray(int size) {
            // Returns an array of the given size filled with nulls; callers fill the slots
            // afterwards.
            return new GoodsBean[size];
        }
    };
}
