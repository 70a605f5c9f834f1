/*
 * Login screen and entry point. A user who is already logged in, with isJumptoMain unset or true,
 * goes straight to the next screen without the form being built. Otherwise the form posts the
 * phone or account, password, phone brand and push registration id to LOGIN_URL; this activity is
 * both the success and the error listener. On ret_code 0 the member is saved to the user content
 * provider and to preferences. Then either the next screen opens or, with isJumptoMain false, the
 * activity just finishes.
 */
package com.cymevex.app.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.utils.StrUtils;
import com.landenia.app.base.BaseActivity;
import com.zhibao.zhibaocare.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页/登录页：未登录时显示登录表单，已登录或登录成功后进入绑定引导页或主页。
 * 带 isJumptoMain=false 打开时（其它页面要求先登录），登录成功后只关闭本页返回。
 */
public class EnterActivity extends BaseActivity implements Response.Listener<String>,
		Response.ErrorListener {

	private static final String TAG = EnterActivity.class.getSimpleName();
	private static final String LOGIN_URL = "http://192.168.0.76:8080/yun/api/user/loginmember.do";

	private EditText phoneEt, passwordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isLogin() && isJumptoMain()) {
			openNext();
			// Returning before setContentView means no form is built; openNext has already
			// finished this activity.
			return;
		}
		setContentView(R.layout.enter);
		title.setText("登录");
		phoneEt = (EditText) findViewById(R.id.enter_phone_et);
		passwordEt = (EditText) findViewById(R.id.enter_password_et);
		findViewById(R.id.enter_login_btn).setOnClickListener(this);
		findViewById(R.id.enter_register_tv).setOnClickListener(this);
		findViewById(R.id.enter_forget_tv).setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes isJumptoMain read the newest extras when the running
		// activity is reopened.
		setIntent(intent);
	}

	private boolean isJumptoMain() {
		// A missing extra counts as true.
		return getIntent().getBooleanExtra("isJumptoMain", true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter_login_btn:
			login();
			break;
		case R.id.enter_register_tv:
			startActivity(LoginActivity.class);
			break;
		case R.id.enter_forget_tv:
			startActivity(ForgetPasswordActivity.class);
			break;
		case R.id.exit:
			finish();
			break;
		default:
			break;
		}
	}

	private void login() {
		String phone = getTrimText(phoneEt);
		String password = getTrimText(passwordEt);
		// Empty input stops here, before the connection check and the progress dialog.
		if (phone.length() == 0) {
			showMessage(getString(com.zhibao.store.R.string.acti_phone_notnull));
			return;
		}
		if (password.length() == 0) {
			showMessage("请输入密码");
			return;
		}
		if (!checkInternet()) {
			return;
		}
		showProgress("正在登录...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone_brand", Constant.phoneBrand[0]);
		// If JPush has no registration id yet, the one kept in preferences is sent instead.
		String device_token = JPushInterface.getRegistrationID(this);
		if (device_token == null) {
			device_token = PreferenceUtil.getStringValue(this, "REGISTRATION_ID");
		}
		map.put("device_token", device_token);
		// One input serves both login kinds: a mobile number fills phone_number, anything else
		// fills account_number, and the other field is sent empty.
		if (StrUtils.isMobile(phone)) {
			map.put("account_number", "");
			map.put("phone_number", phone);
		} else {
			map.put("account_number", phone);
			map.put("phone_number", "");
		}
		map.put("password", password);
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal(LOGIN_URL, map, this, this, TAG);
	}

	@Override
	public void onResponse(String result) {
		closeProgress();
		try {
			JSONObject obj = new JSONObject(result);
			String retCode = obj.getString("ret_code");
			if ("0".equals(retCode)) {
				saveMember(obj.getJSONObject("member"));
				showMessage("登录成功");
				if (isJumptoMain()) {
					openNext();
				} else {
					finish();
				}
				return;
			}
			// A server message takes precedence over the built-in texts for codes 2 and 3.
			if (obj.has("ret_msg")) {
				showMessage(obj.getString("ret_msg"));
			} else if ("2".equals(retCode)) {
				showMessage("该用户不存在...");
			} else if ("3".equals(retCode)) {
				showMessage("密码不正确...");
			} else {
				showMessage("系统异常...");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showMessage("登录失败");
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		closeProgress();
		showMessage(getString(com.zhibao.commlibs.R.string.login_error));
	}

	/**
	 * 保存登录的会员：T_USER 一行，登录标记，BINGACTIVE（手机号,会员id,密码）与会员号
	 */
	private void saveMember(JSONObject member) throws JSONException {
		ContentValues values = new ContentValues();
		values.put("USER_ID", member.getString("member_id"));
		values.put("USER_NUMBER", member.getString("member_num"));
		values.put("USER_NAME", member.getString("nickname"));
		values.put("USER_PWD", member.getString("password"));
		values.put("USER_PHONE", member.getString("phone"));
		values.put("HEAD_URL", member.getString("head_photo"));
		values.put("USER_SEX", member.getString("sex"));
		// Deleting every row first keeps at most one user row, the one just logged in.
		getContentResolver().delete(UserColumns.CONTENT_URI, null, null);
		Uri uri = getContentResolver().insert(UserColumns.CONTENT_URI, values);
		if (uri == null) {
			// Failing as JSONException sends onResponse to its 登录失败 path. Because IS_LOGIN is set
			// last, the user is then not marked as logged in.
			throw new JSONException("T_USER insert failed");
		}
		PreferenceUtil.saveBindActive(this, member.getString("phone"),
				member.getString("member_id"), member.getString("password"));
		PreferenceUtil.setMemberNum(this, member.getString("member_num"));
		PreferenceUtil.setBooleanValue(this, PreferenceUtil.IS_LOGIN, true);
	}

	/**
	 * 还要引导绑定老人时进绑定引导页，否则进主页
	 */
	private void openNext() {
		Intent intent = new Intent();
		// While the bind guide is still due, GuideBindActivity opens instead of MainActivity.
		if (PreferenceUtil.getIsStartBindAct(this, PreferenceUtil.IS_START_BUID_BIND)) {
			intent.setClassName("com.zhibao.zhibaocare",
					"com.cymevex.app.ui.activity.GuideBindActivity");
		} else {
			intent.setClassName("com.zhibao.zhibaocare",
					"com.cymevex.app.ui.activity.MainActivity");
		}
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from the next screen does not
		// return to login.
		finish();
	}
}
