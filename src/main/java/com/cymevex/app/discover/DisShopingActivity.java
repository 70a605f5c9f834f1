/*
 * Shows the shopping cart stored in a content provider and drives select-all, deletion and
 * checkout. onCreate loads rows with a positive count into the shared ShoppingCanst.list, which
 * this activity and its ShopingAdapter use as the same list. The adapter reports back through the
 * handler: message 10 carries the new total and message 11 the all-selected state. Selection is
 * kept twice, in each item's choosed flag and in the isSelected map keyed by product id. Checkout
 * reads both: the flags fill MyApplication.intentList and the map gives the index string.
 */
package com.cymevex.app.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.app.base.BaseActivity;
import com.belmenex.shopwall.adapter.ShopingAdapter;
import com.cymevex.app.customview.DropDownRefreshListView;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.data.ShoppingCanst;
import com.cymevex.app.db.ProductionColumns;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.utils.PreferenceUtil;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车
 */
public class DisShopingActivity extends BaseActivity{
	private List<ShopGoodsData> list;
	/**
	 * Value that the next select-all click applies to every item; only a message 11 from the
	 * adapter changes it, so select-all flips between all-on and all-off only when the adapter
	 * reports the new state.
	 */
	private boolean flag = true;
	/** 自定义适配器 */
	private ShopingAdapter shopingAdapter;
	/** 商品选中状态 */
	private HashMap<String, Boolean> isSelected = new HashMap<String, Boolean>();
	private Button shoping_btn;
	private TextView shoping_tv;
	private DropDownRefreshListView shoping_lv;
	private CheckBox shoping_checkBox;
	
