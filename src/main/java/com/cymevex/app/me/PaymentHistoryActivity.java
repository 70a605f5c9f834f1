/*
 * Shows the member's payment history in a pull-to-refresh list and lets a long press delete an
 * entry. loadData posts a request, and onResponse, the activity's own listener, refills the shared
 * data list that paymentAdapter displays. Pulling down repeats that request. A confirmed delete
 * sends the entry's phId through delPHData and drops the row locally at once. A success reply then
 * calls findview again, which builds a new list and adapter and reloads from the server.
 */
package com.cymevex.app.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.PaymentHsAdapter;
import com.cymevex.app.customview.DropDownRefreshListView;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************
 * 支付历史
 */
public class PaymentHistoryActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<String> {
	private final static String TAG = PaymentHistoryActivity.class
			.getSimpleName();
	private DropDownRefreshListView pm_lv;
	/**
	 * Rows shown by paymentAdapter; each map holds payTime, price, ordersName, phId and type as
	 * strings, and the list is cleared and refilled on every non-null response.
	 */
	private List<Map<String, String>> data;
	/**
	 * Holder for the row being parsed; a new map is made for each item, so rows already added are
	 * not overwritten.
	 */
	private Map<String, String> map1;
	private PaymentHsAdapter paymentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_history);
		setTitleText(R.string.my_payment_history);
		findview();
		setClick();
	}

	// 加载组件
	private void findview() {
		pm_lv = (DropDownRefreshListView) findViewById(R.id.payment_history_lv);
		data = new ArrayList<Map<String, String>>();
		// The request is asynchronous, so the adapter set up below is in place before onResponse
		// fills data.
		loadData();
		paymentAdapter = new PaymentHsAdapter(this, data);
		pm_lv.setAdapter(paymentAdapter);
	}

	// 设置点击监听
	private void setClick() {
		pm_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,  View view,
					int position, long id) {

			}
		});
		pm_lv.setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The request runs in the background, so the refresh header closes at once and the
				// rows appear later through onResponse.
				loadData();
				pm_lv.onRefreshComplete();
			}
		});
		pm_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				MyDialog mAlertDailog = new MyDialog(PaymentHistoryActivity.this,
						"确认删除该支付历史吗？", "取消", "确认",
						new MyDialog.OnUnbindDialogListener() {
							@Override
							public void execute() {
							}
						}, new MyDialog.OnUnbindDialogListener() {
							@Override
							public void execute() {
								// delPHData reads the row's phId before the next line removes the
								// row; swapping the two would send the next row's id, or fail on
								// the last row. List position n is treated as data index n - 1, so
								// position 1 refers to data.get(0).
								delPHData(position - 1);
							    data.remove(position - 1);
								paymentAdapter.notifyDataSetChanged();
						       
							}
						});
				mAlertDailog.show();
				// Returning false leaves the long press unconsumed, so the empty item-click
				// handler may still run.
				return false;
			}

		});
	}

	
	/**************************************************
	 * 加载支付历史数据
	 */
	private void loadData() {
		showProgress(getString(R.string.loading));
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", PreferenceUtil.getId(this));
		// Only the first page of up to 20 entries is requested, with an empty ordering.
		map.put("pageNo", "1");
		map.put("pageSize", "20");
		map.put("orderBy", "");
		// Shared values are added to the same map before posting; this activity acts as both the
		// success and the error listener, and TAG labels the request.
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal(Constant.payHistoryUrl, map, this,
				this, TAG);
	}

	@Override
	public void onResponse(String result) {
		if (result != null) {
			// Clearing first means a code other than "0", or a parse failure, leaves an empty list
			// rather than the old rows.
			data.clear();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("ret_code");
				// Code "0" fills the list, "1" and "2" show the same failure message, and any
				// other code adds nothing and shows nothing.
				if ("0".equals(code)) {
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("payHistoryList"));

					for (int i = 0; i < jsonArray.length(); i++) {
						map1 = new HashMap<String, String>();
						JSONObject item = jsonArray.getJSONObject(i);
						String payTime = item.getString("payTime");
						String price = item.getString("price");
						String ordersName = item.getString("ordersName");
						String phId = item.getString("phId");
						String type = item.getString("type");
						map1.put("payTime", payTime);
						map1.put("price", price);
						map1.put("ordersName", ordersName);
						map1.put("phId", phId);
						map1.put("type", type);
						data.add(map1);
					}
					showMessage("加载成功！");

				} else if ("1".equals(code)) {
					showMessage("获取失败！");
				} else if ("2".equals(code)) {
					showMessage("获取失败！");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Also runs after a caught JSONException, so the cleared list is shown and the
			// progress closes; a null result skips all of this.
			paymentAdapter.notifyDataSetChanged();
			closeProgress();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Every branch is empty, so each error type ends in the same message and closes the
		// progress.
		if (error instanceof NetworkError) {
		} else if (error instanceof ServerError) {
		} else if (error instanceof AuthFailureError) {
		} else if (error instanceof ParseError) {
		} else if (error instanceof NoConnectionError) {
		} else if (error instanceof TimeoutError) {
		}
		showMessage("拉取数据失败~");
		closeProgress();
	}

	/**
	 * 删除支付历史数据，HttpPost请求
	 */
	private void delPHData(int position) {
		Map<String, String> map = new HashMap<String, String>();
		// The id is read synchronously, while the tapped row is still in data, so the request
		// carries that entry's phId.
		map.put("phId", data.get(position).get("phId"));
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal(Constant.delPayHistoryUrl, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						if (result != null) {

							String ret_code;
							try {
								JSONObject jsonObject = new JSONObject(result);
								ret_code = jsonObject.getString("ret_code");

								if ("0".equals(ret_code)) {
									showMessage("删除成功");
									// Rebuilds the list, the adapter and the request from scratch,
									// replacing the locally trimmed rows with the server's current
									// history.
									findview();
	                                                               																	
								} else if ("1".equals(ret_code) || "2".equals(ret_code)) {
									// Other codes, and a reply that fails to parse, show no
									// message because the exception is swallowed.
									showMessage("异常");
								}

							} catch (Exception e) {
							}
							closeProgress();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof NetworkError) {
						} else if (error instanceof ServerError) {
						} else if (error instanceof AuthFailureError) {
						} else if (error instanceof ParseError) {
						} else if (error instanceof NoConnectionError) {
						} else if (error instanceof TimeoutError) {
						}
						showMessage("删除失败");
						closeProgress();

					}
				}, TAG);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			// Closes the screen when the exit control is clicked.
			finish();
			break;

		}
	}

}
