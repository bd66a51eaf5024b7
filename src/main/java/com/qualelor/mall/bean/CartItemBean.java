/*
 * Holds one shopping cart entry as plain fields with matching getters and setters, and carries no
 * logic of its own. The product attached to the entry is a goodsProduct, an inner class that in
 * turn nests merchantBaseinfo, so the object has three levels: cart item, product and merchant.
 * Both nested classes are non-static. A product can therefore only be created through an existing
 * cart item, and a merchant only through an existing product. Each keeps a hidden reference to the
 * object that created it.
 */
package com.qualelor.mall.bean;

/**
 * Unset fields start as Java defaults: null for the strings and the product, 0 for goodsNum and
 * 0.0 for shoppingCartTime. Readers must handle a partly filled entry.
 */
public class CartItemBean {

    private String customerId; //用户id
    private String delFlag; //删除标记
    private String goodsInfoId; //商品SKU编号
    /**
     * Primitive int, so an absent count reads as 0 rather than null; the setter stores any value,
     * including zero or negatives, without checks.
     */
    private int goodsNum; //商品数量
    private String marketingId; //参与的营销活动ID
    private String shoppingCartId;// 购物车id
    /**
     * Kept as a double, which holds every whole number up to about 9×10^15 exactly, so such values
     * pass through the getter and setter unchanged.
     */
    private double shoppingCartTime; //加入购物车时间
    /**
     * Null until setGoodsproduct is called; the getter returns the stored object itself, so
     * changes made through it show up on this entry.
     */
    private goodsProduct goodsproduct; // 商品


    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getGoodsInfoId() {
        return goodsInfoId;
    }

    public void setGoodsInfoId(String goodsInfoId) {
        this.goodsInfoId = goodsInfoId;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public goodsProduct getGoodsproduct() {
        return goodsproduct;
    }

    public void setGoodsproduct(goodsProduct goodsproduct) {
        this.goodsproduct = goodsproduct;
    }

    public String getMarketingId() {
        return marketingId;
    }

    public void setMarketingId(String marketingId) {
        this.marketingId = marketingId;
    }

    public String getShoppingCartId() {
        return shoppingCartId;
    }

    public void setShoppingCartId(String shoppingCartId) {
        this.shoppingCartId = shoppingCartId;
    }

    public double getShoppingCartTime() {
        return shoppingCartTime;
    }

    public void setShoppingCartTime(double shoppingCartTime) {
        this.shoppingCartTime = shoppingCartTime;
    }

    /**
     * Non-static inner class: an instance needs an enclosing cart item, as in item.new
     * goodsProduct(), and cannot be created directly from a static context.
     */
    public class goodsProduct{
        private String goodsId;
        private String goodsInfoAdded;//是否上架
        /**
         * Prices here are binary doubles, so sums can drift; for example 0.1 + 0.2 yields
         * 0.30000000000000004. Round before displaying or comparing totals.
         */
        private double goodsInfoCostPrice;//商品成本价
        private String goodsInfoCreateName;//创建人
        private String goodsInfoDelflag;//是否删除
        /**
         * Separate from the outer class's goodsInfoId; nothing in these setters keeps the two
         * values equal.
         */
        private String goodsInfoId;
        private String goodsInfoImgId;
        private String goodsInfoItemNo;//商品编号
        private double goodsInfoMarketPrice;//市场价
        private String goodsInfoName;
        private double goodsInfoPreferPrice;//优惠价
        /**
         * Stock is an int here, whereas GoodsBean keeps its stock as a String.
         */
        private int goodsInfoStock;//库存
        private String goodsInfoSubtitle;//商品子名称
        private double goodsInfoWeight;//商品重量
        private String isMailBay;//保税/直邮
        private merchantBaseinfo merchantbaseinfo;
        private String supplyerId;
        /**
         * Its accessors are named getStore_id and setStore_id, following the underscore in the
         * field name.
         */
        private String store_id;


        public String getStore_id() { return store_id; }

        public void setStore_id(String store_id) { this.store_id = store_id; }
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

        public String getGoodsInfoId() {
            return goodsInfoId;
        }

        public void setGoodsInfoId(String goodsInfoId) {
            this.goodsInfoId = goodsInfoId;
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

        public String getIsMailBay() {
            return isMailBay;
        }

        public void setIsMailBay(String isMailBay) {
            this.isMailBay = isMailBay;
        }

        public merchantBaseinfo getMerchantbaseinfo() {
            return merchantbaseinfo;
        }
        public void setMerchantbaseinfo(merchantBaseinfo merchantbaseinfo) {
            this.merchantbaseinfo = merchantbaseinfo;
        }

        public String getSupplyerId() {
            return supplyerId;
        }

        public void setSupplyerId(String supplyerId) {
            this.supplyerId = supplyerId;
        }

        /**
         * Also non-static, so it is built from a product instance, as in product.new
         * merchantBaseinfo(), and through that product stays tied to its cart item.
         */
        public class merchantBaseinfo {
            private String id;
            private String merCompanyName;
            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getMerCompanyName() {
                return merCompanyName;
            }

            public void setMerCompanyName(String merCompanyName) {
                this.merCompanyName = merCompanyName;
            }
        }
    }



}
