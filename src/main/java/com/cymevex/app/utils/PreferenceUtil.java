/*
 * Reads and writes user settings in one private SharedPreferences file named by PREFERENCENAME,
 * committing each write synchronously. The binding record is one comma-joined
 * "phone,serID,password" string under BINGACTIVE, which getPhone and getId split back, returning
 * "" unless exactly three parts come out. The member number and parent id are stored under plain
 * string keys. The getSharedPreferences overloads open a different file whose name carries a
 * version suffix, so they never see the data the other methods write.
 */
package com.cymevex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * @description 应用程序配置类：用于保存用户相关信息及设置
 */
public class PreferenceUtil {

	private static int MODE = Context.MODE_PRIVATE;
	private static String PREFERENCENAME = "DPOPREFERENCE";
	
	/**是否是第一次启动应用*/
	public final static String IS_FIRST = "is_first";
	/**登录后，第一次启动绑定查询*/
	public final static String IS_START_BUID_BIND = "is_start_buid_bind";
	/**是否登陆*/
	public final static String IS_LOGIN = "is_login";
	/**上一保存位置*/
	public final static String PREVIOUS_LOCA = "PREVIOUS_LOCA";
	/**绑定活跃配置*/
	public static String BINGACTIVE = "BINGACTIVE";

	/**
	 * 获取String类型参数值
	 */
	public static String getStringValue(Context context, String key) {
		SharedPreferences sharepreferences = context.getSharedPreferences(PREFERENCENAME, MODE);
		// A key that was never written reads as "".
		return sharepreferences.getString(key, "");
	}

	/**
	 * 把String数据写入SharedPreferences
	 */
	public static void setStringValue(Context context, String key, String value) {
		SharedPreferences sharepreferences = context.getSharedPreferences(PREFERENCENAME, MODE);
		SharedPreferences.Editor editor = sharepreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 把Boolean类型数据写入SharedPreferences
	 */
	public static void setBooleanValue(Context context, String key, boolean value) {
		SharedPreferences sharepreferences = context.getSharedPreferences(PREFERENCENAME, MODE);
		SharedPreferences.Editor editor = sharepreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 获取Boolean类型参数值
	 */
	public static Boolean getBooleanValue(Context context, String key) {
		SharedPreferences sharepreferences = context.getSharedPreferences(PREFERENCENAME, MODE);
		// A boolean key that was never written reads as false.
		return sharepreferences.getBoolean(key, false);
	}
	
	/**
	 * 获取该软件是否第一次启动
	 */
	public static Boolean getIsFirstStart(Context context, String key) {
		SharedPreferences sharepreferences = context.getSharedPreferences(PREFERENCENAME, MODE);
		// Unlike getBooleanValue, a missing key reads as true, so an app that has never written
		// this flag counts as starting for the first time.
		return sharepreferences.getBoolean(key, true);
	}

	/**
	 * 获取是否启动绑定查询
	 */
	public static Boolean getIsStartBindAct(Context context, String key) {
		SharedPreferences sharepreferences = context.getSharedPreferences(PREFERENCENAME, MODE);
		// A missing key reads as true, so the bind check runs until the flag is written as false.
		return sharepreferences.getBoolean(key, true);
	}
	
	/**
	 * 获取绑定活跃配置
	 */
	public static String getBindActive(Context context){
		SharedPreferences settings = context.getSharedPreferences(PREFERENCENAME, MODE);
		// Returns null when no binding record has ever been saved.
		return settings.getString(BINGACTIVE,null);
	}
	
	/**
	 * 保存绑定活跃配置
	 */
	public static void saveBindActive(Context context,String phone,String serID,String password){
		SharedPreferences sharepreferences = context.getSharedPreferences(PREFERENCENAME, MODE);
		SharedPreferences.Editor editor = sharepreferences.edit();
		// A comma inside any value breaks the three-part layout: phone "a", serID "b,c", password
		// "d" split into four parts, so getPhone and getId return "".
		editor.putString(BINGACTIVE, phone+","+serID+","+password);
		editor.commit();
	}
	
	/**
	 * 删除SharedPreferences对应的键值
	 */
	public static void removeValue(Context context, String key) {
		SharedPreferences sharepreferences = context.getSharedPreferences(PREFERENCENAME, MODE);
		SharedPreferences.Editor editor = sharepreferences.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * 获取绑定活跃配置Id
	 */
	public static String getId(Context context) {
		String strId = getBindActive(context);
		String id = "";
		if (!TextUtils.isEmpty(strId)) {
			// split drops trailing empty strings, so the ",," written for a cleared record gives
			// zero parts and "p,id," gives two, and both leave id as "".
			String[] temp = strId.split(",");
			if (temp.length == 3)
				id = temp[1];
		}
		return id;
	}

	/**
	 * 获取绑定活跃配置电话
	 */
	public static String getPhone(Context context) {
		String strId = getBindActive(context);
		String phone = "";
		if (!TextUtils.isEmpty(strId)) {
			String[] temp = strId.split(",");
			// The phone is the first of exactly three parts; any other count returns "".
			if (temp.length == 3)
				phone = temp[0];
		}
		return phone;
	}
	
	/**
	 * 获取会员编号
	 */
	public static String getMemberNum(Context context){
		return getStringValue(context, "USER_NUMBER");
	}

	/**
	 * 设置会员编号
	 */
	public static void setMemberNum(Context context,String value){
		setStringValue(context, "USER_NUMBER", value);
	}
	
	/**
	 * 获取PARENT_ID
	 */
	public static String getParentID(Context context){
		return getStringValue(context, "PARENT_ID");
	}
	
	/**
	 * 设置PARENT_ID
	 */
	public static void setParentID(Context context,String value){
		setStringValue(context, "PARENT_ID", value);
	}

	/**
	 * 获取默认的sharedpreferences
	 *
	 * @param context   上下文
	 * @param preName   sharedpreferences文件名称。传null会获取默认名称
	 * @return SharedPreferences对象。null：获取失败
	 */
	public static SharedPreferences getSharedPreferences(Context context,
			String preName) {
		// Version 0 means the file opened is the chosen name with "_0" appended.
		return getSharedPreferences(context, preName, 0);
	}

	/**
	 * 获取默认的sharedpreferences
	 *
	 * @param context        上下文
	 * @param preferenceName sharedpreferences文件名称。传null会获取默认名称
	 * @param version        版本号，可通过这个控制不同版本的preference获取
	 * @return SharedPreferences对象。null：获取失败
	 */
	public static SharedPreferences getSharedPreferences(Context context, String preferenceName, int version) {
		// A null context yields null rather than an exception.
		if (null == context) {
			return null;
		} else {
			// A null or empty name falls back to PREFERENCENAME; for example null with version 2
			// opens "DPOPREFERENCE_2".
			String preName = TextUtils.isEmpty(preferenceName) ? PREFERENCENAME :preferenceName;
			
			String preference = preName + "_" + version;
			return context.getSharedPreferences(preference, Context.MODE_PRIVATE);
		}
	}
	
}
