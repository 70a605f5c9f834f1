/*
 * Feeds a histogram of step counts, one bar per StepBean. getView inflates or reuses a row, labels
 * it with the bean's time, and sets the bar's height from its percentage scaled against
 * maxViewHeight, which is inherited from HistogramBaseAdapter. The flag chosen at construction
 * decides whether the label shows the whole time string or only its last five characters.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.app.data.StepBean;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;

public class HealthStepAdapter extends HistogramBaseAdapter {
	private Context mContext;
	ArrayList<StepBean> mSteps = new ArrayList<StepBean>();
	/**
	 * Only the value 1 selects the full-time label; any other value trims it.
	 */
	private int flag;//1代表日计步页面，其他为周计步页面

	public HealthStepAdapter(Context context, ArrayList<StepBean> step,int flag) {
		mContext = context;
		mSteps = step;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return mSteps.size();
	}

	@Override
	public Object getItem(int position) {
		return mSteps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.health_step_item, null);
			holder = new ViewHolder();
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.v_histogram =  convertView.findViewById(R.id.v_histogram);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		StepBean bean = mSteps.get(position);
		float percentage = bean.getPercentage();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		convertView.setLayoutParams(p);
		Log.d("ygl", "bean.getTime()=="+bean.getTime());
		// In the trimming branch getTime() must have at least five characters, or substring
		// throws.
		if (flag==1) {
			//日计步：时间直接显示
			holder.time_tv.setText(bean.getTime());
		}else {
			//周计步：只显示日期的最后5个字符（月-日）
			holder.time_tv.setText(bean.getTime().substring(bean.getTime().length()-5, bean.getTime().length()));
		}
		
		// 柱状高度上限为135%
		if (percentage > 135){
			percentage = 135;
		}
		// Percentages above 135 are capped first, so a bar never exceeds 0.81 of maxViewHeight:
		// 200 becomes 135, and 135 / 150 * 0.9 = 0.81, while 50 gives 0.3.
		int height = (int) (percentage / 150f * maxViewHeight * 0.9);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.v_histogram.getLayoutParams();
		params.height = height;
		holder.v_histogram.setBackgroundResource(com.zhibao.store.R.color.health_step_orange);
		return convertView;
	}

	
	static class ViewHolder{
		TextView time_tv;
		View v_histogram;
	}
}
