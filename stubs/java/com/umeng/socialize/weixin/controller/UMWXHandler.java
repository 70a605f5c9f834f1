/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which cannot be had here. Only the
 * members the app calls. Plain stand-in: nothing is shared and nobody is signed in.
 */
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * WeChat chat (or, with setToCircle(true), Moments) platform handler.
 */
public class UMWXHandler extends UMSsoHandler {
	private final String appId;
	private final String appSecret;
	private boolean toCircle;

	public UMWXHandler(Activity activity, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
