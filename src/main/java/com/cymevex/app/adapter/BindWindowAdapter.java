/*
 * Draws a read-only view of binding rows with the same row layout as the editable list. Bound rows
 * (status "1") show the name or phone, the avatar and possibly a tick. Rows of any other status
 * collapse name, avatar, tick, arrow, button and hint text. The tick follows the same
 * stored-parent-ID rule as the editable list. No click handling is attached.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

public class BindWindowAdapter extends ArrayListAdapter<BindUserBean>  {
	private boolean isNotifiIncoming;
	private boolean isRequestBind;
	private boolean isDisplayBindState;
	private boolean isEdit;
	Context context;

	public BindWindowAdapter(Context context, boolean isDisplayBindState) {
		super(context);
		this.isDisplayBindState = isDisplayBindState;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// Views are looked up once per inflated row and then reused through the tag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.item_bind_list, null);
			holder = new ViewHolder();

			holder.nameTV = (TextView) row.findViewById(R.id.disname_tv);
			holder.hintTV = (TextView) row.findViewById(R.id.bind_hint);
			holder.hintTV.setVisibility(View.VISIBLE);
			holder.deleteIV = (ImageView) row.findViewById(R.id.leftImg_IV);
			holder.stateIV = (ImageView) row.findViewById(R.id.indicate);
			holder.stateIV.setImageResource(R.drawable.tick_indicant_icon);
			holder.bindBtn = (TextView) row.findViewById(R.id.bind_btn);
			holder.hintBindTV = (TextView) row.findViewById(R.id.hint_bind_tv);
			holder.bindItem = (RelativeLayout) row.findViewById(R.id.item_bind);
			holder.headImage = (ImageView) row.findViewById(R.id.leftImgHead);
			holder.arrow = (ImageView) row.findViewById(R.id.arrow);

			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}

		final BindUserBean bean = mList.get(position);
		Log.d("ygl", "bean.getBindStatus()==" + bean.getBindStatus());
		// Set first for every row; the bound branch overwrites it and the other branch hides the
		// view.
		holder.nameTV.setText(bean.getBindName());

		// getBindStatus must not be null, since equals is called on it. The hint and delete views
		// are never touched after inflation, so they keep their inflated state on every row.
		if (bean.getBindStatus().equals("1")) {
			holder.nameTV.setVisibility(View.VISIBLE);

			holder.stateIV.setVisibility(View.VISIBLE);
			holder.bindBtn.setVisibility(View.GONE);
			holder.hintBindTV.setVisibility(View.GONE);
			holder.headImage.setVisibility(View.VISIBLE);
			// An empty bind name falls back to the phone number.
			if ("".equals(mList.get(position).getBindName())) {
				holder.nameTV.setText(mList.get(position).getBindPhone());
			} else {
				holder.nameTV.setText(mList.get(position).getBindName());
			}
		} else {
			// The bound branch above shows the avatar again on a recycled row; the arrow stays
			// hidden there, as the layout has it.
			holder.nameTV.setVisibility(View.GONE);
			holder.stateIV.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.GONE);
			holder.headImage.setVisibility(View.GONE);

			holder.hintBindTV.setVisibility(View.GONE);
			holder.bindBtn.setVisibility(View.GONE);
		}

		// Final say on the tick: it shows only when a parent ID is stored, it equals this row's
		// bind ID, default bind is "1" and isEdit is false. For example, a stored "7" and a row
		// with ID "7" and default "1" shows it.
		if ("".equals(PreferenceUtil.getParentID(mContext))
				|| !mList.get(position)
						.getBindID()
						.equals(PreferenceUtil.getParentID(mContext))
				|| !mList.get(position).getDefaultBind().equals("1") || isEdit) {
			holder.stateIV.setVisibility(View.GONE);
		} else {
			holder.stateIV.setVisibility(View.VISIBLE);
		}

		return row;
	}

	/**
	 * Same fields as the editable adapter's holder; only some are read in this class.
	 */
	static class ViewHolder {

		RelativeLayout bindItem;

		TextView nameTV;
		TextView hintTV;
		TextView hintBindTV;
		ImageView headImage;
		ImageView deleteIV;
		ImageView stateIV;
		ImageView arrow;
		TextView bindBtn;
	}

}
