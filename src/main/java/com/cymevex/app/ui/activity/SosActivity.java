/*
 * Shows up to three emergency contacts in fixed slots, loads them from the server, and lets the
 * user open an edit screen for each slot. onCreate builds the views and then calls loadData, which
 * clears the slots and starts getEmergency. The server reply, or a cached copy when offline, goes
 * through parseJsonData and parseJson to setData, which fills slots 1–3 by each contact's "order"
 * value. The fields emergency1–3 hold the contact shown in each slot, and onActivityResult updates
 * them when the edit screen returns. executeImageLoad draws each portrait and must run after the
 * slot's name text is set.
 */
package com.cymevex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.data.EmergencyBean;
import com.cymevex.app.dialog.ProgressDialogView;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.net.NetUtils;
import com.cymevex.app.utils.NetConnection;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sos紧急联系人
 */
public class SosActivity extends BaseActivity {

	public static final String TAG = SosActivity.class.getSimpleName();
	TextView contactName1, contactName2, contactName3;
	LinearLayout contact1, contact2, contact3, mainLayout, refreshLayout;

	Button refreshBtn;
	private ImageView contactPic1, contactPic2, contactPic3;
	/**
	 * Holds the most recently parsed contacts; it is replaced on each successful load and can
	 * become null when the reply has no usable entries.
	 */
	private List<EmergencyBean> list = new ArrayList<>();
	/**
	 * The contact shown in each slot; null means the slot is unset, and that null is still passed
	 * as the "data" extra when the slot is tapped.
	 */
	private EmergencyBean emergency1, emergency2, emergency3;

	/**
	 * Counts slot taps; only the tap that brings it to 1 opens the edit screen, and onRestart sets
	 * it back to 0.
	 */
	private int count;
	/**
	 * Set to 1 by the title's right button so that the next successful parse shows the
	 * refresh-success message once and then clears it.
	 */
	private int counter;

	private Context mContext;
	private ProgressDialogView progress;

	/**
	 * Result code from the edit screen meaning the returned contact should fill its slot.
	 */
	public static final int EDIT_DATE_RESULT_CODE = 124;// 编辑紧急联系人

