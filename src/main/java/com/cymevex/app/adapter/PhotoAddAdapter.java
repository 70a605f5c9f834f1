/*
 * Backs a photo picker grid over a media cursor: position 0 is a camera entry, and each later
 * position shows the image in the cursor row one less than that position. Thumbnails load through
 * the shared ImageLoader. Each checkbox reflects whether that image's file path is in the public
 * selList, which callers read and change. swapCursor replaces the cursor that getCount and getView
 * read.
 */
package com.cymevex.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cymevex.app.utils.ImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;

public class PhotoAddAdapter extends BaseAdapter {

	private Context mContext;
	private Cursor cursor;
	private ImageLoader mImageLoader;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private RelativeLayout.LayoutParams params;
	/**
	 * File paths of the selected images; a path's presence decides the checkbox state on every
	 * bind.
	 */
	public ArrayList<String> selList;

	public PhotoAddAdapter(Context context, Cursor c, int gridItemWidth,
			int gridItemHeight) {
		mContext = context;
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.width = gridItemWidth;
		params.height = gridItemHeight;
		selList = new ArrayList<String>();
		this.cursor = c;

		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(context.getResources().getDrawable(
				R.drawable.photo_default));
		config.setLoadingDrawable(context.getResources().getDrawable(
				R.drawable.photo_default));

		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}

	/**
	 * Neither closes the old cursor nor calls notifyDataSetChanged.
	 */
	public void swapCursor(Cursor c) {
		cursor = c;
	}

	public Cursor getCursor() {
		return cursor;
	}

	@Override
	public int getCount() {
		// 第一项为拍照入口
		if (getCursor() == null) {
			return 1;
		}
		// One extra slot holds the camera entry: a cursor of 20 images gives 21 cells, and a null
		// cursor gives just the camera cell.
		return getCursor().getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView photoImg;
		CheckBox photoCB;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.photo_add_gridview_item, null);
			holder.photoImg = (ImageView) convertView
					.findViewById(R.id.photo_iv);
			holder.photoImg.setLayoutParams(params);
			holder.photoCB = (CheckBox) convertView
					.findViewById(R.id.photo_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == 0) {
			holder.photoImg.setImageResource(R.drawable.photo_add_camera);
			// The checkbox is hidden only on the camera cell and shown again on every other bind,
			// since views are recycled.
			holder.photoCB.setVisibility(View.GONE);
		} else {
			cursor.moveToPosition(position - 1);
			cursor.getInt(cursor
					.getColumnIndex(MediaStore.Images.Media._ID));
			holder.photoCB.setVisibility(View.VISIBLE);
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			// The default picture is set before loading so a recycled cell does not show its
			// previous image while the new one loads.
			holder.photoImg.setImageResource(R.drawable.photo_default);
			mImageLoader.loadImage(path, holder.photoImg, false);
			if (selList.contains(path)) {
				holder.photoCB.setChecked(true);
			} else {
				holder.photoCB.setChecked(false);
			}
		}
		return convertView;
	}
}
