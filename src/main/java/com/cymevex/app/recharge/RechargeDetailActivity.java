/*
 * Shows the number and amount from the starting intent, sends a payment request through the WeChat
 * SDK, and acts on the result broadcast. The receiver is registered in onCreate and unregistered
 * in onDestroy. pay() stores a fresh transaction id in payTransaction. The receiver ignores any
 * broadcast with another id and clears the field on a match, so each request is answered once. A
 * successful payment is then posted to the server by recordRecharge, whose reply either closes the
 * screen or shows the server's message.
 */
package com.cymevex.app.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevex.app.discover.PaymentModeActivity;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.landenia.app.base.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhibao.zhibaocare.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值详情：显示充值号码 num 与金额 money（元），用微信支付。
 * 支付结果由微信回调页 WXPayEntryActivity 以广播 PaymentModeActivity.ACTION_WEIXIN_PAY_RESP 送回
 * （int weixin_result，0 为已支付；transaction 为所答的支付请求）；已支付时把这笔充值报给服务器
 * （recharge/pay.do：memberId、num、money），由它给该号码充值并记入支付历史。
 */
public class RechargeDetailActivity extends BaseActivity {
	private static final String TAG = RechargeDetailActivity.class.getSimpleName();
	private static final String RECHARGE_PAY_URL = Constant.HOST + "recharge/pay.do";

	private String money;
	private String num;
	private Button payBtn;
	/** 最近一次支付请求的 transaction，只认它的回答 */
	private String payTransaction;

	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null payTransaction means no request is waiting, so stray or repeated answers are
			// dropped.
			if (payTransaction == null
					|| !payTransaction.equals(intent.getStringExtra(PaymentModeActivity.EXTRA_TRANSACTION))) {
				return;
			}
			payTransaction = null;
			// A missing result reads as -5 and is handled like any other non-zero result.
			if (intent.getIntExtra("weixin_result", -5) == 0) {
				recordRecharge();
			} else {
				payBtn.setEnabled(true);
				showMessage("支付未完成");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a3_recharge_detail);
		title.setText("充值详情");

		Bundle b = getIntent().getExtras();
		if (b != null) {
			money = b.getString("money");
			num = b.getString("num");
		}
		((TextView) findViewById(R.id.a3_recharge_num)).setText(num);
		((TextView) findViewById(R.id.a3_recharge_money)).setText(money + "元");
		payBtn = (Button) findViewById(R.id.a3_recharge_pay_btn);
		payBtn.setText("微信支付 " + money + "元");
		payBtn.setOnClickListener(this);

		registerReceiver(payReceiver, new IntentFilter(PaymentModeActivity.ACTION_WEIXIN_PAY_RESP));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.a3_recharge_pay_btn) {
			pay();
		} else {
			super.onClick(v);
		}
	}

	private void pay() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		PayReq req = new PayReq();
		// The current time in milliseconds makes each tap's id differ from the previous one.
		payTransaction = "recharge" + System.currentTimeMillis();
		req.transaction = payTransaction;
		// Kind, number and amount are joined with commas, e.g. num 123 and money 50 give
		// recharge,123,50.
		req.extData = "recharge," + num + "," + money;
		if (api.sendReq(req)) {
			// The button stays disabled until a matching answer arrives; only a non-zero result
			// enables it again.
			payBtn.setEnabled(false);
		} else {
			showMessage("无法启动微信支付");
		}
	}

	/**
	 * 已付款：通知服务器给该号码充值
	 */
	private void recordRecharge() {
		showProgress("正在充值...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", PreferenceUtil.getId(this));
		map.put("num", num);
		map.put("money", money);
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal(RECHARGE_PAY_URL, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				closeProgress();
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("ret_code");
					// ret_code 0 means the recharge was recorded, and the screen closes.
					if ("0".equals(code)) {
						showMessage("充值成功");
						finish();
						return;
					}
					// Other codes go to mProcessBusy.processReturn100 before the server's ret_msg,
					// or a default text, is shown.
					mProcessBusy.processReturn100(code);
					showMessage(obj.optString("ret_msg", "充值失败"));
				} catch (JSONException e) {
					showMessage(getString(R.string.network_anomaly));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgress();
				showMessage(getString(R.string.network_anomaly));
			}
		}, TAG);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(payReceiver);
		super.onDestroy();
	}
}
