/*
 * Holds one option of a spec group; GoodsDetailsActivity sets isSelect only on the option equal to
 * the current SKU's value.
 */
package com.qualelor.mall.bean;

/**
 * 商品规格选项
 */
public class SpecBean {
    private String specName;
    private boolean isSelect;

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