	float abc;
	float price;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				String priceAndCount = (String) msg.obj;	//总价,
				// Only the text before the first comma is used, e.g. "12.5,3" gives 12.5; text
				// that is not a number throws NumberFormatException here.
				price = Float.parseFloat(priceAndCount.split(",")[0]);
				shoping_tv.setText("总金额：" + price + "元");
			} else if (msg.what == 11) {
				// Message 11 carries whether every item is now selected; the next select-all click
				// applies the opposite value.
				flag = !((Boolean) msg.obj);
				shoping_checkBox.setChecked((Boolean) msg.obj);
			} 
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dis_shoping);
		setTitleText(R.string.shoping);
		initViews();
		init();
	}

	private void initViews() {
		shoping_tv = (TextView) findViewById(R.id.shoping_tv);
		shoping_btn = (Button) findViewById(R.id.shoping_btn);
		shoping_lv = (DropDownRefreshListView) findViewById(R.id.shoping_lv);
		shoping_checkBox = (CheckBox) findViewById(R.id.shoping_check_box);
		LinearLayout check_box_ll = (LinearLayout) findViewById(R.id.check_box_ll);
		
		check_box_ll.setOnClickListener(this);
		shoping_btn.setOnClickListener(this);
		
		shoping_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// 列表带下拉刷新头部，位置减一
				showDialogDelete(position - 1);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}
	
	private void init() {
		// getListData replaces ShoppingCanst.list with a new list, so it must run before the field
		// is read; removals made through list also change the shared list.
		getListData();
		list = ShoppingCanst.list;
		shopingAdapter = new ShopingAdapter(DisShopingActivity.this, list, handler, true, isSelected);
		shoping_lv.setAdapter(shopingAdapter);
	}

	/**
	 * 根据账号是否登录 去获取购物车的数据
	 */
	private void getListData() {
		ShoppingCanst.list = new ArrayList<ShopGoodsData>();
		Cursor cursor;
		// Rows saved while logged out have an empty user id, so logged-out users see only those
		// rows.
		if (isLogin()) {
			cursor = getContentResolver().query(ProductionColumns.CONTENT_URI, null, "PRO_PROCOUNT>0 and UER_ID=" + PreferenceUtil.getId(mContext), null, null);
		} else {
			cursor = getContentResolver().query(ProductionColumns.CONTENT_URI, null, "PRO_PROCOUNT>0 and UER_ID=''", null, null);
		}
		// Every column is read as a string, whatever type the provider stores.
		while (cursor.moveToNext()) {
			ShopGoodsData bean = new ShopGoodsData();
			String name = cursor.getString(cursor.getColumnIndex("PRO_NAME"));
			String price = cursor.getString(cursor.getColumnIndex("PRO_PRICE"));
			String url = cursor.getString(cursor.getColumnIndex("PRO_URL"));		//给一个详情页的地址
			String proId = cursor.getString(cursor.getColumnIndex("PRO_PROID"));
			String proImageUrl = cursor.getString(cursor.getColumnIndex("PRO_PROIMAGEURL"));
			String count = cursor.getString(cursor.getColumnIndex("PRO_PROCOUNT"));
			
			bean.setId(proId);
			
			bean.setShopingCount(count);
			bean.setDetailUrl(url);
			bean.setGoodsImg(proImageUrl);
			bean.setGoodsName(name);
			bean.setPrice(price);
			
			ShoppingCanst.list.add(bean);
		}
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exit) {
			finish();
		} else if (v.getId() == R.id.check_box_ll) {		//全选
			selectedAll();
		} else if (v.getId() == R.id.shoping_btn) {
			/**登录与否，没有登录跳登录界面*/
			if (!isLogin()) {
				Intent intent = new Intent();
				// Starts the login screen by explicit package and class name instead of a class in
				// this app.
				intent.setClassName("com.zhibao.zhibaocare", "com.cymevex.app.ui.activity.EnterActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				goCheckOut();		//登录,跳结算界面
			}
		}
	}
	
	/**
	 * 跳结算界面
	 */
	private void goCheckOut() {
		// Cleared first so items from an earlier checkout do not stay in the global list.
		MyApplication.intentList.clear();		//先初始化下全局变量
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isChoosed()) {
				MyApplication.intentList.add(list.get(i));
			}
		}
		
		// Built before the empty check, so it is also computed when nothing is chosen.
		String shopIndex = deleteOrCheckOutShop();
		if (MyApplication.intentList.size() <= 0) {
			ToastUtil.showToast(mContext, "您还没有选择任何商品");
		} else {
			Intent checkOutIntent = new Intent(this, ConfirmOrderActivity.class);
			checkOutIntent.putExtra("shopIndex", shopIndex);
			startActivity(checkOutIntent);
		}
	}

	/**
	 * 全选和反选 
	 */
	private void selectedAll() {		
		for (int i = 0; i < list.size(); i++) {
			shopingAdapter.getIsSelected().put(list.get(i).getId(), flag);
			list.get(i).setChoosed(flag);		// the total and the checkout read isChoosed
		}
		shopingAdapter.notifyDataSetChanged();
	}
	
	private String deleteOrCheckOutShop() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			// The Boolean is unboxed, so every listed id needs an entry in the adapter's map or
			// this throws NullPointerException; items 0 and 2 selected give "0,2," with a trailing
			// comma.
			if (shopingAdapter.getIsSelected().get(list.get(i).getId())) {
				sb.append(i);
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 删除商品提示
	 * @param position
	 */
	private void showDialogDelete(final int position) {
		// The first listener is for cancel and does nothing, so the dialog just closes.
		MyDialog mDialog = new MyDialog(DisShopingActivity.this, "确定删除这个商品吗？", "取消", "删除", 
				new MyDialog.OnUnbindDialogListener() {
					@Override
					public void execute() {
					}
				}, new MyDialog.OnUnbindDialogListener() {
			@Override
			public void execute() {
				//从数据库删除该商品
				mContext.getContentResolver().delete(ProductionColumns.CONTENT_URI, "PRO_PROID=" + list.get(position).getId() + " and UER_ID=?",
						new String[] { isLogin() ? PreferenceUtil.getId(mContext) : "" });
				//刷新adapter
				list.remove(position);

				shopingAdapter.notifyDataSetChanged();
				
				// An empty cart gets its total and select-all box reset here; when items remain,
				// this method leaves the total label unchanged.
				if (list.size() <= 0) {		//不大于0
					shoping_tv.setText("总金额：" + 0.0 + "元");
					shoping_checkBox.setChecked(false);
				} 
			}
		});
		
		mDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
