/*
 * Binds a list of function entries to grid cells of an icon and a title. getView inflates the cell
 * only when no recycled view is given, keeps both views in a ViewHolder tag, and sets them from
 * the entry's resource ids. The list is used by reference, not copied.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.data.FuctionData;
import com.zhibao.zhibaocare.R;

import java.util.List;

/**
 * 首页功能网格的适配器：每格一个图标和一行标题。
 */
public class GridViewAdapter extends BaseAdapter {
	private List<FuctionData> mList;
	private Context mContext;

	public GridViewAdapter(List<FuctionData> list, Context context) {
		this.mList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The parent is passed with attach set to false, so the grid's layout parameters apply
			// to the cell without adding it to the parent here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.a2_grid_function_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.a2_function_icon);
			holder.title = (TextView) convertView.findViewById(R.id.a2_function_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FuctionData data = mList.get(position);
		// Both values are resource ids, not loaded objects: the icon must be a drawable id and the
		// title a string id.
		holder.icon.setImageResource(data.getIconRes());
		// This uses TextView.setText(int), which looks up a string resource, so a plain number
		// passed in is taken as a resource id, not shown as text.
		holder.title.setText(data.getTitleRes());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
