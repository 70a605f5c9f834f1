/*
 * Adds shared request fields to a parameter map in place. It puts a fixed key and the current time
 * in milliseconds, then derives "auth" and "token" from every entry present at that point, and
 * prints a few fields to standard output.
 */
package com.belmenex.shopwall.utils;

import android.content.Context;

import com.cymevex.app.utils.Base32;
import com.cymevex.app.utils.MD5;

import java.util.Map;

public class ShopWallHttpUtil {
	public static void addVolComm(Context context,Map<String,String> params){
		params.put("key", "olderDesktop");
		params.put("time", System.currentTimeMillis() + "");
		StringBuffer auth = new StringBuffer();
		StringBuffer tokenSB = new StringBuffer();
		// One pass builds both strings, so the Nth key in auth lines up with the Nth value in the
		// token input. Their order is whatever the map's iteration gives, for example "time,key"
		// paired with the millis followed by "olderDesktop".
		for(Map.Entry<String, String> entry:params.entrySet()){
			if("".equals(auth.toString())){
				
				auth.append(entry.getKey());
			}else{
				auth.append("," + entry.getKey());
			}
			tokenSB.append(entry.getValue());
		}
		// auth and token are put only after the loop, so neither takes part in its own
		// computation. A value the caller already stored under either name is hashed in, then
		// overwritten.
		params.put("auth", Base32.encode(auth.toString().getBytes()));
		params.put("token", MD5.GetMD5Code(tokenSB.toString()));
		System.out.println("auth == " + params.get("auth"));
		System.out.println("token == " + params.get("token"));
		System.out.println("buyGoods == " + params.get("buyGoods"));
		System.out.println("memberId == " + params.get("memberId"));
		System.out.println("addressId == " + params.get("addressId"));
	}
}
