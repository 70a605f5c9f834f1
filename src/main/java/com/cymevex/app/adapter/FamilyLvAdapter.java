/*
 * Shows a list of maps as rows, each labeled with its "name" value. setButtonVisibility switches
 * every row between a plain mode and one showing a delete button and an arrow. The arrow opens
 * AddFamilyACtivity in the second mode. Confirming a delete removes the entry by index from the
 * same list object the caller passed in, then redraws.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.me.AddFamilyACtivity;
import com.zhibao.zhibaocare.R;

import java.util.List;
import java.util.Map;

public class FamilyLvAdapter extends BaseAdapter {
	LayoutInflater inflater;
	/**
	 * Held by reference, so removals made by the delete dialog also change the caller's list.
	 */
	private List<Map<String, String>> data;
	Context context;
	/**
	 * Replaced with a new dialog on each delete click.
	 */
	private MyDialog mAlertDailog;
	private boolean isVisiable = false;
	public FamilyLvAdapter(Context context,
			List<Map<String, String>> data){
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null){
			convertView=LayoutInflater.from(context)
					.inflate(R.layout.family_lv, null);
			convertView.setTag(holder);
		} else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// A fresh holder is built and its views looked up on every call, so the holder read from
		// the tag above plays no part in the result.
		holder = new ViewHolder();
		holder.family_lv_im1=(ImageView)convertView.findViewById(R.id.family_lv_im1);
		holder.family_lv_tv=(TextView)convertView.findViewById(R.id.family_lv_tv);
		holder.family_lv_im2=(ImageView)convertView.findViewById(R.id.family_lv_im2);
		holder.delete_btn=(Button)convertView.findViewById(R.id.delete_btn);
		holder.family_lv_tv.setText(data.get(position).get("name"));
		setData2UI(holder,position);
		
		return convertView;
	}
	/**
	 * Stores the mode and redraws all rows so each one picks it up in setData2UI.
	 */
	public void setButtonVisibility( boolean visibility ){  
	       this.isVisiable = visibility;  
	       
	       notifyDataSetChanged();  
	}

	private class ViewHolder{
		private ImageView family_lv_im1;
		private TextView family_lv_tv;
		private ImageView family_lv_im2;
		private Button delete_btn;
	}
	private void setData2UI(final ViewHolder holder,final int position) {
		holder.family_lv_tv.setText(data.get(position).get("name"));
		// In the visible mode the arrow gets its arrow background; otherwise the delete button and
		// arrow are removed from the layout.
		if(isVisiable){
			holder.delete_btn.setVisibility(View.VISIBLE);
			holder.family_lv_im2.setVisibility(View.VISIBLE);
			holder.family_lv_im2.setBackgroundResource(com.zhibao.store.R.drawable.arrow);
		}else{
			holder.delete_btn.setVisibility(View.GONE);
			holder.family_lv_im2.setVisibility(View.GONE);
		}
		holder.family_lv_im2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts AddFamilyACtivity with an explicit intent from the adapter's context; in
				// the other mode the arrow's background switches to the choose drawable instead.
				if(isVisiable){
					Intent intent=new Intent();
					intent.setClass(context, AddFamilyACtivity.class);
					context.startActivity(intent);
				}else{
					holder.family_lv_im2.setBackgroundResource(R.drawable.choose);
				}							
			}
		});	
		holder.delete_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {		
				mAlertDailog = new MyDialog(context, "确定要移除该家庭成员吗？", "取消", "确定",
			           new MyDialog.OnUnbindDialogListener(){
							@Override
							public void execute() {
							}
			           }, 
			           new MyDialog.OnUnbindDialogListener(){
			        	   @Override
			   			 public void execute() {
			        	   // Removes by the index captured when the row was drawn;
			        	   // notifyDataSetChanged then redraws so the remaining rows take their
			        	   // new positions.
			        	   data.remove(position);
			        	   notifyDataSetChanged();
			       }
			           });
				mAlertDailog.show();	
			}
		});
	}
}
