/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which cannot be had here. Only the
 * members the app calls. Plain stand-in: nothing is shared and nobody is signed in.
 */
package com.umeng.socialize.sso;

import android.util.Log;

/**
 * A share/sign-in platform handler. Registering it only logs; nothing signs in.
 */
public abstract class UMSsoHandler {
	private String targetUrl;

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void addToSocialSDK() {
		Log.d("UMSsoHandler", "registered (stand-in) " + getClass().getSimpleName());
	}
}
