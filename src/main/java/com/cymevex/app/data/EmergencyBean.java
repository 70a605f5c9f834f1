/*
 * One SOS contact: id, order slot, timestamp, name, phone and avatar address. It is Serializable
 * with a fixed serialVersionUID so it can travel as an Intent extra.
 */
package com.cymevex.app.data;

import java.io.Serializable;

/**
 * 一个 SOS 紧急联系人（最多 3 个，order 为 "1".."3"）；作为 Intent 的 extra 传递。
 */
public class EmergencyBean implements Serializable {

	/**
	 * A fixed id keeps Java serialization from deriving it from the class's shape, so a
	 * field-compatible class change still reads old streams.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String order;// 位置
	private String timestamp;
	private String name;
	private String phone;
	private String headImgUrl;// 头像 url

	public EmergencyBean() {
	}

	/**
	 * Every argument is a String, so swapped arguments still compile. Keep the order id, order,
	 * timestamp, name, phone, avatar; the last fills headImgUrl.
	 */
	public EmergencyBean(String id, String order, String timestamp, String name, String phone, String headphoto) {
		this.id = id;
		this.order = order;
		this.timestamp = timestamp;
		this.name = name;
		this.phone = phone;
		this.headImgUrl = headphoto;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

}
