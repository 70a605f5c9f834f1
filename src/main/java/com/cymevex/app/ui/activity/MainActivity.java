/*
 * Hosts the home screen's four tabs: a FragmentTabAdapter swaps the remote, family, discover and
 * me fragments as the RadioGroup changes, and setTextTitle reshapes the shared title bar for the
 * selected tab. It also records the tab index that onClick relies on. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, reacts to bind-request broadcasts by changing
 * the family tab icon and calling bindRequest. That request posts the push registration ID.
 * onResponse then rewrites the local T_BINDER table from the returned list, picks one default
 * binder and saves its server ID as the parent ID, after which restdata clears the per-request
 * state.
 */
package com.cymevex.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseFragment;
import com.landenia.app.base.BaseFragmentActivity;
import com.landenia.side.jump.util.WhetherJumpUtil;
import com.cymevex.app.adapter.FragmentTabAdapter;
import com.cymevex.app.customview.BindPopupWindow;
import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.GlobalInit;
import com.cymevex.app.me.AddFamilyACtivity;
import com.cymevex.app.me.MyFamilyActivity;
import com.cymevex.app.me.PushMessageAvtivity;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.ui.fragment.DiscoverFragment;
import com.cymevex.app.ui.fragment.FamilyFragment;
import com.cymevex.app.ui.fragment.MeFragment;
import com.cymevex.app.ui.fragment.RemoteFragment;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.ToastUtils;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements Response.Listener<String>, Response.ErrorListener {
	/**
	 * Order matters: indexes 0 to 3 are the tab indexes reported to the adapter callback, and
	 * onClick treats index 1 as family and 3 as me.
	 */
	public List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private RadioGroup rgs;
	private long mExitTime;
	private Button title_btn;
	private BindPopupWindow window;
	/**
	 * Index of the selected tab, set by the adapter callback; onClick reads it to decide what the
	 * right title button does.
	 */
	private int currentItem;
	private ArrayList<BindUserBean> bindUserBeanList;
	private List<Map<String, String>> dataList;
	/**
	 * Pending SQL that marks the default binder row. onResponse builds it, runs it only after the
	 * table rewrite succeeds, and restdata resets it.
	 */
	private String updateDefaulteBindID = null;
	private boolean isLogin;
	private String id;
	/**
	 * Local row ID of the first active binder in the latest response, used as the fallback default
	 * row.
	 */
	private String flagID;
	/**
	 * Set once the family tab has been selected and never reset here; the receiver uses it to
	 * choose the family tab icon.
	 */
	private boolean ischeck = false;
	/**
	 * Set once the me tab has been selected; findView reads it to decide whether the message badge
	 * is visible.
	 */
	private boolean ischeck1 = false;
	private TextView title;
	private TextView message_num;
	private RadioButton tab_family;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		GlobalInit.getInstance(this);
		findView();
		rgs= (RadioGroup) findViewById(R.id.tabs_rg);
		fragments.add(new RemoteFragment());
		fragments.add(new FamilyFragment());
		fragments.add(new DiscoverFragment());
		fragments.add(new MeFragment());
		// Sets up the title bar for the remote tab, index 0, before any tab-change callback has
		// arrived.
		setTextTitle(R.id.tab_remote);
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.tab_content, rgs);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int index) {
				// Stored so that later title-button clicks know which tab is showing.
				currentItem=index;
				setTextTitle(checkedId);
			}
		});
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		// 动态注册action
		myIntentFilter.addAction("action.refresh.bindActivity");
		myIntentFilter.addAction("brocast_action_request_bind");
		// 注册广播
		registerReceiver(myReceiver, myIntentFilter);
	}

	private void findView() {
		tab_family= (RadioButton) findViewById(R.id.tab_family);
		message_num = (TextView) findViewById(com.zhibao.store.R.id.message_num);
		// The badge shows only when the push-message screen is not in front and the me tab has
		// been visited; otherwise it is hidden.
		if(!PushMessageAvtivity.isForegrounds&&ischeck1){
			message_num.setVisibility(View.VISIBLE);
		}else{
			message_num.setVisibility(View.GONE);
		}
	}

	private void setTextTitle(int checkedId){
		// Clears both title images first so icons from the previous tab do not linger; each case
		// then adds only its own icon.
		setLeftTitleImageGone();
		setRightTitleImageGone();
		switch (checkedId){
			case R.id.tab_remote:
				setTitleText(com.zhibao.store.R.string.remote);
				setLeftTitleImage(R.drawable.c_bind);
				break;
			case R.id.tab_family:
				setTitleText(com.zhibao.store.R.string.family);
				setRightTitleImage(com.zhibao.store.R.drawable.add);
				ischeck = true;
				break;
			case R.id.tab_find:
				setTitleText(R.string.find);
				break;
			case R.id.tab_me:
				setTitleText(com.zhibao.store.R.string.myself);
				ischeck1 = true;
				setRightTitleImageMore(R.drawable.message);
				break;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_btn:
				// The popup opens only when isCanJump returns false. Its data is re-read from the
				// database on each click, so it reflects the last table rewrite done by
				// onResponse.
				if(!WhetherJumpUtil.isCanJump(this)){
					window = new BindPopupWindow(MainActivity.this,
							getBindData());
					window.show(v);
				}
				break;
			case R.id.title_right_btn:
				// The same right button means different things per tab: on family it opens the add
				// screen, and on me it opens push messages, which needs the stored is_login flag.
				if(currentItem==1){
					if(!WhetherJumpUtil.isCanJump(this))
						jumpToPage(AddFamilyACtivity.class, null, false, 0);
				}else if(currentItem==3){
					isLogin = PreferenceUtil.getBooleanValue(this, "is_login");
					if(isLogin){
						jumpToPage(PushMessageAvtivity.class, null, false, 0);
					}else{
						// The cancel listener does nothing. The confirm listener sends the user to
						// the entry screen to log in.
						final MyDialog mDialog = new MyDialog(this, "您还未有登录，请先登录！", "取消", "确认", new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
							}
						}, new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {

								Intent intent = new Intent();
								intent.setClassName("com.zhibao.zhibaocare", "com.cymevex.app.ui.activity.EnterActivity");
								// CLEAR_TOP with SINGLE_TOP reuses an existing entry activity in
								// the task and drops the activities above it, instead of stacking
								// a new copy.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}
						});
						mDialog.show();
					}
				}

				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back press needs two taps. The first shows a toast and stamps the time, and a second
			// within 2000 ms exits. Example: with a toast at t=10000, a press at 11500 (1500 ms
			// later) exits, while a press at 12500 (2500 ms later) shows the toast again.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				ToastUtils.showTip(mContext,
						getString(R.string.confirm_exit));
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Consumes the back key so the default handling does not finish the activity on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setLeftTitleImageGone();
	}

	/**
	 * Builds a bean from each row whose BIND_STATUS is '1', copying the columns one by one. If the
	 * query yields null or no rows, it returns an empty list. The field is replaced on every call.
	 */
	private ArrayList<BindUserBean> getBindData() {
		bindUserBeanList = new ArrayList<BindUserBean>();
		dataList = Access
				.getListMap("select * from T_BINDER where BIND_STATUS = '1'");
		if (dataList != null) {
			int len = dataList.size();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					BindUserBean bindUserBean;
					Map<String, String> map = dataList.get(i);
					bindUserBean = new BindUserBean();
					bindUserBean.setBindID(map.get("BINDER_ID"));
					bindUserBean.setBindName(map.get("BINDER_NAME"));
					bindUserBean.setBindPhone(map.get("BINDER_PHONE"));
					bindUserBean.setBindStatus(map.get("BIND_STATUS"));
					bindUserBean.setCreateTime(map.get("CREATE_TIME"));
					bindUserBean.setHeadPhoto(map.get("HEAD_PHOTO"));
					bindUserBean.setId(map.get("ID"));
					bindUserBean.setDefaultBind(map.get("DEFAULT_BIND"));
					bindUserBeanList.add(bindUserBean);
				}
			}
		}
		return bindUserBeanList;
	}

	@Override
	protected void onPause() {
		if ("2".equals("2")) {
			// Keeps JPush's pause/resume calls paired with the activity lifecycle.
			JPushInterface.onPause(getApplicationContext());
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if ("2".equals("2")) {
			JPushInterface.onResume(getApplicationContext());
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the receiver is not used after this.
		unregisterReceiver(myReceiver);
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			/*接收绑定请求的广播*/
			if(action.equals("action.refresh.bindActivity")){

			}else if(action.equals("brocast_action_request_bind")){
				// When a family screen is in front and the family tab has been visited, the tab
				// shows main_familys; in every other case it shows unfamily_message. Either way
				// the binder list is then fetched again.
				if (FamilyFragment.isForeground||MyFamilyActivity.isForeground) {
					if(!ischeck){
						Drawable drawable = getResources().getDrawable(R.drawable.unfamily_message);
						tab_family.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
					}else{
						Drawable drawable = getResources().getDrawable(R.drawable.main_familys);
						tab_family.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
					}
				} else{
					Drawable drawable = getResources().getDrawable(R.drawable.unfamily_message);
					tab_family.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
				}
				bindRequest();
			}
		}
	};

	private void bindRequest() {
		Map<String, String> map = new HashMap<String, String>();

		// Falls back to the registration ID saved in preferences when JPush returns null.
		String	device_token = JPushInterface.getRegistrationID(this);
		if (device_token == null) {
			device_token = PreferenceUtil.getStringValue(this, "REGISTRATION_ID");
		}
		map.put("device_token",device_token);
		// The map goes through addVolComm before posting, so whatever that helper adds is sent
		// along with device_token.
		HttpClientUtil.addVolComm(this,map);
		// This activity is both the success and the error listener, so the result lands in
		// onResponse or onErrorResponse below.
		HttpClientUtil.httpPostForNormal("https://192.168.0.76:8080/yun/api/children/bind/getlist.do", map, this, this,null);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// On a network error only the pending default state is reset; T_BINDER keeps its previous
		// contents.
		restdata();
	}

	/**
	 * 对返回的数据进行解析
	 */
	@Override
	public void onResponse(String jobj) {
		// A null or empty body is ignored, and a JSONException is swallowed, so a bad response
		// leaves the table unchanged.
		if (jobj != null && !(jobj.equalsIgnoreCase(""))) {
			try {
				JSONObject obj = new JSONObject(jobj);
				String retCode = obj.getString("ret_code");
				if ("0".equalsIgnoreCase(retCode)) {
					/*请求绑定人成功*/
					JSONArray userInfos = obj.getJSONArray("binduser_json");
					if ((userInfos != null) && (userInfos.length() > 0)) {
						// Slot 0 deletes every row and each later slot inserts one binder, so the
						// batch replaces the whole table. Two binders give three statements.
						String[] sqls = new String[userInfos.length() + 1];
						sqls[0] = "delete from T_BINDER ";
						boolean includeDe = false;
						String firstDefId=null;
						JSONObject jsonObj = null;
						for (int i = 0; i < userInfos.length(); i++) {
							jsonObj = userInfos.getJSONObject(i);
							// Each row gets a fresh local UUID; the server's ID is stored
							// separately in BINDER_ID.
							id = Access.getUUID();
							// Every insert writes DEFAULT_BIND '0'; the one default row is marked
							// later by a separate update. Each value passes through sqlEscape, so
							// a quote in a name, such as O'Neil, becomes O''Neil inside the
							// literal.
							sqls[i + 1] = "insert into T_BINDER(ID,BINDER_NAME,BINDER_PHONE,BINDER_ID,BIND_STATUS,HEAD_PHOTO,CREATE_TIME,DEFAULT_BIND) values('"
									+ id
									+ "','"
									+ sqlEscape(jsonObj.getString("remark"))
									+ "','"
									+ sqlEscape(jsonObj.getString("phone"))
									+ "','"
									+ sqlEscape(jsonObj.getString("id"))
									+ "','"
									+ sqlEscape(jsonObj.getString("status"))
									+ "','"
									+ sqlEscape(jsonObj.getString("headPhoto")) +"','"+System.currentTimeMillis()+"','0')";
							// An active binder whose server ID equals the stored parent ID keeps
							// the default, and includeDe records that it was found.
							if(PreferenceUtil.getParentID(MainActivity.this)!=""&&jsonObj.getString("id").equals(PreferenceUtil.getParentID(MainActivity.this))
									&&"1".equals(jsonObj.getString("status"))){
								updateDefaulteBindID = "update T_BINDER set DEFAULT_BIND='1' where ID='" + id + "'";
								includeDe = true;
							}

							// Remembers the first active binder, both its server ID and its local
							// row ID, as the fallback default.
							if("1".equals(jsonObj.getString("status"))&&firstDefId==null){
								firstDefId= jsonObj.getString("id");
								flagID = id;
							}
						}
						// Example: binders A (status 0), B (1) and C (1). If the stored parent is
						// C, C stays the default. If it is anything else, B becomes the default
						// and is saved as the parent ID. If no binder is active, the parent ID is
						// cleared.
						if(!includeDe){
							if(firstDefId!=null){
								PreferenceUtil.setParentID(MainActivity.this, firstDefId);
								updateDefaulteBindID = "update T_BINDER set DEFAULT_BIND='1' where ID='" + flagID + "'";
							} else {
								PreferenceUtil.setParentID(MainActivity.this, "");
							}
						}

						// The default-marking update and the state reset run only if the
						// delete-and-insert batch succeeded.
						if (Access.cudDB(sqls)) {
							if (updateDefaulteBindID != null) {
								Access.cudDB(updateDefaulteBindID);
							}
							restdata();
						}
					} else if(userInfos.length() == 0) {
						String clearDataSQL = "delete from T_BINDER";

						if (Access.cudDB(clearDataSQL)) {
							PreferenceUtil.setParentID(MainActivity.this, "");
							restdata();
						}
					}
					// Sent after any ret_code of 0, whether or not the database write succeeded.
					Intent intent = new Intent();
					intent.setAction("action.refresh.bindActivity");
					sendBroadcast(intent);
				} else if ("1".equalsIgnoreCase(retCode)) {
				} else if ("100".equals(retCode)) {
					// A ret_code of 100 is handed to mProcessBusy; a code of 1 and any other code
					// do nothing.
					mProcessBusy.processReturn100(retCode);
				}

			} catch (JSONException e1) {
			}
		}
	}

	/** Doubles single quotes so a value can sit inside a quoted SQL literal. */
	private static String sqlEscape(String value) {
		// A null value is returned as null instead of being escaped.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Resets the per-request default-selection state; flagID goes back to an empty string.
	 */
	private void restdata(){
		updateDefaulteBindID = null;
		flagID="";
	}

}
