package com.cymevex.app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One day's entry of the photo wall: who uploaded (id, name, head photo), the day, and its photos.
 */
public class PhotoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String headURL;
	private String time;
	/**
	 * Starts empty and is never replaced, since there is no setter; callers fill it through
	 * getPhotos.
	 */
	private List<PhotoDetailBean> photos = new ArrayList<PhotoDetailBean>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadURL() {
		return headURL;
	}

	public void setHeadURL(String headURL) {
		this.headURL = headURL;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Returns the bean's own list, so adding to it changes this bean.
	 */
	public List<PhotoDetailBean> getPhotos() {
		return photos;
	}
}
