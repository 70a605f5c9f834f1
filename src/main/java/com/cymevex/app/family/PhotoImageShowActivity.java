/*
 * Shows a swipeable pager of the photos in the PhotoBean passed by the caller, with the uploader's
 * head image, a "current/total" title and the upload time of the photo on screen. pagerPosition
 * tracks the visible page and is read by both menu actions: delete posts a request whose answer
 * comes back to this activity's Volley callbacks, and save copies the cached image file into the
 * public Pictures directory. Ids of photos deleted successfully collect in delPhotoId, and back()
 * returns them with the wall index as the activity result.
 */
package com.cymevex.app.family;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.data.PhotoBean;
import com.cymevex.app.data.PhotoDetailBean;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.BitmapHelper;
import com.cymevex.app.utils.FileUtil;
import com.cymevex.app.utils.MenuUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zhibao.zhibaocare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;

/**
 * The activity is itself the Volley success and error listener, and the only request it sends is
 * the delete in deletePhoto, so both callbacks handle only that answer.
 */
public class PhotoImageShowActivity extends BaseActivity implements View.OnClickListener, Response.Listener<String>,
		Response.ErrorListener {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_WALL_INDEX = "wall_index";

	private static final String STATE_POSITION = "STATE_POSITION";

	private Context mContext;
	final String tag = getClass().getSimpleName();
	private HackyViewPager mViewPager;
	/**
	 * Index of the photo on screen: set from the intent, replaced by saved state, updated on every
	 * page change and clamped after a delete.
	 */
	private int pagerPosition;
	private int wallIndex;// 所属照片墙的位置，返回时回传

	private PhotoBean bean;
	private Button menuBtn;
	private MenuUtils menuUtils;
	private MyDialog confirmDialog;
	/**
	 * Ids of photos whose delete the server accepted during this visit; back() reports them only
	 * when the list is non-empty.
	 */
	private ArrayList<String> delPhotoId = new ArrayList<>();
	
	private ImageView headIV;
	private TextView timeTV;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view_act);
		mContext = this;
		// Both bean and a non-empty photo list are required, because the lines below read index 0
		// without a check.
		bean = (PhotoBean) getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		wallIndex = getIntent().getIntExtra(EXTRA_WALL_INDEX, 0);
		
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		findViewById(com.zhibao.store.R.id.title_layout).setBackgroundResource(android.R.color.black);
		
		headIV = (ImageView) findViewById(R.id.head_iv);
		timeTV = (TextView) findViewById(R.id.time_tv);
		
		setRightTitleBg(R.drawable.menu_photo_wall_icon);
		
		BitmapDisplayConfig headConfig = new BitmapDisplayConfig();
		headConfig.setLoadFailedDrawable(getResources().getDrawable(R.drawable.photo_head_default));
		headConfig.setLoadingDrawable(this.getResources().getDrawable(R.drawable.photo_head_default));
		BitmapHelper.getBitmapUtils(PhotoImageShowActivity.this).display(headIV, bean.getHeadURL(),
				headConfig);

		mViewPager.setAdapter(new ImagePagerAdapter(bean.getPhotos()));

		// 显示当前浏览第几张照片
		title.setText("1/" + bean.getPhotos().size());
		// substring(0, 16) keeps the first 16 characters of the time, so every photo's time string
		// must be at least that long.
		timeTV.setText("上传于" + bean.getPhotos().get(0).getTime().substring(0, 16));

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				pagerPosition = position;
				title.setText((position + 1) + "/" + bean.getPhotos().size());
				timeTV.setText("上传于" + bean.getPhotos().get(position).getTime().substring(0, 16));
			}

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(final int state) {
			}
		});

		// A restored position overrides the intent index, so the same photo is shown again after
		// the activity is recreated.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mViewPager.setCurrentItem(pagerPosition);

		initMenu();
	}

	private void initMenu() {
		String[] titles = { "删除", "保存" };
		// These ids are the case labels matched in MenuClickListener, so both places must change
		// together.
		int[] ids = { 0x10000011, 0x10000012 };

		menuUtils = new MenuUtils(this, titles, ids, new MenuClickListener());
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.exit:
			back();
			break;
		case R.id.title_right_text:
			menuUtils.showMenu();
			break;
		}
	}

	class MenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The menu is hidden before either action runs, so it is not left open behind the
			// dialog or the toast.
			menuUtils.hideMenu();
			switch (v.getId()) {
			case 0x10000011:
				// The dialog is built once and reused; its confirm callback reads pagerPosition
				// when pressed, so it always deletes the photo shown at that moment.
				if (confirmDialog == null) {
					confirmDialog = new MyDialog(PhotoImageShowActivity.this, getResources().getString(
							R.string.confim_delete_photo), getResources().getString(com.zhibao.store.R.string.cancel),
							getResources().getString(com.zhibao.store.R.string.delete),
							new MyDialog.OnUnbindDialogListener() {
								public void execute() {
								}
							}, new MyDialog.OnUnbindDialogListener() {
								public void execute() {
									deletePhoto(pagerPosition);
								}
							});
				}
				confirmDialog.show();
				break;
			case 0x10000012:
				try {
					// 图片保存路径
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					if (!path.exists()) {
						path.mkdirs();
					}
					File file = new File(path, System.currentTimeMillis() + ".jpg");

					// 将文件复制到相册的路径
					File f = BitmapHelper.getBitmapUtils(getApplicationContext()).getBitmapFileFromDiskCache(
							bean.getPhotos().get(pagerPosition).getUrl());

					FileUtil.copyFiles(f, file);
					Toast.makeText(mContext, "照片保存至" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
					// 更新系统相册
					MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.toString() },
							null, null);
				} catch (Exception e) {
					Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the visible page, which onCreate reads back into pagerPosition.
		outState.putInt(STATE_POSITION, mViewPager.getCurrentItem());
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the first key event counts, so holding Back does not run back() repeatedly; going
		// through back() makes sure deleted ids reach the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setRightTitleGone();
	}

	/**
	 * pos is used only to build the request; onResponse works from pagerPosition as it stands when
	 * the answer arrives. The progress shown here is closed by either callback.
	 */
	private void deletePhoto(int pos) {
		showProgress("正在删除...");

		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", PreferenceUtil.getParentID(mContext));
		map.put("photo_id", bean.getPhotos().get(pos).getId());

		HttpClientUtil.addVolComm(PhotoImageShowActivity.this, map);
		HttpClientUtil.httpPostForNormal("http://192.168.0.76:8080/yun//api/photo_wall/delete.do", map, this, this, tag);
	}

	class ImagePagerAdapter extends PagerAdapter {

		List<PhotoDetailBean> photos;

		public ImagePagerAdapter(List<PhotoDetailBean> photos) {
			this.photos = photos;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// The placeholder stays until the asynchronous load replaces it.
			photoView.setImageResource(R.drawable.photo_default);

			// 异步加载图片
			BitmapHelper.getBitmapUtils(container.getContext()).display(photoView, photos.get(position).getUrl(),
					new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
							// A failed load drops that uri from the cache and flushes it, so no
							// cached entry for it is reused.
							BitmapHelper.getBitmapUtils(container.getContext()).clearCache(uri);
							BitmapHelper.getBitmapUtils(container.getContext()).flushCache();
						}
					});

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, which is
			// needed after a delete shifts the later photos down one index.
			return POSITION_NONE;
		}
	}

	private void back() {
		// With no successful delete, no result is set, and the caller receives RESULT_CANCELED.
		if (delPhotoId.size() > 0) {
			Intent it = new Intent();
			it.putExtra(EXTRA_WALL_INDEX, wallIndex);
			it.putStringArrayListExtra("photos", delPhotoId);
			setResult(RESULT_OK, it);
		}
		finish();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showMessage(getResources().getString(com.zhibao.store.R.string.delete_fail));
		closeProgress();
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String retCode = jsonObject.getString("ret_code");
			// "0" means the delete succeeded and "100" is passed to mProcessBusy. Any other code,
			// or a missing ret_code, lands in the catch and shows the failure message, and finally
			// always closes the progress.
			if ("0".equals(retCode)) {
				// The id is recorded before the photo is removed, because the removal shifts the
				// list.
				delPhotoId.add(bean.getPhotos().get(pagerPosition).getId());
				showMessage(getResources().getString(R.string.delete_succ));
				bean.getPhotos().remove(pagerPosition);
				// 照片已全部删除则返回
				if (bean.getPhotos().size() <= 0) {
					back();
				} else {
					// Example: with three photos, deleting index 2 leaves two, so pagerPosition
					// becomes 1 and the title reads "2/2". Deleting index 0 keeps pagerPosition at
					// 0, which now shows the next photo, and the title reads "1/2".
					mViewPager.setCurrentItem(pagerPosition);
					mViewPager.getAdapter().notifyDataSetChanged();
					if (pagerPosition >= bean.getPhotos().size())
						pagerPosition = bean.getPhotos().size() - 1;
					title.setText((pagerPosition + 1) + "/" + bean.getPhotos().size());
					timeTV.setText("上传于"+bean.getPhotos().get(pagerPosition).getTime().substring(0, 16));
				}
			} else if ("100".equals(retCode)) {
				mProcessBusy.processReturn100(retCode);
			} else {
				throw new Exception("error");
			}
		} catch (Exception e) {
			showMessage(getResources().getString(com.zhibao.store.R.string.delete_fail));
		} finally {
			closeProgress();
		}
	}
}
