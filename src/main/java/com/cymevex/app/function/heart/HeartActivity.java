/*
 * Shows heart-rate results in three tabs (day, week and month). Each tab is a fragment that
 * FragmentTabAdapter swaps into the tab_content container as the tabs_rg RadioGroup changes.
 * onCreate inflates the layout, wires the tab labels through findView, fills the fragment list and
 * hands it with the group to the adapter. Separately, onClick turns the tapped label orange and
 * the other two black, and closes the screen from the left title button.
 */
package com.cymevex.app.function.heart;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.landenia.app.base.BaseFragment;
import com.landenia.app.base.BaseFragmentActivity;
import com.cymevex.app.adapter.FragmentTabAdapter;
import com.cymevex.app.adapter.HealthRateAdapter;
import com.cymevex.app.customview.HistogramView;
import com.cymevex.app.data.RateBean;
import com.cymevex.app.framework.GlobalInit;
import com.cymevex.app.ui.fragment.DayFragment;
import com.cymevex.app.ui.fragment.MonthFragment;
import com.cymevex.app.ui.fragment.WeekFragment;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 心率检测
 *
 */
public class HeartActivity extends BaseFragmentActivity {
	private Button title_btn;
	private RadioGroup rgs;
	private TextView dayTV;
	private TextView weekTV;
	private TextView monthTV;

	private TextView title;

	private HistogramView dayHisView;
	private HealthRateAdapter dayAdapter;
	private RateBean[] dayDatas = new RateBean[24];

	/**
	 * The order of adding in onCreate puts day at index 0, week at 1 and month at 2 in the list
	 * the adapter receives.
	 */
	public List<BaseFragment> fragments = new ArrayList<BaseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_rate_main);
		GlobalInit.getInstance(this);
		
		// Must follow setContentView, because these lookups search the inflated layout.
		findView();
		setLeftTitleImage(R.drawable.left_back);
		// Looked up before the adapter is built, since the adapter constructor takes this group.
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		fragments.add(new DayFragment());
		fragments.add(new WeekFragment());
		fragments.add(new MonthFragment());
		
		setTitleText(R.string.heart_beat_test);

		// Fragment管理器
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.tab_content, rgs); // 创建tab适配器
		// The extra listener body is empty, so a tab change does nothing here beyond the adapter's
		// own handling.
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
					}
				});
	}

	private void findView() {
		dayTV = (TextView) findViewById(R.id.tab_day);
		dayTV.setOnClickListener(this);
		// weekTV is bound to the view with id tab_month and monthTV to tab_year. onClick switches
		// on these same ids and pairs them the same way.
		weekTV = (TextView) findViewById(R.id.tab_month);
		weekTV.setOnClickListener(this);
		monthTV = (TextView) findViewById(R.id.tab_year);
		monthTV.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tab_day:
			dayTV.setTextColor(getResources().getColor(com.zhibao.store.R.color.health_text_orange));
			weekTV.setTextColor(Color.BLACK);
			monthTV.setTextColor(Color.BLACK);
			break;
		case R.id.tab_month:
			weekTV.setTextColor(getResources().getColor(com.zhibao.store.R.color.health_text_orange));
			dayTV.setTextColor(Color.BLACK);
			monthTV.setTextColor(Color.BLACK);
			break;
		case R.id.tab_year:
			monthTV.setTextColor(getResources().getColor(com.zhibao.store.R.color.health_text_orange));
			dayTV.setTextColor(Color.BLACK);
			weekTV.setTextColor(Color.BLACK);
			break;
		default:
			break;

		}

	}

}
