package com.cymevex.app.data;

import java.io.Serializable;

/**
 * One photo of the photo wall: its server id, upload time and URL (an http URL once uploaded, a
 * local file path while it is still waiting for the upload).
 */
public class PhotoDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String time;
	private String url;
	/**
	 * Defaults to true, so a bean built from server data counts as uploaded; set it false while
	 * url is a local path waiting for upload.
	 */
	private boolean uploaded = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}
}
