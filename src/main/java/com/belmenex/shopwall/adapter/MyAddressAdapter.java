/*
 * Binds a list of address beans to rows of an address list. getView inflates the row layout only
 * when no recycled view is given, keeps the row's four text views in a ViewHolder stored as the
 * view's tag, and refills them from the bean at each position. The list is held by reference, so a
 * caller that edits it afterwards calls notifyDataSetChanged to redraw.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevex.app.data.AddressBean;
import com.zhibao.store.R;

import java.util.ArrayList;

/**
 * Rows of the member's delivery addresses: receiver, phone, the full address, and a "默认" mark
 * on the address in use.
 */
public class MyAddressAdapter extends BaseAdapter {
	private ArrayList<AddressBean> addressList;
	private Context mContext;

	public MyAddressAdapter(ArrayList<AddressBean> addressList, Context context) {
		this.addressList = addressList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are each address's own id, not its position, so callbacks that take an id
		// receive the address id.
		return addressList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once; a recycled row reuses the holder kept in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.a4_address_item, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.a4_address_name);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.a4_address_phone);
			holder.localTv = (TextView) convertView.findViewById(R.id.a4_address_local);
			holder.inUseTv = (TextView) convertView.findViewById(R.id.a4_address_in_use);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressBean address = addressList.get(position);
		holder.nameTv.setText(address.getName());
		holder.phoneTv.setText(address.getPhone());
		// The three parts are joined with no separator, and Java string concatenation turns a null
		// part into the text "null".
		holder.localTv.setText(address.getProvince() + address.getCity() + address.getLocal());
		// Visibility is set in both cases because a recycled row may still show the mark from
		// another address. Only the exact string "1" shows the mark; any other value, null
		// included, hides it.
		holder.inUseTv.setVisibility("1".equals(address.getInUse()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	static class ViewHolder {
		TextView nameTv;
		TextView phoneTv;
		TextView localTv;
		TextView inUseTv;
	}
}
