/*
 * Base activity that locks portrait orientation, holds a partial wake lock from onCreate until
 * onDestroy, and wraps setContentView(int) so each inflated layout is searched for a shared title
 * bar. The bar's left and right buttons and circular image are wired to this activity's onClick.
 * Subclasses then configure the bar through the setter methods, which size controls in dp through
 * GlobalInit. The title setters dereference the views found during setContentView(int), so they
 * work only after it has run with a layout containing those ids. Navigation, login, toast and
 * progress helpers behave as in BaseFragment, but use this activity as the context.
 */
package com.landenia.app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevex.app.customview.CircularImage;
import com.cymevex.app.dialog.ProgressDialogView;
import com.cymevex.app.framework.GlobalInit;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.ProcessBusyReturn100;
import com.zhibao.commlibs.R;

public class BaseFragmentActivity extends FragmentActivity implements
		DialogInterface.OnKeyListener, View.OnClickListener {
	public static final String DIALOG_RES = "DIALOG_RES";
	private CircularImage mCircleImageView;
	private TextView title;
	private Button titleLeft;
	private Button titleRight;
	private Dialog dialog;
	/**
	 * 常用的dialog
	 */
	public static final int DIALOG_PROGRESS = 0x08;
	/**
	 * Partial wake lock keeps the CPU running while the screen may be off; acquired in onCreate
	 * and released in onDestroy, so those two calls must stay paired.
	 */
	PowerManager.WakeLock mWakeLock;
	protected Context mContext;
	protected ProcessBusyReturn100 mProcessBusy;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the application context, not the activity, so it must not be used where an
		// activity context is needed, such as showing dialogs.
		mContext = getApplication();
		// 固定竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"XYTEST");
		mWakeLock.acquire();
		mProcessBusy = new ProcessBusyReturn100(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Inflates the layout, binds the title-bar views, then hands the view to the framework's
	 * setContentView(View) overload, so this method does not call itself.
	 */
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflating with a null root drops the layout params declared on the layout's root
		// element.
		View view = inflater.inflate(layoutResID, null);
		findView(view);
		setContentView(view);
	}

	public void setLeftTitleText(int titleId) {
		titleLeft.setVisibility(View.VISIBLE);
		titleLeft.setText(titleId);
	}

	/**
	 * findViewById returns null for ids absent from the layout, and setListener dereferences the
	 * left button, right button and image, so every layout passed to setContentView(int) must
	 * contain title_left_btn, title_right_btn and title_left_image.
	 */
	private void findView(View view) {
		title = (TextView) view.findViewById(R.id.title_tv);
		titleLeft = (Button) view.findViewById(R.id.title_left_btn);
		titleRight = (Button) view.findViewById(R.id.title_right_btn);

		mCircleImageView = (CircularImage) view
				.findViewById(R.id.title_left_image);
		setListener();
	}

	public CircularImage getCircleImageView() {
		return mCircleImageView;
	}

	public void setTitleText(int titleId) {
		title.setText(titleId);
	}

	public void setTitleTextStr(String titleStr) {
		title.setText(titleStr);
	}

	public void setRightTitleText(int titleId) {
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText(titleId);
	}

	public void setLeftImageBtnGon() {
		mCircleImageView.setVisibility(View.GONE);
	}

	public void setLeImageBtnVisible() {
		mCircleImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Bounds add 6 px to the drawable's minimum size, so a 24x24 icon is drawn at 30x30;
	 * setCompoundDrawables draws nothing unless bounds are set. The button is then resized to
	 * 60x30 dp.
	 */
	public void setLeftTitleImage(int bId) {
		titleLeft.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(bId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth() + 6,
				drawable.getMinimumHeight() + 6);
		titleLeft.setCompoundDrawables(drawable, null, null, null);
		setTitleBackBtnLayoutParams(titleLeft);
	}

	/**
	 * Performs the same steps as setLeftTitleImage.
	 */
	public void setLeftHasTextTitleImage(int bId) {
		titleLeft.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(bId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth() + 6,
				drawable.getMinimumHeight() + 6);
		titleLeft.setCompoundDrawables(drawable, null, null, null);
		setTitleBackBtnLayoutParams(titleLeft);
	}

	public void setLeftTitleImageGone() {
		titleLeft.setVisibility(View.GONE);
	}

	/**
	 * The image becomes the button background, so it stretches to the 26x26 dp button size set
	 * next.
	 */
	public void setRightTitleImage(int bId) {
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setBackgroundResource(bId);
		setTitleRightBtnLayoutParams(titleRight);
	}

	public void setRightTitleImageMore(int bId) {
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setBackgroundResource(bId);
		// The cast requires the button's parent to be a RelativeLayout, or it throws
		// ClassCastException; setRightTitleImageMore sizes the button 28x20 dp instead of the
		// square 26 dp.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleRight
				.getLayoutParams();
		GlobalInit globalInit = GlobalInit.getInstance(this);
		params.width = globalInit.dip2px(28);
		params.height = globalInit.dip2px(20);
		titleRight.setLayoutParams(params);
	}

	public void setRightTitleImageGone() {
		titleRight.setVisibility(View.GONE);
	}

	/**
	 * Gives the button a square 26x26 dp size, the same size the right button gets.
	 */
	public void setTitleNoTextBackBtnLayoutParams(Button backBtn) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backBtn
				.getLayoutParams();
		GlobalInit globalInit = GlobalInit.getInstance(this);
		params.width = globalInit.dip2px(26);
		params.height = globalInit.dip2px(26);
		backBtn.setLayoutParams(params);
	}

	public void setTitleBackBtnLayoutParams(Button backBtn) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backBtn
				.getLayoutParams();
		GlobalInit globalInit = GlobalInit.getInstance(this);
		// The 60x30 dp size leaves room for text beside the icon; pixel values come from
		// GlobalInit.dip2px for the current display.
		params.width = globalInit.dip2px(60);
		params.height = globalInit.dip2px(30);
		backBtn.setLayoutParams(params);
	}

	public void setTitleRightBtnLayoutParams(Button backBtn) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backBtn
				.getLayoutParams();
		GlobalInit globalInit = GlobalInit.getInstance(this);
		params.width = globalInit.dip2px(26);
		params.height = globalInit.dip2px(26);
		backBtn.setLayoutParams(params);
	}

	/**
	 * All three title controls send clicks to onClick, which subclasses override and switch on the
	 * view id.
	 */
	private void setListener() {
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		mCircleImageView.setOnClickListener(this);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false lets the dialog handle every key event with its default behaviour.
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases the lock acquired in onCreate.
		mWakeLock.release();

	}

	public void jumpToPage(Class<?> cls, Bundle bundle, boolean isReturn,
			int requestCode) {
		// A null cls makes the call do nothing.
		if (cls != null) {
			Intent intent = new Intent();
			intent.setClass(this, cls);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			if (isReturn) {
				// The result returns to this activity's onActivityResult with requestCode; only
				// the plain start below catches exceptions.
				startActivityForResult(intent, requestCode);
			} else {
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 已登陆则打开目标页面，否则去登陆页面
	 * 
	 * @param cls
	 *            目标页面
	 */
	public void jumpToLoginPage(Class<?> cls) {
		if (cls != null) {
			Intent intent = new Intent();
			// Login state is re-read from preferences on each call; when it is false, cls is
			// ignored and the entry activity is targeted by explicit package and class name.
			boolean isLogin = PreferenceUtil.getBooleanValue(this, "is_login");
			if (isLogin) {// 如果已经登陆
				intent.setClass(this, cls);
			} else {
				intent.setClassName("com.zhibao.zhibaocare",
						"com.cymevex.app.ui.activity.EnterActivity");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isLogin() {
		boolean isLogin = PreferenceUtil.getBooleanValue(this, "is_login");
		return isLogin;
	}

	private ProgressDialogView progress = null;

	/**
	 * 显示加载框提示
	 * 
	 * @param msg
	 *            提示文字
	 */
	public void showProgress(String msg) {
		// Each call replaces the reference, so closeProgress dismisses only the dialog from the
		// latest call.
		progress = new ProgressDialogView(this, msg);
		progress.show();
	}

	public void closeProgress() {
		if (progress != null)
			progress.dismiss();
	}

	Toast toast;

	/**
	 * 显示toast 这里做了优化，只显示一次，不会多次显示出来
	 * 
	 * @param content
	 *            要显示的内容
	 */
	public void showMessage(String content) {
		// The first call creates the Toast with this activity as its context; later calls reuse
		// it, replacing its text and showing it again.
		if (toast == null) {
			toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			toast.setText(content);
			toast.show();
		}
	}
}
