/*
 * Shows productions two per row, left and right, from each ProductionData. Tapping a side's image
 * opens ProductionDetailActivity with that side's name, link, price, id and image path. An http or
 * https image is shown through the cached loader. Any other value is shown without disk caching
 * and uploaded once, with a progress bar on that side. Upload starts and ends are reported to the
 * optional OnUploadFinishListener, and every upload ends in onUploadComplete whether it succeeded
 * or failed.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevex.app.data.ProductionData;
import com.cymevex.app.discover.ProductionDetailActivity;
import com.cymevex.app.utils.BitmapHelper;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zhibao.store.R;

import java.util.List;

public class MyProductionAdapter extends BaseAdapter {
	/**
	 * Holds the width from the constructor and full height, shared by both halves of every
	 * inflated row.
	 */
	private LinearLayout.LayoutParams params;
	private OnUploadFinishListener onUploadFinishListener = null;
	private List<ProductionData> productions;
	private Context mContext;

	/**
	 * onStart fires as each upload begins, and onFinish receives the image path after the upload
	 * succeeds or fails.
	 */
	public interface OnUploadFinishListener{
		public void  onStart();
		public void onFinish(String url);
	}
	/**
	 * itemWH sets the width of each half of a row.
	 */
	public MyProductionAdapter(Context ctx, OnUploadFinishListener listener, List<ProductionData> prods, int itemWH, int itemHH) {
        mContext = ctx;
        onUploadFinishListener = listener;
        productions = prods;
        
        params = new LinearLayout.LayoutParams(itemWH, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {

		// Counts rows, not productions, because each ProductionData fills both halves of one row.
		return productions.size();
	}

	@Override
	public Object getItem(int position) {

		return productions.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	class ViewHolder{
		ImageView leftProductionImage;
		TextView leftProductionPrice;
		TextView leftProductionName;
		RelativeLayout leftProductionView;
		ProgressBar leftProgressLayout;
		
		ImageView rightProductionImage;
		TextView rightProductionPrice;
		TextView rightProductionName;
		RelativeLayout rightProductionView;
		ProgressBar rightProgressLayout;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder vHolder;
		if (convertView==null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.productions, null);
			
			vHolder.leftProductionImage = (ImageView) convertView.findViewById(R.id.leftProductionImage);
			vHolder.leftProductionName = (TextView) convertView.findViewById(R.id.leftProductionName);
			vHolder.leftProductionPrice= (TextView) convertView.findViewById(R.id.leftProductionPrice);
			vHolder.leftProductionView = (RelativeLayout) convertView.findViewById(R.id.leftProductionView);
			vHolder.leftProgressLayout = (ProgressBar) convertView.findViewById(R.id.leftProgressBar);
			
			vHolder.rightProductionImage = (ImageView) convertView.findViewById(R.id.rightProductionImage);
			vHolder.rightProductionName = (TextView) convertView.findViewById(R.id.rightProductionName);
			vHolder.rightProductionPrice = (TextView) convertView.findViewById(R.id.rightProductionPrice);
			vHolder.rightProductionView = (RelativeLayout) convertView.findViewById(R.id.rightProductionView);
			vHolder.rightProgressLayout = (ProgressBar) convertView.findViewById(R.id.rightProgressBar);
			
			// Applied only when a row is first inflated, so recycled rows keep the sizes they
			// already have.
			vHolder.leftProductionView.setLayoutParams(params);
			vHolder.rightProductionView.setLayoutParams(params);
			convertView.setTag(vHolder);
		}else {
			vHolder =(ViewHolder) convertView.getTag();
		}
		// Final so that the click listeners and the load and upload callbacks below can read this
		// row's data.
		final ProductionData data = productions.get(position);
		vHolder.leftProductionPrice.setText(data.getLeftPrice());
		vHolder.leftProductionName.setText(data.getLeftProductionName());
		vHolder.rightProductionPrice.setText(data.getRightPrice());
		vHolder.rightProductionName.setText(data.getRightProductionName());
		
		// Listeners are replaced on every bind, so a recycled row opens the production it now
		// shows.
		vHolder.leftProductionImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				String name = data.getLeftProductionName();
				String url = data.getLeftProductionUrl();
				String price = data.getLeftPrice();
				String ImageUrl = data.getLeftUrl();
				int id = data.getLeftId();
				// The detail screen gets name, url, price, id and proImageUrl as extras.
				bundle.putString("name", name);
				bundle.putString("url", url);
				bundle.putString("price", price);
				bundle.putString("price", price);
				bundle.putInt("id", id);
				bundle.putString("proImageUrl", ImageUrl);
				intent.putExtras(bundle);
				intent.setClass(mContext, ProductionDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
		vHolder.rightProductionImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				String name = data.getRightProductionName();
				String url = data.getRightProductionUrl();
				String price = data.getRightPrice();
				String ImageUrl = data.getRightUrl();
				int id = data.getRightId();
				bundle.putString("name", name);
				bundle.putString("url", url);
				bundle.putString("price", price);
				bundle.putInt("id", id);
				bundle.putString("proImageUrl", ImageUrl);
				intent.putExtras(bundle);
				intent.setClass(mContext, ProductionDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
		if (data.getLeftUrl().toLowerCase().startsWith("http://") || data.getLeftUrl().toLowerCase().startsWith("https://")) {
			// Remote images are never uploaded, so the bar is hidden in case a recycled row left
			// it showing.
			vHolder.leftProgressLayout.setVisibility(View.GONE);
			BitmapHelper.getBitmapUtils(mContext).display(vHolder.leftProductionImage, 
					data.getLeftUrl(), new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadCompleted(ImageView container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					container.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					// Dropping the cached entry lets a later bind download the image again.
					BitmapHelper.getBitmapUtils(mContext).clearCache(data.getLeftUrl());					
				}
			});
		} else {
			// Any non-http value is shown through the loader that skips disk caching, then
			// uploaded at most once.
			BitmapHelper.getNoDiskBitmapUtils(mContext).display(vHolder.leftProductionImage, data.getLeftUrl());
			if (!data.isLeftUploaded()) {
				// The flag is set before the upload starts, so later binds of this row start no
				// second upload. It also stays set after a failure, so there is no retry.
				data.setLeftUploaded(true);
				// The callbacks update the views held by this holder.
				final ViewHolder holder = vHolder;
				BitmapHelper.upload(mContext, data.getLeftUrl(),new RequestCallBack<Object>() {
					@Override
					public void onStart() {
						// Shows this side's progress bar and tells the listener before the base
						// callback runs.
						holder.leftProgressLayout.setVisibility(View.VISIBLE);
						if(onUploadFinishListener != null){
							onUploadFinishListener.onStart();
						}
						super.onStart();
					}
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						holder.leftProgressLayout.setVisibility(View.GONE);
						onUploadComplete(data.getLeftUrl());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the preview is replaced by the default photo. onFinish still
						// gets the same call as on success, so the listener cannot tell the two
						// apart.
						holder.leftProductionImage.setImageResource(R.drawable.photo_default);
						holder.leftProgressLayout.setVisibility(View.GONE);
						onUploadComplete(data.getLeftUrl());
					}
				});
			}
		}
		
		// The right half repeats the left half's logic, using the right-side fields and flags.
		if (data.getRightUrl().toLowerCase().startsWith("http://") || data.getRightUrl().toLowerCase().startsWith("https://")) {
			vHolder.rightProgressLayout.setVisibility(View.GONE);
			BitmapHelper.getBitmapUtils(mContext).display(vHolder.rightProductionImage, data.getRightUrl(), new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadCompleted(ImageView container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					container.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
					BitmapHelper.getBitmapUtils(mContext).clearCache(data.getRightUrl());		
				}
			});
		} else {
			BitmapHelper.getNoDiskBitmapUtils(mContext).display(vHolder.rightProductionImage, data.getRightUrl());
			if (!data.isRightUploaded()) {
				// As on the left, the flag is set before uploading so each side uploads at most
				// once.
				data.setRightUploaded(true);
				final ViewHolder holder = vHolder;
				BitmapHelper.upload(mContext, data.getRightUrl(),new RequestCallBack<Object>() {
					@Override
					public void onStart() {
						holder.rightProgressLayout.setVisibility(View.VISIBLE);
						if(onUploadFinishListener != null){
							onUploadFinishListener.onStart();
						}
						super.onStart();
					}
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						holder.rightProgressLayout.setVisibility(View.GONE);
						onUploadComplete(data.getRightUrl());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						holder.rightProductionImage.setImageResource(R.drawable.photo_default);
						holder.rightProgressLayout.setVisibility(View.GONE);
						onUploadComplete(data.getRightUrl());
					}
				});
			}
		}
		return convertView;
	}
	/**
	 * Runs after both success and failure. It calls BitmapHelper.removeHandler for this path, then
	 * passes the path to the listener if one is set.
	 */
	private void onUploadComplete(String url) {
		BitmapHelper.removeHandler(url);
		if(onUploadFinishListener != null){
			onUploadFinishListener.onFinish(url);
		}
	}
}
