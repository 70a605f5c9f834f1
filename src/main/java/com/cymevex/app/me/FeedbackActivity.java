/*
 * Collects free-text feedback and posts it to the server. initView schedules the soft keyboard to
 * appear half a second after the screen opens. Tapping the right title text runs checks in order
 * (network, empty text, fewer than five trimmed characters, any listed punctuation), and only when
 * all pass does it call commitFeedbackToServer. That method builds a JSON-style content string
 * from the active phone and the quoted text, shows progress and posts it. onResponse or
 * onErrorResponse then closes the progress and reports the outcome.
 */
package com.cymevex.app.me;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.net.NetUtils;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity implements OnClickListener, Response.Listener<String>, Response.ErrorListener {
	private static final String TAG = FeedbackActivity.class.getSimpleName();

	private EditText contentET;

	/**
	 * Holds the matcher from the latest submit tap; it is rebuilt on each tap before use.
	 */
	private Matcher m;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_feedback_act);
		setTitleText(R.string.opinion);
		setRightTitleText(R.string.submit);
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		contentET = (EditText) findViewById(R.id.feedback_content_et);
		// The task runs once after 500 ms on the Timer's own thread, not the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {   //半秒后弹出软键盘
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) contentET.getContext()  
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(contentET, 0);
			}
		}, 500);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			this.finish();
			break;
		case R.id.title_right_text: //提交
			// The class mixes ASCII and full-width punctuation, and find() succeeds on a single
			// occurrence: "good app!" is refused, "good app" passes.
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
			Pattern p = Pattern.compile(regEx);
			m = p.matcher(contentET.getText().toString());
			if(!NetUtils.isConnected(this)) {
				showMessage("没有网络请连接网络...");
			}else if(TextUtils.isEmpty(contentET.getText())){
				showMessage("请输入你的意见再提交 哦~");
			}else if(contentET.getText().toString().trim().length() < 5){
				showMessage("请最少输入五个字条再提交 哦~");
			}else if(m.find()){ //判断是否含有其他特殊字符
				showMessage("含有特殊符号！");
			}else{
				  commitFeedbackToServer();
			}
			break;

		default:
			break;
		}
	}

	private void commitFeedbackToServer() {
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("userId", PreferenceUtil.getId(mContext));
		StringBuffer sb = new StringBuffer();
		// With phone 123 and text hi the result is {contact_info:"123",content:"hi"};
		// JSONObject.quote adds the quotes around the text and escapes any quotes inside it.
		sb.append("{contact_info:").
		   append("\""+getActivePhone()+"\"").append(",");
		sb.append("content:").append(JSONObject.quote(contentET.getText().toString())).append("}");
		map.put("content", sb.toString());
		showProgress("正在提交您反馈的意见..");
		HttpClientUtil.addVolComm(this,map);
		HttpClientUtil.httpPostForNormal("https://192.168.0.76:8080/yun/api/opinion/add",map, this, this, TAG);
	}
	@Override
	public void onResponse(String result) {
		// Closed before parsing so the progress from commitFeedbackToServer goes away on every
		// path.
		closeProgress();
	    try {
	    	JSONObject json = new JSONObject(result);
	    	 String retCode = json.getString("ret_code");
	    	 if("0".equals(retCode)){
	    		 showMessage("您提交的反馈的意见成功了,我们会及时跟进的...");
	    		 //关闭掉当前Activity
	    		 finish();
	    	 }else if("100".equals(retCode)) {
					// A "100" code is passed to mProcessBusy.processReturn100 and shows no message
					// here.
					mProcessBusy.processReturn100(retCode);
				} else{
	    		 showMessage("提交反馈意见失败...");
	    	 }
		} catch (Exception e) {
			showMessage("提交反馈意见失败...");
		}
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		closeProgress();
		showMessage("提交反馈意见失败...");
		// After a failed request, asks MyApplication to cancel pending requests under this TAG.
		MyApplication.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
