/*
 * Settings screen whose rows lead to a notification toggle, feedback, an about page, a version
 * check, sharing and logout. Login state is read once in onCreate into isLogin, and it gates both
 * feedback and logout. The version check posts a request with this activity as the listener.
 * onResponse either hands the new version's text and download address to downloadApk, which asks
 * the user and then starts UpdateService, or reports that no update exists. The notification
 * setting is stored as a string preference in which empty or "2" means on.
 */
package com.cymevex.app.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.data.BindColumns;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.dialog.UpdateDailog;
import com.cymevex.app.download.UpdateService;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.net.NetUtils;
import com.cymevex.app.ui.activity.EnterActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.StrUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhibao.zhibaocare.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.welvavan.utils.PlatformShareUtil;

/********************************************
 * 设置详情
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {
	private RelativeLayout news_rl, opinion_rl, about_rl, check_rl, share_rl;
	private View exit_ll;
	private CheckBox remind_enable_cb;
	private Context mContext;
	private final static String TAG = SettingActivity.class.getSimpleName();
	/**
	 * Seven share targets, passed to PlatformShareUtil by the share row.
	 */
	private SHARE_MEDIA platforms[] = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SMS };
	
	/**
	 * 服务器版本描述
	 */
	private String serverCode;
	/**
	 * Filled by onResponse from a successful version reply and used only to build the download
	 * prompt.
	 */
	private String updateContent;
	private String apkURL;
	private String versionName;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		setTitleText(com.zhibao.store.R.string.setting);
		// Read only once, so a login completed while this screen stays open is not seen until the
		// screen is created again.
		isLogin=PreferenceUtil.getBooleanValue(this,"is_login");
		mContext = this;
		findView();
		setClick();
	}

	private boolean isLogin;
	// 查找组件
	private void findView() {
		news_rl = (RelativeLayout) findViewById(R.id.news_rl);
		opinion_rl = (RelativeLayout) findViewById(R.id.opinion_rl);
		about_rl = (RelativeLayout) findViewById(R.id.about_rl);
		check_rl = (RelativeLayout) findViewById(R.id.check_rl);
		share_rl = (RelativeLayout) findViewById(R.id.share_rl);
		exit_ll=findViewById(R.id.exit_ll);
		remind_enable_cb = (CheckBox) findViewById(R.id.remind_enable_cb);
	}

	// 设置点击事件
	private void setClick() {
		news_rl.setOnClickListener(this);
		opinion_rl.setOnClickListener(this);
		about_rl.setOnClickListener(this);
		check_rl.setOnClickListener(this);
		share_rl.setOnClickListener(this);
		exit_ll.setOnClickListener(this);
		remind_enable_cb.setOnClickListener(this);
		// Set from the stored value, so with nothing stored the box starts checked.
		remind_enable_cb.setChecked(getIsNotify());
	}

	// 获得是否提醒状态
	private boolean getIsNotify() {
		String title = PreferenceUtil.getStringValue(this, "notify_title");

		// Empty or "2" counts as enabled, so a fresh install reports true; "1", which setNotify
		// stores when the box is unchecked, gives false.
		if (StrUtils.isTextEmpty(title) || title.equals("2")) {
			return true;
		} else {
			return false;
		}
	}

	// 设置提醒状态
	private void setNotify(int isNotify) {
		// Stored as text: 2 becomes "2" (on) and 1 becomes "1" (off), the values getIsNotify
		// tests.
		PreferenceUtil.setStringValue(this, "notify_title", isNotify + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remind_enable_cb:
			Log.d("ygl", "remind_enable_cb.isChecked()"+remind_enable_cb.isChecked());
			// A checkbox toggles before its click listener runs, so isChecked already reports the
			// new state.
			if (remind_enable_cb.isChecked()) {
				setNotify(2);
			} else {
				setNotify(1);
			}
			break;
		case R.id.news_rl:

			break;
		// 意见反馈
		case R.id.opinion_rl:
			// When not logged in, offers the login entry screen instead of feedback.
			if(!isLogin){
				MyDialog mDialog = new MyDialog(this, "您还未有登录，请先登录！", "取消", "确认", new MyDialog.OnUnbindDialogListener() {
					@Override
					public void execute() {
						
					}
				}, new MyDialog.OnUnbindDialogListener() {
					@Override
					public void execute() {
						Intent intent = new Intent();
						intent.setClassName("com.zhibao.zhibaocare","com.cymevex.app.ui.activity.EnterActivity");
						// CLEAR_TOP with SINGLE_TOP reuses a login entry screen already in the
						// task and clears the activities above it, instead of stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						SettingActivity.this.startActivity(intent);
					}
				});
				mDialog.show();
			}else{
				startActivity(FeedbackActivity.class);
			}
			break;
		// 关于我们
		case R.id.about_rl:
			jumpToPage(AboutActivity.class, null, false, 0);
			break;
		// 版本更新
		case R.id.check_rl:
			// When offline, stops before any progress or request.
			if (!NetUtils.isConnected(this)) {
				showMessage("没有网络，请先检查下网络 哦~");
				return;
			}
			
			showProgress("正在检测新版本...");
			checkVersion();
			break;
		// 推荐给好友
		case R.id.share_rl:
			// Shares a fixed text, title and link to the targets in platforms.
			PlatformShareUtil.shareContentPlatform(this, "测试", "test_title", "http://www.baidu.com", platforms);
			break;
		case R.id.exit_ll:
			// Logout needs a logged-in state; otherwise only a message is shown.
			if(!isLogin){
				showMessage(getResources().getString(R.string.unlogin));
				return;
			}
			MyDialog mAlertDailog = new MyDialog(this, "确认要退出当前登录吗？", "取消", "确认", new MyDialog.OnUnbindDialogListener() {
				@Override
				public void execute() {

				}
			}, new MyDialog.OnUnbindDialogListener() {
				@Override
				public void execute() {
					logout();
				}
			});
			mAlertDailog.show();
			break;
		// default sits before the exit case, but the order of cases does not affect matching, so
		// exit clicks still reach finish.
		default:
			break;
		// 返回
		case R.id.exit:
			finish();
			break;
		}
	}

	/**
	 * 退出当前登录
	 */
	private void logout() {
		// Any exception skips the remaining steps, leaving the screen open with whatever was
		// cleared so far.
		try {
			showProgress("正在退出....");
			// A null selection asks each provider to delete all its rows.
			getContentResolver().delete(UserColumns.CONTENT_URI, null, null);
			getContentResolver().delete(BindColumns.CONTENT_URI, null, null);
			// Preferences are reset before the broadcast below, so a receiver that reads them sees
			// the logged-out values.
			PreferenceUtil.setBooleanValue(this, "is_login", false);
			PreferenceUtil.setBooleanValue(this, "is_start_buid_bind", true);
			PreferenceUtil.setParentID(this, "");
			PreferenceUtil.saveBindActive(this, "", "", "");
			PreferenceUtil.setMemberNum(this, "");
			/** 通知绑定页刷新 */
			Intent it = new Intent();
			it.setAction("action.refresh.bindActivity");
			sendBroadcast(it);
			closeProgress();
			// The login entry screen is started before finish, so the task is not left empty.
			Intent intent = new Intent(this, EnterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 版本更新检测 */
	private void checkVersion() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone_brand", "");
		// Sends the installed version code and the package name; phone_brand is sent empty.
		map.put("version_code", MyApplication.getAppVersionCode(mContext) + "");
		map.put("package_name", MyApplication.getAppPackageName(mContext));
		HttpClientUtil.addCommValue(mContext, map);
		HttpClientUtil.httpPostForNormal("https://203.0.113.10:8088/olderDesktop/api/app/getAPKFileInfo.do", map, this, this, TAG);
		// Runs right after the request is queued, so the progress from the click closes before the
		// reply arrives; onResponse and onErrorResponse close it again.
		closeProgress();
	}

	@Override
	public void onResponse(String result) {
		/**
		 * 更新版本返回
		 */
		closeProgress();
		if (result != null) {
			try {
				JSONObject info = new JSONObject(result);
				// ret_code 0 means a newer build exists, and any other number shows the up-to-date
				// dialog. A missing or non-numeric code throws and shows nothing.
				int resultCode = info.getInt("ret_code");
				if (resultCode == 0) {
					serverCode = info.getString("server_ver_code");
					versionName = "V" + serverCode;
					apkURL = info.getString("apk_url");
					updateContent = info.getString("update_content");
					title = mContext.getString(com.zhibao.store.R.string.UMUpdateTitle);
					// For server_ver_code "12" the text starts with "V12" followed by a tab and
					// two newlines, and appName becomes the package name plus "_V12".
					updateContent = versionName + "\t\n\n" + updateContent;
					String appName = MyApplication.getAppPackageName(mContext) + "_V" + serverCode;// 包名+版本号
					downloadApk(updateContent, title, apkURL, appName);
				}else{
					MyDialog mAlertDailog3 = new MyDialog(this, "已经是最新版本！", "确认", new MyDialog.OnUnbindDialogListener() {
						@Override
						public void execute() {

						}
					},1);
					mAlertDailog3.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 系统回调的Volley网络错误 */
	@Override
	public void onErrorResponse(VolleyError error) {
		closeProgress();
		showMessage("更新失败,请稍候再试~");
	}

	/** 文件下载 */
	public void downloadApk(String updateContent, final String notificeTitle, final String downloadUrl, final String appName) {
		// The dialog shows the text; only its download action starts UpdateService, passing the
		// file name, notification title and address as extras.
		new UpdateDailog(mContext, updateContent, new UpdateDailog.OnCustomDialogListener() {
			@Override
			public void executeDownload() {
				/** 文件下载 */
				Intent updateIntent = new Intent(mContext, UpdateService.class);
				updateIntent.putExtra("app_name", appName);
				updateIntent.putExtra("notificeTitle", notificeTitle);
				updateIntent.putExtra("url", downloadUrl);
				mContext.startService(updateIntent);
			}
		}).show();
	}

}
