/*
 * Shows the goods of one category, catId, in a pull-to-refresh grid, 20 per page. The one-argument
 * constructor stores catId in the fragment arguments, and onActivityCreated reads it back before
 * finding the grid, building the adapter, setting listeners and loading page 1. Each successful
 * response turns goodsList into ShopGoodsData objects and either replaces the list (page 1) or
 * extends it. Tapping a cell opens the product detail screen with that item. Failures step pageNo
 * back, so the next pull-up asks for the same page again.
 */
package com.belmenex.shopwall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.landenia.app.base.BaseFragment;
import com.belmenex.shopwall.adapter.ShopGoodsGdAdapter;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.discover.ProductionDetailActivity;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.framework.ScreenMgr;
import com.cymevex.app.net.HttpClientUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreSortInfoAllFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<GridView>, Response.ErrorListener,
		Response.Listener<String> {

	private View view;
	private PullToRefreshGridView mGridView;
	private View emptyView;

	private List<ShopGoodsData> productionList;
	private ShopGoodsGdAdapter mAdapter;
	private final String tag = this.getClass().getSimpleName();
	/**
	 * Width passed to the adapter for each cell's image, computed in initData.
	 */
	private int imgWidth;
	private int screenWidth;
	private String catId;
	/**
	 * A string is removed from this list when the adapter's upload listener calls onFinish with
	 * it.
	 */
	private List<String> uploadList = new ArrayList<String>();

	/**
	 * The 1-based page last requested. It is raised before a pull-up, lowered on failure, and
	 * never drops below 1.
	 */
	private int pageNo = 1;

	/**
	 * The system re-creates the fragment with this constructor; catId then comes back from the
	 * arguments that the other constructor sets.
	 */
	public StoreSortInfoAllFragment() {
		super();
	}

	/**
	 * Keeps catId both in the field and in the arguments, so it is still there after re-creation.
	 */
	public StoreSortInfoAllFragment(String catId) {
		super();
		this.catId = catId;
		Bundle bundle = new Bundle();
		bundle.putString("catId", catId);
		setArguments(bundle);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and reused. It is detached from any earlier parent, because Android will
		// not add a view that already has one.
		if (view == null) {
			view = inflater.inflate(R.layout.strore_sortinfo_all, container,
					false);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read back here so a fragment created with the empty constructor still gets the catId
		// given earlier.
		catId = getArguments().getString("catId");
		findView(view);
		// The order matters: initData needs mGridView from findView, and loadData needs catId and
		// the adapter that receives the results.
		initData();
		setListener();
		loadData();
	}

	// 找到布局中的控件
	private void findView(View v) {
		mGridView = (PullToRefreshGridView) v.findViewById(R.id.storeAll);
	}

	private void initData() {
		// The second element of getScreenSize is used as the screen width.
		screenWidth = ScreenMgr.getScreenSize(getActivity())[1];
		// For example, a 1080 px screen at a density where 81 dp is 243 px gives (1080 - 243) / 2
		// = 418 px, since the division drops the remainder.
		imgWidth = (screenWidth - ScreenMgr.dip2px(mContext, 81)) / 2;
		productionList = new ArrayList<ShopGoodsData>();
		mAdapter = new ShopGoodsGdAdapter(getActivity(),
				new ShopGoodsGdAdapter.OnUploadFinishListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish(String msg) {
						uploadList.remove(msg);
					}
				}, productionList, imgWidth);
		mGridView.setAdapter(mAdapter);
		emptyView = View.inflate(getActivity(), R.layout.productions_list_empty,
				null);
	}

	private void addTestData() {
		if (productionList.size() <= 0) {
			mAdapter.notifyDataSetChanged();
		}
	}

	// 添加监听
	private void setListener() {
		mGridView.setOnRefreshListener(this);
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes productionList directly, with no header offset.
				ShopGoodsData bean = productionList.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("goodData", bean);
				jumpToPage(ProductionDetailActivity.class, bundle, false, 0);				
			}

		});
	}

	@Override
	public void onClick(View v) {
	}

	// 请求完成后处理数据
	@Override
	public void onErrorResponse(VolleyError error) {
		// Undoes a pull-up increment, so the failed page is requested again. An error of any type
		// not in the chain gets no toast.
		if (pageNo > 1) {
			pageNo--;
		}
		mGridView.onRefreshComplete();
		if (error instanceof NetworkError) {
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT)
					.show();
		} else if (error instanceof ServerError) {
			Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_SHORT)
					.show();
		} else if (error instanceof AuthFailureError) {
			Toast.makeText(mContext, R.string.authfailure_error,
					Toast.LENGTH_SHORT).show();
		} else if (error instanceof ParseError) {
			Toast.makeText(mContext, R.string.parse_error, Toast.LENGTH_SHORT)
					.show();
		} else if (error instanceof NoConnectionError) {
			Toast.makeText(mContext, R.string.noconnection_error,
					Toast.LENGTH_SHORT).show();
		} else if (error instanceof TimeoutError) {
			Toast.makeText(mContext, R.string.timeout_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onResponse(String response) {
		System.out.println(catId + "  result === " + response);
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				String ret_code = jsonObject.getString("ret_code");
				if ("0".equals(ret_code)) {
					JSONArray array = new JSONArray(
							jsonObject.getString("goodsList"));
					// Page 1 replaces the grid's contents and later pages append to it.
					if (1 == pageNo) {
						productionList.clear();
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject order = array.getJSONObject(i);
						// Every key is required. One missing key throws into the catch below,
						// which drops the rest of the page; items added before it stay, but
						// notifyDataSetChanged is skipped.
						String browseNum = order.getString("browseNum");
						// This local catId shadows the field, so the item's own category goes into
						// ShopGoodsData and the field is left unchanged.
						String catId = order.getString("catId");
						String id = order.getString("id");
						String createTime = order.getString("createTime");
						String detailUrl = order.getString("detailUrl");
						String goodsImg = order.getString("goodsImg");
						String goodsName = order.getString("goodsName");
						String keyword = order.getString("keyword");
						String merchId = order.getString("merchId");
						String saleTime = order.getString("saleTime");
						String onsale = order.getString("onsale");
						String orgPrice = order.getString("orgPrice");
						String price = order.getString("price");
						String store = order.getString("store");
						// The constructor takes the values in a different order from the reads
						// above, and the last argument is always "0".
						ShopGoodsData sgData = new ShopGoodsData(browseNum,
								catId, createTime, detailUrl, goodsImg,
								goodsName, id, keyword, merchId, onsale,
								orgPrice, price, saleTime, store,"0");
						productionList.add(sgData);
					}
					mAdapter.notifyDataSetChanged();

				} else {
					// A failure code undoes the page increment before mProcessBusy handles the
					// code.
					if (pageNo > 1) {
						pageNo--;
					}
					mProcessBusy.processReturn100(ret_code);
				}
			} catch (Exception e) {
				if (pageNo > 1) {
					pageNo--;
				}
			}
		}
		// Runs after every path, whether success, failure code, caught exception or null response,
		// so the refresh indicator always stops.
		mGridView.onRefreshComplete();
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the current page, a fixed page size of 20 and the category id. The map then goes
		// through addVolComm before being posted, with results coming back to this fragment.
		params.put("pageNo", pageNo + "");
		params.put("pageSize", "20");
		params.put("catId", catId);
		System.out.println(params.get("cur_page") + params.get("page_record"));
		HttpClientUtil.addVolComm(mContext, params);
		HttpClientUtil.httpPostForNormal(Constant.ShopGoodsByCategoryIdURL,
				params, this, this, tag);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// A pull-down resets to page 1, so the next response replaces the list.
		pageNo = 1;
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Incremented before the request. The failure paths lower it again.
		pageNo++;
		loadData();
	}
}
