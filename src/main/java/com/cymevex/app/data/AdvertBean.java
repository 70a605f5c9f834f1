/*
 * Data holder for one carousel advert: title, description, link target, image address, and two
 * more fields that are only set.
 */
package com.cymevex.app.data;

/**
 * 首页轮播的一条广告。
 */
public class AdvertBean {

	/**
	 * Plain fields with no checks; each getter returns what its setter stored, or null before
	 * that.
	 */
	private String title;// 标题
	private String content;// 描述
	private String url;// 跳转 url
	private String imgUrl;// 图片 url
	private String otherId;
	private String advType;// 广告类型

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setOtherId(String otherId) {
		this.otherId = otherId;
	}

	public void setAdvType(String advType) {
		this.advType = advType;
	}

}
