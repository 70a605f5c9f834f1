/*
 * Binds a flat list of order rows to three row layouts: a header with the order's status text, a
 * middle row showing the first item of the order and its image, and a footer with totals and the
 * action buttons that fit the order's status code. Each row object carries its own view type and a
 * parent position that indexes totalList, the list of whole orders passed to the payment,
 * logistics and refund screens. All footer buttons share one click listener class that dispatches
 * on view id. Cancel and confirm-receipt first ask in a dialog, then post to the server. A reply
 * with code "0" shows a toast and sends an order-change broadcast.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.belmenex.shopwall.data.ShopOrderData;
import com.belmenex.shopwall.data.ShopOrderItemData;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.discover.OrderRefundActivity;
import com.cymevex.app.discover.PaymentModeActivity;
import com.cymevex.app.discover.ShopLogisticsActivity;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.PreferenceUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.zhibao.store.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProOrderAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Rows actually displayed, each tagged with a view type 0, 1 or 2 and a parent position into
	 * totalList.
	 */
	private List<ShopOrderData> productions;
	/**
	 * Whole orders, looked up by a row's parent position when a button opens another screen.
	 */
	private List<ShopOrderData> totalList;

	/**
	 * Keeps the caller's list references as given, so the adapter reads whatever those lists hold
	 * when the list view asks for rows.
	 */
	public ProOrderAdapter(Context ctx, List<ShopOrderData> productions,
			List<ShopOrderData> totalList) {
		mContext = ctx;
		this.productions = productions;
		this.totalList = totalList;

	}

	@Override
	public int getCount() {
		return this.productions.size();
	}

	@Override
	public Object getItem(int position) {
		return productions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// ListView requires this value to lie in 0 to getViewTypeCount() - 1, so each row's view
		// type must be 0, 1 or 2.
		return productions.get(position).getViewType();
	}

	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of row layouts handled in getView, since recycling keeps
		// one pool per type.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopViewHolder topHolder = null;
		CenterViewHolder centerHolder = null;
		BotViewHolder botHolder = null;
		ShopOrderData mOrder = productions.get(position);
		// The type picks both the layout to inflate and the holder class to read back from a
		// recycled view. The list only hands back a convertView of the same type, which is why the
		// casts in the else branch line up.
		int type = productions.get(position).getViewType();
		if (convertView == null) {
			switch (type) {
			case 0:
				topHolder = new TopViewHolder();
				convertView = View.inflate(mContext,
						R.layout.pro_order_item_top, null);
				topHolder.rightTitle = (TextView) convertView
						.findViewById(R.id.rightTitle);
				convertView.setTag(topHolder);
				break;
			case 1:
				centerHolder = new CenterViewHolder();
				convertView = View.inflate(mContext,
						R.layout.pro_order_item_center, null);
				centerHolder.ProName = (TextView) convertView
						.findViewById(R.id.ProName);
				centerHolder.ProPrice = (TextView) convertView
						.findViewById(R.id.ProPrice);
				centerHolder.ProCount = (TextView) convertView
						.findViewById(R.id.ProCount);
				centerHolder.leftImage = (ImageView) convertView
						.findViewById(R.id.leftImage);
				convertView.setTag(centerHolder);
				break;
			case 2:
				botHolder = new BotViewHolder();
				convertView = View.inflate(mContext,
						R.layout.pro_order_item_bot, null);
				botHolder.totalCount = (TextView) convertView
						.findViewById(R.id.totalCount);
				botHolder.totalPrice = (TextView) convertView
						.findViewById(R.id.totalPrice);
				botHolder.pay_cancel = (Button) convertView
						.findViewById(R.id.pay_cancel);
				botHolder.pay_pay = (Button) convertView
						.findViewById(R.id.pay_pay);
				botHolder.send_receive = (Button) convertView
						.findViewById(R.id.send_receive);
				botHolder.send_logistics = (Button) convertView
						.findViewById(R.id.send_logistics);
				botHolder.complete_logistics = (Button) convertView
						.findViewById(R.id.complete_logistics);
				botHolder.complete_del = (Button) convertView
						.findViewById(R.id.complete_del);
				botHolder.refund = (Button) convertView
						.findViewById(R.id.refund);
				convertView.setTag(botHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case 0:
				topHolder = (TopViewHolder) convertView.getTag();
				break;
			case 1:
				centerHolder = (CenterViewHolder) convertView.getTag();
				break;
			case 2:
				botHolder = (BotViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (type) {
		case 0:
			topHolder.rightTitle.setText(mOrder.getStatusStr());
			break;
		case 1:
			// Only the first item of the order is shown, so the order's item list must hold at
			// least one entry or get(0) throws.
			final ShopOrderItemData itemData = mOrder
					.getOrderItemsList().get(0);
			centerHolder.ProName.setText(itemData.getItem_name());
			centerHolder.ProPrice.setText("售价：" + itemData.getItem_price());
			centerHolder.ProCount.setText("数量：" + itemData.getItem_num());
			if (itemData.getGoodsImg().toLowerCase().startsWith("http")) {
				BitmapHelper.getBitmapUtils(mContext).display(
						centerHolder.leftImage,
						itemData.getGoodsImg(),
						new BitmapLoadCallBack<ImageView>() {
							@Override
							public void onLoadCompleted(ImageView container,
									String uri, Bitmap bitmap,
									BitmapDisplayConfig config,
									BitmapLoadFrom from) {
								container.setImageBitmap(bitmap);
							}

							@Override
							public void onLoadFailed(ImageView container,
									String uri, Drawable drawable) {
								// Drops the cached entry for this URL after a failed load.
								BitmapHelper.getBitmapUtils(mContext)
										.clearCache(itemData.getGoodsImg());
							}
						});
			}
			break;
		case 2:
			botHolder.totalCount.setText("共" + mOrder.getGoodsNum() + "件商品");
			botHolder.totalPrice.setText("合计： " + mOrder.getPrice() + "元");

			// Status is compared as a string. For example "4" or "5" shows send_receive and
			// send_logistics. "8", "9" or "10" shows complete_logistics. "2", "3", "6", "7", "11"
			// and "12" hide all seven buttons.
			String status = mOrder.getStatus();
			// Footer views are recycled between orders, so each branch sets every button it
			// touches rather than only the ones it shows. Otherwise a button from the previous
			// order could stay visible.
			if (status.equals("0")) {
				botHolder.send_receive.setVisibility(View.GONE);
				botHolder.send_logistics.setVisibility(View.GONE);
				botHolder.complete_logistics.setVisibility(View.GONE);
				botHolder.complete_del.setVisibility(View.GONE);
				botHolder.refund.setVisibility(View.GONE);
				botHolder.pay_cancel.setVisibility(View.VISIBLE);
				botHolder.pay_pay.setVisibility(View.VISIBLE);
				// A fresh listener carrying this order's id and row position replaces whatever the
				// recycled button had. Both pay buttons get the same class, and it tells them
				// apart by view id.
				botHolder.pay_cancel
						.setOnClickListener(new AdapterViewOnclick(mOrder
								.getId(), position));
				botHolder.pay_pay.setOnClickListener(new AdapterViewOnclick(
						mOrder.getId(), position));
			}
			if (status.equals("1")) {
				botHolder.pay_cancel.setVisibility(View.GONE);
				botHolder.pay_pay.setVisibility(View.GONE);
				botHolder.send_receive.setVisibility(View.GONE);
				botHolder.send_logistics.setVisibility(View.GONE);
				botHolder.complete_logistics.setVisibility(View.GONE);
				botHolder.complete_del.setVisibility(View.GONE);
				botHolder.refund.setVisibility(View.VISIBLE);
				botHolder.refund.setOnClickListener(new AdapterViewOnclick(
						mOrder.getId(), position));
			}
			if (status.equals("2") || status.equals("3")) {
				botHolder.pay_cancel.setVisibility(View.GONE);
				botHolder.pay_pay.setVisibility(View.GONE);
				botHolder.send_receive.setVisibility(View.GONE);
				botHolder.send_logistics.setVisibility(View.GONE);
				botHolder.complete_logistics.setVisibility(View.GONE);
				botHolder.complete_del.setVisibility(View.GONE);
				botHolder.refund.setVisibility(View.GONE);
			}
			if (status.equals("4")||status.equals("5")) {
				botHolder.pay_cancel.setVisibility(View.GONE);
				botHolder.pay_pay.setVisibility(View.GONE);
				botHolder.complete_logistics.setVisibility(View.GONE);
				botHolder.complete_del.setVisibility(View.GONE);
				botHolder.refund.setVisibility(View.GONE);
				botHolder.send_receive.setVisibility(View.VISIBLE);
				botHolder.send_logistics.setVisibility(View.VISIBLE);
				botHolder.send_receive.setOnClickListener(new AdapterViewOnclick(
						mOrder.getId(), position));
				botHolder.send_logistics
						.setOnClickListener(new AdapterViewOnclick(mOrder
								.getId(), position));
			}
			if (status.equals("6")||status.equals("7")) {
				botHolder.pay_cancel.setVisibility(View.GONE);
				botHolder.pay_pay.setVisibility(View.GONE);
				botHolder.send_receive.setVisibility(View.GONE);
				botHolder.send_logistics.setVisibility(View.GONE);
				botHolder.complete_logistics.setVisibility(View.GONE);
				botHolder.complete_del.setVisibility(View.GONE);
				botHolder.refund.setVisibility(View.GONE);
			}
			if (status.equals("8")||status.equals("9")) {
				botHolder.pay_cancel.setVisibility(View.GONE);
				botHolder.pay_pay.setVisibility(View.GONE);
				botHolder.send_receive.setVisibility(View.GONE);
				botHolder.send_logistics.setVisibility(View.GONE);
				botHolder.complete_logistics.setVisibility(View.VISIBLE);
				botHolder.complete_logistics.setOnClickListener(new AdapterViewOnclick(mOrder.getId(), position));
				botHolder.complete_del.setVisibility(View.GONE);
				botHolder.refund.setVisibility(View.GONE);
			}
			if (status.equals("10")) {
				botHolder.pay_cancel.setVisibility(View.GONE);
				botHolder.pay_pay.setVisibility(View.GONE);
				botHolder.send_receive.setVisibility(View.GONE);
				botHolder.send_logistics.setVisibility(View.GONE);
				botHolder.complete_logistics.setVisibility(View.VISIBLE);
				botHolder.complete_logistics.setOnClickListener(new AdapterViewOnclick(mOrder.getId(), position));
				botHolder.complete_del.setVisibility(View.GONE);
				botHolder.refund.setVisibility(View.GONE);
			}
			if (status.equals("11")) {
				botHolder.pay_cancel.setVisibility(View.GONE);
				botHolder.pay_pay.setVisibility(View.GONE);
				botHolder.send_receive.setVisibility(View.GONE);
				botHolder.send_logistics.setVisibility(View.GONE);
				botHolder.complete_logistics.setVisibility(View.GONE);
				botHolder.complete_del.setVisibility(View.GONE);
				botHolder.refund.setVisibility(View.GONE);
			}
			if (status.equals("12")) {
				botHolder.pay_cancel.setVisibility(View.GONE);
				botHolder.pay_pay.setVisibility(View.GONE);
				botHolder.send_receive.setVisibility(View.GONE);
				botHolder.send_logistics.setVisibility(View.GONE);
				botHolder.complete_logistics.setVisibility(View.GONE);
				botHolder.complete_del.setVisibility(View.GONE);
				botHolder.refund.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * One listener class for every footer button. It branches on the clicked view's id. position
	 * is the index in productions, not in totalList, and orderId is what the server calls receive.
	 */
	class AdapterViewOnclick implements View.OnClickListener {
		private int position;
		private String orderId;

		public AdapterViewOnclick(String id, int position) {
			this.orderId = id;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.pay_pay) {
				Intent intent = new Intent(mContext, PaymentModeActivity.class);
				Bundle bundle = new Bundle();
				// Maps the footer row to its whole order. For example, a row at position 5 with
				// parent position 1 sends totalList.get(1) to the payment screen as a Serializable
				// extra.
				bundle.putSerializable(
						"orderData",
						totalList.get(productions.get(position)
								.getParentPosition()));
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
			if (viewId == R.id.pay_cancel) {
				// The first dialog listener does nothing and the second calls cancelOrder, so only
				// that choice sends a request.
				MyDialog mDialog = new MyDialog(mContext, "确定取消此订单？", "取消", "确定",
						new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
							}
						}, new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
								cancelOrder(orderId);
							}
						});
				mDialog.show();
			}
			// Both send_logistics and complete_logistics open the same logistics screen with the
			// whole order.
			if (viewId == R.id.send_logistics) {
				Intent intent = new Intent(mContext, ShopLogisticsActivity.class);
				intent.putExtra("orderData",
						totalList.get(productions
								.get(position).getParentPosition()));
				mContext.startActivity(intent);
			}
			if (viewId == R.id.complete_logistics) {
				Intent intent = new Intent(mContext, ShopLogisticsActivity.class);
				intent.putExtra("orderData",
						totalList.get(productions
								.get(position).getParentPosition()));
				mContext.startActivity(intent);
			}
			if (viewId == R.id.send_receive) {
				// The second listener calls confirmComplete, the same pattern as the cancel
				// dialog.
				MyDialog mDialog = new MyDialog(mContext, "确定收货后，将付款给卖家，确定？", "取消", "确定",
						new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
							}
						}, new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
								confirmComplete(orderId);
							}
						});
				mDialog.show();
			}
			// Opens the refund screen with the whole order taken from totalList through the row's
			// parent position.
			if (viewId == R.id.refund) {
				Intent intent = new Intent(mContext, OrderRefundActivity.class);
				intent.putExtra("orderData",
						totalList.get(productions
								.get(position).getParentPosition()));
				mContext.startActivity(intent);
			}
		}

	}

	class TopViewHolder {
		TextView rightTitle;
	}

	class CenterViewHolder {
		TextView ProName; // 商品名称
		TextView ProPrice; // 商品单价
		TextView ProCount; // 购买数量
		ImageView leftImage;
	}

	class BotViewHolder {
		TextView totalCount;
		TextView totalPrice;
		Button pay_cancel;
		Button pay_pay;
		Button send_receive;
		Button send_logistics;
		Button complete_logistics;
		Button complete_del;
		Button refund;
	}

	/**
	 * Posts memberId, read from stored preferences, and ordersId to the confirm URL after
	 * HttpClientUtil.addVolComm has been given the map. MyResponse and MyError handle the outcome,
	 * tagged "adapter".
	 */
	private void confirmComplete(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", PreferenceUtil.getId(mContext));
		map.put("ordersId", id);
		HttpClientUtil.addVolComm(mContext, map);
		HttpClientUtil.httpPostForNormal(Constant.ShopConfirmComplateURL, map,
				new MyResponse(), new MyError(), "adapter");
	}

	/**
	 * Same request shape as confirmComplete but sent to the cancel URL. Both share the same
	 * response and error handlers.
	 */
	private void cancelOrder(String id) {
		Map<String, String> map = new HashMap<String, String>();
		System.out.println("id == " + PreferenceUtil.getId(mContext));
		map.put("memberId", PreferenceUtil.getId(mContext));
		map.put("ordersId", id);
		HttpClientUtil.addVolComm(mContext, map);
		HttpClientUtil.httpPostForNormal(Constant.ShopCacelOrdersURL, map,
				new MyResponse(), new MyError(), "adapter");
	}

	/**
	 * Parses the server reply as JSON. "ret_code" decides success, and "result" supplies the
	 * message shown on failure.
	 */
	class MyResponse implements Response.Listener<String> {

		@Override
		public void onResponse(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException when a key is missing, which lands in the catch
				// block and shows no toast.
				String code = jsonObject.getString("ret_code");
				// Reading ret_msg makes a reply without that key also fall into the catch block.
				jsonObject.getString("ret_msg");
				String msgResult = jsonObject.getString("result");
				System.out.println(" result ===== " + result);
				// Only the exact string "0" counts as success. Any other code shows the server's
				// result text as the toast.
				if ("0".equals(code)) {
					ToastUtil.showToast(mContext, "操作成功");
					// Sends an implicit broadcast with this action so other components can react
					// to the changed order.
					sendBroadCast("com.zhibao.store.shop.order.change");
				} else {
					ToastUtil.showToast(mContext, msgResult);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void sendBroadCast(String action) {
		Intent intent = new Intent(action);
		mContext.sendBroadcast(intent);
	}

	class MyError implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Checks run top to bottom and the first matching type wins. Any other VolleyError
			// subtype shows no toast.
			if (error instanceof NetworkError) {
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(mContext, R.string.server_error,
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof AuthFailureError) {
				Toast.makeText(mContext, R.string.authfailure_error,
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof ParseError) {
				Toast.makeText(mContext, R.string.parse_error,
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof NoConnectionError) {
				Toast.makeText(mContext, R.string.noconnection_error,
						Toast.LENGTH_SHORT).show();
			} else if (error instanceof TimeoutError) {
				Toast.makeText(mContext, R.string.timeout_error,
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
