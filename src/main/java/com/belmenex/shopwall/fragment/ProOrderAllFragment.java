/*
 * Shows the member's shop orders of every status (status "All") as a paged pull-to-refresh list. A
 * progress dialog covers the first load. getMyOrderList posts the current page, and onResponse
 * expands each order into header, item and footer rows in productions, plus one whole-order entry
 * in totalList; ProOrderAdapter reads both lists. Tapping any row opens the detail screen with
 * that row's whole order, which is found through the row's parentPosition. Pull-down and the
 * order-change broadcast reload page 1, pull-up appends the next page, and failures step pageNo
 * back.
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

public class ProOrderAllFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, Response.ErrorListener, Response.Listener<String>{
	private PullToRefreshListView mListView;
	/**
	 * Display rows in list order; a row's index is its list position minus one.
	 */
	private List<ShopOrderData> productions;
	private ProOrderAdapter proAdapter;
	/**
	 * Page most recently requested; starts at 1 and is never rolled back below 1.
	 */
	private int pageNo = 1;
	private View view;
	private final String tag = getClass().getSimpleName();
	/**
	 * Whole orders indexed by the parentPosition of their rows; the adapter shares this instance,
	 * so it is only changed in place.
	 */
	private List<ShopOrderData> totalList = new ArrayList<ShopOrderData>();
    /**
     * Reloads from page 1 whenever the order-change action arrives.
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
        // Inflates once and reuses the view later, detaching it from any previous parent so it can
        // be added to the new container.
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
		// Builds the list before registering the receiver, so no broadcast reaches onResponse
		// while productions is null.
		findView(getView());
		mContext.registerReceiver(broadcastReceiver, orderChangeFilter());
	}

	@SuppressWarnings("unchecked")
	private void findView(View v){
		mListView = (PullToRefreshListView) v.findViewById(R.id.proListView);
		setListener();
        initList();
	}
	
	private void initList(){
		productions = new ArrayList<ShopOrderData>();
		proAdapter = new ProOrderAdapter(getActivity(), productions, totalList);
		mListView.setAdapter(proAdapter);
		// The dialog opened here is closed by closeProgress in either callback. Later reloads rely
		// on the pull-to-refresh indicator instead.
		showProgress(getString(R.string.loading)); 
		getMyOrderList();
	}
	
	private void setListener(){
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setClickable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intentDt = new Intent(mContext, MyOrderDetail.class);
				// open the whole order this row belongs to; 列表带下拉刷新头部，位置减一
				intentDt.putExtra("orderData", totalList.get(productions.get(position - 1).getParentPosition()));
				startActivity(intentDt);
				
			}	
		});
	}

	@Override
	public void onResponse(String response) {
		// The dialog and refresh indicator are cleared before parsing, so neither stays up on a
		// bad body.
		closeProgress();
		mListView.onRefreshComplete();
		System.out.println("all order === " + response);
		if(response != null){
			try{
				JSONObject obj = new JSONObject(response);
				final String ret_code = obj.getString("ret_code");
			     // Only ret_code "0" is success; other codes go to mProcessBusy.processReturn100.
			     if ("0".equals(ret_code)) {
					JSONArray ordersList = new JSONArray(obj.getString("ordersList"));
					// Page 1 replaces the lists, and later pages append.
					if(pageNo == 1){
						productions.clear();
						totalList.clear();
					}
					// each order becomes a header row, one row per item and a footer row
					for(int a = 0; a<ordersList.length(); a++){
						JSONObject jsonItem = ordersList.getJSONObject(a);
						// Added to totalList only after its rows are built, so totalList.size()
						// equals the index the rows point to.
						ShopOrderData dataTotal = new ShopOrderData();
						setOrderData(dataTotal,jsonItem);
						
						ShopOrderData orderOneData = new ShopOrderData();
						setOrderData(orderOneData,jsonItem);
						orderOneData.setParentPosition(totalList.size());
						orderOneData.setViewType(0);
						productions.add(orderOneData);
						// An order with no items still gets a header and a footer, so 2 orders
						// with 3 and 0 items add 7 rows.
						JSONArray orderItemTemp = new JSONArray(jsonItem.getString("orderItemsList"));
						List<ShopOrderItemData> orderItems = new ArrayList<ShopOrderItemData>();
						for(int i =0; i<orderItemTemp.length(); i++){
							ShopOrderData orderItemData = new ShopOrderData();
							setOrderData(orderItemData,jsonItem);
							orderItemData.setParentPosition(totalList.size());
							orderItemData.setViewType(1);
							// One-element list per item row, so the adapter draws only that item;
							// the full list goes on dataTotal.
							List<ShopOrderItemData> orderItemsOnly = new ArrayList<ShopOrderItemData>();
							JSONObject orderItem = orderItemTemp.getJSONObject(i);
							ShopOrderItemData orderItemsTemp = new ShopOrderItemData();
							// goodsImg may be absent; any other missing item key throws to the
							// catch below.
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
					// Notifies once after the whole page is parsed.
					proAdapter.notifyDataSetChanged();
				} else {
					// Rolls back the page, so a failed pull-up from 2 to 3 leaves pageNo at 2 for
					// a retry.
					if(pageNo > 1) pageNo = --pageNo;
					mProcessBusy.processReturn100(ret_code);
				}
			}catch(Exception e){
				// Rows added before the exception remain in the lists, and notifyDataSetChanged is
				// skipped.
				if(pageNo > 1) pageNo = --pageNo;
			}
		}else{
			if(pageNo > 1) pageNo = --pageNo;
		}
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Rolls back first, then closes both indicators; unmatched error types show no toast.
		if(pageNo > 1) pageNo = --pageNo;
		closeProgress();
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
		System.out.println("all order === " + error);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		getMyOrderList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advances exactly one page before the request.
		pageNo = ++pageNo;
		getMyOrderList();
	}
	
	private void getMyOrderList(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", pageNo + "");
		params.put("status","All");
		params.put("memberId", PreferenceUtil.getId(mContext));
		// With a fixed size of 20, page n returns orders 20(n-1)+1 to 20n.
		params.put("pageSize", "20");
		HttpClientUtil.addVolComm(mContext, params);
		// This fragment handles both the success and error callbacks; tag labels the request.
		HttpClientUtil.httpPostForNormal(Constant.ShopOrdersListURL, params, this, this,tag);
	}
	
    /**
     * Holds only the action that onReceive checks.
     */
    private static IntentFilter orderChangeFilter() {
        final IntentFilter orderChangeFilter = new IntentFilter();
        orderChangeFilter.addAction("com.zhibao.store.shop.order.change");
        return orderChangeFilter;
    }
	
	/**
	 * Fills one row object from the order-level JSON. The times an order may not have yet (pay,
	 * closing, completion, delivery) are empty when left out; any other missing key leaves the
	 * remaining fields unset.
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
			// A copy failure also steps pageNo back, yet the partly filled row is still added by
			// the caller.
			if(pageNo > 1) pageNo = --pageNo;
		}
	}

	@Override
	public void onDestroy() {
		// Undoes the registration from onActivityCreated, so broadcasts stop once the fragment is
		// destroyed.
		mContext.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
