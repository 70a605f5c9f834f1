/*
 * Shows favourite goods with a name, a price and an image loaded asynchronously, plus a checkbox
 * that appears only in selection mode. Selection lives in each FavGoodsData's selected flag, which
 * every bind copies into the checkbox. deleteSelected joins the ids of the selected items into one
 * request. When the server answers with ret_code "0", FavouriteResponse removes the items still
 * flagged from the same list and refreshes, while MyError turns Volley failures into toasts.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.belmenex.shopwall.data.FavGoodsData;
import com.belmenex.shopwall.utils.ShopWallHttpUtil;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.PreferenceUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectAdapter extends BaseAdapter {
	/**
	 * This is the caller's list, and successful deletions remove entries from it in place.
	 */
	private ArrayList<FavGoodsData> datas;
	private Context context;
	/**
	 * Read by setData2UI on every bind, so a change applies only after the list is redrawn.
	 */
	private boolean isVisiable;// 是否显示多选按钮
	
	public CollectAdapter(ArrayList<FavGoodsData> datas,Context context) {
		this.datas = datas;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.collect_adapter, null);
			holder.collect_im = (ImageView) convertView.findViewById(R.id.collect_im);
			holder.collect_tv1 = (TextView) convertView.findViewById(R.id.collect_tv1);
			holder.collect_tv2 = (TextView) convertView.findViewById(R.id.collect_tv2);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.collect_tv1.setText(datas.get(position).getGoods().getGoodsName());
		// The price is followed directly by the currency string resource, with no space between
		// them.
		holder.collect_tv2.setText(datas.get(position).getGoods().getPrice()+context.getString(R.string.yuan));

		// The callback sets the bitmap itself. On failure it drops this row's image URL from the
		// cache, so a later display downloads the image again.
		BitmapHelper.getBitmapUtils(context).display(holder.collect_im, datas.get(position).getGoods().getGoodsImg(), new BitmapLoadCallBack<ImageView>() {

			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				container.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				BitmapHelper.getBitmapUtils(context).clearCache(datas.get(position)
						.getGoods().getGoodsImg());
			}
		});
		setData2UI(holder, position);
		
		return convertView;
	}

	/**
	 * 显示复选框
	 * 
	 * @param b
	 */
	public void setCheckBoxVisibility(boolean b) {
		// notifyDataSetChanged rebinds the visible rows so that each checkbox picks up the new
		// visibility.
		this.isVisiable = b;
		notifyDataSetChanged();
	}

	/**
	 * 根据状态决定是否显示复选框
	 */
	private void setData2UI(ViewHolder holder, final int position) {
		FavGoodsData favouriteInfo = datas.get(position);
			
		if (isVisiable) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// Checked state is copied from the model on each bind, so a recycled row never keeps
		// another item's tick.
		holder.checkBox.setChecked(favouriteInfo.isSelected());
	}

	/**
	 * Only resets the flags. The list shows the change after the next redraw, such as a call to
	 * notifyDataSetChanged or setCheckBoxVisibility.
	 */
	public void clearSelectStatus() {
		for (FavGoodsData info : datas) {
			info.setSelected(false);
		}
	}

	class ViewHolder {
		ImageView collect_im;
		TextView collect_tv1;
		TextView collect_tv2;
		// checkbox
		CheckBox checkBox;
	}

	public void deleteSelected() {
		// Builds a comma-separated id list in list order; for example, selected ids "3" and "7"
		// give "3,7". With nothing selected the list stays empty and the request is still sent.
		String id ="";
		for (int i = 0; i < datas.size(); i++) {
			if(datas.get(i).isSelected()){
				if(TextUtils.isEmpty(id)){
					id = datas.get(i).getGoods().getId();
				}else{
					id += ","+datas.get(i).getGoods().getId();
				}
			}
		}
		// 删除操作	
		Map<String, String> params = new HashMap<String, String>();
		params.put("goodsIds", id);
		params.put("memberId", PreferenceUtil.getId(context));
		System.out.println("====== "+params.get("ids"));
		ShopWallHttpUtil.addVolComm(context, params);
		// FavouriteResponse and MyError handle the outcome of this request, which is tagged
		// "CollectAdapter".
		HttpClientUtil.httpPostForNormal(Constant.ShopCancelFavoriteURL, params, new FavouriteResponse(), new MyError(), "CollectAdapter");
	}

	class FavouriteResponse implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			try {
				JSONObject data = new JSONObject(response);
				// A missing ret_code throws an exception that is caught below, and any code other
				// than "0" leaves the list untouched.
				String code = data.getString("ret_code");
				if("0".equals(code)){
					String message = context.getResources().getString(R.string.production_cancel_favorite);
					Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Removal goes through the iterator so the list can shrink while it is looped
					// over. It removes the items flagged at response time, not the ones whose ids
					// were sent in the request.
					Iterator<FavGoodsData> iterator = datas.iterator();
					while(iterator.hasNext()){
						FavGoodsData goodsData = iterator.next();
						if(goodsData.isSelected()){
							iterator.remove();
						}
					}
					notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class MyError implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Picks a toast by Volley error type, and an error that matches none of these shows
			// nothing.
			if (error instanceof NetworkError) {
				Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
			} else if (error instanceof ServerError) {
				Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
			} else if (error instanceof AuthFailureError) {
				Toast.makeText(context, R.string.authfailure_error, Toast.LENGTH_SHORT).show();
			} else if (error instanceof ParseError) {
				Toast.makeText(context, R.string.parse_error, Toast.LENGTH_SHORT).show();
			} else if (error instanceof NoConnectionError) {
				Toast.makeText(context, R.string.noconnection_error, Toast.LENGTH_SHORT).show();
			} else if (error instanceof TimeoutError) {
				Toast.makeText(context, R.string.timeout_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
