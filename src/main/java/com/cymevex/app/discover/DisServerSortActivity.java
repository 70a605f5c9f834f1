/*
 * Shows a fixed grid of six service icons inside a scroll view, plus title actions. Every icon
 * opens AmbitusServreActivity, whatever its position. The server view opens DisAmbitusActivity and
 * the right title opens MyOrderActivity.
 */
package com.cymevex.app.discover;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landenia.app.base.BaseActivity;
import com.cymevex.app.customview.MyGridView;
import com.zhibao.store.R;

public class DisServerSortActivity extends BaseActivity{

	private MyGridView mGridView;
	/**
	 * imagesN supplies each cell's image, and its length sets the grid's item count.
	 */
	private int[] imagesN = { R.drawable.accompany_n , R.drawable.clean_n, R.drawable.medical_n, R.drawable.purchase_n, R.drawable.washing_n, R.drawable.repair_n};
	private int[] imagesP = { R.drawable.accompany_p , R.drawable.clean_p, R.drawable.medical_p, R.drawable.purchase_d, R.drawable.washing_p, R.drawable.repair_p};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dis_server_sort);
		
		setTitleText(R.string.ambitus);
		setRightTitleText(R.string.my_order);
		
		findView();
	}
	private void findView(){
		mGridView =(MyGridView)findViewById(R.id.sort);
		MyAdapter adapter = new MyAdapter(this);
		mGridView.setAdapter(adapter);
		
		//滚动到固定位置
		findViewById(R.id.mScrollView).scrollTo(0, 20);
	}
	/**
	 * Handles the exit, server and right-title views; other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.exit) {
			finish();
		} else if (v.getId()== R.id.server){
			jumpToPage(DisAmbitusActivity.class, null, false, 0);
		} else if (v.getId()==R.id.title_right_text) {
			jumpToPage(MyOrderActivity.class, null, false, 0);
		} 
	}
	
	class MyAdapter extends BaseAdapter {
		private Context context;
		MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imagesN.length;
		}

		/**
		 * Returns the position itself, since no item objects back this adapter.
		 */
		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		/**
		 * Reuses the Holder of a recycled cell when one is given. The image and click listener are
		 * set on every call, because a recycled cell may come from any position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			
			if (convertView == null) {
				holder = new Holder();
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_image, null);
				holder.image = (ImageView) convertView.findViewById(R.id.imageHead);
				convertView.setTag(holder);
			}else {
				holder = (Holder)convertView.getTag();
			}

			holder.image.setImageResource(imagesN[position]);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jumpToPage(AmbitusServreActivity.class, null, false, 0);
				}
			});
			return convertView;
		}
		
		class Holder {
			ImageView image;
		}
		
	}

}
