/*
 * Shows the signed-in account's contacts as a list grouped by initial letter, with a letter side
 * bar for jumping, a search box, pull-to-refresh and a detail screen on tap. requestServer posts
 * the parent id. On success, getContactsListener refills listContacts and calls findView again,
 * which turns it into a sorted display list and binds a new SortAdapter. Several fields point at
 * the same list at different times. temporaryList keeps the full sorted list, and listContacts is
 * switched to the filtered list while a search is active. Broadcasts for add, edit and delete
 * either refetch or patch listContacts in place and rebind.
 */
package com.cymevex.app.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.landenia.app.cascade.model.SortModel;
import com.cymevex.app.adapter.SortAdapter;
import com.cymevex.app.customview.DropDownRefreshListView;
import com.cymevex.app.data.ResolveContacts;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.ChineseToEnglish;
import com.cymevex.app.utils.ClearEditText;
import com.cymevex.app.utils.NetConnection;
import com.cymevex.app.utils.PinYin;
import com.cymevex.app.utils.PinyinComparator;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.SideBar;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list view ends up with the anonymous click listener that findView sets after registering
 * this one, so the empty onItemClick below never runs for list taps.
 */
public class PhonebookActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = PhonebookActivity.class.getSimpleName();
	/**
	 * Created in register and unregistered in onDestroy, so each create is paired with one
	 * removal.
	 */
	public HomeWatcherReceiver watcherReceiver = null;

	/**
	 * 联系人集合，展示列表分组使用
	 */
	private ArrayList<SortModel> listContacts = new ArrayList<SortModel>();

	/**
	 * Holds the output of filledData, and listContacts is then pointed at this same list.
	 */
	private ArrayList<SortModel> listSortContacts = new ArrayList<SortModel>();

	/**
	 * 过滤之后显示的类
	 */
	private ArrayList<SortModel> filterDateList;

	/**
	 * 列表样式展示
	 */
	private DropDownRefreshListView mRemindListView;
	/**
	 * 分组提示（例：A，B，C...）
	 */
	private SideBar sideBar;
	/**
	 * 分组标题TextView
	 * 
	 */
	private TextView dialog;
	/**
	 * 联系人列表适配器
	 */
	private SortAdapter adapter;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	/**
	 * 搜索框
	 */
	private ClearEditText mClearEditText;

	private TextView null_contacts;

	private LinearLayout phonebook;

	private TextView null_people;
	private Context mContext;

	/**
	 * Starts at 2 and is set to 1 when the sorted list is empty or the search box is clicked.
	 */
	int flag = 2;

	/**
	 * Keeps the full sorted list so filterData can always filter from everything, even after
	 * listContacts has been replaced by a filtered list.
	 */
	private ArrayList<SortModel> temporaryList = new ArrayList<SortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zhibao.zhibaocare.R.layout.rem_phonebook);
		setTitleText(com.zhibao.zhibaocare.R.string.phonebook);
		setRightTitleBg(R.drawable.add);

		mContext = PhonebookActivity.this;
		// On this first call findView sees an empty listContacts and shows the empty view; the
		// real rows appear when the response calls findView again.
		register();
		findView();
		requestServer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once the TextWatcher is attached, clearing the text runs filterData with an empty
		// string, which restores the full list before the new fetch.
		mClearEditText.setText("");
		requestServer();
		// Rebinds whatever listContacts holds now; the fetched data replaces it later through
		// findView.
		getAdapterRefresh();
	}

	/**
	 * The receiver is registered on mContext, which is this activity; onDestroy unregisters it.
	 */
	public void register() {
		watcherReceiver = new HomeWatcherReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// These three action strings must match the ones HomeWatcherReceiver compares against, or
		// broadcasts are received but ignored.
		intentFilter.addAction("com.cymevex.app.contacts.add");
		intentFilter.addAction("com.cymevex.app.contacts.edit");
		intentFilter.addAction("com.cymevex.app.contacts.delete");
		mContext.registerReceiver(watcherReceiver, intentFilter);
		
	}

	/**
	 * Runs on create and again after every successful fetch, so besides binding views and
	 * listeners it also rebuilds the sorted list and adapter from listContacts.
	 */
	private void findView() {
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(com.zhibao.zhibaocare.R.id.sidrbar);
		dialog = (TextView) findViewById(com.zhibao.zhibaocare.R.id.dialog);
		sideBar.setTextView(dialog);
		mRemindListView = (DropDownRefreshListView) findViewById(com.zhibao.zhibaocare.R.id.remind_list_lv);
		null_contacts = (TextView) findViewById(com.zhibao.zhibaocare.R.id.null_contacts);
		mRemindListView.setOnItemClickListener(this);
		phonebook = (LinearLayout) findViewById(com.zhibao.zhibaocare.R.id.phonebook);
		mClearEditText = (ClearEditText) findViewById(com.zhibao.zhibaocare.R.id.filter_edit);
		null_people = (TextView) findViewById(com.zhibao.zhibaocare.R.id.null_people);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 触摸的字母
				int position = s.charAt(0);

				// The touched letter's char code is the section key, for example "B" gives 66;
				// adapter is null until a non-empty list has been bound.
				if (adapter != null) {
					// 该字母首次出现的位置
					int mposition = adapter.getPositionForSection(position);
					if (mposition != -1) {
						// The offset of one matches the position - 1 used in the item click
						// handler, so list rows sit one ahead of adapter indices.
						mRemindListView.setSelection(mposition + 1);
					}
				}
			}
		});

		mRemindListView.setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mClearEditText.setText("");
				// 重新刷新界面和数据
				listContacts.clear();
				// listContacts is emptied first, so getAdapterRefresh binds an empty list until
				// the response refills it.
				requestServer();
				getAdapterRefresh();
			}
		});
		mRemindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While a search is active listContacts is the filtered list, so the tapped row
				// maps to the contact actually shown.
				SortModel sortModel = listContacts.get(position - 1);
				int contactId = sortModel.getId();
				int uid = sortModel.getUid();
				String name = sortModel.getName();
				String num = sortModel.getPhone();
				int serverID = sortModel.getServ_id();
				Intent intent = new Intent();
				intent.putExtra("name", name);
				intent.putExtra("num", num);
				intent.putExtra("uid", uid);
				intent.putExtra("serv_id", serverID);
				intent.putExtra("contactID", contactId);
				intent.setClass(PhonebookActivity.this, DetailContactsActivity.class);
				startActivity(intent);

			}
		});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Without a network, only the message is shown; sorting, adapter binding and the search
		// listeners are all skipped.
		if (NetConnection.isNetworkAvailable(PhonebookActivity.this)) {

			WindowManager manager = getWindowManager();
			SideBar.getSreenSize(manager);
			// 根据a-z进行排序源数据
			if (listContacts != null) {
				// filledData returns copies and drops contacts that yield no letter, so the list
				// can shrink here.
				listSortContacts = filledData(listContacts);
				listContacts = listSortContacts;
			}

			if (listContacts != null && listContacts.size() > 0) {
				Collections.sort(listContacts, pinyinComparator);
				// temporaryList becomes the same list object as listContacts, not a copy.
				temporaryList = listContacts;
				adapter = new SortAdapter(PhonebookActivity.this, listContacts);
				mRemindListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				null_people.setVisibility(View.GONE);
			} else {
				null_people.setVisibility(View.VISIBLE);
				flag = 1;
			}

			mClearEditText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mClearEditText.setCursorVisible(true);
					flag = 1;

				}
			});

			// 根据输入框输入值的改变来过滤搜索
			mClearEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					filterData(s.toString()); // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The keyboard is hidden only for the search action, and the event is always
					// reported as handled.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						InputMethodManager imm = (InputMethodManager) mClearEditText.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard from the currently focused window once a search is
						// submitted.
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return true;
				}
			});
		} else {
			showMessage("请先连接网络");
		}

	}

	/**
	 * 请求服务
	 */
	public void requestServer() {
		// addVolComm receives the map before the post, so any entries it adds are sent as well.
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", PreferenceUtil.getParentID(mContext));

		HttpClientUtil.addVolComm(mContext, map);
		// Success goes to getContactsListener and Volley failures go to errorListener.
		HttpClientUtil.httpPostForNormal(Constant.ContactsQueryURL, map, getContactsListener, errorListener, null);

	}

	Response.Listener<String> getContactsListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			// The progress and the pull-down spinner are stopped before the result is checked, so
			// they end on every outcome.
			closeProgress();
			mRemindListView.onRefreshComplete();
			if (result == null || result.equalsIgnoreCase("")){
				showMessage(getString(R.string.network_anomaly));
			}else {

				try {
					JSONObject object = new JSONObject(result);
					String retCode = object.getString("ret_code");
					// "0" replaces the contents in place, keeping the same list object, then
					// re-sorts via findView. "100" goes to mProcessBusy, and any other code
					// changes nothing; a missing ret_code throws JSONException and shows the
					// anomaly message.
					if ("0".equals(retCode)) {
							ArrayList<SortModel> list2 = ResolveContacts.AnalyticalJsonArray(result);
							listContacts.clear();
							listContacts.addAll(list2);
							findView();
					}else if ("100".equals(retCode)) {
						mProcessBusy.processReturn100(retCode);
					}
				} catch (JSONException e) {
					showMessage(getString(R.string.network_anomaly));
				}
			}

		}
	};

	/**
	 * Always shows the generic failure text, then a specific one for network and timeout errors;
	 * the other error types add nothing.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			closeProgress();
			showMessage("拉取数据失败~");
			mRemindListView.onRefreshComplete();
			// In Volley NoConnectionError extends NetworkError, so a no-connection failure takes
			// this first branch.
			if (error instanceof NetworkError) {
				showMessage(getString(R.string.network_anomaly));
			} else if (error instanceof ServerError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof TimeoutError) {
				showMessage(getString(R.string.connection_timeout));
			}

			// Cancels queued requests tagged with the application class's simple name.
			MyApplication.getInstance().cancelPendingRequests(MyApplication.class.getSimpleName());
		}
	};

	/**
	 * 为ListView填充数据
	 * 
	 * @param listSort
	 */
	private ArrayList<SortModel> filledData(ArrayList<SortModel> listSort) {
		// Builds new SortModel copies of five fields and assigns each a group letter. The letter
		// comes from the name's pinyin or, when that is empty and a phone exists, from PinYin of
		// the phone. For example, a pinyin "zhangsan" gives "Z", and one starting with "1" gives
		// "#".
		ArrayList<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < listSort.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(listSort.get(i).getName());
			sortModel.setPhone(listSort.get(i).getPhone());
			sortModel.setServ_id(listSort.get(i).getServ_id());
			sortModel.setUid(listSort.get(i).getUid());
			sortModel.setId(listSort.get(i).getId());

			// 汉字转换成拼音
			String pinyin = ChineseToEnglish.getPingYin(listSort.get(i).getName());
			String phone = listSort.get(i).getPhone();
			if ((pinyin == null || pinyin.equals("")) && (phone != null) && !phone.equals("")) {
				pinyin = PinYin.getPinYin(phone);
			}
			// When neither name nor phone yields any pinyin the contact is not added to the
			// result.
			if (pinyin == null || pinyin.equals("")) {

			} else {
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}
				mSortList.add(sortModel);
			}

		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Each call starts again from temporaryList, so typing "13" after "1" filters the full
		// list rather than the previous result.
		filterDateList = new ArrayList<SortModel>();
		listContacts = temporaryList;

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = listContacts;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : listContacts) {
				String name = sortModel.getName();
				String phone = sortModel.getPhone();
				// A contact matches when its phone contains the text, for example "138" in
				// "13800000000".
				if (phone.indexOf(filterStr.toString()) != -1 || phone.startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
				// Names match on a plain substring or on their pinyin starting with the typed
				// text.
				if (name.indexOf(filterStr.toString()) != -1 || PinYin.getPinYin(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// listContacts is switched to the filtered list only when an adapter exists, keeping click
		// positions in step with the shown rows.
		if (adapter != null) {
			listContacts = filterDateList;
			adapter.updateListView(filterDateList);

		}
		if (filterDateList.size() == 0) {
			null_people.setVisibility(View.VISIBLE);

		} else {
			null_people.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新列表数据(动态刷新列表)
	 */
	public void getAdapterRefresh() {
		// Builds a new adapter each time over the current listContacts instead of updating the old
		// one.
		adapter = new SortAdapter(mContext, listContacts);
		mRemindListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	/**
	 * 退出和新增联系人
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The exit view closes the screen, and the right title view opens AddContactsActivity.
		case com.zhibao.zhibaocare.R.id.exit:
			finish();
			break;
		case com.zhibao.zhibaocare.R.id.title_right_text:
			jumpToPage(AddContactsActivity.class, null, false, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		setRightTitleGone();
		// Unregistered before super.onDestroy, pairing with the registration made in onCreate.
		unregisterReceiver(watcherReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
	}
	/**
	 * On add it refetches everything. On delete or edit it finds contacts by serv_id, where a
	 * missing extra reads as -1, changes listContacts and rebinds.
	 */
	public class HomeWatcherReceiver extends BroadcastReceiver {
		private String contactsAddAction = "com.cymevex.app.contacts.add";
		private String contactsDeleteAction = "com.cymevex.app.contacts.delete";
		private String contactsEditAction = "com.cymevex.app.contacts.edit";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(contactsAddAction)) {
				requestServer();
				return ;
			}
			if(action.equals(contactsDeleteAction)) {
				int serv = intent.getIntExtra("serv_id", -1);
				for(int i = 0; i< listContacts.size(); i++) {
					if(listContacts.get(i).getServ_id() == serv) {
						listContacts.remove(i);
					}
				}
				getAdapterRefresh();
				
				return ;
			}
			if(action.equals(contactsEditAction)) {
				int servUpdate = intent.getIntExtra("serv_id", -1);
				String nameUpdate = intent.getStringExtra("name");
				String phoneUpdate = intent.getStringExtra("phone");
				// Name and phone are changed on the shared SortModel objects, but the sort letter
				// is not recomputed, so a renamed contact keeps its group until the next fetch.
				for(int i = 0; i< listContacts.size(); i++) {
					if(listContacts.get(i).getServ_id() == servUpdate) {
						listContacts.get(i).setName(nameUpdate);
						listContacts.get(i).setPhone(phoneUpdate);
					}
				}
				getAdapterRefresh();
				return ;
			}
			
		}
	}
}
