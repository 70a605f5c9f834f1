/*
 * Shows this week's heart-rate readings as a histogram. onCreateView inflates the layout, binds
 * the HistogramView to a HealthRateAdapter over rates, and requests readings from Monday's start
 * to the last millisecond of Sunday. weekListener parses the "rates" array on a new worker thread
 * into a local list, then replaces the contents of rates on the main looper and notifies the
 * adapter. Other return codes show a toast or pass code 100 to mProcessBusy, and DateToWeek turns
 * a date into its weekday label.
 */
package com.cymevex.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseFragment;
import com.cymevex.app.adapter.HealthRateAdapter;
import com.cymevex.app.customview.HistogramView;
import com.cymevex.app.data.RateBean;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
*
* @ClassName WeekFragment
* @Description 图表年月日周fragment
*/
public class WeekFragment extends BaseFragment {
	private static final String TAG = WeekFragment.class.getSimpleName();
	private HistogramView weekHisView;
	/**
	 * Shared with weekAdapter and changed only inside the main-looper post in weekListener.
	 */
	private ArrayList<RateBean> rates = new ArrayList<RateBean>();
	private HealthRateAdapter weekAdapter;
	public static String[] WEEK = new String[] { "周日", 
		"周一", "周二", "周三", "周四", "周五", "周六" };
	private HealthRateAdapter dayAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rem_heart_year, null);
		weekHisView = (HistogramView) view.findViewById(R.id.health_his_view);
		initData();
		return view;
	}
	

	private void initData() {
		String firstDayOfWeek = DateUtil.getMondayOfThisWeek();
		weekAdapter=new HealthRateAdapter(getActivity(), rates,2);
		weekHisView.setAdapter(weekAdapter);
		String parentId = PreferenceUtil.getParentID(getActivity());
		// The end time is Sunday's start plus 24 * 3600 * 1000 = 86,400,000 ms, minus 1, giving
		// the last millisecond of Sunday; both bounds are sent as millisecond strings.
		getRateData(parentId, DateUtil.dateToLong("yyyy-MM-dd", firstDayOfWeek)+"", DateUtil.dateToLong("yyyy-MM-dd", DateUtil.getSundayOfThisWeek())+24 * 3600 * 1000-1+"",1);
	}




	

	/**
	 * 
	 *@Title getRateData
	 *@Description 心率数据接口
	 *@param parent_id
	 *@param start_time
	 *@param end_time
	 *@param code
	 */
	private void getRateData(String parent_id, String start_time, String end_time, int code) {
		// Sends parent_id, start_time and end_time plus the common parameters added by addVolComm.
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", parent_id);
		map.put("start_time",start_time);//开始时间
		map.put("end_time",end_time);//结束时间
		HttpClientUtil.addVolComm(getActivity(), map);
		/*发送请求数据*/
		HttpClientUtil.httpPostForNormal("https://192.168.0.76:8080/yun/api/heart_rate/get.do", map, weekListener, errorListener,TAG);
	}



	Response.Listener<String> weekListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {	
			try {
				if (result != null) {
					final JSONObject obj = new JSONObject(result);
					String retCode = obj.getString("ret_code");
					if ("0".equals(retCode)) {
						// Parsing runs off the main thread, using the final obj captured from the
						// enclosing callback.
						new Thread(new Runnable() {
							@Override
							public void run() {
								final ArrayList<RateBean> got = new ArrayList<RateBean>();
								try {
									JSONArray arr = obj.getJSONArray("rates");
									for (int i = 0; i < arr.length(); i++) {
										JSONObject ob = arr.getJSONObject(i);
										RateBean bean = new RateBean();
										// Entries whose rate is empty are skipped; a missing key
										// throws, which ends the loop, and the entries collected
										// so far are still posted.
										if (!TextUtils.isEmpty(ob.getString("rate"))) {
											String time1=DateUtil.longToDate("yyyy-MM-dd HH:mm", DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss",ob.getString("time")));
											// Each bean carries a weekday label as its time and a
											// "yyyy-MM-dd HH:mm" string as its minute, both parsed
											// from the same "time" value.
											String time = DateToWeek(new Date(DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss",ob.getString("time"))));
											bean.setTime(time);
											bean.setMinute(time1);
											// A rate of "72.6" gives an averRate of 73 and a
											// percentage of 72.6.
											bean.setAverRate(Math.round(Float.parseFloat(ob.getString("rate"))));
											bean.setPercentage(Float.parseFloat(ob.getString("rate")));
											got.add(bean);
										
										}
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// the adapter's list and the bars change on the UI thread
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										// Clearing and refilling in one main-thread post keeps the
										// adapter from seeing a half-filled list.
										rates.clear();
										rates.addAll(got);
										weekAdapter.notifyDataSetChanged();
									}
								});
							}
						}).start();
					} else if ("1".equals(retCode)) {
						// Code "1" shows the not-logged-in text when isLogin is false, and a
						// server-error toast otherwise.
						if (!isLogin()) {
							Toast.makeText(getActivity(),
									getActivity().getResources().getString(R.string.unlogin), 2000)
									.show();
						} else {
							Toast.makeText(getActivity(), "服务器异常", 2000).show();
						}
					} else if ("100".equals(retCode)) {
						// Code "100" is passed on only when mProcessBusy is set.
						if (mProcessBusy != null) {
							mProcessBusy.processReturn100(retCode);
						}
					} else {
						Toast.makeText(getActivity(), "请求失败", 2000).show();
					}
				}
			} catch (JSONException e) {
			}
		}
	};
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (error instanceof NetworkError) {
			} else if (error instanceof ServerError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof TimeoutError) {
			}
		}
	};
	public static final int WEEKDAYS = 7;

	/**
	 * 
	 *@Title DateToWeek
	 *@Description 获取星期几
	 *@param date
	 *@return
	 */
	public static String DateToWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and WEEK starts with Sunday,
		// so Monday (2) maps to WEEK[1]; a value outside 1..7 returns null.
		return (dayIndex >= 1 && dayIndex <= WEEKDAYS) ? WEEK[dayIndex - 1] : null;

	}
}
