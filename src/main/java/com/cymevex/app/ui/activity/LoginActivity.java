/*
 * Registers a new account from a phone number, a password typed twice and an SMS verification
 * code. The get-code button validates the phone, starts a 60-second countdown on itself and posts
 * the phone to the server. The confirm button validates all fields and has makeActive post them,
 * with the reply handled by activeListener. On ret_code "0", the returned member is written to a
 * content provider and preferences, and the next screen opens. A shared errorListener handles
 * failures of both requests by resetting the button and closing the progress dialog.
 */
package com.cymevex.app.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.me.AddFamilyACtivity;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.store.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements TextWatcher {
	private EditText num_et, set_num_et, repetition_num_et,
			verification_code_et;
	private Button get_code_btn, ensure_btn;
	/**
	 * Stays null until a code is first requested, which is why errorListener checks it.
	 * getcodeListener only runs after that request, so the timer exists there.
	 */
	private VerifyCodCountDownTimer mCountDownTimer;
	private Context context;
	/**
	 * registerAccout fills these before makeActive reads them, so makeActive must only run after
	 * that validation.
	 */
	private String phone, password, verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zhibao.zhibaocare.R.layout.login);
		setTitleText(com.zhibao.zhibaocare.R.string.login);
		findView();
		setClick();
	}

	private void findView() {
		num_et = (EditText) findViewById(com.zhibao.zhibaocare.R.id.num_et);
		set_num_et = (EditText) findViewById(com.zhibao.zhibaocare.R.id.set_num_et);
		repetition_num_et = (EditText) findViewById(com.zhibao.zhibaocare.R.id.repetition_num_et);
		verification_code_et = (EditText) findViewById(com.zhibao.zhibaocare.R.id.verification_code_et);
		get_code_btn = (Button) findViewById(com.zhibao.zhibaocare.R.id.get_code_btn);
		ensure_btn = (Button) findViewById(com.zhibao.zhibaocare.R.id.ensure_btn);
		// saveUserInfoToDB writes preferences through this alias, so findView must run before any
		// response arrives.
		context = this;
	}

	private void setClick() {
		num_et.addTextChangedListener(this);
		set_num_et.addTextChangedListener(this);
		repetition_num_et.addTextChangedListener(this);
		verification_code_et.addTextChangedListener(this);
		get_code_btn.setOnClickListener(this);
		ensure_btn.setOnClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {


	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.zhibao.zhibaocare.R.id.get_code_btn:
				obtainVerifyCode();
				break;
			case com.zhibao.zhibaocare.R.id.ensure_btn:
				registerAccout();
				break;

			case com.zhibao.zhibaocare.R.id.exit:
				finish();
				break;

			default:
				break;
		}
	}

	private void obtainVerifyCode() {
		// Unlike registerAccout, the phone is not trimmed here, so a leading or trailing space
		// makes the pattern check fail.
		phone = num_et.getText().toString();
		if (phone.equalsIgnoreCase("")) {
			Toast.makeText(this, R.string.acti_phone_notnull,
					Toast.LENGTH_SHORT).show();
		} else if (!phone.matches("[1][3-9]\\d{9}")) {
			Toast.makeText(this, com.zhibao.commlibs.R.string.acti_phone_correct,
					Toast.LENGTH_SHORT).show();
		} else {
			if (checkInternet()) {
				// 60 000 ms total with a tick each 1 000 ms. onTick divides the remaining time by
				// 1000, so 45 300 ms left shows (45).
				mCountDownTimer = new VerifyCodCountDownTimer(get_code_btn,
						60 * 1000, 1 * 1000);
				mCountDownTimer.start();

				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				String device_token = JPushInterface.getRegistrationID(this);
				// A missing push registration ID is sent as an empty string. makeActive falls back
				// to the stored REGISTRATION_ID instead.
				if (device_token == null) {
					device_token = "";
				}
				map.put("device_token", device_token);
				map.put("phone_brand", Constant.phoneBrand[0]);
				HttpClientUtil.addVolComm(this, map);
				// A reply goes to getcodeListener and a network failure goes to errorListener.
				HttpClientUtil.httpPostForNormal("https://192.168.0.76:8080/yun/api/user/reg_code.do", map,
						getcodeListener, errorListener, null);
			}
		}
	}

	private void registerAccout() {
		phone = num_et.getText().toString().trim();
		password = set_num_et.getText().toString().trim();
		String repeatPwd = repetition_num_et.getText().toString().trim();
		// The verification code is neither trimmed nor checked for emptiness before it is sent.
		verifyCode = verification_code_et.getText().toString();
		if (phone.equalsIgnoreCase("")) {
			Toast.makeText(this, R.string.acti_phone_notnull,
					Toast.LENGTH_SHORT).show();
		} else if (!phone.matches("[1][3-9]\\d{9}")) {
			Toast.makeText(this, com.zhibao.commlibs.R.string.acti_phone_correct,
					Toast.LENGTH_SHORT).show();
		} else if (!password.equals(repeatPwd)) {
			showMessage("两次输入密码不一致~");
		} else if (password.length() > 21 || password.length() < 6) {
			showMessage("密码个数在6~21之内！");
		} else {
			if (checkInternet()) {
				// The dialog opened here is closed by activeListener on every path, or by
				// errorListener.
				showProgress("正在注册...");
				makeActive();
			}
		}
	}

	private void makeActive() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("password", password);
		map.put("security_code", verifyCode);
		map.put("phone_brand", Constant.phoneBrand[0]);
		String device_token = JPushInterface.getRegistrationID(this);
		if (device_token == null) {
			device_token = PreferenceUtil.getStringValue(this, "REGISTRATION_ID");
		}
		map.put("device_token", device_token);
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal("https://192.168.0.76:8080/yun/api/user/child_reg.do", map, activeListener,
				errorListener, null);
	}

	/**
	 * A missing ret_code throws JSONException and shows the failure text. A non-zero code with
	 * ret_msg shows that message. A non-zero code without ret_msg shows nothing and only closes
	 * the dialog.
	 */
	Response.Listener<String> activeListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			try {
				if (result == null || result.equals("")) {
					showMessage(getResources().getString(
							R.string.acti_getcode_fail));
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						String retCode = obj.getString("ret_code");
						if ("0".equals(retCode)) {
							// Non-JSON exceptions from saving, such as a failed insert, reach the
							// outer catch and are only logged. In that case no preferences are
							// written and no screen change happens.
							saveUserInfoToDB(obj);
						} else {
							if (obj.has("ret_msg")) {
								showMessage(obj.getString("ret_msg"));
								closeProgress();
								return;
							}
						}
					} catch (JSONException e) {
						showMessage(getResources().getString(
								R.string.acti_getcode_fail));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeProgress();
		}
	};

	private void saveUserInfoToDB(JSONObject obj) throws Exception {
		JSONObject member = obj.getJSONObject("member");
		final ContentValues values = new ContentValues();
		values.put("USER_ID", member.getString("member_id"));
		values.put("USER_NUMBER", member.getString("member_num"));
		values.put("USER_NAME", member.getString("nickname"));
		values.put("USER_PWD", member.getString("password"));
		values.put("USER_PHONE", member.getString("phone"));
		values.put("HEAD_URL", member.getString("head_photo"));
		values.put("USER_SEX", member.getString("sex"));
		// All existing user rows are deleted first, so the table holds only the newly registered
		// member.
		getContentResolver().delete(UserColumns.CONTENT_URI, null, null);
		final Uri uri = getContentResolver().insert(UserColumns.CONTENT_URI,
				values);
		// A null Uri means the insert failed. The thrown exception stops the method before
		// preferences are saved.
		if (uri == null) {
			throw new Exception("error");
		}
		showMessage("注册成功....");

		PreferenceUtil
				.saveBindActive(context,
						member.getString("phone"),
						member.getString("member_id"),
						member.getString("password"));
		PreferenceUtil.setMemberNum(context, member.getString("member_num"));
		PreferenceUtil.setBooleanValue(context, "is_login",
				true);

		Bundle b = new Bundle();
		b.putString("flag", "isShow");
		// The next screen gets flag "isShow". finish() removes this activity, so pressing back
		// does not return to the form.
		jumpToPage(AddFamilyACtivity.class, b, false, 0);
		finish();

	}

	Response.Listener<String> getcodeListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			closeProgress();
			try {
				if (result == null || result.equals("")) {
					showMessage(getResources().getString(
							R.string.acti_getcode_fail));
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						String retCode = obj.getString("ret_code");
						Log.d("ygl", "retCode==" + retCode);
						// Both the success branch and the ret_msg branch return early, which
						// leaves the countdown running. An empty reply, a parse failure or a code
						// without ret_msg falls through and re-enables the button right away.
						if ("0".equals(retCode)) {
							showMessage(getResources().getString(
									R.string.request_success));
							return;
						} else {
							if (obj.has("ret_msg")) {
								showMessage(obj.getString("ret_msg"));
								return;
							}
						}
					} catch (JSONException e) {
						showMessage(getResources().getString(
								R.string.acti_getcode_fail));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCountDownTimer.cancel();
			get_code_btn.setClickable(true);
			get_code_btn.setTextColor(getResources().getColor(
					R.color.common_title_background));
			get_code_btn.setText("获取");
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// These branches are all empty, so every error type ends the same way below. The same
			// message is shown whether the failed request was the code request or the
			// registration.
			if (error instanceof NetworkError) {
			} else if (error instanceof ServerError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof TimeoutError) {

			}
			// the timer only exists once a code was requested
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
			}
			get_code_btn.setClickable(true);
			get_code_btn.setTextColor(getResources().getColor(
					R.color.common_title_background));
			get_code_btn.setText("获取");
			closeProgress();
			showMessage("注册失败,请稍候再试!");

		}
	};

	/**
	 * An inner class, so it can reach the activity's getResources for colors.
	 */
	class VerifyCodCountDownTimer extends CountDownTimer {

		Button countDownBtn;

		public VerifyCodCountDownTimer(Button countDownBtn,
									   long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.countDownBtn = countDownBtn;
		}

		@Override
		public void onFinish() {
			countDownBtn.setClickable(true);
			countDownBtn.setTextColor(getResources().getColor(
					R.color.common_title_background));
			countDownBtn.setText("获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button unclickable and grey until onFinish or a listener
			// restores it.
			countDownBtn.setClickable(false);
			countDownBtn.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
			countDownBtn.setText("获取" + "(" + millisUntilFinished / 1000 + ")");
		}
	}
}
