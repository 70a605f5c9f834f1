/*
 * Shows the user's step records for the current week and the current month on two swipeable pages,
 * each with a histogram and totals for steps, distance and energy. onCreate inflates the same page
 * layout twice and puts both pages in a ViewPager whose two tab labels follow the selected page.
 * It then sends two POST requests: one covering Monday to Sunday and one covering the first to the
 * last day of the month. Each response listener parses its records on a background thread, appends
 * StepBeans to the list behind a histogram adapter and adds to running totals. It then sends a
 * message to mHandler, which refreshes that adapter and the total labels on the main thread.
 */
package com.cymevex.app.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseFragmentActivity;
import com.cymevex.app.adapter.HealthStepAdapter;
import com.cymevex.app.customview.HistogramView;
import com.cymevex.app.data.StepBean;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.ProcessBusyReturn100;
import com.zhibao.store.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedometerActivity extends BaseFragmentActivity {

	/**
	 * Index of the visible page, 0 for week and 1 for month; tab clicks and onPageSelected keep it
	 * in step with the pager.
	 */
	private int currIndex = 0;

	private ViewPager recordVP; // 这里是内容显示区
	private List<View> viewList;// 把需要滑动的页卡添加到这个list中(多个View)

	private TextView weekTV, monthTV, title_tv; // 底部标题
	private HistogramView weekHisView, monthHisView;
	private View weekView, monthView, dayView;
	private TextView weekStepTV, weekDisTV, weekHeatTV;
	private TextView monthStepTV, monthDisTV, monthHeatTV;
	private TextView dayTV;
	private Button backBtn;
	
	/**
	 * Upper bound for Calendar.DAY_OF_WEEK, which runs from 1 to 7; DateToWeek uses it to guard
	 * the WEEK lookup.
	 */
	public static final int WEEKDAYS = 7;

	protected ProcessBusyReturn100 mProcessBusy;
	
	/**
	 * Running totals that the listeners add to record by record; the distance and heat totals are
	 * divided by 1000 before display.
	 */
	private float weekDis, weekHeat, dayDis, dayHeat, monthDis, monthHeat;
	private int weekStep, dayStep, monthStep;
	HealthStepAdapter weekAdapter,monthAdapter, dayAdapter;

	/**
	 * The adapters created in onCreate are given these lists, and the listeners append to them
	 * before asking mHandler to notify the matching adapter.
	 */
	private ArrayList<StepBean> monthSteps = new ArrayList<StepBean>();
	private ArrayList<StepBean> weekSteps = new ArrayList<StepBean>();


	/**
	 * Index 0 is Sunday, so Calendar's DAY_OF_WEEK minus one selects the right name.
	 */
	public static String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private String parentId = "";

	
	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages run
	 * there, where views may be touched. what 0 refreshes the week page and what 1 refreshes the
	 * month page.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				weekAdapter.notifyDataSetChanged();
				// Example: a weekHeat of 12345.6 becomes 12.3456 and is rounded by get2Xiaoshu to
				// 12.35 before the unit label is appended.
				weekHeatTV.setText(get2Xiaoshu(weekHeat / 1000 + "") + "千卡");
				weekDisTV.setText(get2Xiaoshu(weekDis / 1000 + "") + "公里");
				weekStepTV.setText(weekStep + "");
				break;
			case 1:
				monthAdapter.notifyDataSetChanged();
				monthHeatTV.setText(get2Xiaoshu(monthHeat / 1000 + "") + "千卡");
				monthDisTV.setText(get2Xiaoshu(monthDis / 1000 + "") + "公里");
				monthStepTV.setText(monthStep + "");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Used by both listeners when the server answers with ret_code "100".
		mProcessBusy = new ProcessBusyReturn100(this);

		LayoutInflater mInflater = getLayoutInflater();
		// Both pages come from one layout, so their child ids repeat and every child lookup must
		// go through weekView or monthView rather than the activity.
		weekView = mInflater
				.inflate(com.zhibao.zhibaocare.R.layout.health_step_pro, null);
		monthView = mInflater.inflate(com.zhibao.zhibaocare.R.layout.health_step_pro, null);
		viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
		viewList.add(weekView);
		viewList.add(monthView);
		// The activity layout must be set before initView, which looks up the pager and tab labels
		// in it.
		setContentView(com.zhibao.zhibaocare.R.layout.health_step_act);
		setTitleText(com.zhibao.zhibaocare.R.string.pedometer);
		setLeftTitleImage(com.zhibao.zhibaocare.R.drawable.left_back);
		initView();
		initListener();
		weekHisView = (HistogramView) weekView.findViewById(com.zhibao.zhibaocare.R.id.health_his_view);
		monthHisView = (HistogramView) monthView.findViewById(com.zhibao.zhibaocare.R.id.health_his_view);
		
		recordVP.setOnPageChangeListener(pageChangeListener);
		// 绑定适配器
		recordVP.setOffscreenPageLimit(viewList.size());
		recordVP.setAdapter(new GuidePageAdapter());
		recordVP.setOnPageChangeListener(pageChangeListener);
		recordVP.setCurrentItem(currIndex);
		recordVP.setOffscreenPageLimit(viewList.size());
		// The week tab is highlighted by hand at start because currIndex starts at 0; later
		// changes go through onPageSelected.
		weekTV.setTextColor(getResources().getColor(
				R.color.common_title_background));


		String firstDayOfWeek = DateUtil.getMondayOfThisWeek();
		String firstDayOfMonth = DateUtil.getFirDayOfThisMonth();
		
		// The adapters wrap the same lists the listeners fill, so the histograms show new records
		// after notifyDataSetChanged.
		weekAdapter = new HealthStepAdapter(this, weekSteps, 1);
		monthAdapter = new HealthStepAdapter(this, monthSteps, 2);
		weekHisView.setAdapter(weekAdapter);
		monthHisView.setAdapter(monthAdapter);
		parentId = PreferenceUtil.getParentID(PedometerActivity.this);
		// 结束时间取最后一天的 23:59:59.999
		getStepData(parentId, DateUtil.dateToLong("yyyy-MM-dd", firstDayOfWeek)+"", (DateUtil.dateToLong("yyyy-MM-dd", DateUtil.getSundayOfThisWeek())+86400000L-1L)+"", 0);
		// The month range is built the same way as the week range, from the first to the last day.
		// The final argument 1 routes the reply to monthListener, where 0 above routes to
		// weekListener.
		getStepData(parentId, DateUtil.dateToLong("yyyy-MM-dd", firstDayOfMonth)+"", (DateUtil.dateToLong("yyyy-MM-dd", DateUtil.getLastDayOfThisMonth())+86400000L-1L)+"", 1);
	}

	/**
	 * Must run after weekView and monthView are inflated. The shared captions in each page are
	 * relabelled for the whole week or the whole month.
	 */
	private void initView() {
		recordVP = (ViewPager) findViewById(com.zhibao.zhibaocare.R.id.step_record_vp);
		weekTV = (TextView) findViewById(com.zhibao.zhibaocare.R.id.step_week);
		monthTV = (TextView) findViewById(com.zhibao.zhibaocare.R.id.step_month);
		weekStepTV = (TextView) weekView.findViewById(com.zhibao.zhibaocare.R.id.step_week_step);
		weekDisTV = (TextView) weekView.findViewById(com.zhibao.zhibaocare.R.id.step_week_dis);
		weekHeatTV = (TextView) weekView.findViewById(com.zhibao.zhibaocare.R.id.step_week_heat);

		monthStepTV = (TextView) monthView.findViewById(com.zhibao.zhibaocare.R.id.step_week_step);
		monthDisTV = (TextView) monthView.findViewById(com.zhibao.zhibaocare.R.id.step_week_dis);
		monthHeatTV = (TextView) monthView.findViewById(com.zhibao.zhibaocare.R.id.step_week_heat);

		TextView weekAllDis = (TextView) weekView.findViewById(com.zhibao.zhibaocare.R.id.step_all_dis);
		TextView weekAllStep = (TextView) weekView.findViewById(com.zhibao.zhibaocare.R.id.step_all_step);
		TextView weekAllHeat = (TextView) weekView.findViewById(com.zhibao.zhibaocare.R.id.step_all_heat);
		weekAllDis.setText("全周里程");
		weekAllStep.setText("全周步数");
		weekAllHeat.setText("全周消耗");

		TextView monthAllDis = (TextView) monthView.findViewById(com.zhibao.zhibaocare.R.id.step_all_dis);
		TextView monthAllStep = (TextView) monthView.findViewById(com.zhibao.zhibaocare.R.id.step_all_step);
		TextView monthAllHeat = (TextView) monthView.findViewById(com.zhibao.zhibaocare.R.id.step_all_heat);
		monthAllDis.setText("全月里程");
		monthAllStep.setText("全月步数");
		monthAllHeat.setText("全月消耗");
	}

	private void initListener() {
		// The activity itself handles clicks, and onClick dispatches on the view id.
		weekTV.setOnClickListener(this);
		monthTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tab click only moves the pager; the pager's page-change callback then recolours the
		// tab labels.
		switch (v.getId()) {
		case com.zhibao.zhibaocare.R.id.title_left_btn:
			finish();
			break;
		case com.zhibao.zhibaocare.R.id.step_week:
			currIndex = 0;
			recordVP.setCurrentItem(currIndex);
			break;
		case com.zhibao.zhibaocare.R.id.step_month:
			currIndex = 1;
			recordVP.setCurrentItem(currIndex);
			break;
		default:
			break;
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Swipes update currIndex here, so it matches the page however the page was reached.
			currIndex = arg0;
			switch (arg0) {
			case 0:
				weekTV.setTextColor(getResources().getColor(
						R.color.common_title_background));
				monthTV.setTextColor(Color.BLACK);
				break;

			case 1:
				monthTV.setTextColor(getResources().getColor(
						R.color.common_title_background));
				weekTV.setTextColor(Color.BLACK);
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Serves the fixed views in viewList. instantiateItem adds the existing view and returns it as
	 * the page key, so isViewFromObject can compare by identity, and destroyItem detaches the same
	 * view.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewList.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {

			// Returning null tells the pager that no adapter state is saved.
			return null;
		}
	}

	/**
	 * Rounds a decimal string to two places, half up: "1.2345" gives 1.23 and "1.235" gives 1.24.
	 * A non-numeric string throws NumberFormatException.
	 */
	private BigDecimal get2Xiaoshu(String data) {
		BigDecimal bigDecimal = new BigDecimal(data);
		return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	Response.Listener<String> weekListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// ret_code "0" means data, "1" leads to a login check, "100" goes to the busy helper,
			// and any other code shows a failure toast. A reply without ret_code or with bad JSON
			// is dropped here without a message.
			try {
				if (response != null) {
					final JSONObject obj = new JSONObject(response);
					String code = obj.getString("ret_code");
					if ("0".equals(code)) {
						// Parsing runs off the main thread, and the results reach the UI only
						// through message 0 to mHandler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONArray array = obj.getJSONArray("passometer");
									for (int i = 0; i < array.length(); i++) {
										JSONObject ob = array.getJSONObject(i);
										StepBean bean = new StepBean();
										Log.d("ygl", "ob==" + ob);
										DateUtil.longToDate("yyyy-MM-dd",
												DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss", ob.getString("time")));
										// The time text is parsed with the pattern yyyy-MM-dd
										// HH:mm:ss and turned into a weekday name, so a Monday
										// record is labelled WEEK[1].
										bean.setTime(DateToWeek(new Date(DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss", ob.getString("time")))));
										bean.setDis(ob.getString("mileage"));
										bean.setHeat(ob.getString("calorie"));
										bean.setStep(ob.getString("step_number"));
										// The bar percentage is steps divided by 20, so 5000 steps
										// give 250.
										bean.setPercentage(Float.parseFloat(ob.getString("step_number")) / 20);
										weekSteps.add(bean);
										// The step count is parsed as an int. A non-integer value
										// throws NumberFormatException, which the JSONException
										// handler does not catch, so the thread stops before
										// message 0 is sent.
										weekStep = weekStep + Integer.parseInt(ob.getString("step_number"));
										weekDis = weekDis + Float.parseFloat(ob.getString("mileage"));
										weekHeat = weekHeat + Float.parseFloat(ob.getString("calorie"));
									}
									// Sent once, after every record has been appended and added to
									// the totals.
									mHandler.sendEmptyMessage(0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else if("1".equals(code)){
						// Code "1" shows the not-logged-in message when there is no login and a
						// server-error toast otherwise.
						if (!isLogin()) {
							Toast.makeText(PedometerActivity.this,
								getResources().getString(com.zhibao.zhibaocare.R.string.unlogin), 2000)
								.show();
						} else {
							Toast.makeText(PedometerActivity.this, "服务器异常", 2000).show();
						}
					} else if("100".equals(code)) {
						// The busy helper handles code "100" with the shared logic.
						mProcessBusy.processReturn100(code);
					} else {
						Toast.makeText(PedometerActivity.this, "请求失败", 2000).show();
					}
				}
			} catch (JSONException e) {

			}
		}
	};

	/**
	 * Mirrors weekListener but fills the month list and totals, labels each record by date rather
	 * than weekday, and signals message 1.
	 */
	Response.Listener<String> monthListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				if (response != null) {
					final JSONObject obj = new JSONObject(response);
					String code = obj.getString("ret_code");
					if ("0".equals(code)) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									JSONArray array = obj.getJSONArray("passometer");
									for (int i = 0; i < array.length(); i++) {
										JSONObject ob = array.getJSONObject(i);
										StepBean bean = new StepBean();
										// Reformats the record time to yyyy-MM-dd, dropping the
										// clock part, so each bar is labelled with its calendar
										// day.
										String time = DateUtil.longToDate("yyyy-MM-dd", DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss", ob.getString("time")));
										bean.setTime(time);
										bean.setDis(ob.getString("mileage"));
										bean.setHeat(ob.getString("calorie"));
										bean.setStep(ob.getString("step_number"));
										bean.setPercentage(Float.parseFloat(ob.getString("step_number")) / 20);
										monthSteps.add(bean);
										monthStep = monthStep + Integer.parseInt(ob.getString("step_number"));
										monthDis = monthDis + Float.parseFloat(ob.getString("mileage"));
										monthHeat = monthHeat + Float.parseFloat(ob.getString("calorie"));
									}
									mHandler.sendEmptyMessage(1);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else if("1".equals(code)){
						if (!isLogin()) {
							Toast.makeText(PedometerActivity.this,
								getResources().getString(com.zhibao.zhibaocare.R.string.unlogin), 2000)
								.show();
						} else {
							Toast.makeText(PedometerActivity.this, "服务器异常", 2000).show();
						}
					} else if("100".equals(code)) {
						mProcessBusy.processReturn100(code);
					} else {
						Toast.makeText(PedometerActivity.this, "请求失败", 2000).show();
					}

				}
			} catch (JSONException e) {
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Every error type ends in the same toast, because these branches are empty.
			if (error instanceof NetworkError) {
			} else if (error instanceof ServerError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof TimeoutError) {
			}
			// Runs for every VolleyError, whatever its type.
			Toast.makeText(PedometerActivity.this, "错误", 2000).show();
		}
	};

	private void getStepData(String parent_id, String start_time, String end_time,
			int code) {
		// Start and end times are sent as millisecond strings. HttpClientUtil.addVolComm adds its
		// common parameters to the same map before the post.
		Map<String, String> params = new HashMap<String, String>();
		params.put("parent_id", parent_id);
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		HttpClientUtil.addVolComm(this, params);
		// code picks the listener: 0 for week and 1 for month. Both post to the same endpoint, and
		// any other code sends nothing.
		if (code == 0) {
			String httpWeb = "http://192.168.0.76:8080/yun/api/passometer/get.do";
			HttpClientUtil.httpPostForNormal(httpWeb, params, weekListener,
				errorListener, null);
		} else if (code == 1) {
			String httpWeb = "http://192.168.0.76:8080/yun/api/passometer/get.do";
			HttpClientUtil.httpPostForNormal(httpWeb, params,
					monthListener, errorListener, null);
		}

	}

	// 判断出当前日期是星期几
	public static String DateToWeek(Date date) {

		// The Calendar uses the default time zone and locale, so the weekday follows the device
		// settings.
		Calendar cal = Calendar.getInstance(); // 获得一个日历
		cal.setTime(date); // 设置日期
		int index = cal.get(Calendar.DAY_OF_WEEK); // 周中的第几天，星期日为1，星期六为7
		// Example: a Wednesday gives DAY_OF_WEEK 4, which maps to WEEK[3]; any value outside 1 to
		// 7 returns null.
		if (index >= 1 && index <= WEEKDAYS) {
			return WEEK[index - 1];
		} else {
			return null;
		}
	}
		
}
