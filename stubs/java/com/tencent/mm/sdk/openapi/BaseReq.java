/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi), which cannot be had here.
 * WeChat pay is a billing service: the stand-in answers every payment UNPAID unless a test has
 * called WXPayStandIn.answerPaid(true). Only the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
