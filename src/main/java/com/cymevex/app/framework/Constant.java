/*
 * Compile-time endpoints for the app. Most entries join HOST with an API path, so changing HOST
 * moves all of them at once. getAddress is only a relative path that a caller must join with a
 * base. Because the joined values are constant expressions, classes that use them copy the values
 * in at compile time.
 */
package com.cymevex.app.framework;

import android.os.Build;

/**
 * 服务器地址与全局常量
 */
public class Constant {
	public static final boolean isDebuggable = true;

	/** 手机品牌 */
	public static final String[] phoneBrand = { Build.MODEL };

	/**
	 * Base for every *Url and *URL constant below. Each constant adds its own path to it.
	 */
	public static final String HOST = "http://192.168.0.76:8080/yun/api/";

	/**
	 * Separate base; none of the constants here is built on it.
	 */
	public static final String SHOPING_HOST = "http://203.0.113.10:8088/yun/";
	/** 地址 */
	public static final String getAddress = "api/member/address/getList.do";

	/** 绑定确认 */
	public static final String sureUrl = HOST + "children/bind/sure.do";

	/** 消息中心 */
	public static final String MessageCenterUrl = HOST + "message/center.do";
	public static final String SystemMessageUrl = HOST + "message/system.do";

	/** 缴费记录 */
	public static final String payHistoryUrl = HOST + "pay/history.do";
	public static final String delPayHistoryUrl = HOST + "pay/history/delete.do";

	/** 电话簿 */
	public static final String ContactsQueryURL = HOST + "contacts/query.do";
	public static final String ContactsAddURL = HOST + "contacts/add.do";
	public static final String ContactsEditURL = HOST + "contacts/edit.do";
	public static final String ContactsDeleteURL = HOST + "contacts/delete.do";

	/** 商店 */
	public static final String ShopSortURL = HOST + "shop/sort.do";
	public static final String ShopGoodsByCategoryIdURL = HOST + "shop/goods/category.do";
	public static final String ShopHobbyURL = HOST + "shop/goods/hobby.do";
	public static final String ShopSearchURL = HOST + "shop/goods/search.do";
	public static final String ShopDetailURL = HOST + "shop/goods/detail.do";
	public static final String ShopSaveFavoriteURL = HOST + "shop/favorite/save.do";
	public static final String ShopCancelFavoriteURL = HOST + "shop/favorite/cancel.do";
	/**
	 * The path is the favorites list, in the same shop/favorite folder as the save and cancel
	 * paths.
	 */
	public static final String DisCollectURL = HOST + "shop/favorite/list.do";

	/** 订单 */
	public static final String ShopCreateOrderURL = HOST + "shop/orders/create.do";
	public static final String ShopOrdersListURL = HOST + "shop/orders/list.do";
	public static final String ShopGetOrdersURL = HOST + "shop/orders/get.do";
	public static final String ShopCacelOrdersURL = HOST + "shop/orders/cancel.do";
	public static final String ShopConfirmComplateURL = HOST + "shop/orders/complete.do";
	public static final String ShopApplyRefundURL = HOST + "shop/orders/refund.do";
	public static final String ShopLogisticsURL = HOST + "shop/logistics.do";
}
