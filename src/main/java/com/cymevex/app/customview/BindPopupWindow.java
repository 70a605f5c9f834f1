/*
 * Shows a popup listing bound users read from the local T_BINDER table and lets the user choose
 * which one is the default. The constructor starts loader 2, whose onLoadFinished rebuilds
 * mBindUserItemList and hands it to the adapter, or switches to a tappable empty view when no row
 * has BIND_STATUS '1'. A tap on a row goes through changeDefaultBind, which rewrites the
 * DEFAULT_BIND flags, stores the new ID in preferences and dismisses the popup. show dims the host
 * activity window, and each dismissal path restores full opacity.
 */
package com.cymevex.app.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevex.app.adapter.BindWindowAdapter;
import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.BindColumns;
import com.cymevex.app.dialog.ProgressDialogView;
import com.cymevex.app.me.MyFamilyActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class BindPopupWindow extends PopupWindows implements
	PopupWindow.OnDismissListener, AdapterView.OnItemClickListener, View.OnClickListener,LoaderManager.LoaderCallbacks<Cursor>  {
	/**
	 * Host activity, used for its loader manager and window attributes, and as the context for
	 * toasts, intents and the progress dialog.
	 */
	private Activity mContext;
	/**
	 * Rows behind item clicks: list positions index into it, so it must stay the list last given
	 * to the adapter. onLoadFinished and getBindData replace it wholesale.
	 */
	private ArrayList<BindUserBean> mBindUserItemList;
	private LayoutInflater inflater = null;
	private BindWindowAdapter mBindAdapter;
	private ListView mBindListView;
	private TextView mEmptyDataTV;
	/**
	 * Created on the first showProgress call and kept for reuse.
	 */
	private ProgressDialogView progress = null;

	/**
	 * Inflates the layout, binds list and empty-view handlers, then restarts loader 2 so the list
	 * fills asynchronously; restart rather than init forces a fresh query each time a popup is
	 * built.
	 */
	public BindPopupWindow(Activity context,
			ArrayList<BindUserBean> bindUserItemList) {
		super(context);
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = (ViewGroup) inflater.inflate(R.layout.bind_switch_popupwindow, null);
		setContentView(mRootView);
		mBindUserItemList = bindUserItemList;
		mBindListView = (ListView) mRootView.findViewById(R.id.bindlist_lv);
		mEmptyDataTV = (TextView) mRootView.findViewById(R.id.empty_tv);
		mEmptyDataTV.setOnClickListener(this);
		initData();
		mContext.getLoaderManager().restartLoader(2, null, this); 
	}

	private void initData() {
		mBindAdapter = new BindWindowAdapter(mContext,false);
		mBindListView.setAdapter(mBindAdapter);
		mBindListView.setOnItemClickListener(this);
	}

	public void show(View anchor) {
		// Sizes the popup from dimension resources before it opens; preShow comes from the base
		// class.
		preShow(mContext.getResources().getDimensionPixelSize(
				com.zhibao.store.R.dimen.bind_popupwindow_width),
				mContext.getResources().getDimensionPixelSize(
						com.zhibao.store.R.dimen.bind_popupwindow_height));
		// Dims the activity to 70% opacity while the popup is open.
		backgroundAlpha(0.7f);
		setOnDismissListener(new PoponDismissListener());
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Opens below the anchor, shifted 1px right and 20px down.
		mWindow.showAsDropDown(anchor, 1, 20);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		backgroundAlpha(1f);
	}
	@Override
	public void onDismiss() {
		// Restores opacity, then calls dismiss, which closes the base popup and restores opacity
		// again.
		backgroundAlpha(1f);
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against a null or empty list, as with the constructor's list before the loader
		// has delivered rows.
		if (mBindUserItemList != null && mBindUserItemList.size() > 0) {
			changeDefaultBind(mBindUserItemList.get(position).getBindID());
		}
	}

	private void changeDefaultBind(String bindID) {
		// The broadcast goes out only when the chosen ID differs from the stored parent ID;
		// choosing the current default sends nothing but still runs both updates.
		if (!bindID.equals(PreferenceUtil.getParentID(mContext))) {
			Intent intent = new Intent();
			intent.setAction("com.clear.photo.action");
			mContext.sendBroadcast(intent);
		}
		// Clears the flag on the current default; sqlEscapeString wraps the value in single quotes
		// and doubles any quote inside, so ID 42 becomes '42'.
		String sqlString = "update T_BINDER"
				+ " set DEFAULT_BIND = '0' where  BINDER_ID = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(PreferenceUtil.getParentID(mContext)));
		String sqlString2 = "update T_BINDER"
				+ " set DEFAULT_BIND = '1' where BINDER_ID = "
				+ DatabaseUtils.sqlEscapeString(bindID);
		showProgress("正在切换绑定...");
		// && short-circuits: if clearing the old flag fails, the new flag is never set and the
		// preference keeps the old ID.
		if (Access.cudDB(sqlString) && Access.cudDB(sqlString2)) {
			PreferenceUtil.setParentID(mContext, bindID);
			Toast.makeText(mContext,
					mContext.getString(R.string.self_change_bind_success),
					Toast.LENGTH_SHORT).show();
			// Reloads from the table so the adapter holds the new flags, though dismiss below
			// closes the popup right after.
			mBindAdapter.setList(getBindData());
		} else {
			Toast.makeText(mContext, "切换绑定失败!", Toast.LENGTH_SHORT).show();
		}
		// Runs on both outcomes, so the dialog does not stay open after a failure.
		closeProgress();
		dismiss();
	}

	private ArrayList<BindUserBean> getBindData() {
		// A fresh list replaces the field, so later item clicks index into the reloaded rows.
		mBindUserItemList = new ArrayList<BindUserBean>();
		List<Map<String, String>> dataList = Access.getListMap("select * from "
				+ "T_BINDER" + " where BIND_STATUS = '1'");
		// A null result leaves the list empty and the views unchanged; only an empty non-null
		// result switches to the empty view, and a non-empty result does not switch back.
		if (dataList != null) {
			int size = dataList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					Map<String, String> map = dataList.get(i);
					BindUserBean bindUserBean = new BindUserBean();
					bindUserBean.setBindID(map
							.get("BINDER_ID"));
					bindUserBean.setBindName(map
							.get("BINDER_NAME"));
					bindUserBean.setBindPhone(map
							.get("BINDER_PHONE"));
					bindUserBean.setBindStatus(map
							.get("BIND_STATUS"));
					bindUserBean.setCreateTime(map
							.get("CREATE_TIME"));
					bindUserBean.setId(map.get("ID"));
					bindUserBean.setHeadPhoto(map
							.get("HEAD_PHOTO"));
					bindUserBean.setDefaultBind(map
							.get("DEFAULT_BIND"));
					mBindUserItemList.add(bindUserBean);
				}
			} else {
				mBindListView.setVisibility(View.GONE);
				mEmptyDataTV.setVisibility(View.VISIBLE);
			}
		}
		return mBindUserItemList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The empty view is the only registered click target; it opens the family screen and
		// closes the popup.
		case R.id.empty_tv:
			Intent intent = new Intent(mContext, MyFamilyActivity.class);
			mContext.startActivity(intent);
			dismiss();
			break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects the BIND_STATUS '1' rows through the content provider; when the load completes,
		// onLoadFinished runs.
		return new CursorLoader(mContext, BindColumns.CONTENT_URI, null, "BIND_STATUS = '1'", null,
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The delivered cursor is not read; rows are queried again through Access, and IN ('1')
		// matches the same rows as = '1'.
		mBindUserItemList = new ArrayList<BindUserBean>();
		List<Map<String, String>> dataList = Access.getListMap("select * from "
				+ "T_BINDER" + " where BIND_STATUS in ('1')");
		if (dataList != null) {
			int size = dataList.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					Map<String, String> map = dataList.get(i);
					BindUserBean bindUserBean = new BindUserBean();
					bindUserBean.setBindID(map
							.get("BINDER_ID"));
					bindUserBean.setBindName(map
							.get("BINDER_NAME"));
					bindUserBean.setBindPhone(map
							.get("BINDER_PHONE"));
					bindUserBean.setBindStatus(map
							.get("BIND_STATUS"));
					bindUserBean.setCreateTime(map
							.get("CREATE_TIME"));
					bindUserBean.setId(map.get("ID"));
					bindUserBean.setHeadPhoto(map
							.get("HEAD_PHOTO"));
					bindUserBean.setDefaultBind(map
							.get("DEFAULT_BIND"));
					mBindUserItemList.add(bindUserBean);
				}
				// Unlike getBindData, this toggles both views in each direction, so the list
				// reappears once rows exist.
				mEmptyDataTV.setVisibility(View.GONE);
				mBindListView.setVisibility(View.VISIBLE);
				mBindAdapter.setList(mBindUserItemList);
			} else {
				mEmptyDataTV.setVisibility(View.VISIBLE);
				mBindListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	public void showProgress(String msg) {
		if (progress == null) {
			// The message is fixed when the dialog is created, so later calls keep showing the
			// first message.
			progress = new ProgressDialogView(mContext, msg);
		}
		progress.show();
	}

	public void closeProgress() {
		if (progress != null)
			progress.dismiss();
	}

	/**
	 * Set in show as the dismiss listener, so the dim is undone whenever the popup closes.
	 */
	class PoponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window, not the popup's; 1f restores full
		// opacity.
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mContext.getWindow().setAttributes(lp);
	}
}
