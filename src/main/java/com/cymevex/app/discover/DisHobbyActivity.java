/*
 * Shows a grid of goods for the stored member, fetched 20 per page by POST to
 * Constant.ShopHobbyURL; the activity itself is both the response listener and the error listener.
 * Pull-down resets pageNo to 1 and replaces productionList, pull-up advances it and appends, and
 * failures step pageNo back. Tapping an item opens ProductionDetailActivity with that
 * ShopGoodsData.
 */
package com.cymevex.app.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.belmenex.shopwall.adapter.ShopGoodsGdAdapter;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.framework.ScreenMgr;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisHobbyActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView>, Response.ErrorListener, Response.Listener<String>{
	
	private final String tag = getClass().getSimpleName();
	private PullToRefreshGridView hobby_gv;
	private ShopGoodsGdAdapter mAdapter;
	private List<ShopGoodsData> productionList;
	/**
	 * Next page to request, starting at 1. onResponse and onErrorResponse roll it back on failure.
	 */
	private int pageNo = 1;
	/**
	 * An id is removed here when the adapter reports that its upload finished.
	 */
	private List<String> uploadList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dis_hobby);
		
		setTitleText(R.string.hobby);
		setLeftTitleText(R.string.find);
		
		hobby_gv = (PullToRefreshGridView) findViewById(R.id.hobby_gv);
		hobby_gv.setOnItemClickListener(this);
		hobby_gv.setOnRefreshListener(this);
		hobby_gv.setMode(PullToRefreshBase.Mode.BOTH);
		
		// Index 1 of getScreenSize is taken as the width. Example: a width of 1080 and an 81dp
		// margin of 243px give (1080 - 243) / 2 = 418px per image, with integer division dropping
		// the half.
		int widthSize = ScreenMgr.getScreenSize(mContext)[1];
		int imageWidth = (widthSize - ScreenMgr.dip2px(mContext, 81)) / 2;
		productionList = new ArrayList<ShopGoodsData>();
		mAdapter = new ShopGoodsGdAdapter(mContext,
				new ShopGoodsGdAdapter.OnUploadFinishListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish(String imgid) {
						uploadList.remove(imgid);
					}

				}, productionList, imageWidth);

		hobby_gv.setAdapter(mAdapter);

		showProgress(getString(R.string.loading));
		loadData();
	}
	
	@Override
	public void onClick(View view){
		if (view.getId() == R.id.exit) {
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setLeftTitleTextGone();
	}

	/**
	 * Position indexes productionList directly, with no header offset subtracted.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ShopGoodsData data = productionList.get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("goodData", data);
		jumpToPage(ProductionDetailActivity.class, bundle, false, 0);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<GridView> refreshView) {
		pageNo = 1;
		loadData();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<GridView> refreshView) {
		pageNo += 1;
		loadData();
	}

	@Override
	public void onResponse(String response) {
		// Progress is closed before parsing, so it goes away on every outcome, including a null
		// body.
		closeProgress();
		String ret_code;
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				ret_code = jsonObject.getString("ret_code");
				if ("0".equals(ret_code)) {
					// goodsList is parsed before page 1 clears the list. A missing or bad
					// goodsList throws into the catch and leaves the old items shown.
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("goodsList"));
					if (pageNo == 1) {
						productionList.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						String browseNum = json.getString("browseNum");
						String catId = json.getString("catId");
						String id = json.getString("id");
						String createTime = json.getString("createTime");
						String detailUrl = json.getString("detailUrl");
						String goodsImg = json.getString("goodsImg");
						String goodsName = json.getString("goodsName");
						String keyword = json.getString("keyword");
						String merchId = json.getString("merchId");
						String saleTime = json.getString("saleTime");
						String onsale = json.getString("onsale");
						String orgPrice = json.getString("orgPrice");
						String price = json.getString("price");
						String store = json.getString("store");
						// Fixed at 0 for every item from this list, unlike the favorites list,
						// which sets 1.
						String goodsFavFlag = "0";
						ShopGoodsData data = new ShopGoodsData(browseNum, catId, createTime, detailUrl, goodsImg, goodsName, id, keyword, merchId, onsale, orgPrice, price, saleTime, store, goodsFavFlag);
						productionList.add(data);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					if (pageNo > 1) {
						pageNo--;
					}
					mProcessBusy.processReturn100(ret_code);
				}
			} catch (Exception ex) {
				// Rolls back the page increment so a retried pull-up asks for the same page.
				if (pageNo > 1) {
					pageNo--;
				}
			}
		}
		hobby_gv.onRefreshComplete();
	}

	/**
	 * Rolls back pageNo and ends the refresh, then shows a toast chosen by the Volley error class;
	 * other classes show nothing.
	 */
	@Override
	public void onErrorResponse(VolleyError arg0) {
		closeProgress();
		if (pageNo > 1) {
			pageNo--;
		}
		hobby_gv.onRefreshComplete();
		if (arg0 instanceof NetworkError) {
			Toast.makeText(mContext, R.string.network_error,
					Toast.LENGTH_SHORT).show();
		} else if (arg0 instanceof ServerError) {
			Toast.makeText(mContext, R.string.server_error,
					Toast.LENGTH_SHORT).show();
		} else if (arg0 instanceof AuthFailureError) {
			Toast.makeText(mContext, R.string.authfailure_error,
					Toast.LENGTH_SHORT).show();
		} else if (arg0 instanceof ParseError) {
			Toast.makeText(mContext, R.string.parse_error, Toast.LENGTH_SHORT)
					.show();
		} else if (arg0 instanceof NoConnectionError) {
			Toast.makeText(mContext, R.string.noconnection_error,
					Toast.LENGTH_SHORT).show();
		} else if (arg0 instanceof TimeoutError) {
			Toast.makeText(mContext, R.string.timeout_error,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void loadData () {
		Map<String, String> map = new HashMap<String, String>();
		// Params are built here by hand, keyed by memberId, rather than from a shared param
		// helper.
		map.put("memberId", PreferenceUtil.getId(mContext));
		map.put("pageNo", pageNo + "");
		map.put("pageSize", "20");
		map.put("orderBy", "");
		HttpClientUtil.addVolComm(mContext, map);
		HttpClientUtil.httpPostForNormal(
				Constant.ShopHobbyURL, map, this,
				this, tag);
	}
}
