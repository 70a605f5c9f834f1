/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which cannot be had here. Only the
 * members the app calls. Plain stand-in: nothing is shared and nobody is signed in.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	/**
	 * The share controller for a descriptor; the same descriptor gives the same controller.
	 */
	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = SERVICES.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor);
			SERVICES.put(descriptor, service);
		}
		return service;
	}
}
