/*
 * Mutable list-item holder with a name, an int image value, money text and an isSelected flag that
 * starts false.
 */
package com.cymevex.app.data;

public class CollectCheckData {
	public String name;
	public int image;
	public String money;
	public boolean isSelected;

	public CollectCheckData(String name, int image, String money) {
		super();
		this.name = name;
		this.image = image;
		this.money = money;
	}

	public CollectCheckData(String name) {
		super();
		this.name = name;
	}
}
