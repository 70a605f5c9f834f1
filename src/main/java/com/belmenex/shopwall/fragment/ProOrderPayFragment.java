/*
 * Shows the member's orders, requested with status "0" and 20 per page, in a pull-to-refresh list.
 * Each order from the server is flattened into display rows: a top row (view type 0), one row per
 * order item (view type 1) and a bottom row (view type 2). Every row carries the order's index in
 * totalList, which holds one whole-order copy with all its items. onActivityCreated wires the
 * list, starts the first load and registers the order-change receiver; pull gestures and that
 * broadcast reset or advance pageNo before refetching. Every failure path steps pageNo back, so
 * the next pull-up asks for the same page again.
 */
package com.belmenex.shopwall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.belmenex.shopwall.adapter.ProOrderAdapter;
import com.belmenex.shopwall.data.ShopOrderData;
import com.belmenex.shopwall.data.ShopOrderItemData;
import com.cymevex.app.discover.MyOrderDetail;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProOrderPayFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, Response.ErrorListener,
		Response.Listener<String> {

	/**
	 * Inflated only once and reused. Before it is returned it is detached from any previous
	 * parent, because Android refuses to add a view that already has a parent.
	 */
	private View view;
	private PullToRefreshListView mListView;
	/**
	 * The 1-based page last requested. It is raised before a pull-up request and lowered again on
	 * any failure, and it never drops below 1.
	 */
	private int pageNo = 1;
	/**
	 * The flattened rows behind the adapter and the click lookup. An order with n items adds n + 2
	 * rows.
	 */
	private List<ShopOrderData> productions;
	private ProOrderAdapter proAdapter;
	private final String tag = getClass().getSimpleName();
	/**
	 * Holds one entry per order. A row's parentPosition is an index into this list.
	 */
	private List<ShopOrderData> totalList = new ArrayList<ShopOrderData>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.pro_order_all, container, false);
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
		findView(view);
		// Unregistered in onDestroy.
		mContext.registerReceiver(broadcastReceiver, orderChangeFilter());
	}

	// 找到布局中的控件
	private void findView(View v) {
		mListView = (PullToRefreshListView) v.findViewById(R.id.proListView);
		setListener();
		// Runs after setListener, so the refresh listener and mode are in place before the first
		// request goes out.
		initList();
	}

	// 添加数据
	private void initList() {
		productions = new ArrayList<ShopOrderData>();
		// onResponse only clears and appends to these two list objects and never replaces them; it
		// then calls notifyDataSetChanged.
		proAdapter = new ProOrderAdapter(getActivity(), productions,totalList);
		mListView.setAdapter(proAdapter);
		getMyOrderList();
	}

	// 添加监听
	private void setListener() {
		mListView.setOnRefreshListener(this);
		// BOTH lets pull-down call onPullDownToRefresh and pull-up call onPullUpToRefresh.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, MyOrderDetail.class);
				// The position indexes the flattened row list, so tapping a header, item or footer
				// row passes that row's copy of the order data. 列表带下拉刷新头部，位置减一
				intent.putExtra("orderData", productions
						.get(position - 1));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResponse(String response) {
		// Called first, so the refresh indicator stops even when the parse below fails.
		mListView.onRefreshComplete();
		System.out.println("payfragment order === " + response);
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				String ret_code = jsonObject.getString("ret_code");
				// Any code other than "0" goes to mProcessBusy, and the page increment is undone.
				if ("0".equals(ret_code)) {
					JSONArray array = new JSONArray(jsonObject
							.getString("ordersList"));
					// Page 1 replaces both lists and later pages append. For example, a pull-down
					// after pages 1–3 have loaded clears everything before page 1's orders are
					// added.
					if (1 == pageNo) {
						productions.clear();
						totalList.clear();
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject order = array.getJSONObject(i);
						ShopOrderData totalOd = new ShopOrderData();
						setOrderData(totalOd, order);
						
						// top row of the order
						ShopOrderData od1 = new ShopOrderData();
						setOrderData(od1, order);
						// The parent position is the order's index in totalList, which keeps
						// growing across pages.
						od1.setParentPosition(totalList.size());
						od1.setViewType(0);
						productions.add(od1);
						JSONArray orderItemsList = new JSONArray(
								order.getString("orderItemsList"));
						List<ShopOrderItemData> totalItemList = new ArrayList<ShopOrderItemData>();
						// one center row per order item
						for (int j = 0; j < orderItemsList.length(); j++) {
							ShopOrderData od = new ShopOrderData();
							setOrderData(od, order);
							od.setParentPosition(totalList.size());
							od.setViewType(1);
							// Each item row gets a list holding only its own item, while
							// totalItemList gathers every item for the whole-order copy.
							List<ShopOrderItemData> itemList = new ArrayList<ShopOrderItemData>();
							JSONObject itemOrder = orderItemsList
									.getJSONObject(j);
							ShopOrderItemData data = new ShopOrderItemData();
							// Only goodsImg may be absent and becomes empty. A missing item key
							// throws, which ends the whole parse in the catch below; rows added so
							// far stay, but notifyDataSetChanged is not reached.
							data.setGoodsImg(itemOrder.optString("goodsImg"));
							data.setId(itemOrder.getString("id"));
							data.setItem_id(itemOrder.getString("item_id"));
							data.setItem_name(itemOrder.getString("item_name"));
							data.setItem_num(itemOrder.getString("item_num"));
							data.setItem_price(itemOrder
									.getString("item_price"));
							totalItemList.add(data);
							itemList.add(data);
							od.setOrderItemsList(itemList);
							productions.add(od);
						}
						
						// bottom row of the order
						ShopOrderData od2 = new ShopOrderData();
						setOrderData(od2, order);
						od2.setParentPosition(totalList.size());
						od2.setViewType(2);
						productions.add(od2);
						totalOd.setOrderItemsList(totalItemList);
						totalList.add(totalOd);
					}
					// Called once, after the whole page has been added.
					proAdapter.notifyDataSetChanged();

				} else {
					mProcessBusy.processReturn100(ret_code);
					if (pageNo > 1) {
						pageNo--;
					}
				}
			} catch (Exception e) {
				if (pageNo > 1) {
					pageNo--;
				}
			}
		} else {
			if (pageNo > 1) {
				pageNo--;
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Undoes the increment from onPullUpToRefresh, so the next pull-up requests the failed
		// page again. The toast chain is checked in order, and an error of any other type shows no
		// toast.
		if (pageNo > 1) {
			pageNo--;
		}
		mListView.onRefreshComplete();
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down always reloads from page 1, and onResponse then replaces the lists.
		pageNo = 1;
		getMyOrderList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request. onResponse or onErrorResponse lowers it again if the
		// page fails.
		pageNo++;
		getMyOrderList();
	}

	private void getMyOrderList() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the page as a string, status fixed at "0", the stored member id and a page size of
		// 20. The same map goes through addVolComm, then the post delivers results to this
		// fragment's two listener methods under the class-name tag.
		params.put("pageNo", pageNo + "");
		params.put("status", "0");
		params.put("memberId", PreferenceUtil.getId(mContext));
		params.put("pageSize", "20");
		HttpClientUtil.addVolComm(mContext, params);
		HttpClientUtil.httpPostForNormal(Constant.ShopOrdersListURL, params,
				this, this, tag);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action string is the same literal the filter below registers.
			if (intent.getAction().equals("com.zhibao.store.shop.order.change")) {
				// An order change elsewhere reloads from page 1, replacing everything shown.
				pageNo = 1;
				getMyOrderList();
			}
		}
	};

	private IntentFilter orderChangeFilter() {
		final IntentFilter orderChangeFilter = new IntentFilter();
		orderChangeFilter.addAction("com.zhibao.store.shop.order.change");
		return orderChangeFilter;
	}
	
	/**
	 * Copies the shared order fields into one row. The times an order may not have yet (pay,
	 * closing, completion, delivery) are empty when left out; any other missing key stops the copy
	 * at that field, leaving the later fields unset, and steps pageNo back. Parsing continues, so a
	 * single failed order can lower pageNo more than once.
	 */
	private void setOrderData(ShopOrderData data, JSONObject order) {
		try {
			data.setCreateTime(order.getString("createTime"));
			data.setGoodsNum(order.getString("goodsNum"));
			data.setId(order.getString("id"));
			data.setOrderNo(order.getString("orderNo"));
			data.setPrice(order.getString("price"));
			data.setPayTime(order.optString("payTime"));
			data.setStatus(order.getString("status"));
			data.setStatusStr(order.getString("statusStr"));
			data.setCloseingTime(order.optString("closeingTime"));
			data.setCompleteTime(order.optString("completeTime"));
			data.setDeliverTime(order.optString("deliverTime"));
			data.setAddressLocalDes(order.getString("addressLocalDes"));
			data.setAddressName(order.getString("addressName"));
			data.setAddressPhone(order.getString("addressPhone"));
			data.setAddressZipCode(order.getString("addressZipCode"));
			data.setPayCallBack(order.getString("payCallBack"));
		} catch (JSONException e) {
			e.printStackTrace();
			if (pageNo > 1) {
				pageNo--;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy. This pairs with the registration in
		// onActivityCreated.
		mContext.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
