/*
 * Shows the medication reminders for the stored parent ID. loadData posts a fetch, and
 * getRemindListener parses clock_json into RemindBean objects, sorts them with ArrayListCompare
 * and hands them to RemindAdapter. Add, edit and delete broadcasts from other screens patch
 * remindBeanList in place and re-sort it, so the list stays current without fetching again.
 * Pull-to-refresh cancels pending requests tagged with TAG and reloads, and tapping a row opens
 * RmSetRemindActivity with that reminder.
 */
package com.cymevex.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.RemindAdapter;
import com.cymevex.app.customview.DropDownRefreshListView;
import com.cymevex.app.data.RemindBean;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.function.remind.RemindActivity;
import com.cymevex.app.function.remind.RmSetRemindActivity;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.ArrayListCompare;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Used both as the Volley request tag and as the key for cancelling those requests on refresh.
	 */
	private final static String TAG = MedicationActivity.class.getSimpleName();

	private DropDownRefreshListView mRemindListView;
	private LinearLayout mCreateRemindLayout;
	private RemindAdapter mRemindAdapter;
	/**
	 * Replaced by loadData, cleared and refilled by each response, and patched by the receiver;
	 * the same list object is passed to the adapter.
	 */
	private ArrayList<RemindBean> remindBeanList;
	private String parentID;
	private TextView mTitle;

	Response.Listener<String> getRemindListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			// Cleared on every response, including a null body, before anything is parsed.
			remindBeanList.clear();
			if(response!=null){
				Log.i("Remind Medicine", response);
				try{
					JSONObject jsonObject=new JSONObject(response);
					String code=jsonObject.getString("ret_code");
					if("0".equals(code)){
						JSONArray jsonArray=new JSONArray(jsonObject.getString("clock_json"));
						if(jsonArray!=null){
							for(int i=0;i<jsonArray.length();i++){
								RemindBean remindBean=new RemindBean();
								JSONObject jsonObjectTemp=jsonArray.getJSONObject(i);
								remindBean.setId(jsonObjectTemp.getString("id"));
								remindBean.setRemindType(jsonObjectTemp.getString("type"));
								remindBean.setRemindContent(jsonObjectTemp.getString("title"));
								remindBean.setTime(jsonObjectTemp.getString("time"));
								// getString and getInt throw on a missing or mistyped field. The
								// catch below then ends parsing, so any beans added so far stay in
								// the list but setList is skipped.
								remindBean.setRepeatType(jsonObjectTemp.getInt("repeat"));
								remindBean.setAdvance(jsonObjectTemp.getInt("advance"));
								remindBean.setEnable(jsonObjectTemp.getInt("usable"));
								remindBean.setCreateTimestamp(jsonObjectTemp.getString("timestamp"));
								// Type "4" gets futureRemind "4" and every other type gets "1";
								// the receiver applies the same rule to added reminders.
								if (remindBean.getRemindType().equals("4")){
									remindBean.setFutureRemind("4");
								}else {
									remindBean.setFutureRemind("1");
								}
								remindBeanList.add(remindBean);
								jsonObjectTemp.getString("type");
							}
							for(RemindBean bean : remindBeanList){
								Log.d("ygl","before"+bean.getRemindType());
							}
							// The adapter flag is reset before new data is handed over, here and
							// in the receiver.
							mRemindAdapter.flag = 0;
							Collections.sort(remindBeanList, new ArrayListCompare());
							for(RemindBean bean : remindBeanList){
								Log.d("ygl","after"+bean.getRemindType());
							}
							mRemindAdapter.setList(remindBeanList);
						}
					}else if("100".equals(code)){
						mProcessBusy.processReturn100(code);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Runs on every response path, so the progress dialog and the pull-to-refresh header
			// always close.
			closeProgress();
			mRemindListView.onRefreshComplete();
		}
	};
	Response.ErrorListener errorListener = new Response.ErrorListener(){

		@Override
		public void onErrorResponse(VolleyError error) {
			// Every error type ends up the same way: a failure message is shown and both
			// indicators close.
			if (error instanceof TimeoutError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof ServerError) {
			} else if (error instanceof NetworkError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof AuthFailureError) {
			}
			// Shows a failure message whatever the error type.
			showMessage("拉取数据失败~");
			closeProgress();
			mRemindListView.onRefreshComplete();
		}

	};


	/**
	 * Broadcast actions from the reminder editing screens; each carries the changed bean in the
	 * RemindData extra.
	 */
	public static final String REMIND_DATA_ADD = "com.remind.data.add";
	public static final String REMIND_DATA_DELETE = "com.remind.data.delete";
	public static final String REMIND_DATA_EDIT = "com.remind.data.edit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rem_medication_reminder);
		setTitleText(R.string.medication_reminder);
		initView();
		loadData();

		IntentFilter filter = new IntentFilter();
		filter.addAction(REMIND_DATA_ADD);
		filter.addAction(REMIND_DATA_EDIT);
		filter.addAction(REMIND_DATA_DELETE);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(remindDataChangeRece, filter);
	}

	private void initView() {
		mRemindListView = (DropDownRefreshListView) findViewById(R.id.remind_list_lv);
		mCreateRemindLayout = (LinearLayout) findViewById(R.id.create_remind_layout);
		mCreateRemindLayout.setOnClickListener(this);
		mRemindListView.setOnItemClickListener(this);
		mRemindAdapter = new RemindAdapter(this);
		mRemindListView.setAdapter(mRemindAdapter);
		mRemindListView.setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				((MyApplication) getApplication()).cancelPendingRequests(TAG);
				if (!checkInternet()) {
					mRemindListView.onRefreshComplete();
				} else {
					// A refresh rebuilds the list view wiring and the adapter, then fetches again.
					initView();
					loadData();
				}
			}
		});
	}

	private void loadData(){
		// Each load starts a new list. An empty parent ID skips the request entirely, so no
		// progress dialog appears and the list stays empty.
		remindBeanList = new ArrayList<RemindBean>();
		parentID= PreferenceUtil.getParentID(MedicationActivity.this);
		if(!parentID.equals("")){
			showProgress(getResources().getString(com.zhibao.store.R.string.get_remind));
			// The bind-active string is split on commas and element 1 is passed as id; only
			// parentID goes into the request parameters.
			getRemindData(PreferenceUtil.getBindActive(MedicationActivity.this).split(",")[1], parentID);
		}
	}

	private void getRemindData(String id, String parentID){
		// When offline, both indicators close without a request being sent.
		if (!checkInternet()) {
			closeProgress();
			mRemindListView.onRefreshComplete();
		} else {
			Map<String, String> params=new HashMap<String, String>();
			params.put("parent_id", parentID);
			HttpClientUtil.addVolComm(this,params);
			HttpClientUtil.httpPostForNormal("http://192.168.0.76:8080/yun/api/clock/get.do", params, getRemindListener, errorListener, TAG);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.create_remind_layout:
				startActivity(RemindActivity.class);
				break;
			case R.id.exit:
				finish();
				break;
			default:
				break;
		}
	}

	BroadcastReceiver remindDataChangeRece = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The changed reminder travels in the RemindData extra under every action.
			RemindBean bean = (RemindBean) intent.getSerializableExtra("RemindData");
			if (intent.getAction().equals(REMIND_DATA_ADD)) {
				if (remindBeanList != null) {
					if (bean.getRemindType().equals("4")){
						bean.setFutureRemind("4");
					}else {
						bean.setFutureRemind("1");
					}
					remindBeanList.add(bean);
					Collections.sort(remindBeanList, new ArrayListCompare());
				}
			} else if (intent.getAction().equals(REMIND_DATA_EDIT)) {
				if (remindBeanList != null) {
					for (int i = 0; i<remindBeanList.size(); i++) {
						// Matches by ID and replaces only the first match.
						if (remindBeanList.get(i).getId().equals(bean.getId())) {
							remindBeanList.set(i, bean);
							break;
						}
					}
				}
			} else if (intent.getAction().equals(REMIND_DATA_DELETE)) {
				if (remindBeanList != null) {
					for (int i = 0; i<remindBeanList.size(); i++) {
						if (remindBeanList.get(i).getId().equals(bean.getId())) {
							remindBeanList.remove(remindBeanList.get(i));
							break;
						}
					}
				}
			}
			if(mRemindAdapter!=null)
				mRemindAdapter.flag = 0;
			// Re-sorts after every action so the order always follows ArrayListCompare before the
			// adapter is refreshed.
			Collections.sort(remindBeanList, new ArrayListCompare());
			mRemindAdapter.setList(remindBeanList);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(remindDataChangeRece);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Subtracts one to turn the list-view position into a list index, so position 1 maps to
		// element 0.
		startOperateAct(false, remindBeanList.get(position - 1));
	}

	private void startOperateAct(boolean isCreate, RemindBean bean) {

		Intent intent = new Intent(this, RmSetRemindActivity.class);
		if (bean != null) {
			intent.putExtra("bean", bean);
			// The reminder type string is parsed as an int for the editor; a non-numeric type
			// would throw NumberFormatException here.
			intent.putExtra("REMIND_TYPE", Integer.parseInt(bean.getRemindType()));
		}
		intent.putExtra("isAdd", false);
		startActivity(intent);
	}
}
