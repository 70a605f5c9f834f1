/*
 * Serializable reminder record with string ID, creation timestamp, type, content, time and
 * future-reminder values, plus int advance, enable and repeat-type values. No value is checked or
 * converted; the class only stores what its constructors and setters receive.
 */
package com.cymevex.app.data;

import java.io.Serializable;

public class RemindBean implements Serializable {

	/**
	 * Fixed stream version for serialized reminders.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String createTimestamp;// 创建时间
	private String remindType;// 提醒类型
	private String remindContent;// 内容 日程主题
	private int advance;// 提前提醒时间
	/**
	 * Kept as an int rather than a boolean, with no range enforced here.
	 */
	private int enable;
	private int repeatType;// 重复周期
	private String time; // 周期时间
	private String futureRemind;// 未来提醒

	public String getFutureRemind() {
		return futureRemind;
	}

	public void setFutureRemind(String futureRemind) {
		this.futureRemind = futureRemind;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setCreateTimestamp(String createTimestamp) {
		this.createTimestamp = createTimestamp;
	}

	public String getCreateTimestamp() {
		return createTimestamp;
	}

	public String getRemindType() {
		return remindType;
	}

	public void setRemindType(String remindType) {
		this.remindType = remindType;
	}

	public String getRemindContent() {
		return remindContent;
	}

	public void setRemindContent(String remindContent) {
		this.remindContent = remindContent;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	public int getRepeatType() {
		return repeatType;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAdvance(int advance) {
		this.advance = advance;
	}

	public int getAdvance() {
		return advance;
	}

	/**
	 * Sets only content, enable, repeat type and time. ID, timestamp, remind type and future
	 * remind stay null, and advance stays 0.
	 */
	public RemindBean(String remindContent, int enable, int repeatType,
			String time) {
		super();
		this.remindContent = remindContent;
		this.enable = enable;
		this.repeatType = repeatType;
		this.time = time;
	}

	/**
	 * Leaves strings null and ints 0, to be filled through the setters.
	 */
	public RemindBean() {
		super();
	}

}
