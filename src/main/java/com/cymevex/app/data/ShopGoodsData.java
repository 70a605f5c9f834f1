/*
 * Describes one shop product as strings: ID, category, merchant, name, keyword, image, detail URL,
 * prices, store, sale and create times, browse count, onsale and favourite flags, and cart count.
 * Two booleans, isLoaded and isChoosed, carry list state that the constructors never set, so they
 * start false. Instances are Serializable, and toString lists every field except shopingCount.
 */
package com.cymevex.app.data;

import java.io.Serializable;

public class ShopGoodsData implements Serializable {

	/**
	 * A text flag, not a boolean; its values are not checked here.
	 */
	private String favFlag;
	private boolean isLoaded;
	private String browseNum;
	private String catId;
	private String createTime;
	private String detailUrl;
	private String goodsImg;
	private String goodsName;
	private String id;
	private String keyword;
	private String merchId;
	private String onsale;
	private String orgPrice;
	/**
	 * Both orgPrice and price are plain text. Nothing here parses or compares them, so their
	 * format is whatever the caller supplied.
	 */
	private String price;
	private String saleTime;
	private String store;
	private boolean isChoosed;
	/**
	 * Quantity kept as text. Neither constructor sets it, so it stays null until setShopingCount
	 * is called.
	 */
	private String shopingCount;

	public String getFavFlag() {
		return favFlag;
	}

	public void setFavFlag(String favFlag) {
		this.favFlag = favFlag;
	}

	/**
	 * The getters and setters drop the is prefix: isLoaded() pairs with setLoaded, and isChoosed()
	 * pairs with setChoosed.
	 */
	public boolean isLoaded() {
		return isLoaded;
	}

	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	public String getBrowseNum() {
		return browseNum;
	}

	public void setBrowseNum(String browseNum) {
		this.browseNum = browseNum;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getOnsale() {
		return onsale;
	}

	public void setOnsale(String onsale) {
		this.onsale = onsale;
	}

	public String getOrgPrice() {
		return orgPrice;
	}

	public void setOrgPrice(String orgPrice) {
		this.orgPrice = orgPrice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSaleTime() {
		return saleTime;
	}

	public void setSaleTime(String saleTime) {
		this.saleTime = saleTime;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public boolean isChoosed() {
		return isChoosed;
	}

	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}

	public String getShopingCount() {
		return shopingCount;
	}

	public void setShopingCount(String shopingCount) {
		this.shopingCount = shopingCount;
	}

	/**
	 * Leaves all strings null and both booleans false.
	 */
	public ShopGoodsData() {
	}

	/**
	 * Fifteen positional strings. favFlag comes last although it is the first field, and
	 * shopingCount, isLoaded and isChoosed keep their defaults.
	 */
	public ShopGoodsData(String browseNum, String catId, String createTime,
			String detailUrl, String goodsImg, String goodsName, String id,
			String keyword, String merchId, String onsale, String orgPrice,
			String price, String saleTime, String store, String favFlag) {
		super();
		this.browseNum = browseNum;
		this.catId = catId;
		this.createTime = createTime;
		this.detailUrl = detailUrl;
		this.goodsImg = goodsImg;
		this.goodsName = goodsName;
		this.id = id;
		this.keyword = keyword;
		this.merchId = merchId;
		this.onsale = onsale;
		this.orgPrice = orgPrice;
		this.price = price;
		this.saleTime = saleTime;
		this.store = store;
		this.favFlag = favFlag;
	}

	/**
	 * Example: with only id set to 7, the output begins ShopGoodsData [browseNum=null, catId=null,
	 * shows id=7 in the middle, and ends with isLoaded=false, isChoosed=false].
	 */
	@Override
	public String toString() {
		return "ShopGoodsData [browseNum=" + browseNum + ", catId=" + catId
				+ ", createTime=" + createTime + ", detailUrl=" + detailUrl
				+ ", goodsImg=" + goodsImg + ", goodsName=" + goodsName
				+ ", id=" + id + ", keyword=" + keyword + ", merchId="
				+ merchId + ", onsale=" + onsale + ", orgPrice=" + orgPrice
				+ ", price=" + price + ", saleTime=" + saleTime + ", store="
				+ store + ", favFlag=" + favFlag + ", isLoaded=" + isLoaded
				+ ", isChoosed=" + isChoosed + "]";
	}

}
