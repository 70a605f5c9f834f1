/*
 * Backs a cart ListView in which each row shows one ShopGoodsData with a checkbox, name, price,
 * image and a count that plus and minus buttons change. Selection is kept both in each bean's
 * isChoosed flag and in the isSelected map keyed by goods id, and the checkbox listener writes
 * both. Count changes go into the bean and into the ProductionColumns content provider. After a
 * selection change, or a count change on a selected row, the caller's handler gets two messages:
 * what 11 with whether every item is selected, then what 10 with the "total,count" string from
 * getTotalPrice.
 */
package com.belmenex.shopwall.adapter;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.db.ProductionColumns;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.PreferenceUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zhibao.store.R;

import java.util.HashMap;
import java.util.List;

/**
 * 购物栏listview的adapter
 */
@SuppressLint("HandlerLeak")
public class ShopingAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so count and isChoosed changes made here land in the caller's beans.
	 */
	private List<ShopGoodsData> list;
	private LayoutInflater inflater;
	/**
	 * Caller's handler: it receives what 11 carrying a Boolean and what 10 carrying the
	 * getTotalPrice string.
	 */
	private Handler mHandler;
	/** This adapter's own selection, so the cart and the confirm screen don't share one map. */
	private HashMap<String, Boolean> isSelected;
	/**
	 * When false, every row's checkbox is hidden, but the isChoosed flags still drive the totals.
	 */
	private boolean showBox;
	float abc;

	@SuppressLint("UseSparseArrays")
	public ShopingAdapter(Context context, List<ShopGoodsData> list,
			Handler mHandler, boolean showBox,
			HashMap<String, Boolean> isSelected) {
		this.list = list;
		this.context = context;
		this.mHandler = mHandler;
		inflater = LayoutInflater.from(context);
		this.isSelected = isSelected;
		this.showBox = showBox;
		// After this call every id in the list maps to its item's isChoosed flag, so the boxes show
		// what getTotalPrice counts.
		initDate();
	}

	// 初始化isSelected的数据
	private void initDate() {
		for (int i = 0; i < list.size(); i++) {
			// getIsSelected() runs first, so a map smaller than the list is rebuilt before these
			// puts overwrite each entry.
			getIsSelected().put(list.get(i).getId(), list.get(i).isChoosed());
		}
	}

	/**
	 * Rebuilds only on a size check. With 3 goods and a 2-entry map, the map is cleared and
	 * refilled with 3 entries; a map with as many or more entries is returned unchanged, even if
	 * its ids differ.
	 */
	public HashMap<String, Boolean> getIsSelected() {
		if (isSelected.size() < list.size()) { // 选中表不完整时，按商品当前的选中状态重建
			isSelected.clear();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isChoosed()) {
					isSelected.put(list.get(i).getId(), true);
				} else {
					isSelected.put(list.get(i).getId(), false);
				}
			}
		}
		return isSelected;
	}

	public void setIsSelected(HashMap<String, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		final ShopGoodsData bean = list.get(position);
		final ViewHolder holder;

		// A new row is inflated and its children cached in a ViewHolder only when convertView is
		// null; a recycled row gets its holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shoping_lv, null);
			holder = new ViewHolder();
			holder.shoping_im = (ImageView) convertView
					.findViewById(R.id.shoping_im);
			holder.shoping_tv1 = (TextView) convertView
					.findViewById(R.id.shoping_tv1);
			holder.shoping_tv2 = (TextView) convertView
					.findViewById(R.id.shoping_tv2);
			holder.adapter_checkbox = (CheckBox) convertView
					.findViewById(R.id.adapter_checkbox);
			holder.add_btn = (Button) convertView.findViewById(R.id.add_btn);
			holder.sub_btn = (Button) convertView.findViewById(R.id.sub_btn);
			holder.shoping_et = (EditText) convertView
					.findViewById(R.id.shoping_et);
			holder.checkbox_llt = (LinearLayout) convertView
					.findViewById(R.id.checkbox_llt);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (showBox) {
			holder.adapter_checkbox.setVisibility(View.VISIBLE);
		} else {
			holder.adapter_checkbox.setVisibility(View.GONE);
		}
		
		// 给checkbox设置商品作为标签，以便在选中状态改变时更新该商品
		holder.adapter_checkbox.setTag(list.get(position));// getTag的时候就能得到ShopGoodsData bean，这样bean就能调用get方法了。
		// The tag is set before setChecked, so a listener left from this view's earlier binding
		// acts on this row's bean if it fires here. The id must be in the map, because a null
		// Boolean cannot be unboxed.
		holder.adapter_checkbox.setChecked(getIsSelected().get(
				list.get(position).getId()));
		// Each bind attaches a fresh listener; it finds the bean through the tag rather than
		// through this position.
		holder.adapter_checkbox
				.setOnCheckedChangeListener(new CheckBoxChangedListener());

		// 点击商品item左侧，使checkbox也响应点击事件。
		holder.checkbox_llt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isSelect = holder.adapter_checkbox.isChecked();
				// Toggling the box fires its change listener, so a tap on the row's left part
				// updates selection and totals the same way.
				holder.adapter_checkbox.setChecked(!isSelect);
			}
		});
		
		holder.add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// shopingCount must parse as a decimal integer, or parseInt throws. A count of 99
				// leaves the row unchanged; otherwise 4 becomes 5 in the bean, the provider row
				// and the text field.
				int p_count = Integer.parseInt(bean.getShopingCount());
				if (p_count != 99) {
					p_count = p_count + 1;
					list.get(position).setShopingCount(p_count + "");
					upateCount(p_count, bean.getId());
					holder.shoping_et.setText(p_count + "");
					
					// Only a selected item counts toward the totals, so the handler is told only
					// then.
					if (bean.isChoosed()) {
						mHandler.sendMessage(mHandler.obtainMessage(
								11, isAllSelected()));
						mHandler.sendMessage(mHandler.obtainMessage(
								10, getTotalPrice()));
					}
					
				}

			}
		});

		holder.sub_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p_count = Integer.parseInt(bean.getShopingCount());
				// Floor of 1: a count of 1 becomes 0, is clamped back to 1, and is still written,
				// shown and reported.
				--p_count;
				if (p_count < 1) {
					p_count = 1;
				}
				list.get(position).setShopingCount(p_count + "");
				upateCount(p_count, bean.getId());
				holder.shoping_et.setText(p_count + "");

				if (bean.isChoosed()) {
					mHandler.sendMessage(mHandler.obtainMessage(
							11, isAllSelected()));
					mHandler.sendMessage(mHandler.obtainMessage(
							10, getTotalPrice()));
				}
			}

		});

		holder.shoping_et.setText(bean.getShopingCount());

		// Each bind posts what 1 to the inner handler, which posts a fresh total to mHandler, so
		// drawing rows also refreshes the total.
		handler.sendMessage(handler.obtainMessage(1,
				Integer.parseInt(bean.getShopingCount())));

		// 设置控件值
		holder.shoping_tv1.setText(bean.getGoodsName());
		holder.shoping_tv2.setText("售价：" + bean.getPrice()
				+ context.getString(R.string.yuan));
		
		// Only URLs starting with http, in any letter case, are loaded; on a failed load the cache
		// entry for that URL is cleared.
		if (bean.getGoodsImg().toLowerCase().startsWith("http")) {
			BitmapHelper.getBitmapUtils(context).display(holder.shoping_im,
					bean.getGoodsImg(),
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {
							BitmapHelper.getBitmapUtils(context).clearCache(
									bean.getGoodsImg());
						}
					});
		}
		return convertView;
	}

	/**
	 * Relays what 1 from getView as a what 10 message carrying the current total; the count it
	 * carries is not read.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				mHandler.sendMessage(mHandler.obtainMessage(
						10, getTotalPrice()));
			}
		};
	};

	/**
	 * 计算选中商品的总价和总数量，返回"总价,总数量"
	 * */
	public String getTotalPrice() {
		// Sums count times price over chosen beans, after stripping 元 from the price. For example,
		// "12.5元"×2 and "3"×1 give "28.0,3", and no chosen beans give "0.0,0".
		float totalPrice = 0;
		int totalCount = 0;
		for (int i = 0; i < list.size(); i++) {
			ShopGoodsData bean = list.get(i);
			if (bean.isChoosed()) {
				int count = Integer.parseInt(bean.getShopingCount());
				float price = Float.parseFloat(bean.getPrice()
						.replace("元", ""));

				totalPrice += count * price;// 所有叠加
				totalCount += count;
			}
		}

		return totalPrice + "," + totalCount;
	}

	/**
	 * 判断是否全部商品都处于选中状态
	 */
	private boolean isAllSelected() {
		// Returns true for an empty list. It reads the map, not the beans, so each list id needs
		// an entry or unboxing null throws.
		boolean flag = true;
		for (int i = 0; i < list.size(); i++) {
			if (!getIsSelected().get(list.get(i).getId())) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	// 数量的改变同时，更新数据库
	private void upateCount(int count, String id) {
		ContentValues cval = new ContentValues();
		// Persists the new count for the goods id's row of the user at hand (an empty user id when
		// logged out), the row that the cart lists.
		cval.put("PRO_PROCOUNT", count);
		String user = PreferenceUtil.getBooleanValue(context, PreferenceUtil.IS_LOGIN) ? PreferenceUtil.getId(context) : "";
		context.getContentResolver().update(ProductionColumns.CONTENT_URI,
				cval, "PRO_PROID=? and UER_ID=?", new String[] { id, user });
	}

	/** CheckBox选择框改变监听 */
	private final class CheckBoxChangedListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton cb, boolean flag) {
			// The bean comes from the tag set in getView, so a recycled checkbox updates the bean
			// it currently shows.
			final ShopGoodsData cate = (ShopGoodsData) cb.getTag();
			getIsSelected().put(cate.getId(), flag);
			
			// The bean flag is written as well because getTotalPrice reads isChoosed, while
			// isAllSelected reads the map.
			cate.setChoosed(flag);

			mHandler.sendMessage(mHandler.obtainMessage(
					11, isAllSelected()));
			mHandler.sendMessage(mHandler.obtainMessage(10,
					getTotalPrice()));
		}
	}

	/**
	 * Child views of one inflated row, kept in its tag so recycled rows skip findViewById.
	 */
	private final class ViewHolder {
		private ImageView shoping_im;
		private TextView shoping_tv1;
		private TextView shoping_tv2;
		private CheckBox adapter_checkbox;
		private Button add_btn;
		private Button sub_btn;
		private EditText shoping_et;

		private LinearLayout checkbox_llt;
	}
	
}
