/*
 * Carries one bar of the pedometer completion-rate chart: a time label, distance, step and calorie
 * text kept as strings, and the bar height as a float percentage that is read back through
 * getPercentage.
 */
package com.cymevex.app.data;

/**
 * 计步完成率柱状图的一根柱子。
 */
public class PedometerRateBean {

	private String time;
	private String dis;// 里程
	private String step;// 步数
	private String heat;// 消耗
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

	public void setStep(String step) {
		this.step = step;
	}

	public void setHeat(String heat) {
		this.heat = heat;
	}

	public float getPercentage() {
		return percentage;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

}
