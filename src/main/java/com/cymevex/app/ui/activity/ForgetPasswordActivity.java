/*
 * Lets a user reset an account password by phone verification code, in two server round trips
 * started from two buttons. The code button validates the phone number, starts a 60-second
 * countdown that locks the button, and posts a code request; getcodeListener reports the ret_code
 * and, except on success, cancels the countdown and restores the button. The confirm button
 * validates the phone number and both password fields, shows progress and posts the update;
 * activeListener maps its ret_code to a message and closes the screen on success. Both requests
 * share errorListener, which always resets the button and progress. The phone, password and code
 * fields carry input from validation to the request builders.
 */
package com.cymevex.app.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.zhibao.store.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements TextWatcher {

	private EditText num_et;
	private EditText set_num_et;
	private EditText repetition_num_et;
	private EditText verification_code_et;
	private Button get_code_btn;
	private Button ensure_btn;
	/**
	 * Written by updateAccountPassword (phone also by obtainVerifyCode) and then read by
	 * makeActive and getJson, so those two only see values captured by the latest validation pass.
	 */
	private String phone,password, repeatPwd, verifyCode;
	/**
	 * Stays null until the first accepted code request, which is why errorListener checks it
	 * before cancelling.
	 */
	private VerifyCodCountDownTimer mCountDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zhibao.zhibaocare.R.layout.login);
		setTitleText(com.zhibao.zhibaocare.R.string.forget_password);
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
	}

	/**
	 * Both buttons are routed to onClick, and all four fields get this activity as a text watcher,
	 * whose callbacks below are empty.
	 */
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
		// Dispatches on view id; the exit id is handled here too, although this class does not
		// register a listener for it.
		switch (v.getId()) {
			case com.zhibao.zhibaocare.R.id.get_code_btn:
				obtainVerifyCode();
				break;
			case com.zhibao.zhibaocare.R.id.ensure_btn:
				updateAccountPassword();
			    break;
			case com.zhibao.zhibaocare.R.id.exit:
				finish();
				break;
			default:
				break;
		}
	}

	private void updateAccountPassword(){
		phone = num_et.getText().toString().trim();
		password = set_num_et.getText().toString().trim();
		repeatPwd = repetition_num_et.getText().toString().trim();
		// Unlike the phone and password fields, the code is sent untrimmed.
		verifyCode = verification_code_et.getText().toString();

		if(phone.equalsIgnoreCase("")){
			Toast.makeText(this, R.string.acti_phone_notnull, Toast.LENGTH_SHORT).show();
		}else if(!phone.matches("[1][3-9]\\d{9}")){
			Toast.makeText(this, com.zhibao.commlibs.R.string.acti_phone_correct, Toast.LENGTH_SHORT).show();
		}else if (password.equals(repeatPwd)) {
			// Valid lengths are 6 to 21 inclusive after trimming: 5 characters are rejected and 21
			// are accepted.
			if (password.length() > 21 || password.length() < 6) {
				showMessage("密码个数在6~21之内！");
			} else {
				showProgress("正在修改...");
				makeActive();
			}
		}else{
			showMessage("两次密码输入不一致~");
		}


	}

	private void makeActive() {

		getJson();
		// The first entry of Constant.phoneBrand is sent as phone_brand, and
		// HttpClientUtil.addVolComm is handed the same map before the post.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone_brand", Constant.phoneBrand[0]);
		map.put("phone", phone);
		map.put("password", password);
		map.put("rep_password", repeatPwd);
		map.put("code", verifyCode);
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal("https://203.0.113.76:8080/yun/api/user/updatepassword.do", map,
				activeListener, errorListener, null);
	}

	/**
	 * Maps the update result: "0" shows success and finishes the activity, codes 2 to 6 get
	 * specific messages, and any other code a generic failure. An empty or unparsable body gets
	 * the code-failure string. Any other exception is caught by the outer try, so closeProgress is
	 * still reached.
	 */
	Response.Listener<String> activeListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			try {
				System.out.println("response===" + result);
				if (result != null && !result.equals("")) {
					try {
						JSONObject obj = new JSONObject(result);
						String retCode = obj.getString("ret_code");
						if ("0".equals(retCode)) {
							showMessage("修改密码成功");
							finish();
						} else if ("2".equals(retCode)) {
							showMessage("该号码未注册");
						} else if ("3".equals(retCode)) {
							showMessage("用户验证码状态不一致");
						} else if ("4".equals(retCode)) {
							showMessage("用户验证码不正确");
						} else if ("5".equals(retCode)) {
							showMessage("密码和重复密码不一致");
						} else if ("6".equals(retCode)) {
							showMessage("验证码已过期");
						} else {
							showMessage(getResources().getString(R.string.acti_fail));
						}
					} catch (JSONException e) {
						showMessage(getResources().getString(R.string.acti_getcode_fail));
					}
				} else {
					showMessage(getResources().getString(R.string.acti_getcode_fail));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeProgress();
		}
	};

	/**
	 * Builds a brace-wrapped string with bare keys and quoted values, for example
	 * {phone:"13812345678",password:"abc123",rep_password:"abc123",code:"4821"}. Values are
	 * inserted as they are, without escaping.
	 */
	public String getJson() {
		StringBuffer json = new StringBuffer();
		json.append("{");
		json.append("phone:").append("\"" + phone + "\"").append(",");
		json.append("password:").append("\"" + password + "\"").append(",");
		json.append("rep_password:").append("\"" + repeatPwd + "\"").append(",");
		json.append("code:").append("\"" + verifyCode + "\"");

		json.append("}");
		return json.toString();
	}

	private void obtainVerifyCode(){
		// The phone is not trimmed here, so " 13812345678" fails the pattern below even though the
		// password flow would accept it.
		phone = num_et.getText().toString();
		 if(phone.equalsIgnoreCase("")){
				Toast.makeText(this, R.string.acti_phone_notnull, Toast.LENGTH_SHORT).show();
			}else if(!phone.matches("[1][3-9]\\d{9}")){
				Toast.makeText(this, com.zhibao.commlibs.R.string.acti_phone_correct, Toast.LENGTH_SHORT).show();
			}else{
				// The countdown starts before the request is sent, locking the button at once;
				// 60000 ms with 1000 ms ticks gives about 60 updates of the remaining seconds.
				mCountDownTimer = new VerifyCodCountDownTimer(get_code_btn, 60000, 1000);
				mCountDownTimer.start();
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				HttpClientUtil.addVolComm(this, map);
				HttpClientUtil.httpPostForNormal("https://203.0.113.76:8080/yun/api/user/ret_pwd_code.do", map,
						getcodeListener, errorListener, null);
			}

	}

	Response.Listener<String> getcodeListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			closeProgress();
			try {
				if (result != null && !result.equals("")) {
					try {
						JSONObject obj = new JSONObject(result);
						String retCode = obj.getString("ret_code");
						if ("0".equals(retCode)) {
							showMessage(getResources().getString(R.string.request_success));
							// Returning here skips the reset below, so after a successful request
							// the countdown keeps the button locked until onFinish.
							return;
						} else if ("1".equals(retCode)) {
							showMessage(getResources().getString(R.string.systemException));
						} else if ("2".equals(retCode)) {
							showMessage("验证码获取间隔必须在1分钟以外");
						} else if ("3".equals(retCode)) {
							showMessage("当天获取验证码超过10次");
						} else if ("4".equals(retCode)) {
							showMessage("该手机号码关联的账号未存在");
						} else {
							showMessage(getResources().getString(R.string.acti_getcode_fail));
						}
					} catch (JSONException e) {
						showMessage(getResources().getString(R.string.acti_getcode_fail));
					}
				} else {
					showMessage(getResources().getString(R.string.acti_getcode_fail));
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			// mCountDownTimer is non-null here, because this listener is only attached after the
			// timer has been created.
			mCountDownTimer.cancel();
			get_code_btn.setClickable(true);
			get_code_btn.setTextColor(getResources().getColor(R.color.common_title_background));
			get_code_btn.setText("获取");
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// Every branch is empty, so all Volley error types fall through to the same reset and
			// message.
			if (volleyError instanceof NetworkError) {
			} else if (volleyError instanceof ServerError) {
			} else if (volleyError instanceof AuthFailureError) {
			} else if (volleyError instanceof ParseError) {
			} else if (volleyError instanceof NoConnectionError) {
			} else if (volleyError instanceof TimeoutError) {
			}

			// the password update request can fail before any code was requested
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
			}
			get_code_btn.setClickable(true);
			get_code_btn.setTextColor(getResources().getColor(R.color.common_title_background));
			get_code_btn.setText("获取");

			closeProgress();
			showMessage("注册失败,请稍候再试!");
		}
	};

	/**
	 * Drives the code button: each tick disables it, greys it and shows the whole seconds left,
	 * and onFinish re-enables it with the plain label.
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
			countDownBtn.setClickable(false);
			countDownBtn.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
			// Integer division truncates: 45300 ms remaining shows "获取(45)".
			countDownBtn.setText("获取(" + millisUntilFinished / 1000 + ")");
		}
	}
}
