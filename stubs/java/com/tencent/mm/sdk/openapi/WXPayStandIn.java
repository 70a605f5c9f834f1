/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), which cannot be had here.
 * WeChat pay is a billing service: the stand-in answers every payment UNPAID unless a test has
 * called WXPayStandIn.answerPaid(true). Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

/**
 * The stand-in WeChat: registering does nothing, a PayReq is answered at once through the app's
 * &lt;package&gt;.wxapi.WXPayEntryActivity with errCode ERR_USER_CANCEL (unpaid), or ERR_OK only
 * while a test has switched answerPaid(true). Nothing else changes the answer.
 */
public class WXPayStandIn implements IWXAPI {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERRSTR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_PREPAYID = "_wxapi_payresp_prepayid";
	private static final String EXTRA_EXTDATA = "_wxapi_payresp_extdata";

	private static volatile boolean answerPaid = false;

	private final Context context;

	private String appId;

	WXPayStandIn(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	/**
	 * Test switch: true makes every later payment answer paid, false (the default) unpaid.
	 */
	public static void answerPaid(boolean paid) {
		answerPaid = paid;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		// Always true in this stub. The WeChat SDK gives false, for example when WeChat is not
		// installed.
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof PayReq)) {
			return false;
		}
		PayReq pay = (PayReq) req;
		boolean paid = answerPaid;
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_TYPE, PayReq.TYPE);
		intent.putExtra(EXTRA_ERRCODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
		intent.putExtra(EXTRA_ERRSTR, paid ? "" : "未支付");
		intent.putExtra(EXTRA_TRANSACTION, pay.transaction);
		intent.putExtra(EXTRA_PREPAYID, pay.prepayId);
		intent.putExtra(EXTRA_EXTDATA, pay.extData);
		ResolveInfo entry = context.getPackageManager().resolveActivity(intent, 0);
		if (entry == null) {
			Log.w("WXPayStandIn", "no WXPayEntryActivity to answer the payment");
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayReq.TYPE) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
		resp.errStr = intent.getStringExtra(EXTRA_ERRSTR);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		resp.prepayId = intent.getStringExtra(EXTRA_PREPAYID);
		resp.extData = intent.getStringExtra(EXTRA_EXTDATA);
		handler.onResp(resp);
		return true;
	}
}
