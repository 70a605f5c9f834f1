/*
 * Shows the member's orders with status "1", loaded page by page from ShopOrdersListURL: pull down
 * reloads page 1 and pull up fetches the next page. Each order in a response becomes rows for
 * ProOrderAdapter (a header, one row per order item and a footer), while totalList keeps the whole
 * order with all its items. Both lists belong to this fragment and are passed to the adapter by
 * reference, so onResponse fills them in place and then notifies it. A failed request or parse
 * steps pageNo back, and an order-change broadcast reloads page 1.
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

public class ProDropshipFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, Response.ErrorListener,
		Response.Listener<String> {

	private PullToRefreshListView mListView;
	private ProOrderAdapter proAdapter;
	/**
	 * Flattened display rows: per order, a viewType 0 header, one viewType 1 row per item, and a
	 * viewType 2 footer.
	 */
	private List<ShopOrderData> productions;
	private int pageNo = 1;
	private final String tag = this.getClass().getSimpleName();
	private View view;
	/**
	 * One entry per whole order, in load order; display rows point into it by parentPosition.
	 */
	private List<ShopOrderData> totalList = new ArrayList<ShopOrderData>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls and is built only the first time.
		if (view == null) {
			view = inflater.inflate(R.layout.pro_order_all, container, false);
		}

		// 缓存的view需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	/*
	 * view是缓存的，因此找View的过程放在OnActivityCreated中
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up and the first request is sent here; the receiver registered here is
		// unregistered in onDestroy.
		findView(view);
		mContext.registerReceiver(broadcastReceiver, orderChangeFilter());
	}

	private void findView(View v) {
		mListView = (PullToRefreshListView) v.findViewById(R.id.proListView);
		setListener();
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		initList();
	}

	private void initList() {
		productions = new ArrayList<ShopOrderData>();
		// The adapter reads these same two list objects, so they are cleared and filled in place
		// rather than replaced.
		proAdapter = new ProOrderAdapter(getActivity(), productions, totalList);
		mListView.setAdapter(proAdapter);
		getMyOrderList();
	}

	private void setListener() {
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, MyOrderDetail.class);
				// Position indexes the flattened row list. Header, item and footer rows all open
				// the detail with that row's own ShopOrderData. 列表带下拉刷新头部，位置减一
				intent.putExtra("orderData",
						productions.get(position - 1));
				startActivity(intent);
			}

		});

	}

	@Override
	public void onResponse(String result) {
		// The refresh indicator is stopped before the result is examined.
		mListView.onRefreshComplete();
		System.out.println("待发货 order === " + result);
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("ret_code");
				// ret_code "0" means success; any other code steps the page back and hands the
				// code to mProcessBusy.processReturn100.
				if ("0".equals(code)) {
					JSONArray jsonArray = new JSONArray(jsonObject
							.getString("ordersList"));
					// Page 1 replaces both lists; later pages append to them.
					if (pageNo == 1) {
						productions.clear();
						totalList.clear();
					}

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						
						//整个order，
						ShopOrderData totalOrder = new ShopOrderData();
						// totalOrder receives the full item list only after the item loop, and is
						// appended to totalList last.
						setOrderData(totalOrder, item);
						
						//第一个，设置为start
						ShopOrderData topOrder = new ShopOrderData();
						// Example: on page 1 the first order gets parentPosition 0. With 2 items
						// it adds a header, 2 item rows and a footer, so all 4 rows point at
						// totalList index 0, which totalOrder then takes.
						setOrderData(topOrder, item);
						// parentPosition is the order's index in totalList, across all pages.
						topOrder.setParentPosition(totalList.size());
						topOrder.setViewType(0);
						productions.add(topOrder);
						
						JSONArray orderItemsArr = new JSONArray(item.getString("orderItemsList"));//这里才叫orderItem
						//所有Item的列表，一直在叠加。
						List<ShopOrderItemData> totalItemList = new ArrayList<ShopOrderItemData>();
						
						// Each item row wraps its own one-element item list. goodsImg may be
						// missing and becomes empty; the other item fields must exist, or parsing
						// stops in the catch below.
						for (int j = 0; j < orderItemsArr.length(); j++) {
							ShopOrderData centerOrder = new ShopOrderData();
							setOrderData(centerOrder, item);
							centerOrder.setParentPosition(totalList.size());
							centerOrder.setViewType(1);
							
							//每一个中间的ShopOrderData只包装一个orderItem，每个orderItem生成一个view
							List<ShopOrderItemData> centerItemList = new ArrayList<ShopOrderItemData>();
							
							JSONObject itemOb = orderItemsArr.getJSONObject(j);
							ShopOrderItemData itemData = new ShopOrderItemData();
							itemData.setGoodsImg(itemOb.optString("goodsImg"));
							itemData.setId(itemOb.getString("id"));
							itemData.setItem_id(itemOb.getString("item_id"));
							itemData.setItem_name(itemOb.getString("item_name"));
							itemData.setItem_num(itemOb.getString("item_num"));
							itemData.setItem_price(itemOb.getString("item_price"));

							totalItemList.add(itemData);
							centerItemList.add(itemData);
							centerOrder.setOrderItemsList(centerItemList);
							
							productions.add(centerOrder);
						}
						
						//最后一个，设置为end
						ShopOrderData botOrder = new ShopOrderData();
						setOrderData(botOrder, item);
						botOrder.setParentPosition(totalList.size());
						botOrder.setViewType(2);
						productions.add(botOrder);
						
						//全部的list
						totalOrder.setOrderItemsList(totalItemList);
						totalList.add(totalOrder);
					}
					// One notify is sent after the whole page is parsed.
					proAdapter.notifyDataSetChanged();
				} else {
					if (pageNo > 1) {
						pageNo--;
					}
					mProcessBusy.processReturn100(code);
				}
			} catch (Exception e) {
				// Any exception thrown while parsing steps pageNo back so the next pull-up asks
				// for the same page.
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
		// A failed pull-up undoes its pageNo increment; pageNo never drops below 1.
		if (pageNo > 1) {
			pageNo--;
		}
		mListView.onRefreshComplete();
		// The toast is picked by the first type the error matches; an error matching none shows
		// nothing.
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
		// Reset before the request so a reload starts from the first page.
		pageNo = 1;
		getMyOrderList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before sending; every failure path steps it back by one.
		pageNo++;
		getMyOrderList();
	}

	private void getMyOrderList() {
		Map<String, String> map = new HashMap<String, String>();
		// Asks for 20 orders with status "1" for the stored member id. The map goes through
		// HttpClientUtil.addVolComm before the post, whose callbacks are this fragment and whose
		// tag is the class name.
		map.put("pageNo", pageNo + "");
		map.put("status", "1");
		map.put("memberId", PreferenceUtil.getId(mContext));
		map.put("pageSize", "20");
		HttpClientUtil.addVolComm(mContext, map);
		HttpClientUtil.httpPostForNormal(Constant.ShopOrdersListURL, map, this,
				this, tag);
	}

	// 订单变化的监听
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Resets to page 1 before reloading, so an order change replaces the lists instead of
			// appending.
			if (arg1.getAction().equals("com.zhibao.store.shop.order.change")) {
				pageNo = 1;
				getMyOrderList();
			}
		}

	};

	private IntentFilter orderChangeFilter() {
		IntentFilter orderChangeFilter = new IntentFilter();
		orderChangeFilter.addAction("com.zhibao.store.shop.order.change");
		return orderChangeFilter;
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated; Android throws if a receiver that was
		// never registered is unregistered.
		mContext.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Copies the shared order fields from one JSON order into a row object. The times an order
	 * may not have yet (pay, closing, completion, delivery) are empty when left out. Any other
	 * missing field is caught here, so the caller keeps the partly filled object. It also steps
	 * pageNo back once per failing row object.
	 */
	private void setOrderData(ShopOrderData order, JSONObject item){
		try {
		order.setCreateTime(item.getString("createTime"));
		order.setGoodsNum(item.getString("goodsNum"));
		order.setId(item.getString("id"));
		order.setOrderNo(item.getString("orderNo"));
		order.setPrice(item.getString("price"));
		order.setPayTime(item.optString("payTime"));
		order.setStatus(item.getString("status"));
		order.setStatusStr(item.getString("statusStr"));
		 order.setCloseingTime(item.optString("closeingTime"));
		order.setCompleteTime(item.optString("completeTime"));
		order.setDeliverTime(item.optString("deliverTime"));
		order.setAddressLocalDes(item.getString("addressLocalDes"));
		order.setAddressName(item.getString("addressName"));
		order.setAddressPhone(item.getString("addressPhone"));
		order.setAddressZipCode(item.getString("addressZipCode"));
		order.setPayCallBack(item.getString("payCallBack"));
	} catch (JSONException e) {
		e.printStackTrace();
		if (pageNo > 1) {
			pageNo--;
		}
	}
	}
}
