/*
 * Base fragment that caches its host activity, an inflater and a busy-state helper once the
 * activity exists, and gives subclasses shared helpers for starting activities, login and binding
 * checks, toasts, a progress dialog, a network check and dp-to-pixel conversion. Login state is
 * read from preferences under the key is_login on every call. The binding checks treat an empty
 * parent ID from preferences as unbound. mContext, inflater and mProcessBusy stay null until
 * onActivityCreated runs, while the other helpers call getActivity() directly and so need the
 * fragment attached.
 */
package com.landenia.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.dialog.ProgressDialogView;
import com.cymevex.app.framework.BaseATFace;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.ProcessBusyReturn100;
import com.zhibao.commlibs.R;

public class BaseFragment extends Fragment implements View.OnClickListener,
		BaseATFace {

	public Activity mContext;
	protected LayoutInflater inflater;
	protected ProcessBusyReturn100 mProcessBusy;
	private ProgressDialogView progress = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the fragment is attached, so getActivity() returns the host here; subclasses
		// read mContext from this point on.
		mContext = getActivity();
		inflater = LayoutInflater.from(mContext);
		mProcessBusy = new ProcessBusyReturn100(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 开启页面
	 * 
	 * @param cls
	 *            要打开的页面
	 */
	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}

	/**
	 * Converts dp to pixels using the display density, adding 0.5 before truncating so the result
	 * rounds to nearest; for example 3.3 dp at density 1.5 gives 4.95 + 0.5 = 5.45, truncated to
	 * 5.
	 */
	public int dip2px(Activity context, float dpValue) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final float scale = dm.density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// The switch matches no id, so the base does nothing; subclasses override this and switch
		// on their own view ids.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 关闭当前页面
	 */
	public void exit() {
		getActivity().finish();
	}

	public void exitToHome() {

	}

	/**
	 * Toggles synthetic bold on the view's paint, leaving its typeface unchanged.
	 */
	public static final void setTextStyle(TextView view, boolean enabled) {
		view.getPaint().setFakeBoldText(enabled);
	}

	public void jumpToPage(Class<?> cls, Bundle bundle, boolean isReturn,
			int requestCode) {
		// A null cls makes the call do nothing.
		if (cls != null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), cls);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			if (isReturn) {
				// The result comes back to this fragment's onActivityResult with requestCode; only
				// the plain start below is wrapped in try, so an exception here reaches the
				// caller.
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
			if (isLogin()) {// 如果已经登陆
				intent.setClass(getActivity(), cls);
			} else {
				// When not logged in, cls is ignored and the entry activity is targeted by
				// explicit package and class name.
				intent.setClassName("com.zhibao.zhibaocare",
						"com.cymevex.app.ui.activity.EnterActivity");
			}
			// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and
			// finishes the activities above it, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			try {
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isLogin;

	public boolean isLogin() {
		// Re-read from preferences on each call, so the field only holds the value read last.
		isLogin = PreferenceUtil.getBooleanValue(getActivity(), "is_login");
		return isLogin;
	}

	Toast toast;

	/**
	 * 显示toast 这里做了优化，只显示一次，不会多次显示出来
	 * 
	 * @param content
	 *            要显示的内容
	 */
	@Override
	public void showMessage(String content) {
		// The first call creates the Toast; later calls reuse that one Toast, replacing its text
		// and showing it again.
		if (toast == null) {
			toast = Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT);
			toast.show();
		} else {
			toast.setText(content);
			toast.show();
		}
	}

	/**
	 * 显示加载框提示
	 * 
	 * @param msg
	 *            提示文字
	 */
	public void showProgress(String msg) {
		// Each call replaces the reference, so closeProgress dismisses only the dialog from the
		// most recent showProgress.
		progress = new ProgressDialogView(getActivity(), msg);
		progress.show();
	}

	public void closeProgress() {
		// Does nothing if showProgress has not been called.
		if (progress != null)
			progress.dismiss();
	}

	@Override
	public String getTrimText(TextView textView) {
		return null;
	}

	public boolean checkInternet() {
		ConnectivityManager mConnectivity = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// True only when an active network exists and reports connected; otherwise a toast is
		// shown and false returned, so callers can just stop on false.
		if (info != null && info.isConnected()) {
			return true;
		} else {
			showMessage("不能连接到网络，请检查网络是否打开");
			return false;
		}
	}

	/**
	 * 点击需要绑定才能使用的功能时就判断，需要绑定才能使用的就判断，不需要绑定就不需要调用此方法
	 * 未绑定时弹出Dialog提示
	 * 
	 * @return true：已绑定，false：未绑定
	 */
	public boolean checkIsBind() {
		String parentId = PreferenceUtil.getParentID(getActivity());
		// An empty parent ID counts as not bound; the dialog is shown and false returned at once,
		// without waiting for the user's choice.
		if (parentId.equalsIgnoreCase("")) {
			MyDialog mDialog = new MyDialog(getActivity(), "您还未绑定，请先绑定老人！", "取消",
					"确认", new MyDialog.OnUnbindDialogListener() {

						@Override
						public void execute() {

						}
					}, new MyDialog.OnUnbindDialogListener() {

						// Only the confirm button acts: it opens the family activity by explicit
						// package and class name with the same clear-top/single-top flags as
						// jumpToLoginPage, while the cancel listener does nothing.
						@Override
						public void execute() {
							Intent intent = new Intent();
							intent.setClassName("com.zhibao.zhibaocare",
									"com.cymevex.app.me.MyFamilyActivity");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					});
			mDialog.show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 点击需要绑定才能使用的功能时就判断，需要绑定才能使用的就判断，不需要绑定就不需要调用此方法
	 * 
	 * @param isShowToast
	 *            true：未绑定时弹出toast提示，false：只是标示
	 * 
	 * @return true：已绑定，false：未绑定
	 */
	public boolean checkIsBind(boolean isShowToast) {
		String parentId = PreferenceUtil.getParentID(getActivity());
		if (parentId.equalsIgnoreCase("")) {
			// With isShowToast false the method only reports the state and shows nothing.
			if (isShowToast)
				showMessage(getString(R.string.no_parent_msg));
			return false;
		} else {
			return true;
		}
	}
}
