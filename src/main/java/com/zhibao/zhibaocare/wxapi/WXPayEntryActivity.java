/*
 * Receives WeChat's reply through handleIntent, which calls onResp with it. For a pay reply it
 * broadcasts the error code and the transaction under PaymentModeActivity's action so that screen
 * can act on them, then closes. Any other reply just closes the screen.
 */
package com.zhibao.zhibaocare.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belmenex.shopwall.ShopCanstants;
import com.cymevex.app.discover.PaymentModeActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The entry WeChat opens with the answer to a pay request (WeChat requires this class name,
 * &lt;package&gt;.wxapi.WXPayEntryActivity). It hands the errCode and the request's transaction to
 * PaymentModeActivity and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, null);
		// handleIntent returns false when the intent holds no WeChat message, and the screen then
		// closes at once instead of staying empty.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for a reused instance before the new reply is handled.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == PayReq.TYPE) {
			Intent intent = new Intent(PaymentModeActivity.ACTION_WEIXIN_PAY_RESP);
			intent.putExtra(ShopCanstants.INTENT_NAME.PAY_WEIXIN_RESULT, resp.errCode);
			intent.putExtra(PaymentModeActivity.EXTRA_TRANSACTION, resp.transaction);
			sendBroadcast(intent);
		}
		finish();
	}
}
