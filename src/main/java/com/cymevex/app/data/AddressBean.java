package com.cymevex.app.data;

import java.io.Serializable;

/**
 * One delivery address of the member (addressList entry of the address service). Handed between
 * the address list, its editor and the order screens as the "address" extra.
 */
public class AddressBean implements Serializable {

	/**
	 * A primitive long, so an address that was never given an id reads 0.
	 */
	private long id;//地址id
	private String name;//收货人
	private String phone;//电话
	private String province;//省
	private String city;//市
	private String local;//详细地址
	private String zipCode;//邮编
	/**
	 * Passing this as an extra works because every field is a long or a String; a field of a
	 * non-serializable type would break that.
	 */
	private String inUse;//是否默认地址

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getInUse() {
		return inUse;
	}

	public void setInUse(String inUse) {
		this.inUse = inUse;
	}
}
