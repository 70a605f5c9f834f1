/*
 * Handles the server return code "100" by asking the user whether to log in again with the stored
 * binding credentials or to log out. A re-login posts the stored phone or account name, the
 * password and the push registration id through HttpClientUtil, with this object as both the
 * Volley success and error listener. A success replaces the stored user row in the user content
 * provider and starts GetBindUserThread. Logging out clears the user and binding tables and the
 * login preferences, broadcasts a refresh, opens EnterActivity and finishes the current activity.
 * Each instance reuses its own progress dialog, toast and busy dialog.
 */
package com.cymevex.app.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cymevex.app.db.BindColumns;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.dialog.ProgressDialogView;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.framework.GetBindUserThread;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.net.NetUtils;
import com.zhibao.commlibs.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessBusyReturn100 implements Response.Listener<String>, Response.ErrorListener {

	/**
	 * Static, so every caller of getInstance shares one object, whose activity is replaced by the
	 * one passed on each call.
	 */
	private static ProcessBusyReturn100 instance = null;
	private ProgressDialogView progress = null;
	private Activity mContext;
	private MyDialog mBusyDialog;
	Toast toast;

	/**
	 * Leaves mContext null until getInstance assigns it.
	 */
	public ProcessBusyReturn100(){}
    public ProcessBusyReturn100(Activity context) {
        this.mContext = context;
    }

    public ProcessBusyReturn100 getInstance(Activity context) {
		if (instance == null) {
			instance = new ProcessBusyReturn100();
		}
		instance.mContext = context;
		return instance;
	}

	public void showProgress(String msg) {
		// Each call replaces the reference, so closeProgress only dismisses the dialog created
		// last.
		progress = new ProgressDialogView(mContext, msg);
		progress.show();
	}

	public void closeProgress() {
		if (progress != null)
			progress.dismiss();
	}

	public void showMessage(String msg) {
		// One toast is created on first use and then reused with new text, so a quick second
		// message replaces the first instead of queueing behind it.
		if (toast == null){
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			toast.show();
		}else{
			toast.setText(msg);
			toast.show();
		}
	}

	// 获取绑定活跃的手机号
	public String getActivePhone() {
		String phone = "";
		// Requires a saved binding record, since getBindActive returns null when none exists;
		// after logout the stored ",," splits into zero parts, so the phone comes back as "".
		String[] temp = PreferenceUtil.getBindActive(mContext)
				.split(",");
		if (temp.length == 3)
			phone = temp[0];
		return phone;
	}

	// 获取绑定活跃的密码
	public String getActivePassord() {
		String password = "";
		String[] temp = PreferenceUtil.getBindActive(mContext)
				.split(",");
		if (temp.length == 3)
			password = temp[2];
		return password;
	}

	public void processReturn100(String retCode) {
		// Any code other than "100" is ignored.
		if (retCode.equals("100")) {
			// The dialog is built on first use and shown again on later calls, still attached to
			// the activity that was current when it was built.
			if (mBusyDialog == null) {
				mBusyDialog = new MyDialog(mContext, "您的账号在其它地方登入，是 否要重新登入", "重新登入", "退出登入",
						new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
								login();
							}
						}, new MyDialog.OnUnbindDialogListener() {

							@Override
							public void execute() {
								logout();
							}
						});
			}
			mBusyDialog.show();
		}
	}
	private void login() {
		// 判断网络
		if (!NetUtils.isConnected(mContext)) {
			Toast.makeText(mContext, "不能连接到网络，请检查网络是否打开...", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 显示提示对话框
			showProgress(mContext.getString(R.string.loginning));
			Map<String, String> map = new HashMap<String, String>();
			// 手机品牌
			map.put("phone_brand", Constant.phoneBrand[0]);
			// 推送唯一标识
			String device_token = JPushInterface.getRegistrationID(mContext);
			// A null registration id is sent as an empty string.
			if (device_token == null) {
				device_token = "";
			}
			map.put("device_token",device_token);
			// 判断是手机登陆还是账号登陆
			if (StrUtils.isMobile(getActivePhone())) {
				// 手机登陆
				map.put("account_number", "");
				map.put("phone_number", getActivePhone());
			} else {
				// 账号登陆
				map.put("account_number", getActivePhone());
				map.put("phone_number", "");
			}

			map.put("password", getActivePassord());
			HttpClientUtil.addVolComm(mContext, map);
			// Passing this as both listeners routes the result to onResponse or onErrorResponse
			// below.
			HttpClientUtil.httpPostForNormal("https://192.168.0.76:8080/yun/api/user/loginmember.do",
					map, this, this, null);
		}
	}

	@Override
	public void onResponse(String result) {

		// The progress dialog closes first, whatever the outcome.
		closeProgress();
		if (null != result && !result.equals("")) {
			try {
				JSONObject obj = new JSONObject(result);
                String retCode = obj.getString("ret_code");//0成功;1系统异常，请重新尝试;2说明用户不存在;3密码错误
                // Only code "0" saves the user; codes 1 to 3 show their own message and return.
                // Any other code, a null or empty body, or a parse error falls through to the
                // message at the end. For example, a body with ret_code "5" shows only that final
                // message.
                switch (retCode){
                    case "0":
                        // A missing member field throws inside saveUserInfoToDB and is caught
                        // below as a login failure.
                        saveUserInfoToDB(obj,false);
                        return;
                    case "1":
                        showMessage("系统异常...");
                        return;
                    case "2":
                        showMessage("该用户不存在...");
                        return;
                    case "3":
                        showMessage("密码不正确...");
                        return;
                }
			} catch (JSONException e) {
				e.printStackTrace();
				// Execution continues to the final message, which replaces this text in the shared
				// toast.
				showMessage("登入失败");
			} catch (Exception e) {
				e.printStackTrace();
				showMessage("登入失败");
			}
		}
		showMessage("登入失败,请输入正确的账号密码!");
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The branches only classify the error; every kind gets the same close and message below.
		if (error instanceof NetworkError) {
			// Analogous to a connection failure.

		} else if (error instanceof ServerError) {
			// Wrapper around an error response from the server.

		} else if (error instanceof AuthFailureError) {
			// Wrapper around an authentication failure.

		} else if (error instanceof ParseError) {
			// Indicates that the server response could not be parsed.

		} else if (error instanceof NoConnectionError) {
			// Indicates that there was no network connection.

		} else if (error instanceof TimeoutError) {
			// Indicates that the server did not acknowledge the request within
			// the specified timeout.

		} else {
			// unknown error.

		}
		closeProgress();
		showMessage(mContext.getString(R.string.login_error));
	}

	/**
	 * Deleting before inserting leaves the user table holding only the newly logged-in user.
	 */
	private void saveUserInfoToDB(JSONObject obj,boolean isThirdLogin) throws Exception {
		JSONObject member = obj.getJSONObject("member");
		ContentValues values = new ContentValues();

		values.put("USER_ID", member.getString("member_id"));
		values.put("USER_NUMBER", member.getString("member_num"));
		values.put("USER_NAME", member.getString("nickname"));
        values.put("USER_PWD",member.getString("password"));

		values.put("USER_PHONE", member.getString("phone"));
		values.put("HEAD_URL", member.getString("head_photo"));
		values.put("USER_SEX", member.getString("sex"));
		// The third-party number is stored only when isThirdLogin is true, and onResponse always
		// passes false.
		if (isThirdLogin && member.has("thirdparty_number")) {
			values.put("USER_THIRDPARTY_NUMBER", member.getString("thirdparty_number"));
		}
		mContext.getContentResolver().delete(UserColumns.CONTENT_URI, null,
				null);
		Uri uri = mContext.getContentResolver().insert(
				UserColumns.CONTENT_URI, values);
		// Success is shown and the bind thread started only when the insert returned a row Uri.
		if (uri != null) {
			showMessage("重新登陆成功~");
			new GetBindUserThread(mContext).start();
		}
	}

	private void logout() {
		// Any exception is printed and skips the remaining steps, so the activity may not be
		// finished.
		try {
			// 清除数据库数据
			mContext.getContentResolver().delete(UserColumns.CONTENT_URI, null, null);
			mContext.getContentResolver().delete(BindColumns.CONTENT_URI, null, null);
			// 重置SharedPreferences里的登录与绑定信息
			PreferenceUtil.setBooleanValue(mContext, PreferenceUtil.IS_LOGIN, false);
			PreferenceUtil.setBooleanValue(mContext, PreferenceUtil.IS_START_BUID_BIND, true);
			PreferenceUtil.setParentID(mContext, "");
			// Stores ",," so later binding reads return empty phone, id and password.
			PreferenceUtil.saveBindActive(mContext,"","","");
			PreferenceUtil.setMemberNum(mContext, "");
			Intent it = new Intent();
			it.setAction("action.refresh.bindActivity");
			mContext.sendBroadcast(it);
			closeProgress();
			Intent intent = new Intent();
			intent.setClassName("com.zhibao.zhibaocare",
					"com.cymevex.app.ui.activity.EnterActivity");
			// CLEAR_TOP with SINGLE_TOP reuses an EnterActivity already in the task and removes
			// the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mContext.startActivity(intent);
			mContext.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
