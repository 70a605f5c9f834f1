/*
 * Pairs a shortcut text with an int image ID; the one-argument constructor leaves imageId at 0.
 */
package com.cymevex.app.data;

public class ShortcutData {
	private String shortText;
	private int imageId;

	/**
	 * Text Home with ID 5 prints as ShortcutData shortText=Home, imageId=5.
	 */
	@Override
	public String toString() {
		return "ShortcutData shortText=" + shortText + ", imageId=" + imageId;
	}

	public ShortcutData(String shortText, int imageId) {
		super();
		this.shortText = shortText;
		this.imageId = imageId;
	}

	public ShortcutData(String shortText) {
		super();
		this.shortText = shortText;
	}

	public String getShortText() {
		return shortText;
	}

	public void setShortText(String shortText) {
		this.shortText = shortText;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

}
