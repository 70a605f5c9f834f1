/*
 * Feeds a histogram of pedometer rates from an array of PedometerRateBean, one bar per entry. Each
 * bar's height is the entry's percentage of 90% of maxViewHeight, which is inherited from
 * HistogramBaseAdapter, and its label is a five-character slice of the entry's time.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.app.data.PedometerRateBean;
import com.zhibao.zhibaocare.R;

public class PedometerRateAdapter extends HistogramBaseAdapter {
	private Context mContext;
	private PedometerRateBean[] mPedometerRates;

	public PedometerRateAdapter(Context context, PedometerRateBean[] dayDatas) {
		mContext = context;
		mPedometerRates = dayDatas;
	}

	/**
	 * Only swaps the array; it does not call notifyDataSetChanged.
	 */
	public void setHistograms(PedometerRateBean[] dayDatas) {
		mPedometerRates = dayDatas;
	}

	@Override
	public int getCount() {
		return mPedometerRates.length;
	}

	@Override
	public Object getItem(int position) {
		return mPedometerRates[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pedometer_rate_item, null);
			holder = new ViewHolder();
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.v_histogram =  convertView.findViewById(R.id.v_histogram);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		float percentage =  mPedometerRates[position].getPercentage();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		convertView.setLayoutParams(p);
		
		// No cap is applied here: 50 gives 0.45 of maxViewHeight, 100 gives 0.9, and values above
		// about 111 exceed the full height.
		int height = (int) (percentage / 100f * maxViewHeight * 0.9);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.v_histogram.getLayoutParams();
		params.height = height;
		holder.v_histogram.setBackgroundResource(com.zhibao.store.R.color.common_title_background);
		// getTime() must have at least ten characters; the label is characters 5 through 9.
		holder.time_tv.setText(mPedometerRates[position].getTime().substring(5, 10));
		return convertView;
	}

	
	static class ViewHolder{
		TextView time_tv;
		View v_histogram;
	}
}
