/*
 * Shows the member's shop orders requested with status "4" as a paged pull-to-refresh list.
 * getMyOrderList posts the current page, and onResponse turns each returned order into display
 * rows in productions plus one whole-order entry in totalList; ProOrderAdapter reads both lists.
 * Pulling down, or receiving the order-change broadcast, reloads from page 1 and clears both
 * lists. Pulling up requests the next page and appends to them. A failed or rejected request steps
 * pageNo back, so the next pull-up asks for the same page again. The receiver is registered in
 * onActivityCreated and unregistered in onDestroy.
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

public class ProMyOrderFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, Response.ErrorListener, Response.Listener<String>{
	private PullToRefreshListView mListView;
	/**
	 * Flat list of header, item and footer rows in display order; row index is the list position
	 * minus one.
	 */
	private List<ShopOrderData> productions;
	private ProOrderAdapter proAdapter;
	/**
	 * Page most recently requested, starting at 1; never rolled back below 1.
	 */
	private int pageNo = 1;
	private View view;
	private final String tag = getClass().getSimpleName();
	/**
	 * One entry per order holding all its items; the adapter holds this same instance, so it is
	 * cleared and filled in place and never replaced.
	 */
	private List<ShopOrderData> totalList = new ArrayList<ShopOrderData>();
    /**
     * Any matching broadcast reloads page 1, which replaces both lists in onResponse.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.zhibao.store.shop.order.change")){
            	pageNo =1;
            	getMyOrderList();
            }
        }
    };
    
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused by later calls; a reused view still
        // attached to an old parent is detached first, since Android refuses to add a view that
        // already has a parent.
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
		// The lists and adapter are built before the receiver is registered, so a broadcast cannot
		// reach onResponse while productions is still null.
		findView(view);
		mContext.registerReceiver(broadcastReceiver, orderChangeFilter());
	}

	@SuppressWarnings("unchecked")
	private void findView(View v){
		mListView = (PullToRefreshListView) v.findViewById(R.id.proListView);
		setListener();
		mListView.setOnRefreshListener(this);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        initList();
	}
	
	/**
	 * The adapter gets the same list objects that onResponse mutates, so notifyDataSetChanged
	 * alone is enough to show new rows.
	 */
	private void initList(){
		productions = new ArrayList<ShopOrderData>();
		proAdapter = new ProOrderAdapter(getActivity(), productions, totalList);
		mListView.setAdapter(proAdapter);
		getMyOrderList();
	}
	
	private void setListener(){
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intentDt = new Intent(mContext, MyOrderDetail.class);
				// The detail screen gets the row object itself, which may be a header, item or
				// footer row. An item row carries only its single item in orderItemsList.
				// 列表带下拉刷新头部，位置减一
				intentDt.putExtra("orderData", productions.get(position - 1));
				startActivity(intentDt);
				
			}
		});
	}

	@Override
	public void onResponse(String response) {
		// The refresh indicator is stopped before any parsing, so it ends on every outcome,
		// including a bad body.
		mListView.onRefreshComplete();
		System.out.println("待收货 order === " + response);
		if(response != null){
			try{
				JSONObject obj = new JSONObject(response);
				final String ret_code = obj.getString("ret_code");
			     // Only ret_code "0" is treated as success; any other code goes to
			     // mProcessBusy.processReturn100.
			     if ("0".equals(ret_code)) {
					JSONArray ordersList = new JSONArray(obj.getString("ordersList"));
					// Page 1 replaces the lists; later pages append to them.
					if(pageNo == 1){
						productions.clear();
						totalList.clear();
					}
					// each order becomes a header row, one row per item and a footer row
					for(int a = 0; a<ordersList.length(); a++){
						JSONObject jsonItem = ordersList.getJSONObject(a);
						// dataTotal collects every item of the order and is appended to totalList
						// only after the order's rows, so totalList.size() is the index it will
						// get.
						ShopOrderData dataTotal = new ShopOrderData();
						setOrderData(dataTotal,jsonItem);
						
						ShopOrderData orderOneData = new ShopOrderData();
						setOrderData(orderOneData,jsonItem);
						// parentPosition is the order's index in totalList: on page 2 the first
						// order gets 20.
						orderOneData.setParentPosition(totalList.size());
						orderOneData.setViewType(0);
						productions.add(orderOneData);
						// An order with an empty orderItemsList still yields a header and a
						// footer. For example, orders with 3 and 0 items add 5 + 2 = 7 rows and 2
						// totalList entries.
						JSONArray orderItemTemp = new JSONArray(jsonItem.getString("orderItemsList"));
						List<ShopOrderItemData> orderItems = new ArrayList<ShopOrderItemData>();
						for(int i =0; i<orderItemTemp.length(); i++){
							ShopOrderData orderItemData = new ShopOrderData();
							setOrderData(orderItemData,jsonItem);
							orderItemData.setParentPosition(totalList.size());
							orderItemData.setViewType(1);
							// Each item row gets a one-element list, so the adapter draws just
							// that item on the row.
							List<ShopOrderItemData> orderItemsOnly = new ArrayList<ShopOrderItemData>();
							JSONObject orderItem = orderItemTemp.getJSONObject(i);
							ShopOrderItemData orderItemsTemp = new ShopOrderItemData();
							// goodsImg may be absent; the other item keys are required, and a
							// missing one throws into the catch below.
							orderItemsTemp.setGoodsImg(orderItem.optString("goodsImg"));
							orderItemsTemp.setId(orderItem.getString("id"));
							orderItemsTemp.setItem_id(orderItem.getString("item_id"));
							orderItemsTemp.setItem_name(orderItem.getString("item_name"));
							orderItemsTemp.setItem_num(orderItem.getString("item_num"));
							orderItemsTemp.setItem_price(orderItem.getString("item_price"));
							orderItems.add(orderItemsTemp);
							orderItemsOnly.add(orderItemsTemp);
							orderItemData.setOrderItemsList(orderItemsOnly);
							productions.add(orderItemData);
						}
						
						ShopOrderData orderTwoData = new ShopOrderData();
						setOrderData(orderTwoData,jsonItem);
						orderTwoData.setParentPosition(totalList.size());
						orderTwoData.setViewType(2);
						productions.add(orderTwoData);
						
						dataTotal.setOrderItemsList(orderItems);
						totalList.add(dataTotal);
					}
					// The adapter is refreshed only once the whole page has been added.
					proAdapter.notifyDataSetChanged();
				} else {
					// Rolls back the page, so a failed pull-up from page 2 to page 3 leaves pageNo
					// at 2.
					if(pageNo > 1) pageNo = --pageNo;
					mProcessBusy.processReturn100(ret_code);
				}
			}catch(Exception e){
				if(pageNo > 1) pageNo = --pageNo;
			}
		}else{
			if(pageNo > 1) pageNo = --pageNo;
		}
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// pageNo is rolled back before the toast is shown; error types not matched below show
		// nothing.
		if(pageNo > 1) pageNo = --pageNo;
		mListView.onRefreshComplete();
		if (error instanceof NetworkError) {
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof ServerError) {
			Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof AuthFailureError) {
			Toast.makeText(mContext, R.string.authfailure_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof ParseError) {
			Toast.makeText(mContext, R.string.parse_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof NoConnectionError) {
			Toast.makeText(mContext, R.string.noconnection_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof TimeoutError) {
			Toast.makeText(mContext, R.string.timeout_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		getMyOrderList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advances by exactly one page before the request is sent.
		pageNo = ++pageNo;
		getMyOrderList();
	}
	
	private void getMyOrderList(){
		Map<String, String> params = new HashMap<String, String>();
		// The page size is fixed at 20, so page n returns orders 20(n-1)+1 to 20n. This is the
		// arithmetic the parentPosition comment relies on.
		params.put("pageNo", pageNo + "");
		params.put("status","4");
		params.put("memberId", PreferenceUtil.getId(mContext));
		params.put("pageSize", "20");
		HttpClientUtil.addVolComm(mContext, params);
		// This fragment receives both callbacks, and tag labels the request.
		HttpClientUtil.httpPostForNormal(Constant.ShopOrdersListURL, params, this, this,tag);
	}
	
    /**
     * Matches the single action that onReceive checks for.
     */
    private static IntentFilter orderChangeFilter() {
        final IntentFilter orderChangeFilter = new IntentFilter();
        orderChangeFilter.addAction("com.zhibao.store.shop.order.change");
        return orderChangeFilter;
    }
	
	/**
	 * Copies the order-level fields onto one row object. The times an order may not have yet
	 * (pay, closing, completion, delivery) are empty when left out; any other missing key stops
	 * the copy at that field, leaving the later fields unset.
	 */
	private void setOrderData(ShopOrderData dataTotal,JSONObject jsonItem){
		// 设置数据	
		try {
			dataTotal.setCreateTime(jsonItem.getString("createTime"));
			dataTotal.setGoodsNum(jsonItem.getString("goodsNum"));
			dataTotal.setId(jsonItem.getString("id"));
			dataTotal.setOrderNo(jsonItem.getString("orderNo"));
			dataTotal.setPrice(jsonItem.getString("price"));
			dataTotal.setPayTime(jsonItem.optString("payTime"));
			dataTotal.setStatus(jsonItem.getString("status"));
			dataTotal.setStatusStr(jsonItem.getString("statusStr"));
			dataTotal.setCloseingTime(jsonItem.optString("closeingTime"));
			dataTotal.setCompleteTime(jsonItem.optString("completeTime"));
			dataTotal.setDeliverTime(jsonItem.optString("deliverTime"));
			dataTotal.setAddressLocalDes(jsonItem.getString("addressLocalDes"));
			dataTotal.setAddressName(jsonItem.getString("addressName"));
			dataTotal.setAddressPhone(jsonItem.getString("addressPhone"));
			dataTotal.setAddressZipCode(jsonItem.getString("addressZipCode"));
			dataTotal.setPayCallBack(jsonItem.getString("payCallBack"));
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed field also rolls pageNo back, but the row object is still added by the
			// caller.
			if(pageNo > 1) pageNo = --pageNo;
		}
	}
   @Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated, so broadcasts stop reaching the
		// fragment once it is destroyed.
		mContext.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
