/*
 * Base screen that other activities extend for a shared title bar, toasts, a progress dialog, page
 * starts, login lookups, a network check, async image loading and screen-size helpers. The
 * title-bar views are found only when a layout id goes through setContentView(int). The title
 * setters use those fields directly, so calling them before setContentView, or on a layout without
 * the matching view, throws NullPointerException. onCreate fills mContext and mProcessBusy before
 * a subclass sets its layout.
 */
package com.landenia.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevex.app.dialog.ProgressDialogView;
import com.cymevex.app.framework.BaseATFace;
import com.cymevex.app.utils.AsyncImageLoader;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.ProcessBusyReturn100;
import com.zhibao.zhibaocare.R;

/**
 * 页面基类：共用标题栏（返回 exit、标题 title、右侧 title_right_text），提示、加载框与跳转。
 * exit 与 title_right_text 的点击交给本页的 onClick；子类不处理 exit 时默认关闭本页。
 */
public class BaseActivity extends Activity implements View.OnClickListener, BaseATFace {

	protected Context mContext;
	protected ProcessBusyReturn100 mProcessBusy;
	/** 标题 */
	protected TextView title;
	/** 返回键旁的文字 */
	protected TextView leftTitle;
	/**
	 * Found by id in setContentView(int); stays null when the layout has no such view, and then no
	 * click listener is attached.
	 */
	private View exit;
	private TextView rightTitle;
	private ProgressDialogView progress = null;
	private Toast toast;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mProcessBusy = new ProcessBusyReturn100(this);
	}

	/**
	 * 加载布局并找到标题栏控件
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Inflated with a null parent, so the root's own layout_ attributes are not used;
		// setContentView(View) then gives the view match-parent size and does not come back into
		// this override.
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		setContentView(view);
		exit = view.findViewById(R.id.exit);
		// The title id comes from a different R class than the other three views, so a layout must
		// use that id for the title to be found.
		title = (TextView) view.findViewById(org.welvavan.R.id.title);
		leftTitle = (TextView) view.findViewById(R.id.left_title);
		rightTitle = (TextView) view.findViewById(R.id.title_right_text);
		// Both listeners route to this activity's onClick. A subclass that overrides onClick must
		// handle the exit id itself, or call super, to keep the default finish.
		if (exit != null) {
			exit.setOnClickListener(this);
		}
		if (rightTitle != null) {
			rightTitle.setOnClickListener(this);
		}
	}

	public void setTitleText(int titleId) {
		title.setText(titleId);
	}

	public void setLeftTitleText(int titleId) {
		leftTitle.setVisibility(View.VISIBLE);
		leftTitle.setText(titleId);
	}

	public void setLeftTitleTextGone() {
		leftTitle.setVisibility(View.GONE);
	}

	public void setRightTitleText(int titleId) {
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setText(titleId);
	}

	/**
	 * 右侧显示为图标按钮
	 */
	public void setRightTitleBg(int drawableId) {
		rightTitle.setVisibility(View.VISIBLE);
		// The text is cleared so that only the background drawable shows.
		rightTitle.setText("");
		rightTitle.setBackgroundResource(drawableId);
	}

	public void setRightTitleGone() {
		rightTitle.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Clicks on rightTitle also arrive here but do nothing unless a subclass overrides this
		// method.
		if (v.getId() == R.id.exit) {
			finish();
		}
	}

	/**
	 * 开启页面
	 */
	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * Does nothing when cls is null. With isReturn the page starts for a result under requestCode.
	 * Otherwise a start error is caught and only printed, so the caller gets no sign of failure.
	 */
	public void jumpToPage(Class<?> cls, Bundle bundle, boolean isReturn, int requestCode) {
		if (cls != null) {
			Intent intent = new Intent();
			intent.setClass(this, cls);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			if (isReturn) {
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

	public boolean isLogin() {
		return PreferenceUtil.getBooleanValue(this, PreferenceUtil.IS_LOGIN);
	}

	/** 登录账号的会员 id（BINGACTIVE 中间一项） */
	public String getId() {
		return PreferenceUtil.getId(this);
	}

	/** 登录账号的手机号（BINGACTIVE 第一项） */
	public String getActivePhone() {
		return PreferenceUtil.getPhone(this);
	}

	/**
	 * 显示toast，只保留一个，新的内容替换旧的
	 */
	@Override
	public void showMessage(String content) {
		if (toast == null) {
			toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

	public void showProgress(String msg) {
		// Each call builds a new dialog and keeps only the latest one in the field, so
		// closeProgress dismisses only that one.
		progress = new ProgressDialogView(this, msg);
		progress.show();
	}

	public void closeProgress() {
		if (progress != null)
			progress.dismiss();
	}

	@Override
	public String getTrimText(TextView textView) {
		return textView.getText().toString().trim();
	}

	/**
	 * @return 有网络为 true；没有时提示并返回 false
	 */
	public boolean checkInternet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives a null info; a network that exists but is not connected is also
		// treated as offline.
		if (info != null && info.isConnected()) {
			return true;
		}
		showMessage("不能连接到网络，请检查网络是否打开");
		return false;
	}

	/**
	 * 异步加载网络图片，已加载过的直接显示
	 */
	public void asyncLoadImage(String url, final ImageView imageView) {
		// A non-null return is shown at once, and the callback sets the image on the same view
		// when the load finishes later.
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

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before the cast to round to nearest, for example 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, which becomes 5 instead of 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public int getScreenHigh() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public int getScreenWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
}
