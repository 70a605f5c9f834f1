/*
 * Carries one bar of the heart-rate chart: time is the axis label, minute is the time to the
 * minute, averRate is the integer heart rate, and percentage is the float bar height read back for
 * drawing.
 */
package com.cymevex.app.data;

/**
 * 心率柱状图的一根柱子：时间标签、到分钟的时间、心率，以及柱高百分比。
 */
public class RateBean {

	private String time;
	private String minute;
	private int averRate;// 心率
	private float percentage;// 柱高百分比

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public int getAverRate() {
		return averRate;
	}

	public void setAverRate(int averRate) {
		this.averRate = averRate;
	}

	public float getPercentage() {
		return percentage;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

}
