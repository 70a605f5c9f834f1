/*
 * Binds a letter-sorted contact list to rows of name and phone, with a letter header. For each
 * row, getView takes the first char of the contact's letters as its section and shows the header
 * only when the row is the first position holding that section. updateListView swaps in a new list
 * and redraws.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landenia.app.cascade.model.SortModel;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;

/**
 * The phonebook list, sorted by letter: the first contact of each letter shows the letter above
 * it.
 */
public class SortAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SortModel> list;

	public SortAdapter(Context mContext, ArrayList<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * The new list replaces the old reference rather than being copied into it, so later edits by
	 * the caller show on the next redraw.
	 */
	public void updateListView(ArrayList<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.a3_sort_item, parent, false);
			holder = new ViewHolder();
			holder.letterTV = (TextView) convertView.findViewById(R.id.a3_catalog);
			holder.nameTV = (TextView) convertView.findViewById(R.id.a3_name_tv);
			holder.phoneTV = (TextView) convertView.findViewById(R.id.a3_phone_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		int section = getSectionForPosition(position);
		// With letters "A", "A", "B" at positions 0 to 2, only positions 0 and 2 show a header. A
		// section of -1 never equals a position, so rows with no letter get none.
		if (position == getPositionForSection(section)) {
			// The header is shown or hidden on every bind, because a recycled row may still hold
			// another row's header state.
			holder.letterTV.setVisibility(View.VISIBLE);
			holder.letterTV.setText(model.getSortLetters());
		} else {
			holder.letterTV.setVisibility(View.GONE);
		}
		holder.nameTV.setText(model.getName());
		holder.phoneTV.setText(model.getPhone());
		return convertView;
	}

	/** The char of the letter the contact at this position is grouped under. */
	public int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// The char is returned as its int code, for example 'A' as 65; a null or empty value gives
		// -1.
		return letters == null || letters.length() == 0 ? -1 : letters.charAt(0);
	}

	/** The first position whose letter is this char, or -1 when no contact has it. */
	public int getPositionForSection(int section) {
		// This is a linear scan from the top, so each row bound costs a pass over the list up to
		// its section's first row.
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
			if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView letterTV;
		TextView nameTV;
		TextView phoneTV;
	}
}
