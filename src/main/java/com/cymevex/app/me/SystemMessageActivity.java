/*
 * Loads one system message and shows it. onCreate binds the three text views, then getMessageData
 * reads the "messageId" intent extra and posts it to Constant.SystemMessageUrl through
 * HttpClientUtil. When the response's ret_code is "0", the message title, createTime and content
 * are written into those views. The views must be bound before the request is sent, because the
 * listener writes into them.
 */
package com.cymevex.app.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.zhibao.zhibaocare.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity {
	private TextView time;
	private TextView content;
	private TextView head_title;
	Map<String, String> map1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message);
		setTitleText(R.string.system_message);

		findView();
		getMessageData();
	}

	private void findView() {
		head_title = (TextView) findViewById(R.id.head_title);
		time = (TextView) findViewById(R.id.time);

		content = (TextView) findViewById(com.zhibao.store.R.id.content);
	}

	private void getMessageData() {
		String messageId = getIntent().getStringExtra("messageId");
		Map<String, String> map = new HashMap<String, String>();
		map.put("messageId", messageId);
		// The map goes through addVolComm before posting, so anything it adds travels in the same
		// request as messageId.
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal(Constant.SystemMessageUrl, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String code = jsonObject.getString("ret_code");
								// "message" is read before ret_code is checked, so a response
								// missing either key throws a JSONException, which is caught
								// below, and the views keep their layout text.
								JSONObject message = jsonObject
										.getJSONObject("message");
								if ("0".equals(code)) {
									String title = message.getString("title");
									String contents = message
											.getString("content");
									String createTime = message
											.getString("createTime");
									head_title.setText(title);
									time.setText(createTime);
									content.setText(contents);

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The exit control closes this screen without touching the pending request.
		case R.id.exit:
			finish();
			break;
		default:
			break;
		}
	}
}
