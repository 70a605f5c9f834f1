/*
 * Holds one quick contact's id, slot, timestamp, name, phone and head-photo address as plain
 * strings. Because the class is Serializable, the whole object can travel in an Intent extra and
 * be read back with getSerializableExtra.
 */
package com.cymevex.app.data;

import java.io.Serializable;

/**
 * 一个快捷联系人（最多 6 个，order 为 "1".."6"）；作为 Intent 的 extra 传递。
 */
public class LnkmanBean implements Serializable {

	/**
	 * Serialization checks this value when an object is read back, so changing it makes earlier
	 * serialized beans unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String order;// 位置
	private String timestamp;
	private String name;
	private String phone;
	private String headphoto;// 头像 url

	public LnkmanBean() {
	}

	public LnkmanBean(String id, String order, String timestamp, String name, String phone, String headphoto) {
		this.id = id;
		// The slot is stored as text, e.g. "3", and is not parsed or range-checked here.
		this.order = order;
		this.timestamp = timestamp;
		this.name = name;
		this.phone = phone;
		this.headphoto = headphoto;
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

	public String getHeadphoto() {
		return headphoto;
	}

	public void setHeadphoto(String headphoto) {
		this.headphoto = headphoto;
	}

}
