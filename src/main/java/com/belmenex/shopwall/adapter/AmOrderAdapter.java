/*
 * Binds a list of string maps to order rows, filling name, state and time and labelling each row's
 * button from the "appraise" entry. Only the label "评价" gives the button its active style and
 * makes it open AppraiseActivity. Any other label gets the plain style and no click action.
 * Inflated rows keep a ViewHolder in their tag, so recycled rows skip the view lookups.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cymevex.app.discover.AppraiseActivity;
import com.zhibao.store.R;

import java.util.List;
import java.util.Map;

public class AmOrderAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> data;
	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list as is, so rows reflect later changes to it once the adapter is
	 * notified.
	 */
	public AmOrderAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every row, and getItemId returns 0, so callers must read rows from the
		// list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.order_item, null);
			holder.order_tv1 = (TextView) convertView.findViewById(R.id.order_tv1);
			holder.order_tv2 = (TextView) convertView.findViewById(R.id.order_tv2);
			holder.order_tv3 = (TextView) convertView.findViewById(R.id.order_tv3);
			holder.order_tv4 = (TextView) convertView.findViewById(R.id.order_tv4);
			holder.order_btn = (Button) convertView.findViewById(R.id.order_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 Log.d("ygl", "position=="+position);
		 // Every map needs an "appraise" value. The match is exact, so any other text, including
		 // extra spaces, takes the plain branch.
		 if (data.get(position).get("appraise").equals("评价")) {
			 holder.order_btn.setBackgroundResource(R.drawable.btn_bg);
			 holder.order_btn.setTextColor(0xfffe794b);
			 // A recycled view keeps this listener, so the other rows clear it below.
			 holder.order_btn.setOnClickListener(new View.OnClickListener() {
				 
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context, AppraiseActivity.class);
						context.startActivity(intent);
						
					}
				});
		 } else {
			 holder.order_btn.setBackgroundResource(R.drawable.order_cannl);
			 holder.order_btn.setTextColor(0xff000000);
			 holder.order_btn.setOnClickListener(null);
		 }
		 holder.order_btn.setText(data.get(position).get("appraise"));
		 holder.order_tv2.setText(data.get(position).get("state"));
		 holder.order_tv1.setText(data.get(position).get("name"));
		 // The time value is appended directly after the fixed prefix, with no separator.
		 holder.order_tv4.setText("叫服务时间"+data.get(position).get("time"));
		return convertView;
	}

	private class ViewHolder {
		private TextView order_tv1;
		private TextView order_tv2;
		private TextView order_tv3;
		private TextView order_tv4;
		private Button order_btn;
	}

}
