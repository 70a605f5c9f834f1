package com.belmenex.shopwall.data;

/**
 * One goods category of the store (categoryList entry).
 */
public class ShopSortData {

	private int sortId;//分类id
	/**
	 * Only a setter exists here, so nothing in this class reads the order back.
	 */
	private int sortOrder;//排序
	private String sortName;//分类名称

	public ShopSortData() {
	}

	public int getSortId() {
		return sortId;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
}
