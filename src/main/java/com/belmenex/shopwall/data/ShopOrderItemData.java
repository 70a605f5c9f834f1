/*
 * Holds one goods line of an order: image, goods id, name, count and unit price, all kept as the
 * server's strings and filled by setters.
 */
package com.belmenex.shopwall.data;

import java.io.Serializable;

/**
 * One goods line of a shop order (orderItemsList entry); travels inside ShopOrderData.
 */
public class ShopOrderItemData implements Serializable {

	/**
	 * This is the line's own id, separate from item_id, which holds the goods id.
	 */
	private String id;
	private String goodsImg;//商品图片
	private String item_id;//商品id
	private String item_name;//商品名称
	/**
	 * Count and unit price stay strings, so a line total is computed by the caller after parsing
	 * both.
	 */
	private String item_num;//购买数量
	private String item_price;//单价

	public ShopOrderItemData() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getItem_num() {
		return item_num;
	}

	public void setItem_num(String item_num) {
		this.item_num = item_num;
	}

	public String getItem_price() {
		return item_price;
	}

	public void setItem_price(String item_price) {
		this.item_price = item_price;
	}
}
