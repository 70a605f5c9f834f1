/*
 * Shows the items of one order and its delivery tracking entries. `onCreate` reads the order
 * passed as "orderData", shows a progress dialog and posts the order number for page 1 with size
 * 20. `onResponse` rebuilds two lists from the reply: the order items from
 * `orders.orderItemsList`, and the tracking entries from `logisticsList`, the first of which also
 * fills the carrier and waybill header. `onErrorResponse` closes the progress dialog and shows a
 * toast chosen by the Volley error type.
 */
package com.cymevex.app.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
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
import com.belmenex.shopwall.adapter.ShopGoodsShowAdapter;
import com.belmenex.shopwall.adapter.ShopLogisticsAdapter;
import com.belmenex.shopwall.data.ShopLogisticsData;
import com.belmenex.shopwall.data.ShopOrderData;
import com.cymevex.app.customview.MyListview;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopLogisticsActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<String> {
	private MyListview goodsLv, logisticsLv;
	private List<ShopGoodsData> goodsList;
	private ShopGoodsShowAdapter goodsAdapter;
	private ShopOrderData mOrder;
	private List<ShopLogisticsData> logisticsList;
	private ShopLogisticsAdapter logisticsAdapter;
	/**
	 * Never changed in this class, so every request asks for page 1.
	 */
	private int pageNo = 1;
	private final String tag = getClass().getSimpleName();
	private TextView logisticsName, logisticsNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_logistics_act);
		setTitleText(R.string.see_logistics);
		// Views and adapters are set up before the request goes out, so the reply can fill lists
		// that already exist.
		initViews();
		init();
		// `mOrder` must be set before `getLogisticsInfo` runs, because that method reads the order
		// number from it.
		if (getIntent() != null) {
			mOrder = (ShopOrderData) getIntent().getSerializableExtra(
					"orderData");
		}
		showProgress(getString(R.string.loading));
		getLogisticsInfo();
	}

	private void initViews() {
		logisticsName = (TextView) findViewById(R.id.logistics_name_tv);
		logisticsNo = (TextView) findViewById(R.id.logistics_no_tv);
		goodsLv = (MyListview) findViewById(R.id.goods_mlv);
		logisticsLv = (MyListview) findViewById(R.id.logistics_mlv);
	}

	private void init() {
		goodsList = new ArrayList<ShopGoodsData>();
		goodsAdapter = new ShopGoodsShowAdapter(mContext, goodsList);
		goodsLv.setAdapter(goodsAdapter);
		logisticsList = new ArrayList<ShopLogisticsData>();
		logisticsAdapter = new ShopLogisticsAdapter(mContext, logisticsList);
		logisticsLv.setAdapter(logisticsAdapter);
	}

	/**
	 * The exit button closes the screen; `send_logistics` and any other id do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;
		case R.id.send_logistics:
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(String result) {
		System.out.println("物流 result === " + result);
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("ret_code");
				if ("0".equals(code)) {
					// The order items sit under the nested `orders` object; `item_id`,
					// `item_name`, `item_num` and `item_price` go to the id, name, count and price
					// setters.
					JSONObject orders = jsonObject.getJSONObject("orders");
					JSONArray orderItemsList = orders
							.getJSONArray("orderItemsList");
					// Clearing before filling means a repeated reply replaces the items instead of
					// adding them twice.
					goodsList.clear();
					for (int i = 0; i < orderItemsList.length(); i++) {
						JSONObject jo = orderItemsList.getJSONObject(i);
						ShopGoodsData order = new ShopGoodsData();
						order.setGoodsImg(jo.getString("goodsImg"));
						order.setId(jo.getString("item_id"));
						order.setGoodsName(jo.getString("item_name"));
						order.setShopingCount(jo.getString("item_num"));
						order.setPrice(jo.getString("item_price"));
						goodsList.add(order);
					}
					goodsAdapter.notifyDataSetChanged();
					// The tracking list is read from the top level of the reply, not from inside
					// `orders`.
					JSONArray logistiscs = jsonObject
							.getJSONArray("logisticsList");
					logisticsList.clear();
					for (int i = 0; i < logistiscs.length(); i++) {
						JSONObject jo = logistiscs.getJSONObject(i);
						ShopLogisticsData orderData = new ShopLogisticsData();
						orderData.cnname = jo.getString("cnname");
						orderData.info = jo.getString("context");
						orderData.lNo = jo.getString("lNo");
						orderData.ltime = jo.getString("ltime");
						logisticsList.add(orderData);
						// Only the first entry sets the header, so an empty tracking list leaves
						// both header texts as the layout defines them.
						if (i == 0) {
							logisticsName.setText("信息来源：" + orderData.cnname);
							logisticsNo.setText("运单编号：" + orderData.lNo);
						}
					}
					logisticsAdapter.notifyDataSetChanged();
				} else {
					mProcessBusy.processReturn100(code);
					String msgresult = jsonObject.getString("result");
					ToastUtil.showToast(mContext, msgresult);
				}
			} catch (Exception e) {
			}
		}
		// Runs for a null result, a parse failure and a success alike, so the dialog opened in
		// `onCreate` is closed on each of these paths.
		closeProgress();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		closeProgress();
		if (error instanceof NetworkError) {
			// NoConnectionError and TimeoutError are
			// checked after their parent types, so their own branches are only reached when the
			// earlier checks don't match.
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

	private void getLogisticsInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNo", pageNo + "");
		// The page size is fixed at 20; the order number comes from the order passed in the
		// intent.
		map.put("orderNo", mOrder.getOrderNo());
		map.put("pageSize", "20");
		HttpClientUtil.addVolComm(mContext, map);
		HttpClientUtil.httpPostForNormal(Constant.ShopLogisticsURL, map, this,
				this, tag);
	}
}
