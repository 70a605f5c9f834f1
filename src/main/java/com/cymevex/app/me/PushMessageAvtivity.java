/*
 * Shows the user's message center as a pull-to-refresh list and opens a different screen for each
 * message type. getMessageCenterData posts the request, and its listener replaces the shared data
 * list that pm_Adapter displays. It runs on create, on pull-down and on every broadcast with
 * action "action.message.request" while the activity is alive. The static isForegrounds flag is
 * true from onCreate and onResume until onPause, so other code can tell whether this screen is in
 * front. The receiver is registered in onCreate and unregistered in onDestroy, and the two calls
 * must stay paired.
 */
package com.cymevex.app.me;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.PushMessageAdapter;
import com.cymevex.app.customview.DropDownRefreshListView;
import com.cymevex.app.discover.MyProductionOrder;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/********************************************
 * 消息中心
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PushMessageAvtivity extends BaseActivity {
	private final static String TAG = PushMessageAvtivity.class.getSimpleName();
	private DropDownRefreshListView push_message_lv;
	/**
	 * Static, so it holds the value last set by any instance's lifecycle methods below.
	 */
	public static boolean isForegrounds=false;
	

	private List<Map<String, String>> data;
	private PushMessageAdapter pm_Adapter;
	/**
	 * Reloads the list on each broadcast that carries the request action and ignores other
	 * actions.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.message.request")) {
				getMessageCenterData();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_message);
		setTitleText(R.string.push_message);
		isForegrounds =true;
		push_message_lv = (DropDownRefreshListView) findViewById(R.id.push_message_lv);
		data = new ArrayList<Map<String, String>>();
		pm_Adapter = new PushMessageAdapter(this, data);
		push_message_lv.setAdapter(pm_Adapter);
		push_message_lv .setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getMessageCenterData();
			}
		});
		push_message_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {



				// List position n maps to data index n - 1, so position 1 reads data.get(0). Type
				// "1" opens the message detail with its messageId, "2" opens the family screen,
				// "3" and "4" both open the order screen, and other types do nothing.
				if("1".equals(data.get(position-1 ).get("type"))){
					Intent intent = new Intent(PushMessageAvtivity.this,SystemMessageActivity.class);
					intent.putExtra("messageId", data.get(position-1).get("messageId"));
					startActivity(intent);
				}else if("2".equals(data.get(position-1).get("type"))){
					jumpToPage(MyFamilyActivity.class, null, false, 0);
				}else if("3".equals(data.get(position-1).get("type"))){
					jumpToPage(MyProductionOrder.class, null, false, 0);
				}else if("4".equals(data.get(position-1).get("type"))){
					jumpToPage(MyProductionOrder.class, null, false, 0);
				}
				
			}
		});

		/**
		 * 获取消息中心数据
		 */
		getMessageCenterData();

		// Registered after the first load is started; onDestroy must unregister it, or the
		// receiver outlives the activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.message.request");
		registerReceiver(myReceiver, filter);

	}



	private void getMessageCenterData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", PreferenceUtil.getId(mContext));
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal(Constant.MessageCenterUrl, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// Cleared even when result is null, so a null reply empties the list.
						data.clear();
						if (result != null) {
							try {
								System.out.println("result ===== " + result);
								JSONObject jsonObject = new JSONObject(result);
								String retCode = jsonObject.getString("ret_code");
								// Rows go into cache and reach data only after the whole array
								// parses, so a bad item leaves the list empty instead of half
								// filled.
								List<Map<String, String>> cache = new ArrayList<Map<String, String>>();
								if ("0".equals(retCode)) {
									JSONArray jsonArray = new JSONArray(jsonObject.getString("messagelist"));
									for (int i = 0; i < jsonArray.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										JSONObject item = jsonArray.getJSONObject(i);
										String content = item.getString("content");
										String messageId = item.getString("messageId");
										String time = item.getString("createTime");
										String headPhoto = item.getString("headPhoto");
										String type = item.getString("type");
										map.put("content", content);
										map.put("messageId", messageId);
										map.put("time", time);
										map.put("headPhoto", headPhoto);
										map.put("type", type);
										cache.add(map);
									}
									data.addAll(cache);
								} else if ("100".equals(retCode)) {
									// Code "100" goes to the base class's shared handler, while
									// "1" and any other code leave the list empty.
									mProcessBusy.processReturn100(retCode);
								} else if ("1".equals(retCode)) {
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Runs for every reply, including failures caught above, so the adapter
						// always reflects data.
						pm_Adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showMessage("拉取数据失败~");
						closeProgress();
						push_message_lv.onRefreshComplete();
					}
				}, TAG);
		// These run as soon as the request is queued, not when it completes; the error listener
		// repeats them for failures.
		closeProgress();
		push_message_lv.onRefreshComplete();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;
		}
	}



	 @Override
    protected void onPause() {

        super.onPause();
    	isForegrounds =false;
    }
	 @Override
	 protected void onResume() {

	     super.onResume();
	 	isForegrounds =true;
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(myReceiver);
		setRightTitleGone();
	}
}
