/*
 * Lets the user pick one of three refund reasons, add a free-text note and submit a refund request
 * for the order passed in the "orderData" extra. onCreate reads the order, binds the views,
 * selects the first reason by default and registers this activity as the click listener. onClick
 * either moves the selection and its checkbox images or starts the request. applyRefund posts the
 * form through HttpClientUtil with this activity as both success and error listener, and
 * isRefunding blocks repeat submits until either callback clears it. A ret_code of "0" broadcasts
 * an order-change action and closes the page.
 */
package com.cymevex.app.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.belmenex.shopwall.data.ShopOrderData;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.ToastUtils;
import com.zhibao.store.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申请退款
 *
 */
public class OrderRefundActivity extends BaseActivity implements Response.Listener<String>, Response.ErrorListener {

	/**
	 * Passed as the request tag in applyRefund; it holds this class's simple name,
	 * "OrderRefundActivity".
	 */
	private String  tag      = getClass().getSimpleName();
	
    private RelativeLayout toobusyRlt, nowantRlt, discontentRlt;
    private EditText introEdit;
    private ImageView toobusyIv, nowantIv, discontentIv;
    private Button submitBtn;

    /**
     * Indexes line up with the three rows: 0 with refund_toobusy_rlt, 1 with refund_nowant_rlt and
     * 2 with refund_discontent_rlt. The chosen entry is sent as refundReason.
     */
    private String[] beas = {"购买错了/重复购买", "卖家货物不够/卖家与我沟通结果", "不想购买了"};
    private String because;
    
	private ShopOrderData mOrder;
    /**
     * True from a submit until onResponse or onErrorResponse runs; while it is set, further submit
     * taps only show a tip.
     */
    private boolean isRefunding = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_refund_act);
        setTitleText(R.string.apply_refund);
        
		if (getIntent() != null) {
			// mOrder stays null without this extra, and applyRefund then throws
			// NullPointerException at mOrder.getId().
			mOrder = (ShopOrderData) getIntent().getSerializableExtra("orderData");
		}
        findView();
        setView();
        setListenner();
    }

    private void findView() {
        toobusyRlt = (RelativeLayout) findViewById(R.id.refund_toobusy_rlt);
        nowantRlt = (RelativeLayout) findViewById(R.id.refund_nowant_rlt);
        discontentRlt = (RelativeLayout) findViewById(R.id.refund_discontent_rlt);

        introEdit = (EditText) findViewById(R.id.refund_intro_edit);

        toobusyIv = (ImageView) findViewById(R.id.refund_toobusy_iv);
        nowantIv = (ImageView) findViewById(R.id.refund_nowant_iv);
        discontentIv = (ImageView) findViewById(R.id.refund_discontent_iv);
        submitBtn = (Button) findViewById(R.id.submit_btn);
    }

    private void setView() {
        // Selecting the first reason here means because is never null when submit is tapped, even
        // if no row was touched.
        because = beas[0];
        toobusyIv.setBackgroundResource(R.drawable.comm_checkbox_selected);
        nowantIv.setBackgroundResource(R.drawable.comm_checkbox_unselect);
        discontentIv.setBackgroundResource(R.drawable.comm_checkbox_unselect);
    }

    private void setListenner() {
        submitBtn.setOnClickListener(this);
        toobusyRlt.setOnClickListener(this);
        nowantRlt.setOnClickListener(this);
        discontentRlt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.exit) {
            finish();
        }

        if (i == R.id.submit_btn) {
            if(isRefunding){
            	ToastUtils.showTip(mContext, "申请退款中，请稍候");
            }else{
            	applyRefund();
            	// The flag is set right after the request is queued, so a second tap before a
            	// reply shows the tip instead of sending a duplicate.
            	isRefunding = true;
            }
        }

        if (i == R.id.refund_toobusy_rlt) {
            because = beas[0];
            toobusyIv.setBackgroundResource(R.drawable.comm_checkbox_selected);
            nowantIv.setBackgroundResource(R.drawable.comm_checkbox_unselect);
            discontentIv.setBackgroundResource(R.drawable.comm_checkbox_unselect);
        }

        if (i == R.id.refund_nowant_rlt) {
            because = beas[1];
            toobusyIv.setBackgroundResource(R.drawable.comm_checkbox_unselect);
            nowantIv.setBackgroundResource(R.drawable.comm_checkbox_selected);
            discontentIv.setBackgroundResource(R.drawable.comm_checkbox_unselect);
        }

        if (i == R.id.refund_discontent_rlt) {
            because = beas[2];
            toobusyIv.setBackgroundResource(R.drawable.comm_checkbox_unselect);
            nowantIv.setBackgroundResource(R.drawable.comm_checkbox_unselect);
            discontentIv.setBackgroundResource(R.drawable.comm_checkbox_selected);
        }
    }
    
	private void applyRefund() {
		// Form fields: the member id from preferences, the order id, the selected reason, the
		// trimmed note (an empty string if nothing was typed) and the order's price as the refund
		// amount.
		Map<String, String> m = new HashMap<String, String>();
		m.put("memberId", PreferenceUtil.getId(mContext));
		m.put("ordersId", mOrder.getId());
		m.put("refundReason", because);
		m.put("refundInfo", introEdit.getText().toString().trim());
		m.put("refundPrice", mOrder.getPrice());

		// addVolComm receives the same map before the post, so anything it puts there is sent
		// along.
		HttpClientUtil.addVolComm(mContext, m);
		HttpClientUtil.httpPostForNormal(Constant.ShopApplyRefundURL, m, this, this, tag);
	}
	
    @Override   
	public void onResponse(String result) {
    	// Cleared first so the button works again whatever the reply contains, including replies
    	// that fail to parse.
    	isRefunding = false;
		if (result != null) {
			System.out.println("refund  result  ===  " + result);
			try {
				JSONObject jo = new JSONObject(result);
				// getString throws JSONException if ret_code or result is missing; the catch below
				// swallows it and no message is shown.
				String code = jo.getString("ret_code");
				String msgresult = jo.getString("result");
				if ("0".equals(code)) {
					Toast.makeText(mContext, "退款成功", 1000).show();
					// Screens registered for this action can react to the order change; the
					// broadcast goes out before finish().
					Intent intent = new Intent("com.zhibao.store.shop.order.change");
					sendBroadcast(intent);
					finish();
				} else {
					// On failure the code is handed to mProcessBusy first, and then the server's
					// result text is shown as a toast.
					mProcessBusy.processReturn100(code);
					Toast.makeText(mContext, msgresult, 1000).show();
				}
			} catch (Exception e) {
			}
		}
	}

    @Override
	public void onErrorResponse(VolleyError error) {
    	// Reset here so the user can retry after a network or server failure.
    	isRefunding = false;
		// 处理错误信息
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
		System.out.println("all order === " + error);
	}
}
