/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), which cannot be had here.
 * WeChat pay is a billing service: the stand-in answers every payment UNPAID unless a test has
 * called WXPayStandIn.answerPaid(true). Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public String errStr;

	public String transaction;

	public abstract int getType();
}
