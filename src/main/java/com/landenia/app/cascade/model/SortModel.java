package com.landenia.app.cascade.model;

/**
 * One contact of the elder's phonebook, as the server sends it in "contacters" (Gson fills the
 * fields by their names), plus the letter the list groups it under.
 */
public class SortModel {
	/**
	 * Field names are the keys Gson matches, so serv_id keeps the server's spelling; renaming a
	 * field stops it from being filled.
	 */
	private int serv_id;
	private String name;
	private String phone;
	private int uid;
	private int id;
	/**
	 * Not sent by the server; stays null until the list sets it.
	 */
	private String sortLetters;

	public int getServ_id() {
		return serv_id;
	}

	public void setServ_id(int serv_id) {
		this.serv_id = serv_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
