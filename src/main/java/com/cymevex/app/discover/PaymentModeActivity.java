/*
 * Reads the order and the payfrom value from the launch extras, fills three text rows from the
 * order, and on the pay button sends a WeChat PayReq tagged with a fresh transaction string. The
 * answer comes back as a broadcast and is matched against that transaction. On success, a POST
 * goes to the order's callback address, and the ret_code in the JSON reply decides between
 * finishing with the success broadcasts and showing the server's message. Any other WeChat code
 * reports the failure and closes the screen at once. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives exactly as long as the activity.
 */
package com.cymevex.app.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.belmenex.shopwall.ShopCanstants;
import com.belmenex.shopwall.data.ShopOrderData;
import com.belmenex.shopwall.data.ShopOrderItemData;
import com.cymevex.app.net.HttpClientUtil;
import com.landenia.app.base.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhibao.store.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式：pays the order handed in as "orderData" with WeChat pay.
 * <p>
 * WeChat answers through the app's wxapi.WXPayEntryActivity, which passes the answer back here with
 * {@link #ACTION_WEIXIN_PAY_RESP}. When paid, this screen tells the order's payCallBack address on
 * the server, as the payment service would, then broadcasts ShopCanstants ORDER_CHANGE so the order
 * lists and the order detail reload. When it was opened by ConfirmOrderActivity ("payfrom" =
 * "order"), it also broadcasts WEIXIN_PAY with the WeChat errCode under "weixin_result" (0 paid),
 * which is what ConfirmOrderActivity waits for.
 */
public class PaymentModeActivity extends BaseActivity implements
		Response.Listener<String>, Response.ErrorListener {

	private static final String TAG = PaymentModeActivity.class.getSimpleName();

	/**
	 * WXPayEntryActivity → this screen: the WeChat answer, errCode under "weixin_result" and the
	 * request's transaction under {@link #EXTRA_TRANSACTION}.
	 */
	public static final String ACTION_WEIXIN_PAY_RESP = "com.zhibao.store.shop.goods.weixin.pay.resp";
	/**
	 * A broadcast whose value under this key does not equal the last request's transaction is
	 * ignored.
	 */
	public static final String EXTRA_TRANSACTION = "transaction";

	private static final String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Compared with equals, so a missing payfrom extra (null) never matches.
	 */
	private static final String PAY_FROM_ORDER = "order";

	private TextView orderNoTv, goodsTv, priceTv;
	private Button payBtn;

	/**
	 * Stays null when the screen is opened without extras; setView then leaves the rows empty, and
	 * pay refuses with a message.
	 */
	private ShopOrderData mOrder;
	private String payFrom;
	private IWXAPI api;
	/** The transaction of the pay request sent last; only its answer is acted on. */
	private String payTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a4_payment_mode);
		title.setText("支付方式");
		getBundleData();
		findView();
		setView();
		// Created without an app id, then registered with WEIXIN_APP_ID, the same id that is
		// written into every PayReq.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(WEIXIN_APP_ID);
		// Registered before any pay request can be sent, so an answer cannot arrive unheard;
		// onDestroy must unregister it.
		registerReceiver(payRespReceiver, new IntentFilter(ACTION_WEIXIN_PAY_RESP));
	}

	private void getBundleData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// The cast expects a ShopOrderData; any other Serializable under this key throws
			// ClassCastException.
			mOrder = (ShopOrderData) b.getSerializable(ShopCanstants.INTENT_NAME.ORDER_DATA);
			payFrom = b.getString(ShopCanstants.INTENT_NAME.PAY_FROM);
		}
	}

	private void findView() {
		orderNoTv = (TextView) findViewById(R.id.a4_pay_order_no);
		goodsTv = (TextView) findViewById(R.id.a4_pay_goods);
		priceTv = (TextView) findViewById(R.id.a4_pay_price);
		payBtn = (Button) findViewById(R.id.a4_pay_btn);
		payBtn.setOnClickListener(this);
	}

	private void setView() {
		if (mOrder == null) {
			return;
		}
		orderNoTv.setText("订单编号：" + mOrder.getOrderNo());
		StringBuilder goods = new StringBuilder();
		List<ShopOrderItemData> items = mOrder.getOrderItemsList();
		if (items != null) {
			for (ShopOrderItemData item : items) {
				// The separator goes only between items; for example, two items give "A ×1、B ×2".
				if (goods.length() > 0) {
					goods.append("、");
				}
				goods.append(item.getItem_name()).append(" ×").append(item.getItem_num());
			}
		}
		goodsTv.setText("商品：" + goods);
		priceTv.setText("应付金额：" + mOrder.getPrice() + getString(R.string.yuan));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exit) {
			finish();
		} else if (v.getId() == R.id.a4_pay_btn) {
			pay();
		}
	}

	/**
	 * 微信支付：the order number is the prepay id, the order id rides along as extData.
	 */
	private void pay() {
		if (mOrder == null) {
			showMessage("没有要支付的订单");
			return;
		}
		PayReq req = new PayReq();
		req.appId = WEIXIN_APP_ID;
		req.prepayId = mOrder.getOrderNo();
		req.nonceStr = String.valueOf(System.nanoTime());
		// Seconds since the epoch; the integer division by 1000 drops the milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.extData = mOrder.getId();
		// Stored before sendReq so the answer to this request can be matched. A later press
		// replaces it, and answers to older requests are then ignored.
		payTransaction = "pay" + System.currentTimeMillis();
		req.transaction = payTransaction;
		// When sendReq fails, payTransaction stays set to this request's value.
		if (!api.sendReq(req)) {
			showMessage("无法打开微信支付");
		}
	}

	private BroadcastReceiver payRespReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Drops answers to other requests, and every answer once one has been handled, because
			// the field is cleared just below.
			if (payTransaction == null
					|| !payTransaction.equals(intent.getStringExtra(EXTRA_TRANSACTION))) {
				return;
			}
			// Cleared first, so a repeated broadcast of the same answer is dropped.
			payTransaction = null;
			// A missing result code reads as -1 and is handled as a failure.
			int errCode = intent.getIntExtra(ShopCanstants.INTENT_NAME.PAY_WEIXIN_RESULT, -1);
			// Only 0 counts as paid. A failure reports its code and closes at once, while a
			// success waits for the server's reply before finishing.
			if (errCode == 0) {
				notifyPaid();
			} else {
				showMessage("支付未完成");
				reportResult(errCode);
				finish();
			}
		}
	};

	/**
	 * 通知服务器该订单已付款（payCallBack）
	 */
	private void notifyPaid() {
		// The progress stays up until onResponse or onErrorResponse closes it.
		showProgress(getString(R.string.loading));
		Map<String, String> map = new HashMap<String, String>();
		map.put("ordersId", mOrder.getId());
		map.put("orderNo", mOrder.getOrderNo());
		map.put("price", mOrder.getPrice());
		HttpClientUtil.addVolComm(mContext, map);
		// This activity is both the success listener and the error listener of the POST.
		HttpClientUtil.httpPostForNormal(mOrder.getPayCallBack(), map, this, this, TAG);
	}

	/**
	 * Tells ConfirmOrderActivity the WeChat result, when it is the screen waiting for it.
	 */
	private void reportResult(int errCode) {
		if (PAY_FROM_ORDER.equals(payFrom)) {
			Intent intent = new Intent(ShopCanstants.ShopBroadCasts.WEIXIN_PAY);
			intent.putExtra(ShopCanstants.INTENT_NAME.PAY_WEIXIN_RESULT, errCode);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onResponse(String result) {
		closeProgress();
		// A null body closes the progress and does nothing more; the screen stays open.
		if (result == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString throws JSONException when ret_code is missing; that exception is only
			// printed and the screen stays as it is.
			String code = jsonObject.getString("ret_code");
			if ("0".equals(code)) {
				showMessage("支付成功");
				// The order lists are told to reload first, then ConfirmOrderActivity gets code 0
				// if it started the payment, then the screen closes.
				sendBroadcast(new Intent(ShopCanstants.ShopBroadCasts.ORDER_CHANGE));
				reportResult(0);
				finish();
			} else {
				// The non-zero code goes to the shared mProcessBusy handler before the message is
				// shown.
				mProcessBusy.processReturn100(code);
				String msg = jsonObject.optString("result");
				// optString returns an empty string for a missing result, which selects the
				// fallback text.
				showMessage(msg.length() > 0 ? msg : "支付结果通知失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		closeProgress();
		// One toast is chosen by error class and the first match wins; an error of none of these
		// classes only closes the progress.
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
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate; a pay answer
		// that arrives after this is not received.
		unregisterReceiver(payRespReceiver);
		super.onDestroy();
	}
}
