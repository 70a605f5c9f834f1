/*
 * Holds relative endpoint paths for the member address list, save, update and delete calls, plus a
 * base host address in SHOPING_HOST; all fields are public static and not final, so any code can
 * reassign them.
 */
package com.landenia.side.databean;

public class CymevexData {

	/**地址*/
	public static String  getAddress = "api/member/address/getList.do";
	public static String  addAddress = "api/member/address/saveAddress.do";
	public static String  updateAddress = "api/member/address/updateAddress.do";
	public static String  deleteAddress = "api/member/address/deleteAddress.do";

	public static String  SHOPING_HOST = "http://203.0.113.10:8088/yun/";

}
