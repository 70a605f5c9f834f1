/*
 * Carries one bar of the step chart: a time label, distance, calorie and step text as strings, and
 * the bar height as a float percentage, which is the only value besides time that can be read
 * back.
 */
package com.cymevex.app.data;

/**
 * 计步柱状图的一根柱子：时间标签、里程、消耗、步数，以及柱高百分比。
 */
public class StepBean {

	private String time;
	private String dis;// 里程
	private String heat;// 消耗
	private String step;// 步数
	private float percentage;// 柱高百分比

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public void setHeat(String heat) {
		this.heat = heat;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public float getPercentage() {
		return percentage;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

}
