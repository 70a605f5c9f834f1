/*
 * Shows the current month's heart rate as a histogram. A HealthRateAdapter over the rates list is
 * attached to the HistogramView, then a POST asks the server for readings from the month's first
 * millisecond to its last. A successful reply is parsed on a worker thread into RateBean rows.
 * Those rows replace the list's contents on the main thread before the adapter is notified. Other
 * return codes lead to toasts, or to mProcessBusy for code 100, and request errors go to
 * errorListener.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthFragment extends BaseFragment {
	private static final String TAG = MonthFragment.class.getSimpleName();

	
	private HistogramView monthHisView;
	private HealthRateAdapter monthAdapter;                // 适配器
	/**
	 * Backing list shared with monthAdapter; it is changed only on the main thread, and the
	 * adapter is notified after each change.
	 */
	private ArrayList<RateBean> rates = new ArrayList<RateBean>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view  = inflater.inflate(R.layout.rem_heart_month, null);
		
		monthHisView = (HistogramView) view.findViewById(R.id.health_his_view);
		
		initData();
		return view;
	}
	
	/**
	 * 初始化本月数据
	 */
	private void initData() {
		String firstDayOfMonth = DateUtil.getFirDayOfThisMonth();
		
		// The adapter is built over the still-empty list before the request is sent, so the
		// histogram has an adapter while data loads; the third argument, 3, belongs to
		// HealthRateAdapter and is not read here.
		monthAdapter = new HealthRateAdapter(getActivity(),
				rates, 3);
		monthHisView.setAdapter(monthAdapter);
		
		// 网络获取数据
		String parent_id = PreferenceUtil.getParentID(getActivity());
		String start_time = firstDayOfMonth;						//月第一天0点
		String end_time = (DateUtil.getLastDayOfThisMonth());		//月最后一天24点
		
		// Both bounds are sent as millisecond timestamps in string form, parsed from the
		// yyyy-MM-dd dates.
		long longStartTime = DateUtil.dateToLong("yyyy-MM-dd", start_time);
		start_time = longStartTime + "";
		
		long longEndTime = DateUtil.dateToLong("yyyy-MM-dd", end_time);
		// Adds one day minus one millisecond so the range covers the whole last day; for example,
		// a midnight value of X ms becomes X + 86399999.
		end_time = (longEndTime + 86400000L - 1L) + "";					//精确到23：59：59
		
		getRateData(parent_id, start_time, end_time, 2);
		
	}

	
	private void getRateData(String parent_id, String start_time, String end_time,int type) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("parent_id", parent_id);
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		// HttpClientUtil.addVolComm adds the shared request parameters to params before the post,
		// and TAG is passed along with the request.
		HttpClientUtil.addVolComm(getActivity(), params);
		
		String url = "https://192.168.0.76:8080/yun/api/heart_rate/get.do";
		
		HttpClientUtil.httpPostForNormal(url, params, monthListener, errorListener, TAG);
	}

	Response.Listener<String> monthListener = new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			/*{
				"ret_code": 0,
				"rates":[
					{"parent_id":"66","rate":"80","time":"2015-11-28 22:12:17"},
					{"parent_id":"66","rate":"80","time":"2015-11-28 22:12:17"}
				]
				}*/
			try {
				if(null != response){
					// A reply that is not JSON, or that lacks ret_code, throws JSONException,
					// which the outer catch swallows without a toast.
					final JSONObject obj = new JSONObject(response);
					// getString also turns a numeric 0 into "0", so either form of the code
					// matches.
					String ret_code = obj.getString("ret_code");
					if("0".equals(ret_code)){
						// Parsing runs on a worker thread; the rows reach the adapter's list on the UI
						// thread, in place of the rows held (a view made again asks again).
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// A fresh list is built off the UI thread, so the shared rates
								// list is never touched from the worker.
								final ArrayList<RateBean> got = new ArrayList<RateBean>();
								try {
									JSONArray rates = obj.getJSONArray("rates");
									
									for(int i = 0;i< rates.length();i++){
										JSONObject ob = rates.getJSONObject(i);
										
										RateBean bean = new RateBean();
										
										String rate = ob.getString("rate");
										// Entries with an empty rate are skipped; a decimal rate
										// is shown rounded.
										if(!TextUtils.isEmpty(rate)){
											String time = ob.getString("time");			//时间 yyyy-MM-dd HH:mm:ss ====》yyyy-MM-dd HH:mm
											String timeValue = DateUtil.longToDate("yyyy-MM-dd HH:mm",
													DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss",time));
											//时间  yyyy-MM-dd HH:mm:ss ====》yyyy-MM-dd
											String timesValue = DateUtil.longToDate("yyyy-MM-dd",
													DateUtil.dateToLong("yyyy-MM-dd HH:mm:ss",time));
											bean.setTime(timesValue);
											
											bean.setMinute(timeValue);
											
											// For example, rate "79.6" gives averRate 80 and
											// percentage 79.6.
											bean.setAverRate(Math.round(Float.parseFloat(rate)));
											bean.setPercentage(Float.parseFloat(rate));
											
											got.add(bean);
										}
									}
								}catch (JSONException e) {
									// A parse failure still posts got, so the rows read before the
									// bad entry replace the list.
									e.printStackTrace();
								}
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										// Clear followed by addAll keeps the same list instance
										// that the adapter holds.
										MonthFragment.this.rates.clear();
										MonthFragment.this.rates.addAll(got);
										monthAdapter.notifyDataSetChanged();
									}
								});
								
							}
						}).start();
					}else if("1".equals(ret_code)){
						// Code 1 shows the unlogin message when isLogin is false, and a server
						// error toast otherwise.
						if(!isLogin()){
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.unlogin), 2000).show();
						}else {
							Toast.makeText(getActivity(), "服务器异常", 2000).show();
						}
					}else if("100".equals(ret_code)){
						if(mProcessBusy!= null){
							// Code 100 is handed to mProcessBusy, but only when one is set.
							mProcessBusy.processReturn100(ret_code);
						}
					}else {
						Toast.makeText(getActivity(), "请求失败", 2000).show();
					}
				}
			}catch (JSONException e) {
				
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
}
