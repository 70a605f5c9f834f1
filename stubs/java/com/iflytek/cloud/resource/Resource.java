/*
 * Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.resource.Resource, with only the
 * language check that com.iflytek.cloud.a.AdConfig makes.
 */
package com.iflytek.cloud.resource;

import java.util.Locale;

public class Resource {

	/**
	 * True when lang ("zh_CN", "en_US", ...) is the device's current language and country.
	 */
	public static boolean matchLanguage(String lang) {
		Locale locale = Locale.getDefault();
		return (locale.getLanguage() + "_" + locale.getCountry()).equalsIgnoreCase(lang);
	}
}
