/*
 * Shows one day of pedometer data as a 24-bar histogram, one bar per hour from today's midnight.
 * onCreateView inflates the layout. onActivityCreated then finds the HistogramView through
 * getView, fills the array and attaches a PedometerRateAdapter, so initData needs findView to have
 * run first.
 */
package com.cymevex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landenia.app.base.BaseFragment;
import com.cymevex.app.adapter.PedometerRateAdapter;
import com.cymevex.app.customview.HistogramView;
import com.cymevex.app.data.PedometerRateBean;
import com.cymevex.app.utils.DateUtil;
import com.zhibao.zhibaocare.R;

public class PeMDayFragment extends BaseFragment {

	/**
	 * One slot for each hour of the day.
	 */
	private PedometerRateBean[] dayDatas = new PedometerRateBean[24];
	private HistogramView       pedometer_his_view;
	private PedometerRateAdapter              dayAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rem_pedometer_day, null);
	}

	private void initData() {
		String firstHour = DateUtil.longToDate(
				"yyyy-MM-dd", System.currentTimeMillis())
				+ " 00:00";
		for (int i = 0; i < dayDatas.length; i++) {
			dayDatas[i] = new PedometerRateBean();
			// Each slot's time is today's midnight plus i hours; for example, i = 13 gives today
			// at 13:00.
			dayDatas[i].setTime(DateUtil.longToDate(
					"yyyy-MM-dd HH:mm", DateUtil.dateToLong(
							"yyyy-MM-dd HH:mm", firstHour)
							+ (60 * 60 * 1000) * i));
			// Every slot gets the same fixed values: distance 500, steps 100, heat 12 and
			// percentage 50.
			dayDatas[i].setDis("500");
			dayDatas[i].setStep("100");
			dayDatas[i].setHeat("12");
			dayDatas[i].setPercentage((float) 50);
		}
		
		dayAdapter = new PedometerRateAdapter(getActivity(),dayDatas);
		pedometer_his_view.setAdapter(dayAdapter);
	}

	private void findView() {
		pedometer_his_view = (HistogramView) getView().findViewById(R.id.pedometer_his_view);
	}

	private void setListener() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		setListener();
		initData();
	}

}
