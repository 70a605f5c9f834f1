/*
 * Binds the goods of one order to read-only rows. getView inflates the row only when no recycled
 * view is given, caches its image and three text views in a ViewHolder tag, and fills name,
 * labelled price and labelled count from the goods at each position. The image is loaded through
 * the shared BitmapHelper loader on every bind, so recycled rows get the right picture.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.utils.BitmapHelper;
import com.zhibao.store.R;

import java.util.List;

/**
 * Read-only rows of the goods of an order (logistics screen): image, name, "售价：p元" and
 * "数量：n" (the count is held in shopingCount).
 */
public class ShopGoodsShowAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShopGoodsData> goodsList;

	public ShopGoodsShowAdapter(Context context, List<ShopGoodsData> goodsList) {
		this.mContext = context;
		this.goodsList = goodsList;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are stable only while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Layout inflation and view lookups happen only for a new row; a recycled row takes its
		// cached holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.a4_goods_show_item, null);
			holder.goodsIv = (ImageView) convertView.findViewById(R.id.a4_show_goods_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.a4_show_goods_name);
			holder.priceTv = (TextView) convertView.findViewById(R.id.a4_show_goods_price);
			holder.countTv = (TextView) convertView.findViewById(R.id.a4_show_goods_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopGoodsData data = goodsList.get(position);
		holder.nameTv.setText(data.getGoodsName());
		// The label and the currency suffix wrap the raw price text, so a price of "12" shows as
		// 售价：12 followed by R.string.yuan.
		holder.priceTv.setText("售价：" + data.getPrice() + mContext.getString(R.string.yuan));
		// Java string concatenation turns a null count into the text "null" after the label.
		holder.countTv.setText("数量：" + data.getShopingCount());
		// A recycled row's image view is handed the current goods image on every bind.
		BitmapHelper.getBitmapUtils(mContext).display(holder.goodsIv, data.getGoodsImg());
		return convertView;
	}

	static class ViewHolder {
		ImageView goodsIv;
		TextView nameTv;
		TextView priceTv;
		TextView countTv;
	}
}
