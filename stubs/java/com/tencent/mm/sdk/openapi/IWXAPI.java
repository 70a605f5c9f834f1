/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), which cannot be had here.
 * WeChat pay is a billing service: the stand-in answers every payment UNPAID unless a test has
 * called WXPayStandIn.answerPaid(true). Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	/**
	 * Sends a request to WeChat; a PayReq is answered through the app's
	 * &lt;package&gt;.wxapi.WXPayEntryActivity (false when the app has none).
	 */
	boolean sendReq(BaseReq req);

	/**
	 * Reads an answer of WeChat out of the intent that opened the app's entry activity and gives
	 * it to the handler; false when the intent carries none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
