package com.cymevex.app.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landenia.app.base.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhibao.zhibaocare.R;

/**
 * 充值详情：显示充值号码 num 与金额 money（元），用微信支付。
 * 支付结果由微信回调页以广播 com.zhibao.store.shop.goods.weixin.pay（int weixin_result，0 为已支付）送回。
 */
public class RechargeDetailActivity extends BaseActivity {
	private static final String ACTION_WEIXIN_PAY = "com.zhibao.store.shop.goods.weixin.pay";

	private String money;
	private String num;
	private Button payBtn;

	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("weixin_result", -5) == 0) {
				showMessage("充值成功");
				finish();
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

		registerReceiver(payReceiver, new IntentFilter(ACTION_WEIXIN_PAY));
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
		req.transaction = "recharge" + System.currentTimeMillis();
		req.extData = "recharge," + num + "," + money;
		if (api.sendReq(req)) {
			payBtn.setEnabled(false);
		} else {
			showMessage("无法启动微信支付");
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(payReceiver);
		super.onDestroy();
	}
}
