/*
 * Shows today's heart-rate readings as a histogram. Creating the view binds the histogram to an
 * adapter built over the rates list. It then posts one request for the stored parent ID, covering
 * the current local day. dayListener checks ret_code, parses the returned rows on a worker thread
 * and swaps them into rates on the main thread so the adapter redraws. Other codes end in a toast
 * or go to the busy handler, and errorListener takes every Volley failure without any visible
 * effect.
 */
package com.cymevex.app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@name ： DayFragment   //日控制器
 *@describe ： 日心率数据界面
 **/
public class DayFragment extends BaseFragment {

	/**
	 * Also passed as the Volley request tag in getRateData.
	 */
	private static final String TAG = DayFragment.class.getSimpleName();
	private HistogramView dayHisView;
	private HealthRateAdapter dayAdapter;
	/**
	 * The one list the adapter and histogram read; it is only refilled in place, never reassigned,
	 * so the adapter keeps seeing its contents.
	 */
	private ArrayList<RateBean> rates = new ArrayList<RateBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rem_heart_day, null);
		findView(view);
		// Must follow findView, since initData hands the adapter to dayHisView.
		initData();
		return view;
	}

	private void findView(View v) {
		dayHisView = (HistogramView) v
				.findViewById(R.id.health_his_view);
	}

	private void initData() {

		// Today's date with the time forced to 00:00, so parsing it back gives local midnight in
		// milliseconds.
		String time = DateUtil.longToDate("yyyy-MM-dd",System.currentTimeMillis()) + " 00:00";
		dayAdapter = new HealthRateAdapter(getActivity(), rates,1);
		dayAdapter.setHistograms(rates);
		dayHisView.setAdapter(dayAdapter);
		String parentId = PreferenceUtil.getParentID(getActivity()); 
		Log.d("ygl","parentId=="+parentId);
		// The end is midnight plus 86,400,000 - 1 ms, the last millisecond of the same day.
		getRateData(parentId,""+DateUtil.dateToLong("yyyy-MM-dd HH:mm",time),""+(DateUtil.dateToLong("yyyy-MM-dd HH:mm",time)+86400000L-1L),0);
	}	
	
	
	//心率获取
	private void getRateData(String parent_id,String start_time,String end_time,int code) {
		Map<String, String> map = new HashMap<String, String>();
		long time = Long.parseLong(start_time);
		map.put("parent_id", parent_id);
		// The start sent is one millisecond after the value passed in: with midnight M the request
		// covers M+1 through M+86,399,999.
		map.put("start_time",""+(1L+time));
		map.put("end_time", end_time);
		// 组装公共参数
		HttpClientUtil.addVolComm(getActivity(), map);
		HttpClientUtil.httpPostForNormal("https://203.0.113.10:8080/yun/api/heart_rate/get.do", map,
				dayListener, errorListener, TAG);
	}	
	
	
	Response.Listener<String> dayListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String result) {
			try {
				if (result != null) {
					final JSONObject obj = new JSONObject(result);
					String retCode = obj.getString("ret_code");
					// Only ret_code "0" carries data; "1" and "100" have their own handling and
					// any other code shows a generic failure toast. A null body or unparsable JSON
					// drops out silently through the outer catch.
					if ("0".equals(retCode)) {
						// Parsing runs on a worker thread; the rows reach the adapter's list on the UI
						// thread, in place of the rows held (a view made again asks again).
						new Thread( new Runnable() {
							@Override
							public void run() {
								final ArrayList<RateBean> got = new ArrayList<RateBean>();
								try {
									
									JSONArray arr = obj.getJSONArray("rates");
									for(int i=0;i<arr.length();i++){
										JSONObject ob = arr.getJSONObject(i);
										RateBean bean = new RateBean();
										Log.d("ygl","ob=="+ob);
										// Rows with an empty rate are skipped. A row missing
										// "time" or "rate" makes getString throw and ends the
										// loop, but rows parsed before it are still delivered
										// below.
										if(!TextUtils.isEmpty(ob.getString("rate"))){
											// The server time is parsed with seconds and formatted
											// again without them, so 08:15:42 becomes 08:15.
											String time = DateUtil.longToDate("yyyy-MM-dd HH:mm", DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss",ob.getString("time")));
											bean.setTime(time);
											// a decimal rate ("72.5") is shown rounded
											bean.setAverRate(Math.round(Float.parseFloat(ob.getString("rate"))));
											// The unrounded rate is kept as the percentage, so
											// 72.5 stays 72.5 here while the average shows 73.
											bean.setPercentage(Float.parseFloat(ob.getString("rate")));
											got.add(bean);
										}
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Posted after the catch, so the list is replaced even when
								// parsing stopped early, possibly with fewer or no rows.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										// Refilling the adapter's own list on the main thread
										// keeps its data and the drawn histogram in step;
										// notifyDataSetChanged then triggers the redraw.
										rates.clear();
										rates.addAll(got);
										dayAdapter.notifyDataSetChanged();
									}
								});
							}}).start();
					} else if ("1".equals(retCode)) {
						// For "1", the message depends on login state: the unlogin string when
						// logged out, otherwise a server-error toast.
						if(!isLogin()){
							Toast.makeText(
									getActivity(),
									getActivity().getResources().getString(
											R.string.unlogin), 2000).show();
						}else{
							Toast.makeText(getActivity(),"服务器异常",2000).show();
						}
					} else if ("100".equals(retCode)) {
						// "100" is handed to mProcessBusy only when one is set; otherwise nothing
						// is shown.
						if (mProcessBusy != null) {
							mProcessBusy.processReturn100(retCode);
						}
					}else{
						Toast.makeText(getActivity(), "请求失败",2000).show();
					}
				}
			} catch (JSONException e) {
			}
		}
	};
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Each Volley error type is matched but none does anything, so a failed request leaves
			// the histogram as it was.
			if (error instanceof NetworkError) {
			} else if (error instanceof ServerError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof TimeoutError) {
			}
		}
	};
}
