/*
 * Binds a list of maps to message rows: text, time and a head photo. getView inflates the row only
 * when no recycled view is given and caches its three views in a ViewHolder tag. Each bind first
 * sets a placeholder head image, then hands the row's photo address to the BitmapHelper loader
 * only when it is an http or https address.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.utils.BitmapHelper;
import com.zhibao.zhibaocare.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the message centre: the sender's head photo, the message text and its time (map keys
 * content, time, headPhoto).
 */
public class PushMessageAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> data;

	public PushMessageAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.a3_push_message_item, parent, false);
			holder = new ViewHolder();
			holder.headIV = (ImageView) convertView.findViewById(R.id.a3_head_iv);
			holder.contentTV = (TextView) convertView.findViewById(R.id.a3_content_tv);
			holder.timeTV = (TextView) convertView.findViewById(R.id.a3_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = data.get(position);
		holder.contentTV.setText(item.get("content"));
		holder.timeTV.setText(item.get("time"));
		String headPhoto = item.get("headPhoto");
		// The placeholder is set first on every bind, because a recycled row may still show the
		// photo of another message.
		holder.headIV.setImageResource(R.drawable.unknown_heard);
		if (headPhoto != null && (headPhoto.toLowerCase().startsWith("http://") || headPhoto.toLowerCase().startsWith("https://"))) {
			BitmapHelper.getBitmapUtils(context).display(holder.headIV, headPhoto);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView headIV;
		TextView contentTV;
		TextView timeTV;
	}
}
