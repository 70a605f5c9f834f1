/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), which cannot be had here.
 * WeChat pay is a billing service: the stand-in answers every payment UNPAID unless a test has
 * called WXPayStandIn.answerPaid(true). Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

/**
 * A WeChat pay request for a prepaid order.
 */
public class PayReq extends BaseReq {
	public static final int TYPE = 5;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;

	@Override
	public int getType() {
		return TYPE;
	}
}
