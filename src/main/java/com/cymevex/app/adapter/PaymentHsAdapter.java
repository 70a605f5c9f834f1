/*
 * Lists payment history rows, each a map of strings read by the keys payTime, ordersName and
 * price. getView reuses rows through a ViewHolder and writes the order name, the payment time, and
 * the price as a negative amount with two decimals.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zhibao.zhibaocare.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class PaymentHsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> data;
	public PaymentHsAdapter(Context context,List<Map<String, String>> data) {
		this.context=context;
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
		ViewHolder holder = null;
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.payment_history_lv, null);
			holder = new ViewHolder();
			holder.payment_tv = (TextView) convertView.findViewById(R.id.payment_tv);
			holder.history_money_tv = (TextView) convertView.findViewById(R.id.history_money_tv);
			holder.payment_time_tv = (TextView) convertView.findViewById(R.id.payment_time_tv);
			holder.affirm_tv = (TextView) convertView.findViewById(R.id.affirm_tv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The substring spans the whole string, so the time is shown unchanged; payTime must be
		// present, or this line throws.
		String time = data.get(position).get("payTime").substring(0, data.get(position).get("payTime").length());
		holder.payment_tv.setText(data.get(position).get("ordersName"));
		holder.payment_time_tv.setText(time);
		// price must be a parseable number, since a missing or malformed value makes parseDouble
		// throw. With pattern 0.00 a price of "12.5" shows as -12.50 and "3" as -3.00.
		double price = Double.parseDouble(data.get(position).get("price"));
		DecimalFormat df =  new DecimalFormat("0.00");
		holder.history_money_tv.setText("-"+df.format(price));
		return convertView;
	}
	private class ViewHolder {
		private TextView payment_tv;
		private TextView history_money_tv;
		private TextView payment_time_tv;
		private TextView affirm_tv;
	}
}
