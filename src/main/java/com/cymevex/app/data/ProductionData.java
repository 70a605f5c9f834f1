/*
 * Holds a pair of products shown side by side, with separate left and right slots that each carry
 * a URL, price, name, production URL, int ID and uploaded flag. The single constructor fills every
 * slot value except the uploaded flags, which start false and change only through their setters.
 * All text values, prices included, are stored exactly as passed, nulls too.
 */
package com.cymevex.app.data;

public class ProductionData {

	public String getLeftProductionUrl() {
		return leftProductionUrl;
	}

	public void setLeftProductionUrl(String leftProductionUrl) {
		this.leftProductionUrl = leftProductionUrl;
	}

	public String getRightProductionUrl() {
		return rightProductionUrl;
	}

	public void setRightProductionUrl(String rightProductionUrl) {
		this.rightProductionUrl = rightProductionUrl;
	}

	public String getLeftUrl() {
		return leftUrl;
	}

	public void setLeftUrl(String leftUrl) {
		this.leftUrl = leftUrl;
	}

	public String getLeftPrice() {
		return leftPrice;
	}

	public void setLeftPrice(String leftPrice) {
		this.leftPrice = leftPrice;
	}

	public String getLeftProductionName() {
		return leftProductionName;
	}

	public void setLeftProductionName(String leftProductionName) {
		this.leftProductionName = leftProductionName;
	}

	public String getRightUrl() {
		return rightUrl;
	}

	public void setRightUrl(String rightUrl) {
		this.rightUrl = rightUrl;
	}

	public String getRightPrice() {
		return rightPrice;
	}

	public void setRightPrice(String rightPrice) {
		this.rightPrice = rightPrice;
	}

	public String getRightProductionName() {
		return rightProductionName;
	}

	public void setRightProductionName(String rightProductionName) {
		this.rightProductionName = rightProductionName;
	}

	/**
	 * The getter keeps the field's name isLeftUploaded while the setter is setLeftUploaded, so
	 * bean introspection reports both as the property leftUploaded.
	 */
	public boolean isLeftUploaded() {
		return isLeftUploaded;
	}

	public void setLeftUploaded(boolean isLeftUploaded) {
		this.isLeftUploaded = isLeftUploaded;
	}

	public boolean isRightUploaded() {
		return isRightUploaded;
	}

	public void setRightUploaded(boolean isRightUploaded) {
		this.isRightUploaded = isRightUploaded;
	}

	private String leftUrl;
	private String leftPrice;
	private String leftProductionName;
	private String rightUrl;
	private String rightPrice;
	private String rightProductionName;

	private String leftProductionUrl;
	private String rightProductionUrl;

	/**
	 * Not a constructor argument, so a new pair always starts with neither side uploaded.
	 */
	private boolean isLeftUploaded = false;
	private boolean isRightUploaded = false;

	private int leftId;
	private int rightId;

	public int getLeftId() {
		return leftId;
	}

	public void setLeftId(int leftId) {
		this.leftId = leftId;
	}

	public int getRightId() {
		return rightId;
	}

	public void setRightId(int rightId) {
		this.rightId = rightId;
	}

	/**
	 * Arguments are positional, in the order left URL, left price, left name, right URL, right
	 * price, right name, then the left and right production URLs and finally the two IDs. Swapping
	 * two of the strings still compiles.
	 */
	public ProductionData(String leftUrl, String leftPrice,
			String leftProductionName, String rightUrl, String rightPrice,
			String rightProductionName, String leftProductionUrl,
			String rightProductionUrl, int leftId, int rightId) {
		super();
		this.leftUrl = leftUrl;
		this.leftPrice = leftPrice;
		this.leftProductionName = leftProductionName;
		this.rightUrl = rightUrl;
		this.rightPrice = rightPrice;
		this.rightProductionName = rightProductionName;
		this.leftProductionUrl = leftProductionUrl;
		this.rightProductionUrl = rightProductionUrl;
		this.leftId = leftId;
		this.rightId = rightId;
	}

}
