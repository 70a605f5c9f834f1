/*
 * Holds one shop order as flat string fields plus its list of goods lines. The fields are filled
 * through setters and read back by the order screens. Money, counts and times are kept as the
 * server's text, so callers parse them when they need numbers. Because the class is Serializable,
 * the whole object, orderItemsList included, is written into the Intent extra; that list therefore
 * has to be a serializable List implementation, and its items, ShopOrderItemData, are Serializable
 * too.
 */
package com.belmenex.shopwall.data;

import java.io.Serializable;
import java.util.List;

/**
 * A shop order as the server sends it (ordersList entry), passed between the order screens as the
 * "orderData" extra. viewType and parentPosition only serve the order lists, which split one order
 * into a header row (0), item rows (1) and a footer row (2).
 */
public class ShopOrderData implements Serializable {

	private String id;//订单id
	private String orderNo;//订单编号
	private String price;//订单金额
	/**
	 * Holds the status code as text; statusStr carries the label to show for it, and nothing here
	 * ties the two together.
	 */
	private String status;//订单状态
	private String statusStr;//状态说明
	private String createTime;//创建时间
	private String goodsNum;//商品件数
	private String payTime;//付款时间
	private String deliverTime;//发货时间
	private String completeTime;//成交时间
	private String closeingTime;//关闭时间
	private String addressLocalDes;//收货地址
	private String addressName;//收货人
	private String addressPhone;//电话
	private String addressZipCode;//邮编
	private String payCallBack;//支付回调地址
	/**
	 * This stays null until setOrderItemsList is called, so readers check for null before
	 * iterating.
	 */
	private List<ShopOrderItemData> orderItemsList;
	/**
	 * This is the index of the order that a split row comes from, so a header, item or footer row
	 * can find its whole order. It is 0 until set.
	 */
	private int parentPosition;
	/**
	 * If never set, this keeps the int default 0, which the order lists treat as a header row.
	 */
	private int viewType;

	public ShopOrderData() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * The amount is returned as the server's text, with no rounding or currency added.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * The goods count stays text; it is not computed from orderItemsList and may differ from that
	 * list's size.
	 */
	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getDeliverTime() {
		return deliverTime;
	}

	public void setDeliverTime(String deliverTime) {
		this.deliverTime = deliverTime;
	}

	public String getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}

	public void setCloseingTime(String closeingTime) {
		this.closeingTime = closeingTime;
	}

	public String getAddressLocalDes() {
		return addressLocalDes;
	}

	public void setAddressLocalDes(String addressLocalDes) {
		this.addressLocalDes = addressLocalDes;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getAddressPhone() {
		return addressPhone;
	}

	public void setAddressPhone(String addressPhone) {
		this.addressPhone = addressPhone;
	}

	public void setAddressZipCode(String addressZipCode) {
		this.addressZipCode = addressZipCode;
	}

	public String getPayCallBack() {
		return payCallBack;
	}

	public void setPayCallBack(String payCallBack) {
		this.payCallBack = payCallBack;
	}

	/**
	 * The live list is returned, not a copy, so changes through it change this order.
	 */
	public List<ShopOrderItemData> getOrderItemsList() {
		return orderItemsList;
	}

	public void setOrderItemsList(List<ShopOrderItemData> orderItemsList) {
		this.orderItemsList = orderItemsList;
	}

	public int getParentPosition() {
		return parentPosition;
	}

	/**
	 * Only the order lists set this while splitting orders into rows; the server data leaves it at
	 * 0.
	 */
	public void setParentPosition(int parentPosition) {
		this.parentPosition = parentPosition;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
