/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which cannot be had here. Only the
 * members the app calls. Plain stand-in: nothing is shared and nobody is signed in.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

/**
 * Share controller: holds the config and the content to share. Opening the share panel only logs
 * what would be offered; no panel is shown and nothing is sent.
 */
public class UMSocialService {
	private final String descriptor;

	private final SocializeConfig config = new SocializeConfig();

	private BaseShareContent shareMedia;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		shareMedia = content;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Log.i("UMSocialService", "share panel (stand-in, not shown) for " + descriptor + ", " + config + ": " + shareMedia);
	}
}
