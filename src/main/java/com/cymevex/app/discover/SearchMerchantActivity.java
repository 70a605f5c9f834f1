/*
 * Searches goods by keyword and shows the results, page by page, in a pull-to-refresh list. A text
 * watcher keeps `keyword` current. An editor action or a pull-down resets `pageNo` to 1 and calls
 * `getSearchData`; a pull-up raises `pageNo` first and then calls it. The Volley callbacks
 * `onResponse` and `onErrorResponse` share `pageNo` with the request side. Page 1 replaces `datas`
 * and later pages append to it, while a failed or empty later page steps `pageNo` back so the next
 * pull-up asks for the same page again. Tapping a row opens `ProductionDetailActivity` with that
 * row's `ShopGoodsData`.
 */
package com.cymevex.app.discover;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.belmenex.shopwall.adapter.SearchAdapter;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMerchantActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, Response.ErrorListener,
		Response.Listener<String> {
	private static final String TAG = SearchMerchantActivity.class
			.getSimpleName();

	/**
	 * Backing list handed to the adapter in `findView`; it is changed in place and then
	 * `notifyDataSetChanged` is called, so the list object itself must stay the same.
	 */
	ArrayList<ShopGoodsData> datas;
	private SearchAdapter adapter;
	/**
	 * Starts empty and changes on every edit; it is only read when a request is built, so a search
	 * sends whatever text is in the box at that moment.
	 */
	private String keyword = "";
	/**
	 * One-based page number sent with each request; pull-up raises it before the request is sent,
	 * and failures or empty later pages lower it again.
	 */
	private int pageNo = 1;
	private PullToRefreshListView listView;
	private Button search_cannal_btn;
	String serverID;
	private EditText searchEt;
	private TextView goods_search_no;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_marchant_layout);
		findView();
		setClick();
	}

	private void findView() {
		searchEt = (EditText) findViewById(R.id.filter_edit);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		search_cannal_btn = (Button) findViewById(R.id.search_cannal_btn);
		goods_search_no = (TextView) findViewById(R.id.goods_search_no);
		// Opens the soft keyboard 500 ms after the views are found; the `TimerTask` runs on the
		// timer's own thread, not the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) searchEt
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchEt, 0);
			}
		}, 500);

		datas = new ArrayList<ShopGoodsData>();
		adapter = new SearchAdapter(mContext, datas);
		listView.setAdapter(adapter);
	}

	private void setClick() {
		listView.setOnRefreshListener(this);
		// `Mode.BOTH` turns on both gestures, so both `onPullDownToRefresh` and
		// `onPullUpToRefresh` can fire.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带下拉刷新头部，位置减一
				ShopGoodsData data = datas.get(position - 1);
				// `putSerializable` needs `ShopGoodsData` to be `Serializable`; the detail screen
				// gets the tapped item under the key "goodData".
				Bundle bundle = new Bundle();
				bundle.putSerializable("goodData", data);
				jumpToPage(ProductionDetailActivity.class, bundle, false, 0);
			}
		});
		search_cannal_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				keyword = String.valueOf(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action hides the keyboard, but every editor action falls through
				// to the page-1 search below and is consumed by returning true.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inputManager = (InputMethodManager) searchEt
							.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				pageNo = 1;
				getSearchData();
				return true;
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Builds the POST parameters from the current `keyword` and `pageNo` with a fixed page size of
	 * 20. `addVolComm` adds its fields to the same map before sending, and replies come back to
	 * this activity's two listener methods under `TAG`.
	 */
	public void getSearchData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("goodsName", keyword);
		map.put("pageNo", pageNo + "");
		map.put("pageSize", "20");
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal(Constant.ShopSearchURL, map, this,
				this, TAG);
	}

	public void onResponse(String result) {
		// Ends the refresh spinner first, so it stops on every outcome this method handles.
		listView.onRefreshComplete();
		if (result != null) {
			Log.i("Search", result);
			try {
				System.out.println("result==" + result);
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("ret_code");
				if ("0".equals(code)) {
					// Only a first-page reply clears the list, so when `pageNo` is 3 the new items
					// are added after pages 1 and 2.
					if (pageNo == 1) {
						datas.clear();
					}
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("goodsList"));
					// An empty later page keeps the list and steps pageNo back; an empty first page
					// hides the list and shows the no-results view.
					if (jsonArray.length() <= 0 && pageNo > 1) {
						pageNo -= 1;
					} else if (jsonArray.length() <= 0) {
						goods_search_no.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						goods_search_no.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					// The loop does nothing for an empty array. Each item must carry all six keys;
					// a missing key throws, which the catch below handles by lowering `pageNo`,
					// and items added before the throw stay in the list.
					for (int i = 0; i < jsonArray.length(); i++) {
						ShopGoodsData data = new ShopGoodsData();
						JSONObject jo = jsonArray.getJSONObject(i);
						String goodsName = jo.getString("goodsName");
						String price = jo.getString("price");
						String id = jo.getString("id");
						String goodsImg = jo.getString("goodsImg");
						String key = jo.getString("keyword");
						String detailUrl = jo.getString("detailUrl");
						data.setGoodsName(goodsName);
						data.setPrice(price);
						data.setId(id);
						data.setGoodsImg(goodsImg);
						data.setKeyword(key);
						data.setDetailUrl(detailUrl);
						data.setFavFlag("0");
						datas.add(data);
						Log.d("khb", "goodsName==" + goodsName + "price"
								+ price);
						Log.d("khb", "keyword==" + key);
					}
					adapter.notifyDataSetChanged();
				} else if ("1".equals(code) || "2".equals(code)) {
					if (pageNo > 1) {
						pageNo -= 1;
					}

					mProcessBusy.processReturn100(code);
				}
			} catch (Exception e) {
				if (pageNo > 1) {
					pageNo -= 1;
				}
				e.printStackTrace();
			}
		} else {
			if (pageNo > 1) {
				pageNo -= 1;
			}
		}
		// Runs after every branch, including a null result and a caught exception.
		closeProgress();
	}

	public void onErrorResponse(VolleyError error) {
		// Lowers the page so the next pull-up asks for the failed page again; `pageNo` never goes
		// below 1.
		if (pageNo > 1) {
			pageNo -= 1;
		}
		listView.onRefreshComplete();
		if (error instanceof NetworkError) {
		} else if (error instanceof ServerError) {
		} else if (error instanceof AuthFailureError) {
		} else if (error instanceof ParseError) {
		} else if (error instanceof NoConnectionError) {
		} else if (error instanceof TimeoutError) {
		}
		showMessage("拉取数据失败~");
		closeProgress();
	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		getSearchData();
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// For example, after page 2 has loaded this asks for page 3; if that page comes back
		// empty, `onResponse` sets `pageNo` back to 2.
		pageNo += 1;
		getSearchData();
	}
}
