/*
 * Binds a list of maps to amount cells, showing each map's "money" value with a 元 suffix. One
 * index, selection, marks the highlighted cell: that cell gets the selected state and white text,
 * all others orange text. The view is inflated only when no recycled view is given.
 */
package com.cymevex.app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zhibao.zhibaocare.R;

import java.util.List;
import java.util.Map;

/**
 * The grid of top-up amounts (key "money") on the charge screen; the selected amount is
 * highlighted.
 */
public class ChargeAdapter extends BaseAdapter {
	private List<Map<String, String>> data;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first amount is highlighted before any tap.
	 */
	private int selection = 0;

	public ChargeAdapter(List<Map<String, String>> data, LayoutInflater inflater) {
		this.data = data;
		this.inflater = inflater;
	}

	/**
	 * This only stores the index; the grid is redrawn after the caller calls notifyDataSetChanged.
	 */
	public void setSeclection(int position) {
		selection = position;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.a3_charge_item, parent, false);
		}
		// There is no holder, so the text view is looked up on every bind.
		TextView moneyTV = (TextView) convertView.findViewById(R.id.a3_money_tv);
		// A map without "money" shows as "null元", through string concatenation.
		moneyTV.setText(data.get(position).get("money") + "元");
		// Both the selected state and the colour are set on every bind, because a recycled cell
		// may carry the highlight of another position.
		if (position == selection) {
			moneyTV.setSelected(true);
			moneyTV.setTextColor(Color.WHITE);
		} else {
			moneyTV.setSelected(false);
			moneyTV.setTextColor(Color.parseColor("#FF8800"));
		}
		return convertView;
	}
}
