/*
 * Binds the entries of a parcel's logistics trace to two-line rows. getView inflates the row only
 * when no recycled view is given, caches the info and time text views in a ViewHolder tag, and
 * copies the entry's info and ltime fields into them. The list is used by reference, so the caller
 * redraws through notifyDataSetChanged after changing it.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmenex.shopwall.data.ShopLogisticsData;
import com.zhibao.store.R;

import java.util.List;

/**
 * Rows of a parcel's logistics trace: the trace text and its time, in the order the server sends
 * them.
 */
public class ShopLogisticsAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShopLogisticsData> logisticsList;

	public ShopLogisticsAdapter(Context context, List<ShopLogisticsData> logisticsList) {
		this.mContext = context;
		this.logisticsList = logisticsList;
	}

	@Override
	public int getCount() {
		return logisticsList.size();
	}

	@Override
	public Object getItem(int position) {
		return logisticsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions; a trace has no id of its own here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate the layout once and look up both views; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.a4_logistics_item, null);
			holder.infoTv = (TextView) convertView.findViewById(R.id.a4_logistics_info);
			holder.timeTv = (TextView) convertView.findViewById(R.id.a4_logistics_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopLogisticsData data = logisticsList.get(position);
		// Both values are read straight from the data object's fields, with no getters and no
		// formatting, so the server's text is shown as it comes.
		holder.infoTv.setText(data.info);
		holder.timeTv.setText(data.ltime);
		return convertView;
	}

	static class ViewHolder {
		TextView infoTv;
		TextView timeTv;
	}
}
