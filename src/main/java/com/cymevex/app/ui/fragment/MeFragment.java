/*
 * Shows the "me" tab: a cached root view holding a head image, a nickname text and four clickable
 * rows that open the settings, head image, family and payment history screens. The head image URL
 * comes from the first row of T_USER, read synchronously in onResume and passed to
 * AsyncImageLoader. The nickname comes from a CursorLoader on UserColumns.CONTENT_URI, which is
 * restarted every time the view is created. Both paths show the placeholder nickname when the
 * stored member number is empty. findView must run before setListener, onResume and the loader
 * callback, since all of them use the fields it fills.
 */
package com.cymevex.app.ui.fragment;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landenia.app.base.BaseFragment;
import com.landenia.side.jump.util.WhetherJumpUtil;
import com.cymevex.app.data.LnkmanBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.me.HeadImageActivity;
import com.cymevex.app.me.MyFamilyActivity;
import com.cymevex.app.me.PaymentHistoryActivity;
import com.cymevex.app.me.SettingActivity;
import com.cymevex.app.utils.AsyncImageLoader;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

import java.util.List;
import java.util.Map;

/**
 * 我的 fragment
 * 
 */
public class MeFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = MeFragment.class.getSimpleName();
	private RelativeLayout mPayment;
	private RelativeLayout mFamily;
	private RelativeLayout mSetting;
	private RelativeLayout mHeadimage;

	private ImageView headimage_im;

	private TextView headTx;

	LnkmanBean bean;

	/**
	 * Root view kept across onCreateView calls, so the layout is inflated only once per fragment
	 * instance.
	 */
	private View view;

	/**
	 * Shared loader that asyncLoadImage uses for both cached and later-loaded drawables.
	 */
	public AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.tab_me, container, false);
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Runs on every call, even with a reused view, so the fields point into the current view
		// and the listeners are attached again.
		findView(view);
		setListener();
		// restartLoader rather than initLoader, so each new view gets a fresh query of the user
		// table even when loader 1 already exists.
		getActivity().getLoaderManager().restartLoader(1, null, this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		resetData();
		// An empty member number sets the placeholder nickname here, whatever USER_NAME the loader
		// has set.
		if (PreferenceUtil.getMemberNum(mContext).equals("")) {
			headTx.setText("昵称");
		}
	}

	private void resetData() {
		String m_sql = "select * from T_USER";
		// Only the first row's HEAD_URL is used; an empty table shows the default headimage
		// drawable instead.
		List<Map<String, String>> list = Access.getListMap(m_sql);
		if (list.size() > 0) {
			Map<String, String> map = list.get(0);
			String headUrl = map.get("HEAD_URL");
			Log.d("ygl", "headUrl==" + headUrl);
			asyncLoadImage(headUrl, headimage_im);

		} else {
			headimage_im.setImageResource(com.zhibao.store.R.drawable.headimage);
		}
	}

	private void findView(View view) {
		headimage_im = (ImageView)view.findViewById(R.id.headimage_im);
		mHeadimage = (RelativeLayout) view.findViewById(R.id.headimage);
		mPayment = (RelativeLayout) view.findViewById(R.id.payment_history);
		mFamily = (RelativeLayout) view.findViewById(R.id.my_family);
		mSetting = (RelativeLayout) view.findViewById(R.id.setting);

		headTx = (TextView) view.findViewById(R.id.headText);
	}

	private void setListener() {
		mHeadimage.setOnClickListener(this);
		mPayment.setOnClickListener(this);
		mFamily.setOnClickListener(this);
		mSetting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting:
			jumpToPage(SettingActivity.class, null, false, 0);
			break;
		case R.id.headimage:
			jumpToLoginPage(HeadImageActivity.class);
			break;
		case R.id.my_family:
			if (!WhetherJumpUtil.isCanJump(getActivity())) {
				jumpToPage(MyFamilyActivity.class, null, false, 0);
			}
			break;
		case R.id.payment_history:
			if (!WhetherJumpUtil.isCanJump(getActivity())) {
				jumpToPage(PaymentHistoryActivity.class, null, false, 0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries every column and row of the user table, with no selection or sort order.
		return new CursorLoader(getActivity(),
				UserColumns.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null or empty cursor leaves the nickname as it is.
		if (cursor == null || cursor.getCount() <= 0) {
			return;
		}

		int colCount = cursor.getCount();
		// Every row overwrites headTx, so the last row's USER_NAME is the one that stays shown;
		// for example, rows A then B leave B. The member-number check is repeated for each row.
		for (int i = 0; i < colCount; i++) {
			cursor.moveToPosition(i);
			String userName = cursor.getString(cursor
					.getColumnIndex("USER_NAME"));
			if (PreferenceUtil.getMemberNum(mContext).equals("")) {
				headTx.setText("昵称");
			} else {
				headTx.setText(userName);
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * When loadDrawable returns a cached drawable, it is shown at once; otherwise the image is set
	 * by the callback when AsyncImageLoader calls it. The ImageView parameter is final so that the
	 * callback can reach it.
	 */
	public void asyncLoadImage(String url, final ImageView imageView) {

		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
					}
				});

		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}

	}

}
