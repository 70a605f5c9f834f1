/*
 * Binds a list of maps to rows that show a name, a time, a server text and a background image
 * taken from a drawable resource id. Inflated rows are reused, but their child views are looked up
 * again on every bind.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhibao.store.R;

import java.util.List;
import java.util.Map;

public class AmbitusAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> data;
	
	public AmbitusAdapter(Context context, List<Map<String, Object>> data) {
		this.context=context;
		this.data=data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView==null) {
			convertView =LayoutInflater.from(context).inflate(R.layout.ambitus_lv, null);
			
		}
		// A fresh holder is built on each call and is not stored in the tag, so findViewById runs
		// on every bind.
		ViewHolder holder=new ViewHolder();
		holder.ambitus_im=(ImageView)convertView.findViewById(R.id.ambitus_im);
		holder.ambitus_tv1=(TextView) convertView.findViewById(R.id.ambitus_tv1);
		holder.ambitus_tv2=(TextView) convertView.findViewById(R.id.ambitus_tv2);
		holder.ambitus_tv3=(TextView) convertView.findViewById(R.id.ambitus_tv3);
		// Values are converted with toString, so the name, time and server entries must be
		// present.
		holder.ambitus_tv1.setText(data.get(position).get("name").toString());
		holder.ambitus_tv2.setText(data.get(position).get("time").toString());
		holder.ambitus_tv3.setText(data.get(position).get("server").toString());
		// The "image" entry must be an Integer resource id, because any other type fails the cast.
		holder.ambitus_im.setBackgroundResource((Integer) data.get(position).get("image"));
		return convertView;
	}
	private class ViewHolder{
		private ImageView ambitus_im;
		private TextView ambitus_tv1;
		private TextView ambitus_tv2;
		private TextView ambitus_tv3;
	}

}
