/*
 * Draws one vertical bar per RateBean for a histogram list. Bar height scales the bean's
 * percentage against the inherited maxViewHeight, and bar color follows the average rate. Labels
 * show the rate and a time, and flag picks which parts of the time and minute strings appear.
 * setHistograms swaps the data list without redrawing.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.app.data.RateBean;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;

public class HealthRateAdapter extends HistogramBaseAdapter{
	private  Context mContext;
	private  ArrayList<RateBean> rates = new ArrayList<RateBean>();
	private int flag;
	public HealthRateAdapter(Context context,ArrayList<RateBean> rates,int flag){
		this.mContext = context;
		this.rates = rates;
		this.flag=flag;
		
	}
	
	/**
	 * Replaces the list reference only; the caller has to trigger a redraw for the new bars to
	 * appear.
	 */
	public void setHistograms(ArrayList<RateBean> rates){
		this.rates = rates;
	}
	
	@Override
	public int getCount() {
		return rates.size();
	}

	@Override
	public Object getItem(int position) {
		return rates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.health_rate_item, null);
			holder = new ViewHolder();
			holder.tv_value=(TextView)convertView.findViewById(R.id.value_tv);
			holder.time_tv=(TextView)convertView.findViewById(R.id.time_tv);
			holder.v_histogram=convertView.findViewById(R.id.v_histogram);
			holder.minute_tv=(TextView)convertView.findViewById(R.id.minute_tv);
			
			convertView.setTag(holder);
		}
		else 
			holder= (ViewHolder) convertView.getTag();
			
			
			RateBean bean = rates.get(position);
			float percentage = bean.getPercentage();
			// Each item is forced to wrap its width and fill the parent's height, so bars share a
			// common baseline.
			convertView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// An average rate of zero or below shows "no data" text instead of a number.
			if(bean.getAverRate()>0){
				
				holder.tv_value.setText(bean.getAverRate()+"BMP");
			} else{
				holder.tv_value.setText("无数据");
				
			}
			
			// Flag 1 shows the last five characters of time. Flag 2 shows the full time plus the
			// last five of minute. Flag 3 trims both. A string shorter than five characters throws
			// StringIndexOutOfBoundsException. Other flags leave the recycled labels unchanged.
			if(flag==1){
				holder.time_tv.setText(bean.getTime().substring(bean.getTime().length()-5, bean.getTime().length()));
			}else if(flag==2){
				holder.time_tv.setText(bean.getTime());
				holder.minute_tv.setText(bean.getMinute().substring(bean.getMinute().length()-5, bean.getMinute().length()));
			}else if(flag==3){
				holder.time_tv.setText(bean.getTime().substring(bean.getTime().length()-5, bean.getTime().length()));
				holder.minute_tv.setText(bean.getMinute().substring(bean.getMinute().length()-5, bean.getMinute().length()));
			}
			
			// Capping at 135 keeps bars at most 135/160 × 0.9 ≈ 76% of maxViewHeight. Example: 80
			// with maxViewHeight 400 gives 80/160 × 400 × 0.9 = 180 pixels; 150 is capped and
			// gives 303.
			if (percentage>135.0F){
					percentage = 135.0F;
			}
			int height = (int) ((percentage /160.0F)*
					maxViewHeight*0.9);
			LinearLayout.LayoutParams layoutParams = 
					(LinearLayout.LayoutParams) 
					holder.v_histogram.getLayoutParams();
			layoutParams.height = height;
			// Above 0 and below 50 is green, 50 through 100 blue, above 100 orange. A rate of 0 or
			// less sets no color, so a recycled bar keeps its old one.
			if (bean.getAverRate()>0 && bean.getAverRate()<50){
				holder.v_histogram.setBackgroundResource(com.zhibao.store.R.color.health_rate_green);
			}else if (bean.getAverRate()>=50 && bean.getAverRate()<=100){
				holder.v_histogram.setBackgroundResource(com.zhibao.store.R.color.health_rate_blue);
			}else if (bean.getAverRate()>100){
				holder.v_histogram.setBackgroundResource(com.zhibao.store.R.color.health_step_orange);
			}

		return convertView;
	}

	static class ViewHolder {
		
		TextView tv_value;
		TextView time_tv;
		View v_histogram;
		TextView minute_tv;
	}

}
