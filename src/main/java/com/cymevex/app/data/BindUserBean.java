/*
 * One bound elder as a local T_BINDER row: local key, server id, display name, phone, binding
 * status, avatar address, creation time and default flag. Every field is a String with a plain
 * getter and setter.
 */
package com.cymevex.app.data;

/**
 * 一个绑定的老人（T_BINDER 表的一行）。
 */
public class BindUserBean {

	private String id;// 本地主键 ID
	private String bindID;// 服务器上老人的 id
	private String bindName;// 备注名
	private String bindPhone;// 老人手机号
	/**
	 * The status is a String code, so compare it with equals on "0", "1" or "2", not as a number.
	 * It is null until set.
	 */
	private String bindStatus;// 0 等待确认 1 已绑定 2 未绑定
	private String headPhoto;// 头像 url
	private String createTime;
	/**
	 * Also a String, so checks need equals("1"). A null or any other value does not match.
	 */
	private String defaultBind;// 1 为当前默认老人

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBindID() {
		return bindID;
	}

	public void setBindID(String bindID) {
		this.bindID = bindID;
	}

	public String getBindName() {
		return bindName;
	}

	public void setBindName(String bindName) {
		this.bindName = bindName;
	}

	public String getBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}

	public String getBindStatus() {
		return bindStatus;
	}

	public void setBindStatus(String bindStatus) {
		this.bindStatus = bindStatus;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDefaultBind() {
		return defaultBind;
	}

	public void setDefaultBind(String defaultBind) {
		this.defaultBind = defaultBind;
	}

}
