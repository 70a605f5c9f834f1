/*
 * Holds one account's profile as strings: head portrait URL, server ID and number, user name,
 * password, sex and bound phone. Instances are filled through the seven-argument constructor or
 * the setters and can travel through Java serialization. Equality looks at only four of the seven
 * values.
 */
package com.cymevex.app.data;

import java.io.Serializable;

public class AccountBean implements Serializable {

	/**
	 * Fixed stream version. If it changes, previously serialized AccountBean data no longer
	 * deserializes and throws InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	public String getHeadPortraitURL() {
		return headPortraitURL;
	}

	public void setHeadPortraitURL(String headPortraitURL) {
		this.headPortraitURL = headPortraitURL;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerNumber() {
		return serverNumber;
	}

	public void setServerNumber(String serverNumber) {
		this.serverNumber = serverNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBindPhone() {
		return bindPhone;
	}

	public void setBindPhone(String bindPhone) {
		this.bindPhone = bindPhone;
	}

	public AccountBean() {

	}

	public AccountBean(String headPortraitURL, String serverID,
			String serverNumber, String userName, String password, String sex,
			String bindPhone) {
		super();
		this.headPortraitURL = headPortraitURL;
		this.serverID = serverID;
		this.serverNumber = serverNumber;
		this.userName = userName;
		this.password = password;
		this.sex = sex;
		this.bindPhone = bindPhone;
	}

	/**
	 * Package-private fields, so other classes in com.cymevex.app.data can read and write
	 * them directly.
	 */
	String headPortraitURL, serverID, serverNumber, userName, password, sex,
			bindPhone;

	/**
	 * Matches on head portrait URL, user name, bound phone and sex only, so two beans differing
	 * just in password, serverID or serverNumber are equal. Each compared value of this object
	 * must be non-null because equals is invoked on it; a null value on the other object just
	 * compares false.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AccountBean)) {
			return false;
		} else {
			AccountBean b = (AccountBean) o;
			if (this.getHeadPortraitURL().equals(b.getHeadPortraitURL())
					&& this.getUserName().equals(b.getUserName())
					&& this.getBindPhone().equals(b.getBindPhone())
					&& this.getSex().equals(b.getSex())) {
				return true;
			} else {
				return false;
			}
		}
	}

}
