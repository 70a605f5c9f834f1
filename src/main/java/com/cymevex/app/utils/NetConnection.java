/*
 * Reports whether any network listed by the system ConnectivityManager is in CONNECTED state, and
 * prints each network's state and type to standard output as it scans. Both methods run the same
 * scan; one takes an Activity and uses its application context, the other uses the given Context
 * directly.
 */
package com.cymevex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnection {

	public static boolean isNetworkAvailable(Activity activity) {

		boolean state = false;

		Context context = activity.getApplicationContext();

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Returns false when the connectivity service is missing or lists no networks.
		if (connectivityManager == null)
			return state;

		NetworkInfo[] networkinfo = connectivityManager.getAllNetworkInfo();

		if (networkinfo == null || networkinfo.length <= 0)
			return state;

		// 判断当前网络是否已经连接
		for (int i = 0; i < networkinfo.length; i++) {
			System.out.println(i + "===状态===" + networkinfo[i].getState());
			System.out.println(i + "===类型===" + networkinfo[i].getTypeName());
			// The scan stops at the first connected network, so networks after it are not printed.
			if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
				state = true;
				break;
			}
		}
		return state;
	}

	public static boolean isNetworkAvailableDialog(Context context) {
		boolean state = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null)
			return state;

		NetworkInfo[] networkinfo = connectivityManager.getAllNetworkInfo();

		if (networkinfo == null || networkinfo.length <= 0)
			return state;

		// 判断当前网络是否已经连接
		for (int i = 0; i < networkinfo.length; i++) {
			System.out.println(i + "===状态===" + networkinfo[i].getState());
			System.out.println(i + "===类型===" + networkinfo[i].getTypeName());
			if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
				state = true;
				break;
			}
		}
		return state;
	}

}
