/*
 * Shows six fixed contact slots, each a row with a name and a portrait, filled from a contact list
 * fetched over HTTP for the stored parent id. onCreate binds the views, registers clicks and then
 * calls loadData. loadData clears every slot and sends the request. The JSON reply then goes
 * through parseJsonData, parseVolJson and setData, which puts each entry into the slot whose order
 * string is "1" to "6". Tapping a slot opens ShortcutOperateActivity with that slot's bean and
 * order, and an edit or delete result coming back updates just that slot. The lnk fields and the
 * slot views are kept in step: a slot shows a black name only while its lnk field holds a bean.
 */
package com.cymevex.app.ui.activity;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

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
import com.cymevex.app.common.debug.MTLog;
import com.cymevex.app.data.LnkmanBean;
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

public class ShortcutActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ShortcutActivity.class.getSimpleName();
	
	private Context mContext;
	/**
	 * Counts taps on contact slots since the last onRestart; only the tap that brings it to 1
	 * launches the editor, so two quick taps give 1 then 2 and start a single activity.
	 */
	private int count;
	
	/**
	 * Last list parsed from a successful reply; it is replaced whole on each success and can
	 * become null when the reply holds no usable entries.
	 */
	private List<LnkmanBean> list = new ArrayList<LnkmanBean>();
	/**
	 * Bean currently shown in each slot, matched by order "1" to "6"; null means the slot is
	 * empty, and the editor then receives null under "data".
	 */
	private LnkmanBean lnk1, lnk2, lnk3, lnk4, lnk5, lnk6;
	/**
	 * When 1, the next successful parse shows the refresh-success message once and sets this back
	 * to 0.
	 */
	private int counter;

	LinearLayout contact1;
	LinearLayout contact2;
	LinearLayout contact3;
	LinearLayout contact4;
	LinearLayout contact5;
	LinearLayout contact6;
	LinearLayout leftLLT;

	TextView contactName1;
	TextView contactName2;
	TextView contactName3;
	TextView contactName4;
	TextView contactName5;
	TextView contactName6;
	TextView topTitle;
	Button topLeftBtn;

	private ImageView contactPic1;
	private ImageView contactPic2;
	private ImageView contactPic3;
	private ImageView contactPic4;
	private ImageView contactPic5;
	private ImageView contactPic6;
	
	/**
	 * Exactly one of these two panels is visible; showMainLayout switches to the contact list
	 * after a successful reply.
	 */
	LinearLayout mainLayout, refreshLayout;
	Button refreshBtn;
	
	/**
	 * Result codes that onActivityResult acts on: 124 puts the returned bean into its slot, 125
	 * empties the slot named by the returned bean's order.
	 */
	public static final int EDIT_DATE_RESULT_CODE = 124;
	public static final int DELETE_DATE_RESULT_CODE = 125;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zhibao.zhibaocare.R.layout.rem_shortcut_contactor);
		setTitleText(com.zhibao.zhibaocare.R.string.shortcut_contactor);
		// Kept so executeImageLoad can build a TextView for the initial-letter fallback.
		mContext = this;
		// initView must run first because addListener and loadData both use the view fields it
		// fills.
		initView();
		addListener();
		loadData();
	}

	/**
	 * Each slot is the same row layout included six times, so the child ids item_tv and
	 * item_iv_left are looked up inside each row rather than on the activity.
	 */
	private void initView() {
		contact1 = (LinearLayout) findViewById(com.zhibao.zhibaocare.R.id.contact1);
		contactName1 = (TextView) contact1.findViewById(com.zhibao.zhibaocare.R.id.item_tv);
		contactPic1 = (ImageView) contact1.findViewById(com.zhibao.zhibaocare.R.id.item_iv_left);

		contact2 = (LinearLayout) findViewById(com.zhibao.zhibaocare.R.id.contact2);
		contactName2 = (TextView) contact2.findViewById(com.zhibao.zhibaocare.R.id.item_tv);
		contactPic2 = (ImageView) contact2.findViewById(com.zhibao.zhibaocare.R.id.item_iv_left);

		contact3 = (LinearLayout) findViewById(com.zhibao.zhibaocare.R.id.contact3);
		contactName3 = (TextView) contact3.findViewById(com.zhibao.zhibaocare.R.id.item_tv);
		contactPic3 = (ImageView) contact3.findViewById(com.zhibao.zhibaocare.R.id.item_iv_left);

		contact4 = (LinearLayout) findViewById(com.zhibao.zhibaocare.R.id.contact4);
		contactName4 = (TextView) contact4.findViewById(com.zhibao.zhibaocare.R.id.item_tv);
		contactPic4 = (ImageView) contact4.findViewById(com.zhibao.zhibaocare.R.id.item_iv_left);

		contact5 = (LinearLayout) findViewById(com.zhibao.zhibaocare.R.id.contact5);
		contactName5 = (TextView) contact5.findViewById(com.zhibao.zhibaocare.R.id.item_tv);
		contactPic5 = (ImageView) contact5.findViewById(com.zhibao.zhibaocare.R.id.item_iv_left);

		contact6 = (LinearLayout) findViewById(com.zhibao.zhibaocare.R.id.contact6);
		contactName6 = (TextView) contact6.findViewById(com.zhibao.zhibaocare.R.id.item_tv);
		contactPic6 = (ImageView) contact6.findViewById(com.zhibao.zhibaocare.R.id.item_iv_left);

		// The row's right-hand icon is hidden in every slot.
		contact1.findViewById(com.zhibao.zhibaocare.R.id.item_iv_right).setVisibility(View.GONE);
		contact2.findViewById(com.zhibao.zhibaocare.R.id.item_iv_right).setVisibility(View.GONE);
		contact3.findViewById(com.zhibao.zhibaocare.R.id.item_iv_right).setVisibility(View.GONE);
		contact4.findViewById(com.zhibao.zhibaocare.R.id.item_iv_right).setVisibility(View.GONE);
		contact5.findViewById(com.zhibao.zhibaocare.R.id.item_iv_right).setVisibility(View.GONE);
		contact6.findViewById(com.zhibao.zhibaocare.R.id.item_iv_right).setVisibility(View.GONE);
		
		contactName1.setText(R.string.contact1);
		contactName2.setText(R.string.contact2);
		contactName3.setText(R.string.contact3);
		contactName4.setText(R.string.contact4);
		contactName5.setText(R.string.contact5);
		contactName6.setText(R.string.contact6);
		
		
		contactPic1.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
		contactPic2.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
		contactPic3.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
		contactPic4.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
		contactPic5.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
		contactPic6.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
		
		// The main layout id comes from the app's own R class, while the other ids come from
		// com.zhibao.zhibaocare.R.
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		refreshLayout = (LinearLayout) findViewById(com.zhibao.zhibaocare.R.id.refersh_layout);
		refreshBtn =(Button) findViewById(com.zhibao.zhibaocare.R.id.btn_refresh);


	}

	/**
	 * All six rows and the refresh button share this activity as listener, and onClick tells them
	 * apart by view id.
	 */
	private void addListener() {
		contact1.setOnClickListener(this);
		contact2.setOnClickListener(this);
		contact3.setOnClickListener(this);
		contact4.setOnClickListener(this);
		contact5.setOnClickListener(this);
		contact6.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Built before the switch but only used by the contact branches.
		Intent intent = new Intent(ShortcutActivity.this, ShortcutOperateActivity.class);
		switch (v.getId()) {
		case com.zhibao.zhibaocare.R.id.title_right_btn:
			MyApplication.getInstance().cancelPendingRequests(
					MyApplication.class.getSimpleName());
			counter =1;
			loadData();
			break;

		case com.zhibao.zhibaocare.R.id.btn_refresh:
			// loadData clears all slots before asking again, so a failed reload leaves them on
			// their placeholders.
			loadData();
			break;

		case com.zhibao.zhibaocare.R.id.contact1:
			// The request code 111 is not checked in onActivityResult, which goes by resultCode
			// and the returned bean's own order instead.
			count++;
			if (count == 1) {
				intent.putExtra("data", lnk1);
				intent.putExtra("order", "1");
				startActivityForResult(intent, 111);
			}
			break;

		case com.zhibao.zhibaocare.R.id.contact2:
			count++;
			if (count == 1) {
				intent.putExtra("data", lnk2);
				intent.putExtra("order", "2");
				startActivityForResult(intent, 111);
			}
			break;

		case com.zhibao.zhibaocare.R.id.contact3:
			count++;
			if (count == 1) {
				intent.putExtra("data", lnk3);
				intent.putExtra("order", "3");
				startActivityForResult(intent, 111);
			}

		case com.zhibao.zhibaocare.R.id.contact4:
			count++;
			if (count == 1) {
				intent.putExtra("data", lnk4);
				intent.putExtra("order", "4");
				startActivityForResult(intent, 111);
			}

		case com.zhibao.zhibaocare.R.id.contact5:
			count++;
			if (count == 1) {
				intent.putExtra("data", lnk5);
				intent.putExtra("order", "5");
				startActivityForResult(intent, 111);
			}
		case com.zhibao.zhibaocare.R.id.contact6:
			count++;
			if (count == 1) {
				intent.putExtra("data", lnk6);
				intent.putExtra("order", "6");
				startActivityForResult(intent, 111);
			}
			break;

		case com.zhibao.zhibaocare.R.id.exit:
			finish();
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the activity comes back from being stopped, for example after the editor
		// closes, so the next tap on a slot can launch the editor again.
		count = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result intent must carry a LnkmanBean under "data"; the slot is chosen from that
		// bean's order, and an order outside "1" to "6" changes nothing.
		if (data != null) {
			LnkmanBean lnkman = (LnkmanBean) data.getSerializableExtra("data");
			// Edit stores the bean, shows its name in black and loads its portrait. setText must
			// come before executeImageLoad, because the fallback reads the name back from the
			// TextView.
			if (resultCode == EDIT_DATE_RESULT_CODE) {
				if (lnkman != null) {
					if (lnkman.getOrder().equals("1")) {
						lnk1 = lnkman;
						contactName1.setText(lnkman.getName());
						contactName1.setTextColor(getResources().getColor(R.color.black));
						executeImageLoad(lnkman.getHeadphoto(), contactPic1,
								contactName1);
					} else if (lnkman.getOrder().equals("2")) {
						lnk2 = lnkman;
						contactName2.setText(lnkman.getName());
						contactName2.setTextColor(getResources().getColor(R.color.black));
						executeImageLoad(lnkman.getHeadphoto(), contactPic2,
								contactName2);
					} else if (lnkman.getOrder().equals("3")) {
						lnk3 = lnkman;
						contactName3.setText(lnkman.getName());
						contactName3.setTextColor(getResources().getColor(R.color.black));
						executeImageLoad(lnkman.getHeadphoto(), contactPic3,
								contactName3);
					} else if (lnkman.getOrder().equals("4")) {
						lnk4 = lnkman;
						contactName4.setText(lnkman.getName());
						contactName4.setTextColor(getResources().getColor(R.color.black));
						executeImageLoad(lnkman.getHeadphoto(), contactPic4,
								contactName4);
					} else if (lnkman.getOrder().equals("5")) {
						lnk5 = lnkman;
						contactName5.setText(lnkman.getName());
						contactName5.setTextColor(getResources().getColor(R.color.black));
						executeImageLoad(lnkman.getHeadphoto(), contactPic5,
								contactName5);
					} else if (lnkman.getOrder().equals("6")) {
						lnk6 = lnkman;
						contactName6.setText(lnkman.getName());
						contactName6.setTextColor(getResources().getColor(R.color.black));
						executeImageLoad(lnkman.getHeadphoto(), contactPic6,
								contactName6);
					}
				}

			}else if(resultCode == DELETE_DATE_RESULT_CODE){
				// Delete restores the placeholder text, gray colour and default portrait and
				// clears the field, so the next tap on this slot opens the editor with no bean.
				if(lnkman != null){
					if(lnkman.getOrder().equals("1")){
						contactName1.setText(com.zhibao.zhibaocare.R.string.contact);
						contactName1.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
						contactPic1.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
						lnk1=null;
					}else if(lnkman.getOrder().equals("2")){
						contactName2.setText(com.zhibao.zhibaocare.R.string.contact);
						contactName2.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
						contactPic2.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
						lnk2=null;
					}else if(lnkman.getOrder().equals("3")){
						contactName3.setText(com.zhibao.zhibaocare.R.string.contact);
						contactName3.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
						contactPic3.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
						lnk3=null;
					}else if(lnkman.getOrder().equals("4")){
						contactName4.setText(com.zhibao.zhibaocare.R.string.contact);
						contactName4.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
						contactPic4.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
						lnk4=null;
					}else if(lnkman.getOrder().equals("5")){
						contactName5.setText(com.zhibao.zhibaocare.R.string.contact);
						contactName5.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
						contactPic5.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
						lnk5=null;
					}else if(lnkman.getOrder().equals("6")){
						contactName6.setText(com.zhibao.zhibaocare.R.string.contact);
						contactName6.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
						contactPic6.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
						lnk6=null;
					}
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void loadData() {
		if(NetConnection.isNetworkAvailable(this)){
			resetData();
		showProgress(getString(R.string.loading_data));
		getShortCutRequest();
		}else{
			showMessage("未连接网络！");
		}
	}
	
	/**
	 * Puts all six slots back on the placeholder text, gray colour and default portrait and drops
	 * every bean.
	 */
	private void resetData(){
		contactName1.setText(com.zhibao.zhibaocare.R.string.contact);
		contactName2.setText(com.zhibao.zhibaocare.R.string.contact);
		contactName3.setText(com.zhibao.zhibaocare.R.string.contact);
		contactName4.setText(com.zhibao.zhibaocare.R.string.contact);
		contactName5.setText(com.zhibao.zhibaocare.R.string.contact);
		contactName6.setText(com.zhibao.zhibaocare.R.string.contact);
		contactName1.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
		contactName2.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
		contactName3.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
		contactName4.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
		contactName5.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
		contactName6.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
		contactPic1.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
		contactPic2.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
		contactPic3.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
		contactPic4.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
		contactPic5.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
		contactPic6.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
		lnk1 = null;
		lnk2 = null;
		lnk3 = null;
		lnk4 = null;
		lnk5 = null;
		lnk6 = null;
	}
	
	/**
	 * Entries are placed by order, so a slot with no matching entry keeps the empty state loadData
	 * gave it, and when two entries share an order the later one wins. A null or empty list resets
	 * every slot.
	 */
	private void setData(List<LnkmanBean> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				LnkmanBean lnkman = list.get(i);
				if (lnkman.getOrder().equals("1")) {
					lnk1 = lnkman;
					contactName1.setText(lnkman.getName());
					contactName1.setTextColor(getResources().getColor(R.color.black));
					// The name is set before the portrait load because the no-photo fallback draws
					// from the TextView's current text.
					executeImageLoad(lnkman.getHeadphoto(), contactPic1, contactName1);
				} else if (lnkman.getOrder().equals("2")) {
					lnk2 = lnkman;
					contactName2.setText(lnkman.getName());
					contactName2.setTextColor(getResources().getColor(R.color.black));
					executeImageLoad(lnkman.getHeadphoto(), contactPic2, contactName2);
				} else if (lnkman.getOrder().equals("3")) {
					lnk3 = lnkman;
					contactName3.setText(lnkman.getName());
					contactName3.setTextColor(getResources().getColor(R.color.black));
					executeImageLoad(lnkman.getHeadphoto(), contactPic3,
							contactName3);
				} else if (lnkman.getOrder().equals("4")) {
					lnk4 = lnkman;
					contactName4.setText(lnkman.getName());
					contactName4.setTextColor(getResources().getColor(R.color.black));
					executeImageLoad(lnkman.getHeadphoto(), contactPic4,
							contactName4);
				} else if (lnkman.getOrder().equals("5")) {
					lnk5 = lnkman;
					contactName5.setText(lnkman.getName());
					contactName5.setTextColor(getResources().getColor(R.color.black));
					executeImageLoad(lnkman.getHeadphoto(), contactPic5,
							contactName5);
				} else if (lnkman.getOrder().equals("6")) {
					lnk6 = lnkman;
					contactName6.setText(lnkman.getName());
					contactName6.setTextColor(getResources().getColor(R.color.black));
					executeImageLoad(lnkman.getHeadphoto(), contactPic6,
							contactName6);
				}
			}
		} else {
			resetData();
		}
	}
	
	/**
	 * load headport
	 * @param imageUrl
	 * @param imageView
	 * @param tx name view whose last character is drawn when there is no image
	 */
	private void executeImageLoad(String imageUrl, ImageView imageView, TextView tx) {
		// With a non-empty URL the portrait is loaded by HttpClientUtil with the default icon as
		// both placeholder and error image, tagged with this class name. The background is made
		// transparent so the frame used by the letter fallback does not show behind a photo.
		if (imageUrl != null && !imageUrl.equals("")) {
			RequestQueue rq = MyApplication.getInstance().getRequestQueue();
			rq.getCache().get(imageUrl);
			imageView.setBackgroundResource(com.zhibao.zhibaocare.R.drawable.color_transparent);
			HttpClientUtil.httpImageLoader(imageUrl, imageView,
					com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon,
					com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon, null,
					ShortcutActivity.class.getSimpleName());
		} else {
			// Without a URL the last character of the name is drawn as gray text of size 30 over
			// the headportrait background, so "Alice" gives "e" and "A" gives "A". An empty name
			// gets the default icon instead.
			String name = tx.getText().toString();
			if(name.length()>0){
			TextView t1 = new TextView(mContext);
			t1.setTextSize(30);
			t1.setTextColor(Color.GRAY);
			if(name.length()==1){
				t1.setText(name);
			}else{
				String s = name.substring(name.length()-1, name.length());
				t1.setText(s);
			}
			t1.setDrawingCacheEnabled(true);
			// Measuring with UNSPECIFIED lets the TextView take its natural size. layout then
			// gives it bounds, so getDrawingCache can produce a bitmap even though the view is
			// never attached to a window.
			t1.measure(
			        View.MeasureSpec.makeMeasureSpec(0,
			                View.MeasureSpec.UNSPECIFIED),
			        View.MeasureSpec.makeMeasureSpec(0,
			                View.MeasureSpec.UNSPECIFIED));
			t1.layout(0, 0, t1.getMeasuredWidth(),
					t1.getMeasuredHeight());
			Bitmap bitmap = t1.getDrawingCache();
			imageView.setImageBitmap(bitmap);
			imageView.setBackgroundResource(com.zhibao.zhibaocare.R.drawable.headportrait);
			}else{
			imageView.setImageResource(com.zhibao.zhibaocare.R.drawable.shortcut_sos_default_portrait_icon);
			}
		}
	}
	
	/**
	 * Swaps the contact list for the refresh panel.
	 */
	private void hideMainLayout() {
		mainLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
	}

	private void showMainLayout() {
		mainLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
	}
	
	/** 网络请求 */
	private void getShortCutRequest() {
		// The request body holds parent_id from preferences plus whatever common fields addVolComm
		// adds.
		Map<String, String> params = new HashMap<String, String>();
		params.put("parent_id", PreferenceUtil.getParentID(mContext));
		HttpClientUtil.addVolComm(this, params);
		// Offline, the Volley cache entry keyed by the list URL is parsed as if it were a fresh
		// reply; if there is no entry, nothing is parsed.
		if (!NetUtils.isConnected(this)) {
			RequestQueue rq = MyApplication.getInstance().getRequestQueue();
			Cache.Entry entry = rq.getCache().get(
					"http://192.168.0.76:8080/yun/api/install/lnkman/list.do");
			if (entry != null) {
				// Decodes the cached bytes with the platform default charset.
				String data = new String(entry.data);
				parseJsonData(data);
			}
		} else {
			// Online, the reply goes to shortCutResponse and any failure goes to errorListener,
			// both under this class's TAG.
			HttpClientUtil.httpPostForNormal(
					"http://192.168.0.76:8080/yun/api/install/lnkman/list.do",
					params, shortCutResponse, errorListener, TAG);
		}
	}
	
	Response.Listener<String> shortCutResponse = new Response.Listener<String>() {
		//success
		@Override
		public void onResponse(String response) {
			// The body is passed on unchanged; all checks happen in parseJsonData.
			parseJsonData(response);
		}
	};
	
	/**
	 * A ret_code of "0" shows the list, the one-off refresh message and the parsed contacts. A
	 * ret_code of "100" is handed to mProcessBusy. Any other code, an empty body or bad JSON shows
	 * the network_anomaly message. closeProgress sits after the outer try, so the progress closes
	 * on every path.
	 */
	private void parseJsonData(String response){
		try {
			if (response != null && !response.equals("")) {
				try {
					JSONObject obj = new JSONObject(response);
					String errorCode = obj.getString("ret_code");
					if ("0".equals(errorCode)) {
						showMainLayout();
						if(counter == 1){
							counter=0;
							showMessage(getString(R.string.refresh_suc));
						}
						// parseVolJson can return null, and setData then resets every slot.
						list = parseVolJson(obj);
						setData(list);
					}else if ("100"
							.equals(errorCode)) {
						mProcessBusy.processReturn100(errorCode);
					} else {
						showMessage(getString(R.string.network_anomaly));
					}
				} catch (JSONException e) {
					showMessage(getString(R.string.network_anomaly));
				}
			} else {
				showMessage(getString(R.string.network_anomaly));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeProgress();
	}
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Each error type is handled the same way: the progress closes and the error toast is
			// shown.
			if (error instanceof NetworkError) {
			} else if (error instanceof ServerError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof TimeoutError) {
			}
			closeProgress();
			Toast.makeText(ShortcutActivity.this, R.string.error, 2000)
					.show();
		}
	};
	
	/**
	 * Returns null when lnkman_json is missing or empty, and an empty list when every entry has a
	 * blank phone; for example, three entries with one blank phone give two beans. If parsing
	 * throws partway, the beans built so far are still returned. Missing fields become "" through
	 * optString.
	 */
	private List<LnkmanBean> parseVolJson(JSONObject rootDict) {
		List<LnkmanBean> mVolList = null;
		try {
			if (rootDict.has("lnkman_json")) {
				JSONArray jsArray = rootDict
						.optJSONArray("lnkman_json");
				if (jsArray !=null && jsArray.length() > 0) {
					mVolList = new ArrayList<LnkmanBean>();
					for (int i = 0; i < jsArray.length(); i++) {
						JSONObject childObj = jsArray.getJSONObject(i);
						String phone = childObj
								.optString("phone");
						// Entries with no phone are skipped and never reach a slot.
						if(phone == null || "".equals(phone)){
							
						}else{
						String id = childObj
								.optString("id");
						String name = childObj.optString("name");
						String headpoto = childObj
								.optString("headphoto");
						String order = childObj
								.optString("order");
						String timestasmp = childObj
								.optString("timestamp");
						// Constructor arguments go in the order id, order, timestamp, name, phone,
						// headphoto.
						LnkmanBean lnk = new LnkmanBean(
								id, order, timestasmp, name, phone, headpoto);
						mVolList.add(lnk);
						}
					}
				}
			}
		} catch (Exception e) {

			e.toString();
			MTLog.e("解析获取快捷联系人JSON失败！");
		}
		return mVolList;
	}
}
