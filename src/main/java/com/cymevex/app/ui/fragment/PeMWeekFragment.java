/*
 * Shows a week of pedometer data as a seven-bar histogram, one bar per day from this week's
 * Monday. After onCreateView inflates the layout, onActivityCreated calls findView, which needs
 * getView. initData then fills the array and sets a PedometerRateAdapter on the histogram.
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

public class PeMWeekFragment extends BaseFragment {

	private PedometerRateBean[] weekDatas = new PedometerRateBean[7];
	private HistogramView       pedometer_his_view;
	private PedometerRateAdapter              weekAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rem_pedometer_week, null);
	}

	private void findView() {
		pedometer_his_view = (HistogramView) getView().findViewById(R.id.pedometer_his_view);
	}

	private void setListener() {

	}

	private void initData() {
		String firstDayOfWeek = DateUtil.getMondayOfThisWeek();
		for (int i = 0; i < weekDatas.length; i++) {  //7天
			weekDatas[i] = new PedometerRateBean();
			// Day i is Monday plus i days in milliseconds; for example, i = 6 gives Sunday's date.
			weekDatas[i].setTime(DateUtil.longToDate(
					"yyyy-MM-dd", DateUtil.dateToLong(
							"yyyy-MM-dd", firstDayOfWeek)
							+ ((60 * 60 * 1000) * 24) * i));
			// Each day gets the same fixed values: distance 500, steps 100, heat 12 and percentage
			// 50.
			weekDatas[i].setDis("500");
			weekDatas[i].setStep("100");
			weekDatas[i].setHeat("12");
			weekDatas[i].setPercentage((float) 50);
		}
		weekAdapter = new PedometerRateAdapter(getActivity(),weekDatas);
		pedometer_his_view.setAdapter(weekAdapter);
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
