/*
 * Lets the user pick up to nine device images from a three-column grid, or take a new photo, and
 * returns the chosen file paths to the caller. A CursorLoader feeds MediaStore image rows to
 * PhotoAddAdapter, newest modified first. Grid position 0 is a camera tile, so position p maps to
 * cursor row p-1. Tapping rows toggles their DATA paths in adapter.selList and keeps the upload
 * button's count and enabled state in sync. Upload, or a finished camera shot, returns a "uris"
 * String array with RESULT_OK.
 */
package com.cymevex.app.family;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.PhotoAddAdapter;
import com.cymevex.app.framework.ScreenMgr;
import com.zhibao.zhibaocare.R;

import java.io.File;

/**
 * 上传照片
 */
public class PhotoAddActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private GridView photoGV;
	private PhotoAddAdapter adapter;
	private int gridItemWidth;
	private int gridItemHeight;
	private int columnNum = 3;
	/**
	 * Recomputed in initData as the total gap width between the columns.
	 */
	private int horizontalSpacing = 5;
	private final String[] PHOTO_PROJECTION = {
			MediaStore.Images.ImageColumns._ID,
			MediaStore.Images.ImageColumns.DATA };
	/**
	 * Absolute path of the pending camera shot, set before launching the camera and returned when
	 * request 100 succeeds.
	 */
	private String cameraPhotoName = "";
	private Button uploadBtn;
	/**
	 * Upper bound on adapter.selList size, checked only when adding.
	 */
	private final int MAX_SEL = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_add_photo);
		setTitleText(R.string.upload_photo);

		findView();
		initData();
		setListener();
	}

	private void findView() {
		photoGV = (GridView) findViewById(R.id.photo_gridview);
		uploadBtn = (Button) findViewById(R.id.upload_btn);
		uploadBtn.setOnClickListener(this);
	}

	private void setListener() {
		final String text = getResources().getString(R.string.upload_select_photo);
		photoGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the camera tile; it saves a timestamped JPEG under the public DCIM
				// directory, whose path is built as "<millis>.jpg".
				if (position == 0) {
					try {
						// 调用照相功能
						String sdCardState = Environment
								.getExternalStorageState();
						boolean sdCardExist = sdCardState
								.equals(android.os.Environment.MEDIA_MOUNTED);
						if (sdCardExist) {
							File file = new File(
									Environment
											.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
									"");
							if (!file.exists()) {
								// 如果不存在，自动生成
								file.mkdirs();
							}
							cameraPhotoName = file
									+ File.separator
									+ String.valueOf(System
											.currentTimeMillis()) + ".jpg";
							File out_file = new File(cameraPhotoName);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(out_file));
							startActivityForResult(intent, 100);
						} else {
							showMessage(getString(R.string.call_insert_sdcard));
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Cursor c = adapter.getCursor();
					if (c == null) {
						return;
					}
					// Skips the camera tile: grid position 3 reads cursor row 2.
					if (c.moveToPosition(position - 1)) {
						String url = c.getString(c
								.getColumnIndex(MediaStore.Images.Media.DATA));
						// Tapping a selected path always deselects it; adding is refused once
						// MAX_SEL paths are held.
						if (adapter.selList.contains(url)) {
							adapter.selList.remove(url);
							CheckBox cb = (CheckBox) view
									.findViewById(R.id.photo_cb);
							cb.setChecked(false);
						} else {
							if (adapter.selList.size() >= MAX_SEL) {
								showMessage("一次最多只能上传" + MAX_SEL + "张图片");
								return;
							}
							adapter.selList.add(url);
							CheckBox cb = (CheckBox) view
									.findViewById(R.id.photo_cb);
							cb.setChecked(true);
						}

						// The button shows the count, for example the label then " (3)", and is
						// disabled again when nothing is selected.
						int selSize = adapter.selList.size();
						if (selSize > 0) {
							uploadBtn.setEnabled(true);
							uploadBtn.setText(text + " (" + selSize + ")");
						} else {
							uploadBtn.setEnabled(false);
							uploadBtn.setText(R.string.upload_select_photo);
						}
					}
				}
			}
		});
	}

	private void initData() {
		// With a base size W of 1080 px and dip2px(10) = 30, spacing is 30*2 = 60 and each item is
		// (1080-60)/3 = 340 px, square.
		gridItemWidth = ScreenMgr.getScreenSize(this)[1];
		horizontalSpacing = ScreenMgr.dip2px(this, 10.0F)
				* (columnNum - 1);
		gridItemWidth = (gridItemWidth - horizontalSpacing) / columnNum;
		gridItemHeight = gridItemWidth;

		// The adapter starts with no cursor until loader 0 delivers one to onLoadFinished.
		adapter = new PhotoAddAdapter(this, null, gridItemWidth, gridItemHeight);
		photoGV.setAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_btn:
			// Requires checkInternet to pass and at least one selected path; otherwise the tap
			// does nothing.
			if (checkInternet() && adapter.selList.size() > 0) {
				String[] uris = new String[adapter.selList.size()];
				uris = adapter.selList.toArray(uris);
				Intent mIntent = new Intent();
				mIntent.putExtra("uris", uris);
				setResult(RESULT_OK, mIntent);
				finish();
			}
			break;
		case R.id.exit:
			finish();
			break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Rows are sorted by DATE_MODIFIED descending, the order the grid shows after its camera
		// tile.
		return new CursorLoader(this,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_PROJECTION,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful camera shot returns a result; a cancelled capture leaves the picker
		// open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				Intent mIntent = new Intent();
				mIntent.putExtra("uris", new String[] { cameraPhotoName });
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			}
		}
	}
}
