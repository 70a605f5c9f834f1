/*
 * Lists the user's bound family members and keeps a local T_BINDER table in step with the server.
 * bindRequest posts a list request. onResponse rewrites the table in one batch, picks the default
 * member, stores its server ID as the parent ID preference and restarts loader 0. onLoadFinished
 * then reads T_BINDER again through Access and hands the rows to the adapter, and onItemClick
 * indexes that same dataList. The broadcast receiver and onResume both start a new request, and
 * isFirst decides whether a successful refresh shows a toast.
 */
package com.cymevex.app.ui.fragment;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseFragment;
import com.landenia.side.jump.util.WhetherJumpUtil;
import com.cymevex.app.adapter.MyFamilyMemberAdapter;
import com.cymevex.app.customview.DropDownRefreshListView;
import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.BindColumns;
import com.cymevex.app.family.DetailFamilyActivity;
import com.cymevex.app.family.PhotoViewActivity;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyFragment extends BaseFragment implements
AdapterView.OnItemClickListener,
LoaderManager.LoaderCallbacks<Cursor>,
Response.Listener<String>, Response.ErrorListener,
MyFamilyMemberAdapter.onDeleteListener {
	//家人图像
	private Button bFamily;

	private View view;
	/**
	 * True from view creation or resume until onPause.
	 */
	public static boolean isForeground = false;


	// 编辑、删除结果码
	public static final int EDIT_DATE_RESULT_CODE = 124;
	public static final int DELETE_DATE_RESULT_CODE = 125;
	/* 绑定列表列表查看 */
	private DropDownRefreshListView mBindListView;

	private MyFamilyMemberAdapter mBindAdapter;
	private ArrayList<BindUserBean> bindUserBeanList;
	/**
	 * Rows of the last T_BINDER query; onItemClick reads it by position, so its order must match
	 * what the adapter shows.
	 */
	private List<Map<String, String>> dataList;

	private String id;
	/**
	 * SQL that marks one row default. It is built in onResponse and run after the batch, and null
	 * means there is nothing to mark; restdata clears it along with flagID.
	 */
	private String updateDefaulteBindID = null;
	/**
	 * Local row ID of the first member in the latest response whose status is not "0".
	 */
	private String flagID;
	// 标识是不是第一次请求
	private boolean isFirst = false;

	// 注册自定义广播
	private IntentFilter filter;
	/**
	 * All three handled actions request the server list and restart the loader.
	 * action.refresh.bindActivity is also in the filter but matches no branch, so the broadcast
	 * onResponse sends ends here without starting another request.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			if (actionStr.equals("brocast_action_request_bind")) {
				bindRequest();
				getActivity().getLoaderManager().restartLoader(0, null,
						FamilyFragment.this);
			} else if (actionStr.equals("action.remove.bind")) {
				bindRequest();
				getActivity().getLoaderManager().restartLoader(0, null,
						FamilyFragment.this);
			} else if (actionStr.equals("action.bind.success")) {
				bindRequest();
				getActivity().getLoaderManager().restartLoader(0, null,
						FamilyFragment.this);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tab_family, container, false);

		isForeground = true;

		findView(view);
		initData();

		setListener();

		// Uses the activity's LoaderManager with ID 0; this fragment answers onCreateLoader and
		// onLoadFinished.
		getActivity().getLoaderManager().restartLoader(0, null, this);

		filter = new IntentFilter();
		filter.addAction("action.refresh.bindActivity");
		filter.addAction("brocast_action_request_bind");
		filter.addAction("action.remove.bind");
		filter.addAction("action.bind.success");
		// Registered on the activity, and unregistered in onDestroy.
		getActivity().registerReceiver(myReceiver, filter);

		return view;
	}

	private void findView(View v) {
		// 家人图像
		bFamily = (Button) v.findViewById(R.id.family_picture);
		// 绑定列表用户的初始化
		mBindListView = (DropDownRefreshListView) v.findViewById(R.id.remind_list_lv);
		// findView also runs on every onResume, so each resume installs a fresh adapter.
		mBindAdapter = new MyFamilyMemberAdapter(getActivity(), true);
		mBindListView.setAdapter(mBindAdapter);
		mBindAdapter.setOnDeleteListener(this);
	}

	private void setListener() {
		// 家人图像
		bFamily.setOnClickListener(this);

		// 绑定列表用户的监听事件
		mBindListView.setOnItemClickListener(this);

		mBindListView
		.setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down refresh clears isFirst so its success shows a toast; with no active
				// binding it stops the spinner without sending a request.
				isFirst = false;
				if (!TextUtils.isEmpty(getIds())) {
					bindRequest();
				} else {
					showMessage("请先绑定...");
					mBindListView.onRefreshComplete();
				}
			}
		});

		// 发送绑定请求，是否有绑定家人
		bindRequest();
	}


	/**
	 * Splits the bind-active preference on commas and returns the middle field only when there are
	 * exactly three. "a,b,c" gives "b", while "a,b" or an empty preference gives an empty string.
	 */
	public String getIds() {
		String strId = PreferenceUtil.getBindActive(getActivity());
		String s = "";
		if (TextUtils.isEmpty(strId)) {
		} else {
			String temp[] = strId.split(",");
			if (temp.length == 3) {
				s = temp[1];
			}
		}
		return s;
	}

	/**
	 * 查看绑定列表
	 */
	private void bindRequest() {

		// Each early exit still ends the pull-to-refresh animation, which otherwise stops only in
		// onResponse or onErrorResponse.
		if (!checkInternet()) {
			mBindListView.onRefreshComplete();// 木有网模式下，下拉刷新自动还原
			return;
		}
		if (WhetherJumpUtil.isCanJump(getActivity())) {
			mBindListView.onRefreshComplete();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", PreferenceUtil.getId(getActivity()));
		HttpClientUtil.addVolComm(getActivity(), map);
		HttpClientUtil.httpPostForNormal("http://203.0.113.10:8080/yun/api/children/bind/getlist.do", map,
				this, this, null);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.family_picture:
			// The photo page opens only when isCanJump is false and checkIsBind passes.
			if (WhetherJumpUtil.isCanJump(getActivity())) {
				return;
			}
			if (!checkIsBind()) {
				return;
			}
			jumpToPage(PhotoViewActivity.class, null, false, 0);
			break;
		}
	}

	private void initData() {
		// 初始化数据
		mBindAdapter.setList(getBindData());
	}



	/**
	 * Reads only statuses 0, 1 and 2, and the rows also become dataList; a null result from Access
	 * gives an empty list.
	 */
	private ArrayList<BindUserBean> getBindData() {
		bindUserBeanList = new ArrayList<BindUserBean>();
		dataList = Access
				.getListMap("select * from T_BINDER where BIND_STATUS in ('0','1','2')");
		if (dataList != null) {
			final int size = dataList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					Map<String, String> map = dataList.get(i);
					BindUserBean bindUserBean = new BindUserBean();
					bindUserBean.setBindID(map.get("BINDER_ID"));
					bindUserBean.setBindName(map.get("BINDER_NAME"));
					bindUserBean
					.setBindPhone(map.get("BINDER_PHONE"));
					bindUserBean
					.setBindStatus(map.get("BIND_STATUS"));
					bindUserBean
					.setCreateTime(map.get("CREATE_TIME"));
					bindUserBean.setId(map.get("ID"));
					bindUserBean.setHeadPhoto(map.get("HEAD_PHOTO"));
					bindUserBean.setDefaultBind(map
							.get("DEFAULT_BIND"));
					bindUserBeanList.add(bindUserBean);
				}
			}
		}
		return bindUserBeanList;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// A reply can arrive after the fragment has left its activity; then every step below is
		// skipped.
		if (getActivity() == null) {
			return;
		}
		// Drops any pending default-marking SQL so a later response starts clean.
		restdata();

		mBindListView.onRefreshComplete();
		showMessage("刷新绑定列表失败...");
	}

	private void restdata() {
		updateDefaulteBindID = null;
		flagID = "";
	}

	// 转义SQL字符串字面量中的单引号
	private static String sqlQuote(String value) {
		// Doubles each single quote so the value fits inside a '...' literal: it's becomes it''s.
		return value.replace("'", "''");
	}

	@Override
	public void onResponse(String result) {
		if (getActivity() == null) {
			return;
		}
		// A null or empty body goes straight to ending the refresh, and caught JSON errors end
		// there too.
		if ((result != null) && (!result.equalsIgnoreCase(""))) {
			try {
				JSONObject obj = new JSONObject(result);
				String retCode = obj.getString("ret_code");
				if ("0".equalsIgnoreCase(retCode)) {
					JSONArray userInfos = obj.getJSONArray("binduser_json");
					if ((userInfos != null) && (userInfos.length() > 0)) {
						// Slot 0 wipes the table and each member gets one insert after it, so
						// three members give four statements run as one batch.
						String[] sqls = new String[userInfos.length() + 1];
						sqls[0] = "delete from T_BINDER";// 清除原有数据
						// 标识是否存在默认绑定人
						boolean includeDe = false;
						// 第一个状态不为0的绑定用户ID
						String firstDefId = null;
						for (int i = 0; i < userInfos.length(); i++) {
							JSONObject bindObj = userInfos.getJSONObject(i);
							String headUrl = "";
							if (bindObj.has("headPhoto")) {
								headUrl = bindObj.getString("headPhoto");
							}
							// A fresh local UUID for each row; DEFAULT_BIND starts at '0' and
							// CREATE_TIME is the current time in milliseconds.
							id = Access.getUUID();
							sqls[i + 1] = "insert into T_BINDER("
									+ "ID" + ","
									+ "BINDER_NAME" + ","
									+ "BINDER_PHONE" + ","
									+ "BINDER_ID" + ","
									+ "BIND_STATUS" + ","
									+ "HEAD_PHOTO" + ","
									+ "CREATE_TIME" + ","
									+ "DEFAULT_BIND" + ") values('"
									+ id
									+ "','"
									+ sqlQuote(bindObj.getString("remark"))
									+ "','"
									+ sqlQuote(bindObj.getString("phone"))
									+ "','"
									+ sqlQuote(bindObj.getString("id"))
									+ "','"
									+ sqlQuote(bindObj.getString("status"))
									+ "','"
									+ sqlQuote(headUrl)
									+ "','"
									+ System.currentTimeMillis()
									+ "','0')";
							Log.d("ygl","remark"+bindObj.getString("remark"));
							Log.d("ygl","phone"+bindObj.getString("phone"));
							Log.d("ygl","id=="+bindObj.getString("id"));
							Log.d("ygl","status"+bindObj.getString("status"));
							// 如果是当前默认且状态为1的绑定人，则继续作为默认绑定人
							if((PreferenceUtil.getParentID(getActivity())!="")&&(bindObj.getString("id")).equals(PreferenceUtil.getParentID(getActivity()))&&("1").equals((bindObj.getString("status")))){
								updateDefaulteBindID = "update T_BINDER set "
										+ "DEFAULT_BIND"
										+ "='1' where ID='" + id + "'";
								includeDe = true;
							}
							// 第一个绑定人
							if (!"0".equals(bindObj.getString("status"))
									&& firstDefId == null) {
								// The first member whose status is not "0" is remembered by server
								// ID and by local row ID, as the fallback default.
								firstDefId = bindObj.getString("id");// 设置默认绑定人ID
								flagID = id;// 使防止第一个默认绑定人，但后面出现状态为1的。
							}
						}
						// 更新成功绑定人状态
						if (includeDe == false) {
							// 如果是第一个绑定人，则设置默认第一个为绑定人
							if (firstDefId != null) {
								// 更新首选项
								PreferenceUtil.setParentID(getActivity(), firstDefId);
								// 更新第一个为默认绑定人
								updateDefaulteBindID = "update T_BINDER set "
										+ "DEFAULT_BIND"
										+ "='1' where ID='" + flagID + "'";
							} else {
								// 没有需绑定的用户,则删除首选项相应的绑定ID
								PreferenceUtil.setParentID(getActivity(), "");
							}
						}
						// The default update runs only after the batch succeeds, because it names
						// row IDs the batch inserts. The loader restart then redraws the list from
						// the table. If the batch fails, none of this runs.
						if (Access.cudDB(sqls)) {
							if (updateDefaulteBindID != null) {
								Access.cudDB(updateDefaulteBindID);// 更新默认绑定人
							}
							getActivity().getLoaderManager().restartLoader(0,
									null, this);
							restdata();
							// isFirst starts false, so the first success after the view is built
							// shows the toast and sets it. onResume sets it true to keep its own
							// refreshes quiet.
							if (!isFirst) {
								showMessage("刷新绑定列表成功...");
								isFirst = true;
							}
						}
					} else if (userInfos.length() == 0) {
						// 没有绑定用户，则删除本地表中数据
						String clearDataSQL = "delete from T_BINDER";
						// An empty member list clears the table and the parent ID preference.
						if (Access.cudDB(clearDataSQL)) {
							PreferenceUtil.setParentID(getActivity(), "");
							restdata();
							getActivity().getLoaderManager().restartLoader(0,
									null, this);
						}
					}
					// Sent for every ret_code "0" reply, whatever the database result was.
					Intent intent = new Intent();
					intent.setAction("action.refresh.bindActivity");
					getActivity().sendBroadcast(intent);
				}
			} catch (JSONException e) {
			}
		}
		// Runs for every reply that reaches here, including other ret_code values and JSON errors.
		mBindListView.onRefreshComplete();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loader over BindColumns.CONTENT_URI, sorted by BIND_STATUS descending.
		return new CursorLoader(getActivity(), BindColumns.CONTENT_URI, null,
				null, null, "BIND_STATUS" + " desc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader,
			Cursor data) {
		// The list is rebuilt by querying T_BINDER through Access, not from the loader's cursor.
		// The loader's finish is only the signal to reload, and the row order is whatever that
		// query returns.
		bindUserBeanList = new ArrayList<BindUserBean>();
		dataList = Access
				.getListMap("select * from T_BINDER where BIND_STATUS in ('0','1','2')");
		final int size = dataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Map<String, String> map = dataList.get(i);
				BindUserBean bindUserBean = new BindUserBean();
				bindUserBean.setBindID(map.get("BINDER_ID"));
				bindUserBean.setBindName(map.get("BINDER_NAME"));
				bindUserBean.setBindPhone(map.get("BINDER_PHONE"));
				bindUserBean.setBindStatus(map.get("BIND_STATUS"));
				bindUserBean.setCreateTime(map.get("CREATE_TIME"));
				bindUserBean.setId(map.get("ID"));
				bindUserBean.setHeadPhoto(map.get("HEAD_PHOTO"));
				bindUserBean.setDefaultBind(map.get("DEFAULT_BIND"));
				bindUserBeanList.add(bindUserBean);
			}
		}
		mBindAdapter.setList(bindUserBeanList);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	// 绑定列表监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter positions sit one ahead of dataList, so position 1 maps to the first row. The
		// row's name, phone and photo go to DetailFamilyActivity with request code 111.
		Map<String, String> map = dataList.get(position - 1);
		Bundle band = new Bundle();
		band.putString("BINDER_NAME", map.get("BINDER_NAME"));
		band.putString("BINDER_PHONE", map.get("BINDER_PHONE"));
		band.putString("HEAD_PHOTO", map.get("HEAD_PHOTO"));
		Intent intent = new Intent();
		intent.putExtras(band);
		intent.setClass(getActivity(), DetailFamilyActivity.class);
		startActivityForResult(intent, 111);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds the list to a new adapter and asks the server. The broadcast below reaches
		// myReceiver, which requests again and restarts the loader.
		findView(view);
		notifyRefresh();
		isForeground = true;


		// 请求bind列表数据
		Intent intent = new Intent();
		// Set before the broadcast and before any reply can be delivered on the main thread, so
		// refreshes started here show no success toast.
		isFirst = true;
		intent.setAction("brocast_action_request_bind");
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	public void notifyRefresh() {
		// A refresh request from outside reloads the list from the server.
		bindRequest();
	}
}
