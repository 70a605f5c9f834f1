/*
 * Mutable holder of a money string, an int iamge value and an isSelected flag that starts false.
 */
package com.cymevex.app.data;

public class ShopingData {

	public boolean isSelected;
	public String money;
	public int iamge;

	public ShopingData(String money, int iamge) {
		super();
		this.money = money;
		this.iamge = iamge;
	}

	public ShopingData(String money) {
		super();
		this.money = money;
	}

}
