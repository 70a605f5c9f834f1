/*
 * Shows a grid of photos from a list of PhotoDetailBean, each cell sized to a square of
 * itemWidthHeight. Web addresses are displayed through BitmapHelper's cached BitmapUtils. Any
 * other address is treated as a local file, displayed without disk cache, and uploaded through
 * BitmapHelper.upload the first time it is bound. Upload start and end are reported to the
 * optional OnUploadFinishListener, and each finished upload, success or failure, also removes its
 * BitmapHelper handler by URL.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cymevex.app.data.PhotoDetailBean;
import com.cymevex.app.utils.BitmapHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zhibao.zhibaocare.R;

import java.util.List;

/**
 * 显示网络图片的adapter
 */
public class NoScrollGridAdapter extends BaseAdapter {

	private Context ctx;
	private List<PhotoDetailBean> imageUrls;
	/**
	 * One square params object is shared by every cell's image and progress overlay.
	 */
	private RelativeLayout.LayoutParams params;
	/**
	 * 上传图片结束的接口
	 */
	private PhotoListAdapter.OnUploadFinishListener onUploadFinishListener;

	public void setOnUploadFinishListener(
			PhotoListAdapter.OnUploadFinishListener onUploadFinishListener) {
		this.onUploadFinishListener = onUploadFinishListener;
	}

	public NoScrollGridAdapter(Context ctx, List<PhotoDetailBean> imageUrls,
			int itemWidthHeight, PhotoListAdapter.OnUploadFinishListener onUploadFinishListener) {
		this.ctx = ctx;
		this.imageUrls = imageUrls;
		params = new RelativeLayout.LayoutParams(itemWidthHeight,
				itemWidthHeight);
		this.onUploadFinishListener = onUploadFinishListener;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the grid shows no cells.
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	class ViewHolder {
		ImageView img;
		LinearLayout progressLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(ctx, R.layout.photo_list_gridview_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.img.setLayoutParams(params);
			holder.progressLayout = (LinearLayout) convertView
					.findViewById(R.id.progress_layout);
			holder.progressLayout.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		final PhotoDetailBean bean = imageUrls.get(position);
		// The scheme check is case-insensitive; remote photos never show the progress overlay.
		if (bean.getUrl().toLowerCase().startsWith("http://") || bean.getUrl().toLowerCase().startsWith("https://")) {
			holder.progressLayout.setVisibility(View.GONE);
			BitmapUtils bitmapUtils = BitmapHelper.getBitmapUtils(ctx);
			bitmapUtils.display(holder.img, bean.getUrl(),
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(ImageView container,
								String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);
						}

						// 加载失败时清除该地址的缓存
						@Override
						public void onLoadFailed(ImageView container,
								String uri, Drawable drawable) {
							BitmapHelper.getBitmapUtils(ctx).clearCache(
									bean.getUrl());
						}
					});
		} else {
			BitmapUtils bitmapUtils = BitmapHelper.getNoDiskBitmapUtils(ctx);
			bitmapUtils.display(holder.img, bean.getUrl());
			// The uploaded flag is set before the request starts, so rebinding the same bean does
			// not upload it again even while the first upload is still running; the flag stays
			// true after a failure.
			if (!bean.isUploaded()) {
				Log.e("UPLOADPHOTO", "one up---" + bean.getUrl());
				bean.setUploaded(true);
				// The callbacks keep the holder this bean was bound with.
				final ViewHolder itemHolder = holder;
				BitmapHelper.upload(ctx, bean.getUrl(),
						new RequestCallBack<Object>() {
							@Override
							public void onStart() {
								itemHolder.progressLayout
										.setVisibility(View.VISIBLE);
								if (onUploadFinishListener != null) {
									onUploadFinishListener.onStart();
								}
								super.onStart();
							}

							@Override
							public void onSuccess(ResponseInfo<Object> responseInfo) {
								itemHolder.progressLayout
										.setVisibility(View.GONE);
								onUploadComplete(bean.getUrl());
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// A failed upload replaces the picture with the default photo but
								// still reports completion, so the listener hears onFinish for
								// both outcomes.
								itemHolder.img
										.setImageResource(R.drawable.photo_default);
								itemHolder.progressLayout
										.setVisibility(View.GONE);
								onUploadComplete(bean.getUrl());
							}
						});
			}
		}

		return convertView;
	}

	/**
	 * Shared end step of both upload outcomes: removes the BitmapHelper handler for this URL, then
	 * calls onFinish if a listener is set.
	 */
	private void onUploadComplete(String url) {
		BitmapHelper.removeHandler(url);
		if (onUploadFinishListener != null) {
			onUploadFinishListener.onFinish(url);
		}
	}

}
