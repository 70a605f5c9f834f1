/*
 * Static lists shared across the process; both stay null until something assigns them.
 */
package com.cymevex.app.data;

import java.util.List;

public class ShoppingCanst {
	public static List<ShopGoodsData> list;
	public static List<AddressBean> addressList;
}
