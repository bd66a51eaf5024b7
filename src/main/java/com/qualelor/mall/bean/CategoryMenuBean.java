/*
 * Holds one product category as plain fields, and the category adapters read only its name through
 * getCatName to label their rows.
 */
package com.qualelor.mall.bean;

/**
 * 商品类目
 */
public class CategoryMenuBean {
    private String catId;
    private String catName;
    private String catImage;
    private int catSort;
    private int catGrade;
    private String catParentId;
    private String catDelflag;
    private String catCreateName;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getCatImage() {
        return catImage;
    }

    public void setCatImage(String catImage) {
        this.catImage = catImage;
    }

    public int getCatSort() {
        return catSort;
    }

    public void setCatSort(int catSort) {
        this.catSort = catSort;
    }

    /**
     * catGrade, catParentId, catDelflag and catCreateName can only be written, because the class
     * has no getters for them, so code using the bean through its methods can never read these
     * four back.
     */
    public void setCatGrade(int catGrade) {
        this.catGrade = catGrade;
    }

    public void setCatParentId(String catParentId) {
        this.catParentId = catParentId;
    }

    public void setCatDelflag(String catDelflag) {
        this.catDelflag = catDelflag;
    }

    public void setCatCreateName(String catCreateName) {
        this.catCreateName = catCreateName;
    }
}
