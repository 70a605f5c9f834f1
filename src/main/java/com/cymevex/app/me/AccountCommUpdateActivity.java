/*
 * Edits one account field on a single screen, chosen by the intent's "type" extra: "name" renames
 * the user, "phone" binds a phone number with an SMS code, and "phone2" swaps an old number for a
 * new one. onCreate reads the mode and the AccountBean from the intent, then initView and
 * setUIByUpdateType show the matching inputs. The OK button checks the input locally and posts a
 * form through HttpClientUtil, while the obtain button asks for a verification code and starts a
 * 60-second countdown on itself. When a response has a ret_code of "0", the changed value is
 * written to the user content provider and the screen closes.
 */
package com.cymevex.app.me;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.data.AccountBean;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.net.NetUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.store.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是个公用的界面，用来更新个人信息，目前可以更改：姓名、手机号
 */

public class AccountCommUpdateActivity extends BaseActivity implements View.OnClickListener,
		Response.Listener<String>, Response.ErrorListener {
	private static final String TAG = AccountCommUpdateActivity.class.getSimpleName();

	/**
	 * Holds the intent's "type" extra; every branch in this class compares it against "name",
	 * "phone" or "phone2".
	 */
	private String mType = "";
	private TextView mTopTitle;
	private TextView mRightView;
	private TextView identificationTV;
	private EditText contentET;
	/**
	 * Set anew by updateAccountInfo and updateBindPhone on each click; only updateAccountInfo
	 * reads its find() result.
	 */
	private Matcher m;
	private EditText authCodeET;
	private AccountBean mAccountBean;
	/**
	 * The last number taken from contentET by a validation or code request; in "phone2" mode this
	 * is the old number.
	 */
	private String phone;
	private Button okBtn;
	private Button verifyBtn;
	private RelativeLayout verifyLayout;
	private View verifyLine;

	/**
	 * Created fresh on each accepted code request, so the code listeners cancel the most recent
	 * timer.
	 */
	private VerifyCodCountDownTimer mCountDownTimer;
	private String num;
	
	private RelativeLayout oldPhoneNum;
	private EditText contentET2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zhibao.zhibaocare.R.layout.self_account_update_common_act);
		// The input types set in setUIByUpdateType are replaced here for "phone" mode because this
		// runs after initView, so both fields end up as plain number input.
		mType = getIntent().getStringExtra("type");
		num = getIntent().getStringExtra("num");
		mAccountBean = (AccountBean) getIntent().getSerializableExtra("accountBean");
		initView();
		if (mType.equals("phone")) {
			contentET.setInputType(InputType.TYPE_CLASS_NUMBER);
			authCodeET.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	private void initView() {
		identificationTV = (TextView) findViewById(com.zhibao.zhibaocare.R.id.identification_tv);
		contentET = (EditText) findViewById(com.zhibao.zhibaocare.R.id.content_et);
		authCodeET = (EditText) findViewById(com.zhibao.zhibaocare.R.id.auth_code_et);
		verifyLayout = (RelativeLayout) findViewById(com.zhibao.zhibaocare.R.id.verify_code_layout);
		verifyLine = findViewById(com.zhibao.zhibaocare.R.id.verify_code_diviled);
		okBtn = (Button) findViewById(com.zhibao.zhibaocare.R.id.ok_btn);
		verifyBtn = (Button) findViewById(com.zhibao.zhibaocare.R.id.obtain_btn);

		oldPhoneNum = (RelativeLayout)findViewById(com.zhibao.zhibaocare.R.id.oldPhoneNumber);
		
		contentET2 = (EditText)findViewById(com.zhibao.zhibaocare.R.id.content_et2);
		
		okBtn.setOnClickListener(this);
		verifyBtn.setOnClickListener(this);

		setUIByUpdateType();
	}

	/**
	 * 设置界面展示
	 */
	private void setUIByUpdateType() {
		// Only the rows for the active mode get set up; in "phone2" the old-number row oldPhoneNum
		// becomes visible and contentET holds the old number.
		if (mType.equals("name")) {
			setTitleText(com.zhibao.zhibaocare.R.string.rename);
			identificationTV.setText("名字");
			contentET.setHint("请输入名字");
			if (!TextUtils.isEmpty(mAccountBean.getUserName())) {
				contentET.setText(mAccountBean.getUserName());
				contentET.setSelection(contentET.getText().length());
			}
			verifyLayout.setVisibility(View.GONE);
			verifyLine.setVisibility(View.GONE);
		} else if (mType.equals("phone")){
			setTitleText(com.zhibao.zhibaocare.R.string.first_renum);
			identificationTV.setText("手机号");
			contentET.setHint("请输入手机号");
			contentET.setInputType(InputType.TYPE_CLASS_PHONE);
			verifyLayout.setVisibility(View.VISIBLE);
			verifyLine.setVisibility(View.VISIBLE);
		}else if (mType.equals("phone2")){
			setTitleText(com.zhibao.zhibaocare.R.string.renum);
			contentET.setHint("请输入旧手机号");
			contentET.setInputType(InputType.TYPE_CLASS_PHONE);
			contentET2.setInputType(InputType.TYPE_CLASS_PHONE);
			identificationTV.setText("旧手机号");
			oldPhoneNum.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.zhibao.zhibaocare.R.id.ok_btn:
			if (mType.equals("name")) {
				updateAccountInfo();
			} else if(mType.equals("phone")){
				updateBindPhone();
			}else if(mType.equals("phone2")){
				updateBindPhone2();
			}
			return;
		case com.zhibao.zhibaocare.R.id.obtain_btn:
			obtainVerifyCode();
			return;
		case com.zhibao.zhibaocare.R.id.exit:
			finish();
			break;
		}
	}

	private void updateAccountInfo() {
		// Matches one character from a set of ASCII and full-width punctuation; find() succeeds if
		// any such character appears anywhere in the text.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		// The field is read again further down, so the checked text and the sent text come from
		// the same field but from separate reads.
		m = p.matcher(contentET.getText().toString());

		if (TextUtils.isEmpty(contentET.getText().toString())) {
			if(mType.equals("name"))
			showMessage("姓名不能为空!");
			else if(mType.equals("phone"))
			showMessage("手机号码不能为空!");
		} else if (!NetUtils.isConnected(this)) {
			showMessage("不能连接网络,请检查网络~");
		} else if (m.find()) {
			showMessage("姓名含有特殊符号！");
		} else{
			showProgress("正在修改...");
			if (mType.equals("name")) {
				mAccountBean.setUserName(contentET.getText().toString());
			}else if(mType.equals("phone")){
				mAccountBean.setBindPhone(contentET.getText().toString());
			}

			Map<String, String> map = new HashMap<String, String>();
			// Sends the first entry of Constant.phoneBrand with every profile update.
			map.put("phone_brand",Constant.phoneBrand[0]);
			StringBuffer sb = new StringBuffer();
			// Builds the "member" value as text in an object-literal form with unquoted keys, for
			// example {nickname:"Li",member_id:"42"}; JSONObject.quote escapes the name, so a"b
			// becomes "a\"b".
			sb.append("{");
			if(mType.equals("name"))
			sb.append("nickname:").append(JSONObject.quote(contentET.getText().toString())).append(",");
			else if(mType.equals("phone"))
				sb.append("phone:").append(JSONObject.quote(contentET.getText().toString())).append(",");
			sb.append("member_id:").append("\"" + mAccountBean.getServerID() + "\"").append("}");
			map.put("member", sb.toString());
			HttpClientUtil.addVolComm(this, map);
			// This activity is both the success and the error listener, so the result is handled
			// by onResponse and onErrorResponse below.
			HttpClientUtil.httpPostForNormal("https://192.168.0.76:8080/yun/api/user/editmember.do", map, this, this, TAG);
		}
	}

	private void updateBindPhone() {
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		m = p.matcher(contentET.getText().toString());

		if (TextUtils.isEmpty(contentET.getText().toString())) {
			if(mType.equals("name"))
			showMessage("姓名不能为空~");
			else if(mType.equals("phone"))
			showMessage("手机号码不能为空!");
		}else{
			phone = contentET.getText().toString();
			// The whole string must be 11 digits: a 1, then a digit from 3 to 9, then nine more;
			// "13812345678" passes and "12812345678" fails.
			if (!phone.matches("[1][3-9]\\d{9}")) {
				Toast.makeText(this, com.zhibao.commlibs.R.string.acti_phone_correct, Toast.LENGTH_SHORT).show();
			} else if (!NetUtils.isConnected(this)) {
				showMessage("不能连接网络,请检查网络!");
			} else if (TextUtils.isEmpty(authCodeET.getText().toString())) {
				showMessage("验证码不能为空!");
			} else {
				showProgress("正在修改...");
				// The bean takes the new number before the request is sent, so
				// getBindPhoneListener can write it to the database when the result succeeds.
				mAccountBean.setBindPhone(contentET.getText().toString());

				Map<String, String> map = new HashMap<String, String>();
				// Only the member ID and the code are sent; the number itself is not in this
				// request.
				map.put("member_id", mAccountBean.getServerID());
				map.put("code", authCodeET.getText().toString());
				HttpClientUtil.addVolComm(this, map);
				HttpClientUtil.httpPostForNormal("https://192.168.0.76:8080/yun/api/user/bind_phone.do", map, getBindPhoneListener, this, TAG);
			}
		}
	}
	
	private void updateBindPhone2() {
		phone = contentET.getText().toString();
		String phone2 = contentET2.getText().toString();
		// Both numbers must pass the same 11-digit check before the network and code checks run.
		if (!phone.matches("[1][3-9]\\d{9}")) {
			Toast.makeText(this, "旧手机号码格式不正确", Toast.LENGTH_SHORT).show();
		}else if (!phone2.matches("[1][3-9]\\d{9}")) {
			Toast.makeText(this, "新手机号码格式不正确", Toast.LENGTH_SHORT).show();
		} else if (!NetUtils.isConnected(this)) {
			showMessage("不能连接网络,请检查网络!");
		} else if (TextUtils.isEmpty(authCodeET.getText().toString())) {
			showMessage("验证码不能为空!");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			// The user ID comes from preferences here instead of from the AccountBean.
			map.put("userId", PreferenceUtil.getId(this));
			map.put("newPhone",phone2 );
			map.put("updatePhoneCode",authCodeET.getText().toString());
			HttpClientUtil.addVolComm(this, map);
			HttpClientUtil.httpPostForNormal("https://192.168.0.76:8080/yun/api/children/updatePhone.do", map, getBindPhoneListener, this, TAG);
			// Set after the request is queued but before any response arrives, so the bean holds
			// the new number even if the server rejects it.
			mAccountBean.setBindPhone(phone2);
		}
	}
	
	Response.Listener<String> getBindPhoneListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String result) {
			closeProgress();
			// A null or empty body leaves the progress closed and shows nothing.
			if (result != null && !result.equals("")) {
				try {
					JSONObject obj = new JSONObject(result);
					String retCode = obj.getString("ret_code");
					// "0" means success, "100" goes to mProcessBusy.processReturn100, and any
					// other code shows ret_msg only when the response includes it.
					if ("0".equals(retCode)) {
						updateDatabasesData(mAccountBean);
					} else if ("100".equals(retCode)) {
						mProcessBusy.processReturn100(retCode);
					} else {
						if (obj.has("ret_msg"))
							showMessage(obj.getString("ret_msg"));
					}
				} catch (JSONException e) {
					showMessage(getResources().getString(R.string.acti_getcode_fail));
				}
			}
		}
	};

	private void obtainVerifyCode() {
		phone = contentET.getText().toString();
		// In "phone2" mode this checks the old number in contentET, although that request sends
		// only the user ID.
		if (phone.equalsIgnoreCase("")) {
			Toast.makeText(this, R.string.acti_phone_notnull, Toast.LENGTH_SHORT).show();
		} else if (!phone.matches("[1][3-9]\\d{9}")) {
			Toast.makeText(this, com.zhibao.commlibs.R.string.acti_phone_correct, Toast.LENGTH_SHORT).show();
		} else {
			if (checkInternet()) {
				// Counts down 60 seconds and ticks once per second; the button stays disabled
				// until onFinish or a failed response re-enables it.
				mCountDownTimer = new VerifyCodCountDownTimer(verifyBtn, 60000, 1000);
				mCountDownTimer.start();

				// "phone2" asks for the code by user ID with type "0", while the other modes send
				// the typed number to the bind-code endpoint.
				if(mType.equals("phone2")){
					Map<String,String> map = new HashMap<String,String>();
					map.put("userId",PreferenceUtil.getId(this));
					map.put("type", "0");
					HttpClientUtil.addVolComm(this, map);
					// No request tag is given, unlike the update requests, which use TAG.
					HttpClientUtil.httpPostForNormal("https://192.168.0.76:8080/yun/api/children/getUpdatePhoneCode.do", map, getcodeListener, getcodeErrorListener, null);
				}else{
					Map<String, String> map = new HashMap<String, String>();
					map.put("phone", phone);
					HttpClientUtil.addVolComm(this, map);
					HttpClientUtil.httpPostForNormal("https://192.168.0.76:8080/yun/api/user/bind_code.do", map, getcodeListener, getcodeErrorListener, null);
				}
			}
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
							showMessage("发送成功~");
							// The return skips the reset below, so the countdown keeps running
							// after a successful send.
							return;
						} else if ("100".equals(retCode)) {
							mProcessBusy.processReturn100(retCode);
						} else {
							if (obj.has("ret_msg"))
								showMessage(obj.getString("ret_msg"));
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
			// Any failure case lands here: a nonzero ret_code, bad JSON or an empty body stops the
			// countdown and restores the "获取" button at once.
			mCountDownTimer.cancel();
			verifyBtn.setClickable(true);
			verifyBtn.setTextColor(getResources().getColor(R.color.common_title_background));
			verifyBtn.setText("获取");
		}
	};

	private Response.ErrorListener getcodeErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			showMessage("获取验证码失败...");
			mCountDownTimer.cancel();
			verifyBtn.setClickable(true);
			verifyBtn.setTextColor(getResources().getColor(R.color.common_title_background));
			verifyBtn.setText("获取");
		}

	};

	class VerifyCodCountDownTimer extends CountDownTimer {

		Button countDownBtn;

		public VerifyCodCountDownTimer(Button countDownBtn, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.countDownBtn = countDownBtn;
		}

		@Override
		public void onFinish() {
			countDownBtn.setClickable(true);
			countDownBtn.setTextColor(getResources().getColor(R.color.common_title_background));
			countDownBtn.setText("获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			countDownBtn.setClickable(false);
			countDownBtn.setTextColor(getResources().getColor(com.zhibao.commlibs.R.color.gray));
			// Integer division drops the remainder, so 59400 ms remaining shows as "获取(59)".
			countDownBtn.setText("获取(" + (millisUntilFinished / 1000) + ")");
		}

	}

	@Override
	public void onResponse(String result) {
		closeProgress();
		if (result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				String retCode = obj.getString("ret_code");
				if ("0".equals(retCode)) {
					updateDatabasesData(mAccountBean);
				} else if ("100".equals(retCode)) {
					mProcessBusy.processReturn100(retCode);
				} else {
					if (obj.has("ret_msg"))
						showMessage(obj.getString("ret_msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showMessage("修改资料失败");
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showMessage("修改资料失败~");
		closeProgress();

	}

	private void updateDatabasesData(AccountBean accountBean) {

		// Locks on the bean while its value is copied into the ContentValues and the provider
		// update runs.
		synchronized (accountBean) {

			ContentValues values = new ContentValues();
			if (mType.equals("name")) {
				values.put("USER_NAME", accountBean.getUserName());
			} else if (mType.equals("phone") || mType.equals("phone2")) {
				// Both phone modes store the number from getBindPhone, which updateBindPhone and
				// updateBindPhone2 set before their requests.
				values.put("USER_PHONE", accountBean.getBindPhone());
			}
			// Passes no selection or arguments, so which rows change is up to the provider behind
			// UserColumns.CONTENT_URI.
			getContentResolver().update(UserColumns.CONTENT_URI, values, null, null);
		}
		showMessage("修改成功");
		// The screen closes only after a successful update; failures leave it open so the user can
		// try again.
		finish();
	}
}
