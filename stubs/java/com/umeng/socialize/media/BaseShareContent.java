/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which cannot be had here. Only the
 * members the app calls. Plain stand-in: nothing is shared and nobody is signed in.
 */
package com.umeng.socialize.media;

/**
 * Content to share on one platform: text, title, link, image, video and the app's web site.
 */
public abstract class BaseShareContent {
	private String shareContent;
	private String title;
	private String targetUrl;
	private String appWebSite;
	private UMImage shareImage;
	private UMVideo shareVideo;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setAppWebSite(String appWebSite) {
		this.appWebSite = appWebSite;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setShareVideo(UMVideo shareVideo) {
		this.shareVideo = shareVideo;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[title=" + title + ", content=" + shareContent + ", url=" + targetUrl + "]";
	}
}
