/*
 * Groups the goods of one shop in the cart with a selection flag and the shop's coupons.
 */
package com.qualelor.mall.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车中按店铺分组的一组商品
 */
public class ShopBean {
    private String shopName;
    private boolean isSelect;
    /**
     * The setter stores the list it is given and the getter returns that same list, so edits made
     * by any holder show in the bean; the list is null until set.
     */
    private List<GoodsBean> shoppingDeleteBeans;
    private ArrayList<CouponBean> couponBeans;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public List<GoodsBean> getShoppingDeleteBeans() {
        return shoppingDeleteBeans;
    }

    public void setShoppingDeleteBeans(List<GoodsBean> shoppingDeleteBeans) {
        this.shoppingDeleteBeans = shoppingDeleteBeans;
    }

    public ArrayList<CouponBean> getCouponBeans() {
        return couponBeans;
    }

    public void setCouponBeans(ArrayList<CouponBean> couponBeans) {
        this.couponBeans = couponBeans;
    }
}
