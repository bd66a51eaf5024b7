/*
 * Plain data holder for one cover banner: its image path and URL, a scene type that decides what a
 * tap opens, and the goods ids, keywords, store id or web URL that scene needs.
 * CoverViewPagerAdapter compares sceneType with the constants declared here.
 */
package com.qualelor.mall.home;

public class CoverInfo {
	/**
	 * Scene types are strings compared with equals, so setters must store exactly these values.
	 */
	public static final String SCENE_TYPE_DEFAULT = "0";
	public static final String SCENE_TYPE_GOODSDETIAL = "1";
	public static final String SCENE_TYPE_SEARCH = "2";
	public static final String SCENE_TYPE_STORE = "3";
	public static final String SCENE_TYPE_EVENT = "4";

	private int id;
	private String goods_Id;
	private String cover_Path;
	private String cover_Url;
	/**
	 * Defaulting to SCENE_TYPE_DEFAULT keeps the value non-null, because the click handler calls
	 * equals on it.
	 */
	private String sceneType = SCENE_TYPE_DEFAULT;
	private String goodsproductId;
	private String keyWords;
	private String storeId;
	private String adverName;
	private String adverType;
	private String coverId;
	/**
	 * Used by the event scene; a value starting with app in any case opens registration instead of
	 * a web page.
	 */
	private String coverWapUrl;

	public CoverInfo() {

	}

	/**
	 * Sets only the image path; every other field stays null, and the scene stays default.
	 */
	public CoverInfo(final String coverPath) {
		this.cover_Path = coverPath;
	}

	public int getId() {
		return id;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public String getGoods_Id() {
		return goods_Id;
	}

	public void setGoods_Id(final String goods_Id) {
		this.goods_Id = goods_Id;
	}

	public String getCover_Path() {
		return cover_Path;
	}

	public void setCover_Path(final String cover_Path) {
		this.cover_Path = cover_Path;
	}

	public String getCover_Url() {
		return cover_Url;
	}

	public void setCover_Url(final String cover_Url) {
		this.cover_Url = cover_Url;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(final String sceneType) {
		this.sceneType = sceneType;
	}

	public String getGoodsproductId() {
		return goodsproductId;
	}

	public void setGoodsproductId(final String goodsproductId) {
		this.goodsproductId = goodsproductId;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public void setKeyWords(final String keyWords) {
		this.keyWords = keyWords;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(final String storeId) {
		this.storeId = storeId;
	}

	public String getAdverName() {
		return adverName;
	}

	public void setAdverName(final String adverName) {
		this.adverName = adverName;
	}

	public String getAdverType() {
		return adverType;
	}

	public void setAdverType(final String adverType) {
		this.adverType = adverType;
	}

	public String getCoverId() {
		return coverId;
	}

	public void setCoverId(final String coverId) {
		this.coverId = coverId;
	}

	public String getCoverWapUrl() {
		return coverWapUrl;
	}

	public void setCoverWapUrl(final String coverWapUrl) {
		this.coverWapUrl = coverWapUrl;
	}

}
