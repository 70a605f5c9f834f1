/*
 * Holds the string constants the shop wall code shares: a page size kept as text, broadcast action
 * names, and keys for intent extras.
 */
package com.belmenex.shopwall;

public  class ShopCanstants {
	/**
	 * 该类用于存储shopwall模块使用的Key值
	 */
	public final static String PAGE_SIZE = "20";
	/**
	 * Senders and receivers of these broadcasts must use the same action string.
	 */
	public class ShopBroadCasts{
		public final static String FAV_CHANGE = "com.zhibao.store.shop.goods.fav.change";
		public final static String WEIXIN_PAY = "com.zhibao.store.shop.goods.weixin.pay";
		public final static String ORDER_CHANGE = "com.zhibao.store.shop.order.change";
	}
	public class INTENT_NAME{
		public static final String GOODS_DATA = "goodData";
		public static final String PAY_FROM = "payfrom";
		public static final String ORDER_DATA = "orderData";
		public static final String PAY_WEIXIN_RESULT = "weixin_result";
	}
}
