/*
 * Shows goods in a grid. Each cell gets the name, the price followed by the currency string
 * resource, and an image loaded through the shared bitmap helper and forced to a square imgWidth
 * pixels wide. A listener passed to the constructor is kept for upload-finish callbacks raised by
 * onUploadComplete.
 */
package com.belmenex.shopwall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.utils.BitmapHelper;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zhibao.store.R;

import java.util.List;

public class ShopGoodsGdAdapter extends BaseAdapter{
	private Context mContext;
	private List<ShopGoodsData> productionList;
	/**
	 * Side length in pixels of each square product image. A value of 0 gives the image no visible
	 * size.
	 */
	private int imgWidth = 0;
	public ShopGoodsGdAdapter(Context ctx,OnUploadFinishListener listener,List<ShopGoodsData> productionList, int imgWidth){
		mContext = ctx;
		this.productionList = productionList;
		onUploadFinishListener = listener;
		this.imgWidth = imgWidth;
	}
	
	@Override
	public int getCount() {
		return productionList.size();
	}

	@Override
	public Object getItem(int position) {
		return productionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if(convertView==null){
			vHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.products_grid_item, null);
			vHolder.productIv = (ImageView) convertView.findViewById(R.id.product_img);
			vHolder.nameTv = (TextView) convertView.findViewById(R.id.product_name);
			vHolder.priceTv = (TextView) convertView.findViewById(R.id.product_price);
			vHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder)convertView.getTag();
		}
		final ShopGoodsData data = productionList.get(position);
		vHolder.nameTv.setText(data.getGoodsName());
		vHolder.priceTv.setText(data.getPrice()+mContext.getString(R.string.yuan));
		// The progress bar is hidden on every bind, including for recycled cells.
		vHolder.progressBar.setVisibility(View.GONE);
		BitmapHelper.getBitmapUtils(mContext).display(vHolder.productIv, data.getGoodsImg(), new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				container.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView container, String uri,
					Drawable drawable) {
				// Removes this image's URL from the bitmap cache after a failed load.
				BitmapHelper.getBitmapUtils(mContext).clearCache(data.getGoodsImg() );
			}
		});
		
		// square image sized to the given width
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vHolder.productIv.getLayoutParams();
		// The cast requires the image's parent in products_grid_item to be a RelativeLayout, or it
		// throws ClassCastException. For example, imgWidth 300 gives a 300 by 300 image in every
		// cell.
		params.width = imgWidth;
		params.height = imgWidth;
		vHolder.productIv.setLayoutParams(params);
		
		return convertView;
	}
	/**
	 * Removes the helper's handler for this path before notifying the listener. The listener is
	 * skipped when it is null.
	 */
	private void onUploadComplete(String requestPath) {
		BitmapHelper.removeHandler(requestPath);
		if (onUploadFinishListener != null) {
			onUploadFinishListener.onFinish(requestPath);
		}
	}
	
	class ViewHolder {
		ImageView productIv;
		TextView nameTv;
		TextView priceTv;
		ProgressBar progressBar;
	}
	
	/**
	 * onStart and onFinish are the two callbacks. onFinish receives the request path handed to
	 * onUploadComplete.
	 */
	public interface OnUploadFinishListener {
		public void onStart();

		public void onFinish(String requestPath);
	}
	/**
	 * Field initializers run before the constructor body, so this null is overwritten by the
	 * listener assigned in the constructor, not the other way round.
	 */
	private OnUploadFinishListener onUploadFinishListener = null;
}
