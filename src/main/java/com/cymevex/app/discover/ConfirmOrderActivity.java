/*
 * Shows the goods held in MyApplication.intentList as an order, lets the user pick a delivery
 * address, and posts the order once an address is set. The handler is given to ShopingAdapter and
 * turns what==10 messages of the form "price,count" into the total labels. A reply with ret_code
 * "0" becomes a ShopOrderData, built from the reply and the local buy list, and opens
 * PaymentModeActivity with request code 1001. When that returns OK, MyOrderDetail is opened and
 * this screen closes. The broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, listens for a pay-result action and finishes the screen.
 */
package com.cymevex.app.discover;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.landenia.app.param.UserRequestParamenter;
import com.belmenex.shopwall.adapter.ShopingAdapter;
import com.belmenex.shopwall.data.ShopOrderData;
import com.belmenex.shopwall.data.ShopOrderItemData;
import com.belmenex.shopwall.utils.ShopWallHttpUtil;
import com.cymevex.app.customview.MyListview;
import com.cymevex.app.data.AddressBean;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.me.AddressActivity;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.store.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 确认订单页面
 * 
 */
@SuppressLint("NewApi")
public class ConfirmOrderActivity extends BaseActivity implements
		Response.Listener<String>, Response.ErrorListener, LoaderManager.LoaderCallbacks<Cursor> {

	// 用于网络请求打印输出日志
	private static String TAG = DisStoreActivity.class.getSimpleName();
	private RelativeLayout address;// 收货人
	private ImageView confirm_im;// 收货人的头像 购买的商品小图
	private TextView confirm_money_tv, goodsCount, goodsTotalPrice, goodsName,
			goodsPrice, add, addAddress, addName, phone_num;// 订单总金额
	private Button confirm_btn;// 提交订单的按钮
	private LinearLayout confirm_pay_ll, send_ll;
	private Button add_btn;// 添加商品按钮
	private Button sub_btn;// 减少商品按钮
	private MyListview confirmLv;
	private ShopGoodsData mGoods;
	/**
	 * Created only in onResponse after a successful reply; the broadcast receiver later sets its
	 * status.
	 */
	private ShopOrderData mOrder;
	/**
	 * Filled from the AddressActivity result; confirmOrder reads its id, so it must be set before
	 * that call.
	 */
	private AddressBean addressBean;
	private boolean isModify;
	private ShopingAdapter shopingAdapter;
	private EditText num_et;// 显示添加商品的数量
	private ArrayList<Integer> nums = new ArrayList<Integer>();
	/**
	 * Starts at 1 and is overwritten by the count part of each what==10 message.
	 */
	int num = 1;// 记录商品的数量

	private DecimalFormat fnum = new DecimalFormat("##0.0");
	private List<ShopGoodsData> buyList = new ArrayList<ShopGoodsData>();
	/**
	 * Passed to the adapter together with buyList and the handler; this class never reads or
	 * writes it.
	 */
	private HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>();

	// handler对象,用来接收消息~
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 我们约定了当msg.what的值为10的时候,更改UI数据
			if (msg.what == 10) {
				// msg.obj must be "price,count"; for example "25.5,3" gives price 25.5 and num 3,
				// shown as 25.5 on both total labels.
				String priceAndCount = (String) msg.obj;
				float price = Float.parseFloat(priceAndCount.split(",")[0]);
				num = Integer.parseInt(priceAndCount.split(",")[1]);
				confirm_money_tv.setText("\u603b\u91d1\u989d\uff1a" + price + "\u5143");
				goodsCount.setText("\u5171" + num + "\u4ef6\u5546\u54c1     \u5408\u8ba1\uff1a");
				goodsTotalPrice.setText(price + getString(R.string.yuan));
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order);
		setTitleText(R.string.confirm_order);

		// findView must run first, because setClick and setView use the views it looks up.
		findView();
		setClick();
		setView();
		// The receiver stays registered for the whole life of the activity and is unregistered in
		// onDestroy.
		registerReceiver(broadcastReceiver, bleGattFilter());
	}

	public void getBundleData() {
		Bundle bundle = null;
		if (null != getIntent()) {
			bundle = getIntent().getExtras();
		}

	}

	private void findView() {
		address = (RelativeLayout) findViewById(R.id.confirm_address_ll);
		confirm_money_tv = (TextView) findViewById(R.id.confirm_money_tv);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		confirm_pay_ll = (LinearLayout) findViewById(R.id.confirm_pay_ll);
		send_ll = (LinearLayout) findViewById(R.id.send_ll);
		goodsCount = (TextView) findViewById(R.id.tv1);
		goodsTotalPrice = (TextView) findViewById(R.id.tv2);
		addAddress = (TextView) findViewById(R.id.adAddress);
		addName = (TextView) findViewById(R.id.name);
		phone_num = (TextView) findViewById(R.id.phone_num);
		add = (TextView) findViewById(R.id.address);
		confirmLv = (MyListview) findViewById(R.id.confirm_lv);
	}

	private void setView() {
		// Clearing first keeps buyList a copy of intentList with no duplicates if setView runs
		// again.
		buyList.clear();
		buyList.addAll(MyApplication.intentList);
		shopingAdapter = new ShopingAdapter(this, buyList, handler, false,
				isSelected);
		confirmLv.setAdapter(shopingAdapter);
	}

	// 设置点击事件的监听器
	private void setClick() {

		confirm_btn.setOnClickListener(this);
		confirm_pay_ll.setOnClickListener(this);
		send_ll.setOnClickListener(this);
		address.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the AddressActivity launch in onClick; setting flag lets the
		// confirm button submit.
		if (1 == requestCode && RESULT_OK == resultCode) {
			addressBean = (AddressBean) data.getSerializableExtra("address");
			addAddress.setVisibility(View.GONE);
			add.setText(addressBean.getProvince() + addressBean.getCity()
					+ addressBean.getLocal());
			addName.setText(addressBean.getName() + "   "
					+ addressBean.getPhone());
			flag = true;

		}
		// Request code 1001 matches the PaymentModeActivity launch in onResponse; the returned
		// orderData is passed on to MyOrderDetail and this screen closes.
		if (1001 == requestCode && RESULT_OK == resultCode) {

			Bundle bundle = new Bundle();
			bundle.putSerializable("orderData",
					data.getSerializableExtra("orderData"));

			jumpToPage(MyOrderDetail.class, bundle, false, 0);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;
		case R.id.confirm_btn:
			// flag becomes true only after an address comes back, so confirmOrder always has
			// addressBean set.
			if (flag) {
				confirmOrder();
			} else {
				MyDialog mAlertDailog = new MyDialog(this, "\u8bf7\u5148\u6dfb\u52a0\u5730\u5740\uff01", "\u786e\u8ba4",
						new MyDialog.OnUnbindDialogListener() {
							@Override
							public void execute() {

							}
						}, 1);
				mAlertDailog.show();
			}
			break;
		case R.id.confirm_pay_ll:
			break;
		case R.id.send_ll:
			break;
		case R.id.confirm_address_ll:// 跳转收货地址
			Bundle bundle = new Bundle();
			// isModify is passed as it stands; this class never assigns it, so it keeps its
			// default of false.
			bundle.putBoolean("isModify", isModify);
			jumpToPage(AddressActivity.class, bundle, true, 1);
			break;

		default:
			break;
		}
	}

	/**
	 * 确认订单
	 */
	private void confirmOrder() {
		Map<String, String> map = UserRequestParamenter.getProSortInfoParams();
		map.put("memberId", PreferenceUtil.getId(mContext));
		// Builds a JSON-like array by concatenation; ids 5 and 7 with counts 2 and 1 give
		// "[{goodsId:5,goodsNum:2},{goodsId:7,goodsNum:1}]", with unquoted keys.
		String buyGoods = "[";
		for (int i = 0; i < buyList.size(); i++) {
			// Every item except the last ends with "}," and the last one closes the array with
			// "}]".
			if (i != buyList.size() - 1) {
				buyGoods += "{goodsId:" + buyList.get(i).getId() + "," // 购买的商品id：和
						+ "goodsNum:" + buyList.get(i).getShopingCount() + "},"; // 购买的商品数量
			} else {
				buyGoods += "{goodsId:" + buyList.get(i).getId() + "," // 购买的商品id：和
						+ "goodsNum:" + buyList.get(i).getShopingCount() + "}]"; // 购买的商品数量

			}
		}
		map.put("buyGoods", buyGoods);// 购买的商品：[]

		map.put("addressId", addressBean.getId() + "");
		ShopWallHttpUtil.addVolComm(this, map);
		// This activity is both the success and the error listener, so the reply is handled in
		// onResponse or onErrorResponse.
		HttpClientUtil.httpPostForNormal(Constant.ShopCreateOrderURL, map,
				this, this, TAG);
	}

	// 用于Volley请求发生错误时的处理
	@Override
	public void onErrorResponse(VolleyError err) {
		// Each Volley error type checked here maps to its own toast; other errors show nothing.
		if (err instanceof NetworkError) {
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT)
					.show();
		} else if (err instanceof ServerError) {
			Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_SHORT)
					.show();
		} else if (err instanceof AuthFailureError) {
			Toast.makeText(mContext, R.string.authfailure_error,
					Toast.LENGTH_SHORT).show();
		} else if (err instanceof ParseError) {
			Toast.makeText(mContext, R.string.parse_error, Toast.LENGTH_SHORT)
					.show();
		} else if (err instanceof NoConnectionError) {
			Toast.makeText(mContext, R.string.noconnection_error,
					Toast.LENGTH_SHORT).show();
		} else if (err instanceof TimeoutError) {
			Toast.makeText(mContext, R.string.timeout_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 用于Volley响应网络请求
	@Override
	public void onResponse(String result) {
		try {
			if (null != result) {
				System.out.println("result=== " + result);
				JSONObject jsonObject = new JSONObject(result.toString());

				String code = jsonObject.getString("ret_code");
				// Only the string "0" counts as success; any other code goes to
				// mProcessBusy.processReturn100.
				if ("0".equals(code)) {
					Bundle bundle = new Bundle();
					// 设置返回结果
					mOrder = new ShopOrderData();
					// Price, order number, pay callback and order id come from the "orders" object
					// of the reply.
					JSONObject obj = (JSONObject) jsonObject.get("orders");
					mOrder.setPrice(obj.getString("price"));
					mOrder.setOrderNo(obj.getString("orderNo"));
					mOrder.setPayCallBack(obj.getString("payCallBack"));
					mOrder.setId(obj.getString("ordersId"));
					List<ShopOrderItemData> list = new ArrayList<ShopOrderItemData>();
					// The order lines are built from the local buyList, not from the reply, using
					// the counts that were sent.
					for (int i = 0; i < buyList.size(); i++) {
						ShopOrderItemData data = new ShopOrderItemData();
						data.setGoodsImg(buyList.get(i).getGoodsImg());
						data.setItem_id(buyList.get(i).getId());
						data.setItem_name(buyList.get(i).getGoodsName());
						data.setItem_num(buyList.get(i).getShopingCount());
						data.setItem_price(buyList.get(i).getPrice());
						list.add(data);

					}
					mOrder.setOrderItemsList(list);
					bundle.putSerializable("orderData", mOrder);
					bundle.putString("payfrom", "order");
					// Started for a result with code 1001, so a completed payment is handled in
					// onActivityResult.
					jumpToPage(PaymentModeActivity.class, bundle, true, 1001);
					Toast.makeText(mContext, "\u8ba2\u5355\u63d0\u4ea4\u6210\u529f", 1000).show();
				} else {
					// 弹出Dialog...代表的是返回码错误代码...
					mProcessBusy.processReturn100(code);
				}

			}
		} catch (Exception e) {

		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			// This is the same action that bleGattFilter registers, so the receiver reacts to
			// nothing else.
			if (action.equals("com.zhibao.store.shop.goods.weixin.pay")) {// 商品微信支付返回监听
				// The default of -5 covers a missing extra, so only an explicit 0 marks the order
				// paid and opens its details.
				int weixin_result = intent.getIntExtra("weixin_result", -5);
				if (weixin_result == 0) { // 返回正常结果
					mOrder.setStatus("1");
					Intent mintent = new Intent(mContext,
							MyOrderDetail.class);
					mintent.putExtra("orderData", mOrder);
					startActivity(mintent);
				}
				// The screen closes whatever the pay result was.
				finish();
			}
		}
	};

	/**
	 * 创建Loader 创建一个加载器，用来管理数据库的连接并执行异步查询。
	 * 
	 * @param id
	 *            加载器ID
	 * @param args
	 *            加载的数据参数
	 * @return Loader
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Null projection, selection and sort order, so the loader queries every column and row of
		// UserColumns.CONTENT_URI.
		return new CursorLoader(this, UserColumns.CONTENT_URI, null, null,
				null, null);
	}

	/**
	 * 加载完成。 当加载器完成了查询工作后，回调该方法来处理查询的结果。
	 * 
	 * @param loader
	 * @param cursor
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null or empty cursor returns at once; otherwise each row's USER_ID column is read in
		// turn.
		if (cursor != null && cursor.getCount() > 0) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				String info = cursor.getString(cursor
						.getColumnIndex(COL_USER_NAME_ID));
			}
		} else {
			return;
		}
	}

	/**
	 * loader失效时回调
	 * 
	 * @param loader
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Set only in onActivityResult after an address is chosen; onClick reads it to decide whether
	 * to submit.
	 */
	boolean flag = false;

	public static final String COL_USER_NAME_ID = "USER_ID";

	@Override
	protected void onDestroy() {
		// Paired with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private IntentFilter bleGattFilter() {
		IntentFilter bleGattFilter = new IntentFilter();
		bleGattFilter.addAction("com.zhibao.store.shop.goods.weixin.pay");
		return bleGattFilter;
	}

}
