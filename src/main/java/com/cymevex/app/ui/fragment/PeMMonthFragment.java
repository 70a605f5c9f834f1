/*
 * Shows month pedometer data as a histogram of 24 bars, one per day, starting at the first day of
 * this month. onCreateView inflates the layout. onActivityCreated then looks up the HistogramView
 * through getView and runs initData, which fills the array and attaches a PedometerRateAdapter, so
 * findView must run first.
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

public class PeMMonthFragment extends BaseFragment {
	
	private HistogramView       pedometer_his_view;
	private PedometerRateAdapter              monthAdapter;                // 适配器
	
	
	/**
	 * 24 slots, each one day apart, so the bars cover the month's first 24 days.
	 */
	private PedometerRateBean[] monthDatas = new PedometerRateBean[24];
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rem_pedometer_month, null);
	}
	
	private void initData() {
		String firstDayOfMonth = DateUtil.getFirDayOfThisMonth();
		for (int i = 0; i < monthDatas.length; i++) {
			monthDatas[i] = new PedometerRateBean();
			// Day i is the first day plus i × 86400000 ms; for example, i = 2 gives the third day
			// of the month.
			monthDatas[i].setTime(DateUtil.longToDate(
					"yyyy-MM-dd", DateUtil.dateToLong(
							"yyyy-MM-dd", firstDayOfMonth)
							+ ((60 * 60 * 1000) * 24) * i));
			// All slots share the same fixed values: distance 500, steps 100, heat 12 and
			// percentage 50.
			monthDatas[i].setDis("500");
			monthDatas[i].setStep("100");
			monthDatas[i].setHeat("12");
			monthDatas[i].setPercentage((float) 50);
		}
		monthAdapter = new PedometerRateAdapter(getActivity(),monthDatas);
		pedometer_his_view.setAdapter(monthAdapter);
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

	private void findView() {
		pedometer_his_view = (HistogramView) getView().findViewById(R.id.pedometer_his_view);
	}
	
	private void setListener() {

	}
}
