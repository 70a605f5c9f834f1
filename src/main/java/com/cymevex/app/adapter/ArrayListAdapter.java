package com.cymevex.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A BaseAdapter over an ArrayList; subclasses only write getView. setList replaces the rows and
 * redraws the list.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	/**
	 * Starts empty, not null, so getCount is 0 before setList is called.
	 */
	protected ArrayList<T> mList = new ArrayList<T>();

	public ArrayListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * The list is stored, not copied. Passing null makes getCount return 0.
	 */
	public void setList(ArrayList<T> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
