/*
 * Shows one merchant order and lets the user act on it according to its status. The order arrives
 * as a serialized intent extra, init() renders its items, address, totals and times and chooses
 * the visible action buttons, and getOrderDetail then posts the order id so DetailResponse can
 * overwrite mOrder's fields from the reply and call init() again. Cancel and confirm-receipt go
 * through orderAction, and their replies land in onResponse, which broadcasts an order-change
 * action. The receiver registered in onCreate hears that broadcast and refetches, and finish()
 * unregisters it. onCreate reads mOrder.getId() straight after init(), so the launching intent
 * must carry the order.
 */
package com.cymevex.app.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.landenia.app.base.BaseActivity;
import com.belmenex.shopwall.data.ShopOrderData;
import com.belmenex.shopwall.data.ShopOrderItemData;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.PreferenceUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户订单详情
 *
 */
public class MyOrderDetail extends BaseActivity implements Response.ErrorListener,
        Response.Listener<String> {

    /**
     * Order being shown: set from the intent in init(), updated in place by DetailResponse, and
     * handed to the payment, refund and logistics screens.
     */
    private ShopOrderData mOrder;

    /**
     * Labels filled by init(); the delivery, payment and completion time labels are hidden when
     * their value is empty.
     */
    private TextView totalCount, totalPrice, extraPrice, rightTitle, order_number,
            creation_time, delivery_time, payment_time, bargain_time, addressName, addressPhone,
            addressLocal;


    /**
     * Action buttons: init() shows a subset for each status and attaches onClick only to the ones
     * it makes visible.
     */
    private Button pay_cancel, pay_pay, complete_logistics,
            complete_del, refund, send_receive, send_logistics;

    private LinearLayout orderChildLlt;

    /**
     * Keys that orderAction compares to pick the confirm or cancel endpoint.
     */
    private final String ACTION_COMPLETE = "complete", ACTION_CANCEL = "cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_order_detail);
        setTitleText(R.string.order_detail);

        // Views must be bound before init() writes into them.
        initViews();
        init();
        // 获取订单详情
        getOrderDetail(mOrder.getId());

        // Hears the order-change broadcast, including the one this screen sends after a successful
        // action, and refetches the detail; the matching unregister is in finish().
        registerReceiver(broadcastReceiver, orderChangeFilter());
    }

    private void initViews() {

        totalCount = (TextView) findViewById(R.id.totalCount);
        totalPrice = (TextView) findViewById(R.id.totalPrice);
        extraPrice = (TextView) findViewById(R.id.extraPrice);
        rightTitle = (TextView) findViewById(R.id.rightTitle);
        order_number = (TextView) findViewById(R.id.order_number);
        creation_time = (TextView) findViewById(R.id.creation_time);

        delivery_time = (TextView) findViewById(R.id.delivery_time);
        payment_time = (TextView) findViewById(R.id.payment_time);

        bargain_time = (TextView) findViewById(R.id.bargain_time);

        orderChildLlt = (LinearLayout) findViewById(R.id.order_child_llt);

        pay_cancel = (Button) findViewById(R.id.pay_cancel);
        pay_pay = (Button) findViewById(R.id.pay_pay);
        complete_logistics = (Button) findViewById(R.id.complete_logistics);
        complete_del = (Button) findViewById(R.id.complete_del);
        refund = (Button) findViewById(R.id.refund);
        send_receive = (Button) findViewById(R.id.send_receive);
        send_logistics = (Button) findViewById(R.id.send_logistics);

        addressName = (TextView) findViewById(R.id.consignee);
        addressPhone = (TextView) findViewById(R.id.num);
        addressLocal = (TextView) findViewById(R.id.receiver_address);
    }

    // 初始化页面值
    private void init() {
        // Reads the order stored under the key orderData. If there is no order or no item list,
        // nothing below runs and every view keeps its layout default.
        if (getIntent() != null) {
            mOrder = (ShopOrderData) getIntent().getSerializableExtra(
                    "orderData");
        }
        if (mOrder == null) {
            return;
        }
        List<ShopOrderItemData> orderItemList = mOrder.getOrderItemsList();
        if (orderItemList == null) {
            return;
        }
        // Clears the old item rows so that a re-render after a refresh does not add the same rows
        // twice.
        orderChildLlt.removeAllViews();

        // One row per order item, inflated without a parent and appended at the end of each pass.
        for (int i = 0; i < orderItemList.size(); i++) {
            final ShopOrderItemData itemData = orderItemList.get(i);
            View view = View.inflate(mContext, R.layout.pro_order_item_child,
                    null);
            ImageView leftImage = (ImageView) view
                    .findViewById(R.id.leftImage);
            TextView ProName = (TextView) view
                    .findViewById(R.id.ProName);
            TextView ProPrice = (TextView) view
                    .findViewById(R.id.ProPrice);
            TextView ProCount = (TextView) view
                    .findViewById(R.id.ProCount);
            ProName.setText(itemData.getItem_name());

            ProPrice.setText("售价：" + itemData.getItem_price() + mContext.getString(R.string.yuan));
            ProCount.setText("数量：" + itemData.getItem_num());

            // These labels depend only on mOrder, so every pass writes the same values; with an
            // empty item list they are never set.
            order_number.setText("订单编号：" + mOrder.getOrderNo());
            creation_time.setText("创建时间：" + mOrder.getCreateTime());

            // TextUtils.isEmpty treats null and "" alike; DetailResponse stores "" for a missing
            // optional time, so that label ends up GONE.
            if (!TextUtils.isEmpty(mOrder.getDeliverTime())) {
                delivery_time.setText("发货时间：" + mOrder.getDeliverTime());
            } else {
                delivery_time.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mOrder.getPayTime())) {
                payment_time.setText("付款时间：" + mOrder.getPayTime());
            } else {
                payment_time.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mOrder.getCompleteTime())) {
                bargain_time.setText("成交时间：" + mOrder.getCompleteTime());
            } else {
                bargain_time.setVisibility(View.GONE);
            }

            // 下载图片
            if (itemData.getGoodsImg().toLowerCase().startsWith("http://") || itemData.getGoodsImg().toLowerCase().startsWith("https://")) {
                BitmapHelper.getBitmapUtils(mContext).display(leftImage,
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
                                // On a failed load, any cached entry for this URL is cleared.
                                BitmapHelper.getBitmapUtils(mContext)
                                        .clearCache(itemData.getGoodsImg());
                            }
                        });
            }


            orderChildLlt.addView(view);
        }

        addressName.setText("收货人：" + mOrder.getAddressName());
        addressPhone.setText("电话：" + mOrder.getAddressPhone());
        addressLocal.setText("收货地址：" + mOrder.getAddressLocalDes());

        // Totals are the order's own strings shown as they are; the freight text is a fixed zero
        // amount.
        totalCount.setText("共" + mOrder.getGoodsNum() + "件商品");
        totalPrice.setText("合计： " + mOrder.getPrice() + "元");
        extraPrice.setText("（含运费0元）");
        rightTitle.setText(mOrder.getStatusStr());

        // Each status string is tested in its own if block, so status must be non-null. Example:
        // "4" hides pay, cancel, refund and the completed-order buttons, then shows and wires
        // confirm-receipt and view-logistics.
        String status = mOrder.getStatus();
        // 根据不同的订单状态，设置不同的操作

        if (status.equals("0")) {
            //显示：取消  支付，其余隐藏
            send_receive.setVisibility(View.GONE);
            send_logistics.setVisibility(View.GONE);
            complete_logistics.setVisibility(View.GONE);
            complete_del.setVisibility(View.GONE);
            refund.setVisibility(View.GONE);
            pay_cancel.setVisibility(View.VISIBLE);
            pay_pay.setVisibility(View.VISIBLE);
            // A listener is only attached when its button becomes visible for this status.
            pay_cancel.setOnClickListener(this);
            pay_pay.setOnClickListener(this);
        }
        if (status.equals("1")) {
            //显示：退款，其余隐藏
            pay_cancel.setVisibility(View.GONE);
            pay_pay.setVisibility(View.GONE);
            send_receive.setVisibility(View.GONE);
            send_logistics.setVisibility(View.GONE);
            complete_logistics.setVisibility(View.GONE);
            complete_del.setVisibility(View.GONE);
            refund.setVisibility(View.VISIBLE);
            refund.setOnClickListener(this);
        }
        // Statuses 2 and 3 leave no action button; 6, 7, 10, 11 and 12 below do the same.
        if (status.equals("2")
                || status.equals("3")) {
            /**所有显示为空*/
            pay_cancel.setVisibility(View.GONE);
            pay_pay.setVisibility(View.GONE);
            send_receive.setVisibility(View.GONE);
            send_logistics.setVisibility(View.GONE);
            complete_logistics.setVisibility(View.GONE);
            complete_del.setVisibility(View.GONE);
            refund.setVisibility(View.GONE);
        }
        if (status.equals("4")
                || status.equals("5")) {
            //显示：确认收货  查看物流，其余隐藏
            pay_cancel.setVisibility(View.GONE);
            pay_pay.setVisibility(View.GONE);
            complete_logistics.setVisibility(View.GONE);
            complete_del.setVisibility(View.GONE);
            refund.setVisibility(View.GONE);
            send_receive.setVisibility(View.VISIBLE);
            send_logistics.setVisibility(View.VISIBLE);
            send_receive.setOnClickListener(this);
            send_logistics.setOnClickListener(this);
        }
        if (status.equals("6")
                || status.equals("7")) {
            //都隐藏
            pay_cancel.setVisibility(View.GONE);
            pay_pay.setVisibility(View.GONE);
            send_receive.setVisibility(View.GONE);
            send_logistics.setVisibility(View.GONE);
            complete_logistics.setVisibility(View.GONE);
            complete_del.setVisibility(View.GONE);
            refund.setVisibility(View.GONE);
        }
        // Any value not listed leaves the buttons in whatever state the layout or the previous
        // pass left them.
        if (status.equals("8") || status.equals("9")) {
            //显示：查看物流，其余隐藏
            pay_cancel.setVisibility(View.GONE);
            pay_pay.setVisibility(View.GONE);
            send_receive.setVisibility(View.GONE);
            send_logistics.setVisibility(View.GONE);
            complete_del.setVisibility(View.GONE);
            refund.setVisibility(View.GONE);
            // Only the completed-order logistics button is shown, and onClick handles it exactly
            // like send_logistics.
            complete_logistics.setVisibility(View.VISIBLE);
            complete_logistics.setOnClickListener(this);
        }
        if (status.equals("10")) {
            //都隐藏
            pay_cancel.setVisibility(View.GONE);
            pay_pay.setVisibility(View.GONE);
            send_receive.setVisibility(View.GONE);
            send_logistics.setVisibility(View.GONE);
            complete_logistics.setVisibility(View.GONE);
            complete_del.setVisibility(View.GONE);
            refund.setVisibility(View.GONE);
        }
        if (status.equals("11")) {
            //都隐藏
            pay_cancel.setVisibility(View.GONE);
            pay_pay.setVisibility(View.GONE);
            send_receive.setVisibility(View.GONE);
            send_logistics.setVisibility(View.GONE);
            complete_logistics.setVisibility(View.GONE);
            complete_del.setVisibility(View.GONE);
            refund.setVisibility(View.GONE);
        }
        if (status.equals("12")) {
            //都隐藏
            pay_cancel.setVisibility(View.GONE);
            pay_pay.setVisibility(View.GONE);
            send_receive.setVisibility(View.GONE);
            send_logistics.setVisibility(View.GONE);
            complete_logistics.setVisibility(View.GONE);
            complete_del.setVisibility(View.GONE);
            refund.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // The branches are separate ifs, but a view has a single id, so at most one of them
        // matches.
        int id = v.getId();
        if (id == R.id.exit) {
            finish();
        }
        if (id == R.id.pay_cancel) {
            // Confirmation before cancelling: the first listener does nothing, and the second
            // sends the cancel request, whose reply arrives in onResponse.
            MyDialog mDialog = new MyDialog(mContext, "确定取消此订单？", "取消", "确定", new MyDialog.OnUnbindDialogListener() {
                @Override
                public void execute() {
                }
            }, new MyDialog.OnUnbindDialogListener() {
                @Override
                public void execute() {
                    orderAction(ACTION_CANCEL, mOrder.getId());
                }
            });
            mDialog.show();
        }
        if (id == R.id.pay_pay) {
            // 跳转到付款页面
            Intent intent = new Intent(mContext,
                    PaymentModeActivity.class);
            // Payment gets the order under the same orderData key that init() reads.
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderData", mOrder);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
        if (id == R.id.refund) {
            Intent intent = new Intent(mContext,
                    OrderRefundActivity.class);
            // Refund gets the order as a Serializable extra on the intent itself, without a
            // separate Bundle.
            intent.putExtra("orderData", mOrder);
            mContext.startActivity(intent);
        }
        if (id == R.id.send_receive) {
            // Confirmation before confirming receipt; only the second listener posts the complete
            // action.
            MyDialog mDialog = new MyDialog(mContext, "确定收货后，将付款给卖家，确定？", "取消", "确定", new MyDialog.OnUnbindDialogListener() {
                @Override
                public void execute() {
                }
            }, new MyDialog.OnUnbindDialogListener() {
                @Override
                public void execute() {
                    orderAction(ACTION_COMPLETE, mOrder.getId());
                }
            });
            mDialog.show();
        }
        // Both logistics buttons open the same screen with the current order.
        if (id == R.id.send_logistics || id == R.id.complete_logistics) {
            Intent intent = new Intent(mContext, ShopLogisticsActivity.class);
            intent.putExtra("orderData", mOrder);
            startActivity(intent);
        }
    }

    /**
     * Handles replies to the cancel and confirm requests only; detail replies go to DetailResponse
     * instead.
     */
    @Override
    public void onResponse(String result) {
        System.out.println("detail order === " + result);
        try {
            if (result == null)
                return;
            JSONObject jsonObject = new JSONObject(result);
            // A reply without ret_code or result throws here and ends in the empty catch, so no
            // toast is shown.
            String code = jsonObject.getString("ret_code");

            String msgresult = jsonObject.getString("result");

            // Code "0" means success. The broadcast also reaches this screen's own receiver, and
            // the detail is fetched directly as well, so one success can start two detail
            // requests.
            if ("0".equals(code)) {
                ToastUtil.showToast(mContext, "操作成功");
                sendBroadCast("com.zhibao.store.shop.order.change");
                getOrderDetail(mOrder.getId());
            } else {
                // Any other code goes to mProcessBusy.processReturn100 first, then the server's
                // result text is shown as a toast.
                mProcessBusy.processReturn100(code);
                ToastUtil.showToast(mContext, msgresult);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Implicit broadcast with no extras; receivers act on the action string alone.
     */
    private void sendBroadCast(String action) {
        Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The first matching error type chooses the toast; an error that matches none shows
        // nothing and is only logged.
        if (error instanceof NetworkError) {
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT)
                    .show();
        } else if (error instanceof ServerError) {
            Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_SHORT)
                    .show();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(mContext, R.string.authfailure_error,
                    Toast.LENGTH_SHORT).show();
        } else if (error instanceof ParseError) {
            Toast.makeText(mContext, R.string.parse_error, Toast.LENGTH_SHORT)
                    .show();
        } else if (error instanceof NoConnectionError) {
            Toast.makeText(mContext, R.string.noconnection_error,
                    Toast.LENGTH_SHORT).show();
        } else if (error instanceof TimeoutError) {
            Toast.makeText(mContext, R.string.timeout_error, Toast.LENGTH_SHORT)
                    .show();
        }
        System.out.println("all order === " + error);
    }

    // 商户订单详情
    private void getOrderDetail(String orderId) {
        // The map holds the order id and is passed through addVolComm before posting; the reply
        // goes to DetailResponse and errors to onErrorResponse.
        Map<String, String> map = new HashMap<String, String>();
        map.put("ordersId", orderId);
        HttpClientUtil.addVolComm(mContext, map);
        HttpClientUtil.httpPostForNormal(Constant.ShopGetOrdersURL, map,
                new DetailResponse(), this, "adapter");
    }

    /**
     * Posts the member id and the order id to the endpoint picked by action; a string matching
     * neither constant sends nothing. Replies go to this activity's onResponse and
     * onErrorResponse.
     */
    private void orderAction(String action, String orderId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", PreferenceUtil.getId(mContext));
        map.put("ordersId", orderId);
        HttpClientUtil.addVolComm(mContext, map);
        if (action.equals(ACTION_COMPLETE)) {
            // 确认订单
            HttpClientUtil.httpPostForNormal(Constant.ShopConfirmComplateURL,
                    map, this, this, "adapter");
        }
        if (action.equals(ACTION_CANCEL)) {
            // 取消订单
            HttpClientUtil.httpPostForNormal(Constant.ShopCacelOrdersURL, map,
                    this, this, "adapter");
        }
    }

    /**
     * Refetches on the order-change action and reads mOrder, which onCreate has already used
     * before it registers this receiver.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // 订单变化时刷新详情
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equals("com.zhibao.store.shop.order.change")) {
                getOrderDetail(mOrder.getId());
            }
        }
    };

    /**
     * The filter holds the single action that sendBroadCast emits after a successful action.
     */
    private IntentFilter orderChangeFilter() {
        IntentFilter orderChangeFilter = new IntentFilter();
        orderChangeFilter.addAction("com.zhibao.store.shop.order.change");

        return orderChangeFilter;
    }

    @Override
    public void finish() {
        // Pairs with the registerReceiver call in onCreate and runs before super.finish(), so
        // broadcasts stop reaching the receiver before the activity closes.
        unregisterReceiver(broadcastReceiver);
        super.finish();
    }

    /**
     * Parses the detail reply into the existing mOrder and then re-renders through init().
     */
    class DetailResponse implements Response.Listener<String> {

        @Override
        public void onResponse(String result) {
            if (result == null)
                return;
            System.out.println("order detail result=== " + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("ret_code");
                if ("0".equals(code)) {
                    // ordersList is read as a string and parsed again. Each entry overwrites the
                    // same mOrder, so with two entries only the second one's values remain.
                    JSONArray jsonArray = new JSONArray(jsonObject
                            .getString("ordersList"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        mOrder.setAddressLocalDes(item
                                .getString("addressLocalDes"));
                        mOrder.setAddressName(item.getString("addressName"));
                        mOrder.setAddressPhone(item.getString("addressPhone"));
                        mOrder.setAddressZipCode(item
                                .getString("addressZipCode"));
                        mOrder.setPayCallBack(item.getString("payCallBack"));
                        // optString gives "" for an absent optional field, which init() then
                        // hides; fields read with getString are required and throw JSONException
                        // if missing.
                        mOrder.setCloseingTime(item.optString("closeingTime"));
                        mOrder.setCompleteTime(item.optString("completeTime"));
                        mOrder.setCreateTime(item.getString("createTime"));
                        mOrder.setDeliverTime(item.optString("deliverTime"));
                        mOrder.setGoodsNum(item.getString("goodsNum"));
                        // The id is overwritten as well, so later refetches and actions use the id
                        // from the server.
                        mOrder.setId(item.getString("id"));
                        mOrder.setOrderNo(item.getString("orderNo"));
                        mOrder.setPayTime(item.optString("payTime"));
                        mOrder.setPrice(item.getString("price"));
                        mOrder.setStatus(item.getString("status"));
                        mOrder.setStatusStr(item.getString("statusStr"));

                        JSONArray orderItems = new JSONArray(item
                                .getString("orderItemsList"));
                        // A fresh item list replaces the old one, so items gone on the server
                        // disappear on the next render.
                        List<ShopOrderItemData> itemList = new ArrayList<ShopOrderItemData>();
                        for (int j = 0; j < orderItems.length(); j++) {
                            JSONObject orderItem = orderItems.getJSONObject(j);
                            ShopOrderItemData data = new ShopOrderItemData();
                            // goodsImg is optional; an empty value fails the http/https test in
                            // init() and no image is loaded.
                            data.setGoodsImg(orderItem.optString("goodsImg"));
                            data.setId(orderItem.getString("id"));
                            data.setItem_id(orderItem.getString("item_id"));
                            data.setItem_name(orderItem.getString("item_name"));
                            data.setItem_num(orderItem.getString("item_num"));
                            data.setItem_price(orderItem
                                    .getString("item_price"));
                            itemList.add(data);
                        }
                        mOrder.setOrderItemsList(itemList);
                    }
                    // init() first reassigns mOrder from the intent's orderData extra, then
                    // renders.
                    init();
                } else {
                    mProcessBusy.processReturn100(code);
                }

            } catch (JSONException e) {
                // Parse failures are only logged, and the screen keeps what it showed before.
                e.printStackTrace();
            }
        }
    }

}
