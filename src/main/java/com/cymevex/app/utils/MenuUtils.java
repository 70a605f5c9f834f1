/*
 * Shows a bottom-anchored dialog menu built from parallel arrays of titles and view ids, with one
 * shared click listener and a trailing cancel row. Each showMenu call creates a new AlertDialog,
 * shows it, then sets its window content and fills the main layout with one inflated row per
 * title. hideMenu dismisses the dialog created most recently. The delete-row flag set by
 * showMenu(boolean) stays in force for later plain showMenu calls.
 */
package com.cymevex.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zhibao.commlibs.R;

public class MenuUtils {

	/**
	 * Titles and ids are parallel: ids needs at least as many entries as titles, because
	 * initChildMenu reads both with the same index.
	 */
	String titles[];
	int ids[];
	View.OnClickListener listener;
	private Context mContext;
	private AlertDialog dlg;
	private boolean mIsDeleteMenu;
	/**
	 * Only 1 and 2 set the window layout; any other value leaves the window size as the dialog set
	 * it.
	 */
	int parentLayoutParamType = 1;// 1 match_parent, 2 fill_parent

	public MenuUtils(Context context, String[] titles, int[] ids,
			View.OnClickListener listener) {
		mContext = context;
		this.titles = titles;
		this.ids = ids;
		this.listener = listener;
	}

	public void showMenu() {
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		// Content, animation and layout are applied after show(), so they replace the content the
		// dialog installs when it is first shown.
		Window window = dlg.getWindow();
		window.setContentView(R.layout.popupwindow_layout);
		window.setWindowAnimations(R.style.menu_style);
		window.setGravity(Gravity.BOTTOM);
		if (parentLayoutParamType == 1)
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		else if (parentLayoutParamType == 2)
			window.setLayout(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		LinearLayout mainLayout = (LinearLayout) window
				.findViewById(R.id.main_layout);
		initChildMenu(titles, ids, listener, mainLayout);
	}

	public void showMenu(boolean isShowDeleteMenu) {
		mIsDeleteMenu = isShowDeleteMenu;
		showMenu();
	}

	/**
	 * Requires an earlier showMenu, because dlg is only created there.
	 */
	public void hideMenu() {
		if (dlg.isShowing())
			dlg.dismiss();
	}

	private void initChildMenu(String[] titles, int[] ids,
			View.OnClickListener listener, LinearLayout parentView) {
		// An empty titles array adds no rows, not even the cancel row.
		if (titles.length > 0) {
			for (int i = 0; i < titles.length; i++) {
				View childView = createChildView(titles[i], ids[i], listener);
				parentView.addView(childView);
				// 删除菜单项只在需要时显示
				if (ids[i] == 268435475) {
					if (mIsDeleteMenu)
						childView.setVisibility(View.VISIBLE);
					else
						childView.setVisibility(View.GONE);
				}
			}
			// The cancel row is always added last, below every title row.
			parentView.addView(createCancelView());
		} else {
			return;
		}
	}

	private View createChildView(String title, int id,
			View.OnClickListener listener) {
		View childView = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_child_layout, null);
		TextView childTitle = (TextView) childView
				.findViewById(R.id.popupwindow_title);
		childView.setId(id);
		childTitle.setText(title);
		// With a null listener the rows are shown but clicks on them do nothing.
		if (listener != null) {
			childView.setOnClickListener(listener);
		}
		return childView;
	}

	private View createCancelView() {
		View childView = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_child_layout, null);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 10-pixel top margin sets the cancel row apart from the menu rows above it.
		params.topMargin = 10;
		childView.setLayoutParams(params);
		TextView childTitle = (TextView) childView
				.findViewById(R.id.popupwindow_title);
		childTitle.setText(R.string.cancel);
		childView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});
		return childView;
	}
}
