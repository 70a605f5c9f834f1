/*
 * Binds a list of goods to search result rows. getView inflates the row only when no recycled view
 * is given, keeps its image and three text views in a ViewHolder tag, and fills them from the
 * goods at that position. Images go through the shared BitmapHelper loader, which is handed the
 * image view and the goods image address.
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
 * Rows of the goods search: image, name, keyword and price of each goods found.
 */
public class SearchAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied, so changes the caller makes show after notifyDataSetChanged.
	 */
	private List<ShopGoodsData> datas;

	public SearchAdapter(Context context, List<ShopGoodsData> datas) {
		this.mContext = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever rows are inserted, removed or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.a4_search_item, null);
			holder.goodsIv = (ImageView) convertView.findViewById(R.id.a4_search_goods_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.a4_search_goods_name);
			holder.keywordTv = (TextView) convertView.findViewById(R.id.a4_search_goods_keyword);
			holder.priceTv = (TextView) convertView.findViewById(R.id.a4_search_goods_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopGoodsData data = datas.get(position);
		holder.nameTv.setText(data.getGoodsName());
		holder.keywordTv.setText(data.getKeyword());
		// The raw price text is followed by the string resource R.string.yuan, so a price of
		// "9.90" shows as 9.90 followed by that suffix.
		holder.priceTv.setText(data.getPrice() + mContext.getString(R.string.yuan));
		// This runs on every bind, recycled rows included, so the image view is always pointed at
		// the image of the goods now in the row.
		BitmapHelper.getBitmapUtils(mContext).display(holder.goodsIv, data.getGoodsImg());
		return convertView;
	}

	static class ViewHolder {
		ImageView goodsIv;
		TextView nameTv;
		TextView keywordTv;
		TextView priceTv;
	}
}
