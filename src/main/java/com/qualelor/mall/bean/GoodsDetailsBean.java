/*
 * Holds one SKU of a product as read by GoodsDetailHandler. GoodsDetailsActivity copies the fields
 * it shows into its GoodsBean: the SKU id, the product id, the name, the subtitle, the
 * preferential price, the stock, the image id, the shop name and the isThird flag. Prices and
 * weight are doubles and stock is an int, so the activity converts them to strings when it fills
 * the GoodsBean. The remaining fields are only stored and returned.
 */
package com.qualelor.mall.bean;

/**
 * 商品详情（单品信息），由 GoodsDetailHandler 解析
 */
public class GoodsDetailsBean {
    private String auditStatus;
    private String goodsId;
    private String goodsInfoAdded;
    /**
     * Prices are kept as double values, and GoodsDetailsActivity formats only the preferential
     * price, with the pattern "0.00".
     */
    private double goodsInfoCostPrice;
    private String goodsInfoCreateName;
    private String goodsInfoDelflag;
    /**
     * This is an image id rather than an address, and GoodsDetailsActivity turns it into a URL
     * with ImageUtils.getImageURL at size IMG_TYPE_220.
     */
    private String goodsInfoImgId;
    private String goodsInfoItemNo;
    private double goodsInfoMarketPrice;
    private String goodsInfoModifiedName;
    private String goodsInfoName;
    /**
     * This is the price the detail screen shows and puts into the cart, for example 12.5 formatted
     * as "12.50" and displayed as "¥12.50/" followed by the goods unit.
     */
    private double goodsInfoPreferPrice;
    /**
     * GoodsDetailsActivity stores this as the string "" + stock and parses it back later, both as
     * the limit of the plus button and for the stock check before adding to the cart.
     */
    private int goodsInfoStock;
    private String goodsInfoSubtitle;
    private double goodsInfoWeight;
    /**
     * id is the SKU id that GoodsDetailsActivity matches against the goods_id it was started with,
     * while goodsId is the product id it stores as goodsproductId.
     */
    private String id;
    /**
     * GoodsDetailsActivity treats the goods as third-party only when this is exactly "1", so null
     * or any other value counts as self-supported.
     */
    private String isThird;
    private String ismailbay;
    private String showList;
    private String showMobile;
    private String thirdId;
    /**
     * GoodsDetailsActivity copies this into the GoodsBean's shopName.
     */
    private String thirdName;

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsInfoAdded() {
        return goodsInfoAdded;
    }

    public void setGoodsInfoAdded(String goodsInfoAdded) {
        this.goodsInfoAdded = goodsInfoAdded;
    }

    public double getGoodsInfoCostPrice() {
        return goodsInfoCostPrice;
    }

    public void setGoodsInfoCostPrice(double goodsInfoCostPrice) {
        this.goodsInfoCostPrice = goodsInfoCostPrice;
    }

    public String getGoodsInfoCreateName() {
        return goodsInfoCreateName;
    }

    public void setGoodsInfoCreateName(String goodsInfoCreateName) {
        this.goodsInfoCreateName = goodsInfoCreateName;
    }

    public String getGoodsInfoDelflag() {
        return goodsInfoDelflag;
    }

    public void setGoodsInfoDelflag(String goodsInfoDelflag) {
        this.goodsInfoDelflag = goodsInfoDelflag;
    }

    public String getGoodsInfoImgId() {
        return goodsInfoImgId;
    }

    public void setGoodsInfoImgId(String goodsInfoImgId) {
        this.goodsInfoImgId = goodsInfoImgId;
    }

    public String getGoodsInfoItemNo() {
        return goodsInfoItemNo;
    }

    public void setGoodsInfoItemNo(String goodsInfoItemNo) {
        this.goodsInfoItemNo = goodsInfoItemNo;
    }

    public double getGoodsInfoMarketPrice() {
        return goodsInfoMarketPrice;
    }

    public void setGoodsInfoMarketPrice(double goodsInfoMarketPrice) {
        this.goodsInfoMarketPrice = goodsInfoMarketPrice;
    }

    public String getGoodsInfoModifiedName() {
        return goodsInfoModifiedName;
    }

    public void setGoodsInfoModifiedName(String goodsInfoModifiedName) {
        this.goodsInfoModifiedName = goodsInfoModifiedName;
    }

    public String getGoodsInfoName() {
        return goodsInfoName;
    }

    public void setGoodsInfoName(String goodsInfoName) {
        this.goodsInfoName = goodsInfoName;
    }

    public double getGoodsInfoPreferPrice() {
        return goodsInfoPreferPrice;
    }

    public void setGoodsInfoPreferPrice(double goodsInfoPreferPrice) {
        this.goodsInfoPreferPrice = goodsInfoPreferPrice;
    }

    public int getGoodsInfoStock() {
        return goodsInfoStock;
    }

    public void setGoodsInfoStock(int goodsInfoStock) {
        this.goodsInfoStock = goodsInfoStock;
    }

    public String getGoodsInfoSubtitle() {
        return goodsInfoSubtitle;
    }

    public void setGoodsInfoSubtitle(String goodsInfoSubtitle) {
        this.goodsInfoSubtitle = goodsInfoSubtitle;
    }

    public double getGoodsInfoWeight() {
        return goodsInfoWeight;
    }

    public void setGoodsInfoWeight(double goodsInfoWeight) {
        this.goodsInfoWeight = goodsInfoWeight;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsThird() {
        return isThird;
    }

    public void setIsThird(String isThird) {
        this.isThird = isThird;
    }

    public String getIsmailbay() {
        return ismailbay;
    }

    public void setIsmailbay(String ismailbay) {
        this.ismailbay = ismailbay;
    }

    public String getShowList() {
        return showList;
    }

    public void setShowList(String showList) {
        this.showList = showList;
    }

    public String getShowMobile() {
        return showMobile;
    }

    public void setShowMobile(String showMobile) {
        this.showMobile = showMobile;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getThirdName() {
        return thirdName;
    }

    public void setThirdName(String thirdName) {
        this.thirdName = thirdName;
    }
}