	/**
	 * Result code from the edit screen meaning the returned contact's slot should be cleared.
	 */
	public static final int DELETE_DATE_RESULT_CODE = 125;// 删除紧急联系人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rem_sos_contactor_ad);
		setTitleText(R.string.sos_contactor);
		mContext = this;
		// initView must run before addListener and loadData, because both use the view fields it
		// assigns.
		initView();
		addListener();
		loadData();
	}

	/**
	 * The layout has six contact rows and uses only the first three; each row's name and picture
	 * are looked up inside that row's own LinearLayout because the rows share child ids.
	 */
	private void initView() {
		contact1 = (LinearLayout) findViewById(R.id.contact1);
		contactName1 = (TextView) contact1.findViewById(R.id.item_tv);
		contactPic1 = (ImageView) contact1.findViewById(R.id.item_iv_left);

		contact2 = (LinearLayout) findViewById(R.id.contact2);
		contactName2 = (TextView) contact2.findViewById(R.id.item_tv);
		contactPic2 = (ImageView) contact2.findViewById(R.id.item_iv_left);

		contact3 = (LinearLayout) findViewById(R.id.contact3);
		contactName3 = (TextView) contact3.findViewById(R.id.item_tv);
		contactPic3 = (ImageView) contact3.findViewById(R.id.item_iv_left);

		// Hides the right-side icon in each of the three used rows.
		View temp1 = contact1.findViewById(R.id.item_iv_right);
		View temp2 = contact2.findViewById(R.id.item_iv_right);
		View temp3 = contact3.findViewById(R.id.item_iv_right);
		temp1.setVisibility(View.GONE);
		temp2.setVisibility(View.GONE);
		temp3.setVisibility(View.GONE);

		contactName1.setText(R.string.not_set);
		contactName2.setText(R.string.not_set);
		contactName3.setText(R.string.not_set);

		contactPic1.setImageResource(R.drawable.shortcut_sos_default_portrait_icon);
		contactPic2.setImageResource(R.drawable.shortcut_sos_default_portrait_icon);
		contactPic3.setImageResource(R.drawable.shortcut_sos_default_portrait_icon);

		// Hides rows 4–6 and the dividers in front of rows 4 and 5, leaving three visible slots.
		findViewById(R.id.contact4).setVisibility(View.GONE);
		findViewById(R.id.contact5).setVisibility(View.GONE);
		findViewById(R.id.contact6).setVisibility(View.GONE);
		findViewById(R.id.diviled_line4).setVisibility(View.GONE);
		findViewById(R.id.diviled_line5).setVisibility(View.GONE);

		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		refreshLayout = (LinearLayout) findViewById(R.id.refersh_layout);
		refreshBtn = (Button) findViewById(R.id.btn_refresh);
		refreshBtn.setVisibility(View.GONE);
	}

	private void addListener() {
		contact1.setOnClickListener(this);
		contact2.setOnClickListener(this);
		contact3.setOnClickListener(this);

		refreshBtn.setOnClickListener(this);
	}

	
	private void loadData(){
		// Slots are reset and the progress dialog is shown only when a fetch will actually start;
		// with no network, the current slots stay as they are.
		if (NetConnection.isNetworkAvailable(SosActivity.this)) {
			resetData();
			showProgress(getString(R.string.loading_data));
			getEmergency();
		} else {
			showMessage("未连接网络！");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Lets the next slot tap open the edit screen again after returning from it.
		count = 0;
	}

	public void onClick(View v) {
		// One intent is built for every click but is used only by the three contact cases, each
		// with request code 111.
		Intent intent = new Intent(this, SosContactOperateActivity.class);
		switch (v.getId()) {
		case R.id.title_right_btn:
			counter = 1;
			resetData();
			loadData();
			break;
		case R.id.btn_refresh:
			loadData();
			break;
		case R.id.contact1:
			// Example: the first tap moves count from 0 to 1 and opens the edit screen; a second
			// tap before onRestart makes it 2 and is ignored.
			count++;
			if (count == 1) {
				intent.putExtra("data", emergency1);
				intent.putExtra("order", "1");
				startActivityForResult(intent, 111);
			}

			break;

		case R.id.contact2:
			count++;
			if (count == 1) {
				intent.putExtra("data", emergency2);
				intent.putExtra("order", "2");
				startActivityForResult(intent, 111);
			}
			
			break;

		case R.id.contact3:
			count++;
			if (count == 1) {
				intent.putExtra("data", emergency3);
				intent.putExtra("order", "3");
				startActivityForResult(intent, 111);
			}
			
			break;
		case R.id.exit:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is chosen by resultCode, not requestCode, and the returned bean's order picks
		// the slot; any order other than "1" or "2" goes to slot 3.
		if (null != data) {
			EmergencyBean eb = (EmergencyBean) data.getSerializableExtra("data");
			if (resultCode == EDIT_DATE_RESULT_CODE) {
				if (null != eb) {

					if (eb.getOrder().equals("1")) {
						emergency1 = eb;
						contactName1.setText(eb.getName());
						contactName1.setTextColor(getResources().getColor(R.color.black));
						// executeImageLoad reads the name back from the TextView to draw a
						// placeholder initial, so setText must come first.
						executeImageLoad(eb.getHeadImgUrl(), contactPic1, contactName1);
					} else if (eb.getOrder().equals("2")) {
						emergency2 = eb;
						contactName2.setText(eb.getName());
						contactName2.setTextColor(getResources().getColor(R.color.black));
						executeImageLoad(eb.getHeadImgUrl(), contactPic2, contactName2);
					} else {
						emergency3 = eb;
						contactName3.setText(eb.getName());
						contactName3.setTextColor(getResources().getColor(R.color.black));
						executeImageLoad(eb.getHeadImgUrl(), contactPic3, contactName3);
					}
				}

			}
			// Clearing a slot restores the grey not-set text and default portrait and nulls its
			// contact.
			if (resultCode == DELETE_DATE_RESULT_CODE) {
				if (null != eb) {
					if (eb.getOrder().equals("1")) {
						contactName1.setText(R.string.not_set);
						contactName1.setTextColor(getResources().getColor(R.color.gray));
						contactPic1.setImageResource(R.drawable.shortcut_sos_default_portrait_icon);
						emergency1 = null;
					} else if (eb.getOrder().equals("2")) {
						contactName2.setText(R.string.not_set);
						contactName2.setTextColor(getResources().getColor(R.color.gray));
						contactPic2.setImageResource(R.drawable.shortcut_sos_default_portrait_icon);
						emergency2 = null;
					} else {
						contactName3.setText(R.string.not_set);
						contactName3.setTextColor(getResources().getColor(R.color.gray));
						contactPic3.setImageResource(R.drawable.shortcut_sos_default_portrait_icon);
						emergency3 = null;
					}
				}
			}
		}
	}
	
	private void getEmergency() {

		// Sends parent_id from preferences; HttpClientUtil.addVolComm receives the same map before
		// the request is made.
		Map<String, String> params = new HashMap<String, String>();
		params.put("parent_id", PreferenceUtil.getParentID(mContext));
		HttpClientUtil.addVolComm(this, params);

		// With no connection, this branch parses the Volley cache entry stored under the endpoint
		// URL instead of sending a request; if there is no entry, nothing is parsed.
		if (!NetUtils.isConnected(this)) {//判断网络连接状态
			//使用缓存数据
			RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
	        Cache cache = requestQueue.getCache();
	        Cache.Entry entry = cache.get("http://192.168.0.76:8080/yun/api/install/emergency/get.do");
			if(entry != null){
				// new String(byte[]) decodes the cached bytes with the platform default charset.
				String cacheStr = new String(entry.data);
				parseJsonData(cacheStr);
			}
			
		} else {
		HttpClientUtil.httpPostForNormal("http://192.168.0.76:8080/yun/api/install/emergency/get.do", params, 
				getEmergeListener, errorListener, null);
        }
	}
	
	Response.Listener<String> getEmergeListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			parseJsonData(result);
		}
	};
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the progress dialog on every error; only NetworkError and TimeoutError show a
			// message.
			closeProgress();
			if (error instanceof NetworkError) {
				showMessage(getString(R.string.network_anomaly));
			} else if (error instanceof ServerError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof TimeoutError) {
				showMessage(getString(R.string.connection_timeout));
			}
			// Cancels queued requests tagged with MyApplication's simple class name.
			MyApplication.getInstance().cancelPendingRequests(MyApplication.class.getSimpleName());
		}
	};
	
	/**
	 * 解析获取到的紧急联系人信息
	 */
	private void parseJsonData(String jsonStr) {
		// Closes the progress dialog first, so it is dismissed on every path, including the
		// cached-data path.
		closeProgress();
		if (null != jsonStr && !jsonStr.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// getString throws JSONException when ret_code is missing, which leads to the
				// catch below and the network-anomaly message.
				String ret_code = jsonObject.getString("ret_code");
				if ("0".equals(ret_code)) {
					// A "0" reply switches back from the refresh panel to the main layout before
					// the slots are filled.
					showMainLayout();

					if (counter == 1) {
						counter = 0;
						showMessage(getString(R.string.refresh_suc));
					}
					list = parseJson(jsonStr);
					setData(list);
				} else if ("100".equals(ret_code)) {
					mProcessBusy.processReturn100(ret_code);
				} else {
					showMessage(getString(R.string.network_anomaly));
				}
			} catch (JSONException e) {
				showMessage(getString(R.string.network_anomaly));
			}
		} else {
			showMessage(getString(R.string.network_anomaly));
		}
	}

	//解析获取到的数据
	private List<EmergencyBean> parseJson(String jsonStr) {
		// Returns null when emergency_json is missing or empty. Otherwise it returns one bean for
		// each entry whose phone is non-empty.
		List<EmergencyBean> list = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("emergency_json")) {
				JSONArray jsonArr = jsonObject.optJSONArray("emergency_json");
				if (null != jsonArr && jsonArr.length() > 0) {
					list = new ArrayList<EmergencyBean>();
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObj1 = jsonArr.getJSONObject(i);
						String phone = jsonObj1.optString("phone");
						// optString returns "" for a missing key, so entries without a phone are
						// skipped; other missing fields become empty strings.
						if (null != phone && !"".equals(phone)) {
							String id = jsonObj1.optString("id");
							String name = jsonObj1.optString("name");
							String order = jsonObj1.optString("order");
							String timestamp = jsonObj1.optString("timestamp");
							String headphoto = jsonObj1.optString("headphoto");
							EmergencyBean eb = new EmergencyBean(id, order, timestamp, name, phone, headphoto);
							list.add(eb);
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are swallowed; if one occurs mid-loop, the beans added so far are still
			// returned.
			e.toString();
		}
		return list;
	}

	//给默认的三个联系人赋值
	private void setData(List<EmergencyBean> list) {
		// A null or empty list resets every slot. A non-empty list fills only the slots it names,
		// and the others keep the reset state that loadData applied before fetching.
		if (null == list || list.size() <= 0) {
			resetData();
		} else {
			for (int i = 0; i < list.size(); i++) {
				EmergencyBean eb = list.get(i);
				// An order that is empty or outside "1"–"3" matches no branch, so that entry is
				// ignored.
				if (eb.getOrder().equals("1")) {
					emergency1 = eb;
					contactName1.setText(eb.getName());
					contactName1.setTextColor(getResources().getColor(R.color.black));
					executeImageLoad(eb.getHeadImgUrl(), contactPic1, contactName1);
				} else if (eb.getOrder().equals("2")) {
					emergency2 = eb;
					contactName2.setText(eb.getName());
					contactName2.setTextColor(getResources().getColor(R.color.black));
					executeImageLoad(eb.getHeadImgUrl(), contactPic2, contactName2);
				} else if (eb.getOrder().equals("3")) {
					emergency3 = eb;
					contactName3.setText(eb.getName());
					contactName3.setTextColor(getResources().getColor(R.color.black));
					executeImageLoad(eb.getHeadImgUrl(), contactPic3, contactName3);
				}

			}
		}
	}

	private void resetData() {
		contactName1.setText(R.string.not_set);
		contactName2.setText(R.string.not_set);
		contactName3.setText(R.string.not_set);
		contactName1.setTextColor(getResources().getColor(R.color.gray));
		contactName2.setTextColor(getResources().getColor(R.color.gray));
		contactName3.setTextColor(getResources().getColor(R.color.gray));
		contactPic1.setImageResource(R.drawable.shortcut_sos_default_portrait_icon);
		contactPic2.setImageResource(R.drawable.shortcut_sos_default_portrait_icon);
		contactPic3.setImageResource(R.drawable.shortcut_sos_default_portrait_icon);
		// Nulling the beans makes a later slot tap open the edit screen with no existing contact.
		emergency1 = emergency2 = emergency3 = null;

	}

	private void executeImageLoad(String imgUrl, ImageView imgView, TextView tx) {
		// With no portrait URL, the last character of the name is drawn as the picture; for
		// example, "张三" gives "三", and a one-character name is used whole. An empty name falls
		// back to the default icon.
		if (imgUrl == null || imgUrl.equals("")) {//如果头像Url为空
			String tempStr = tx.getText().toString();
			if (tempStr.length() > 0) {
				TextView t = new TextView(mContext);
				t.setTextSize(30f);
				t.setTextColor(Color.GRAY);
				if (tempStr.length() == 1) {
					t.setText(tempStr);
				} else {
					t.setText(tempStr.substring(tempStr.length() - 1, tempStr.length()));
				}
				// Measuring with UNSPECIFIED gives the text its natural size, and layout() assigns
				// those bounds so that getDrawingCache can produce a bitmap of that size.
				t.setDrawingCacheEnabled(true);
				t.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				t.layout(0, 0, t.getMeasuredWidth(), t.getMeasuredHeight());
				Bitmap bit = t.getDrawingCache();
				imgView.setImageBitmap(bit);
				imgView.setBackgroundResource(R.drawable.headportrait);
			} else {
				imgView.setImageResource(R.drawable.shortcut_sos_default_portrait_icon);
			}
		} else {
			// Clears any headportrait background left from an earlier initial placeholder before
			// the remote image loads; the default icon is used both while loading and if loading
			// fails.
			imgView.setBackgroundResource(R.drawable.color_transparent);
			HttpClientUtil.httpImageLoader(imgUrl, imgView, R.drawable.shortcut_sos_default_portrait_icon,
					R.drawable.shortcut_sos_default_portrait_icon, null, TAG);
		}

	}

	/**
	 * Swaps the contact list for the refresh panel.
	 */
	private void hideMainLayout() {
		mainLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Called on a "0" reply to bring the contact list back and hide the refresh panel.
	 */
	private void showMainLayout() {
		mainLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
	}
}
