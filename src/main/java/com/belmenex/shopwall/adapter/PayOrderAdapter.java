/*
 * Backs a list of order rows, where each row shows a product's name, price and image, plus a count
 * box with minus and plus buttons. Every change to a count is written into that row's map under
 * proCount, and then an internal message with what 1 is posted. On that message the adapter adds
 * up count times price over all rows and sends the result to the caller's handler as message 10,
 * with a Float total as obj. Rows are recycled through a ViewHolder, and the count box's tag
 * always holds the row's current position, which the watcher and both buttons read.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.utils.BitmapHelper;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zhibao.store.R;

import java.util.List;
import java.util.Map;

public class PayOrderAdapter extends BaseAdapter {
	Context context;
	private List<Map<String, String>> data;
	private LayoutInflater inflater;
	/**
	 * Set from the count box's tag when a touch on it ends; it starts at -1 before any touch.
	 */
	private Integer index = -1;
	/**
	 * Caller-supplied handler that receives each recomputed total.
	 */
	private Handler mHandler;
	/**
	 * Bound to the looper of the thread that builds the adapter, so totals are summed there after
	 * each count change.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				// For example, counts 2 and 1 at prices "3.5元" and "4" give 2×3.5+1×4 = 11.0.
				mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()));
			}
		}
	};

	/**
	 * Keeps the caller's list itself, so count edits change the caller's maps.
	 */
	public PayOrderAdapter(Context context, List<Map<String, String>> data,
			LayoutInflater inflater, Handler mHandler) {
		this.context = context;
		this.data = data;
		this.inflater = inflater;
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pay_order_lv, null);
			holder = new ViewHolder();
			holder.confirm_im = (ImageView) convertView
					.findViewById(R.id.confirm_im);
			holder.confirm_tv1 = (TextView) convertView
					.findViewById(R.id.confirm_tv1);
			holder.confirm_tv2 = (TextView) convertView
					.findViewById(R.id.confirm_tv2);
			holder.sub_btn = (Button) convertView.findViewById(R.id.sub_btn);
			holder.add_btn = (Button) convertView.findViewById(R.id.add_btn);
			holder.num_et = (EditText) convertView.findViewById(R.id.num_et);
			// Written once on inflation and again on every reuse below, so it always names the
			// item the row shows now.
			holder.num_et.setTag(position);
			holder.num_et
					.setOnTouchListener(new android.view.View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								index = (Integer) v.getTag();
							}

							// Returning false lets the EditText still take focus and place the
							// cursor as usual.
							return false;
						}
					});
			class MyTextWatcher implements TextWatcher {
				private ViewHolder mHolder;

				public MyTextWatcher(ViewHolder holder) {
					mHolder = holder;
				}

				@Override
				public void afterTextChanged(Editable s) {
					// An empty field is not written back, so clearing the box leaves the previous
					// count in the map. A typed count becomes the row's count and the total follows.
					if (s == null || "".equals(s.toString())) {
						return;
					} else {
						int position = (Integer) mHolder.num_et.getTag();
						data.get(position).put("proCount",
								s.toString());
						handler.sendMessage(handler.obtainMessage(1));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

			}
			// Attached only when a view is inflated, since a recycled view keeps its watcher.
			holder.num_et.addTextChangedListener(new MyTextWatcher(holder));
			holder.num_et.setSelection(holder.num_et.getText().length());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row now shows a different item
			holder.num_et.setTag(position);
		}
		final ViewHolder itemHolder = holder;
		// Replaced on each bind, but the position is read from the tag rather than captured,
		// matching the watcher.
		holder.sub_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					int position = (Integer) itemHolder.num_et.getTag();
					// The row's count, which the box writes back whenever it holds a number; an
					// emptied box steps from the last count.
					String edittextStr = data.get(position).get("proCount");
					// Throws NumberFormatException if proCount does not hold an integer string.
					int num = Integer.parseInt(edittextStr);
					// 当减一的结果小于1时，值为1
					if (--num < 1) {
						num = 1;
					}
					data.get(position).put("proCount", num + "");
					// This also fires the watcher, which stores the same value and posts its own
					// total request.
					itemHolder.num_et.setText(num + "");
					handler.sendMessage(handler
							.obtainMessage(1, Integer.valueOf(num)));

			
			}
		});
		holder.add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
					int position = (Integer) itemHolder.num_et.getTag();
					String edittextStr = data.get(position).get("proCount");
					int num = Integer.parseInt(edittextStr);
					// No upper limit: 5 becomes 6 with each press.
					num++;
					data.get(position).put("proCount", num + "");
					itemHolder.num_et.setText(num + "");
					handler.sendMessage(handler
							.obtainMessage(1, Integer.valueOf(num)));

			
			}
		});
        holder.confirm_tv1.setText(data.get(position).get("proName"));
        holder.confirm_tv2.setText(data.get(position).get("proPrice"));
        // Setting the text fires the watcher, which writes proCount back for this position, so the
        // tag must already point at this position.
        holder.num_et.setText(data.get(position).get("proCount"));
        // Loads the image only when the URL starts with http, in any letter case.
        if (data.get(position).get("proImageUrl").toLowerCase().startsWith("http")) {
			BitmapHelper
			.getBitmapUtils(context)
			.display(
					holder.confirm_im,
					data.get(position).get("proImageUrl"),
					new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {
                            // Removes this row's URL from the bitmap cache after a failed load.
                            BitmapHelper.getBitmapUtils(context).clearCache(data.get(position).get("proImageUrl"));
						}
					});
        }
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row, so rebinding skips findViewById.
	 */
	private final class ViewHolder {
		ImageView confirm_im;
		TextView confirm_tv1;
		TextView confirm_tv2;
		Button add_btn;
		EditText num_et;
		Button sub_btn;
		Button confirm_btn;
		TextView confirm_money_tv;
	}

	/**
	 * Sums count × price over every row, removing the 元 suffix before parsing; rows "2","3.5元" and
	 * "1","4" give 11.0.
	 */
	public float getAllPrice() {
		float price = 0;
		for (int i = 0; i < data.size(); i++) {
			int quantity = Integer.parseInt(data.get(i).get("proCount"));
			float totalPrice = Float.parseFloat(data.get(i).get("proPrice")
					.replace("元", ""));
			price += quantity * totalPrice;
		}
		return price;
	}

	/**
	 * Same sum as getAllPrice; the internal handler calls this one, and it returns 0 for an empty
	 * list.
	 */
	public float getTotalPrice() {
		float totalPrice = 0;
		for (int i = 0; i < data.size(); i++) {
			int quantity = Integer.parseInt(data.get(i).get("proCount"));
			float price = Float.parseFloat(data.get(i).get("proPrice")
					.replace("元", ""));
			totalPrice += quantity * price;
		}

		return totalPrice;
	}
}
