/*
 * Lets the user change or delete one contact stored on a server, starting from the name, number,
 * server id and uid passed in the launching intent. initView fills two edit fields. The finish
 * action reads them back through getViewValues and posts them as a JSON string; the delete action
 * asks for confirmation and then posts the server id. Each reply is parsed for a ret_code. On
 * success a broadcast carries the contact's server id to other components and the screen closes. A
 * local receiver, registered in onCreate and unregistered in onDestroy, can also start a deletion
 * when it gets the "com.dialog.delete" action.
 */
package com.cymevex.app.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.NetConnection;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditContactsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * name and num start as the intent extras and are overwritten by getViewValues with the field
	 * text. getJson and the edit success broadcast read them, so they must be refreshed before
	 * editContacts runs.
	 */
	private  String name="";
	private  String num="";
	private TextView deleteContacts;
	private EditText editName, editPhoneFrist;
	private Context ctx;
	/**
	 * Server-side contact id from the "serv_id" extra, defaulting to 0. It is sent in both
	 * requests and in both success broadcasts.
	 */
	private int serverID;
	/**
	 * Read from the "uid" extra with a default of -1; here it is only written to the log.
	 */
	private int uid;
	private final static String TAG = EditContactsActivity.class
			.getSimpleName();
	/**
	 * Created in registerDelete and released in onDestroy through the same LocalBroadcastManager
	 * instance.
	 */
	public HomeWatcherReceiver receiverDelete = null;
	private Button editBackBtn;
	private LinearLayout editFinishBtn;

	/**
	 * Handles the delete reply. ret_code "0" shows success, broadcasts the deleted serv_id and
	 * finishes. "1" and "2" show the platform-error and delete-failed messages, and "100" goes to
	 * mProcessBusy. Any other code, a missing ret_code or an unparseable body shows the
	 * network-anomaly message.
	 */
	Response.Listener<String> deleteShortListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			closeProgress();
			// A null or empty body is handled as a network anomaly rather than parsed.
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject obj = new JSONObject(result);
					// getString throws JSONException when the key is absent, and that lands in the
					// catch below.
					String retCode = obj.getString("ret_code");
					if ("0".equalsIgnoreCase(retCode)) {
						showMessage(getResources().getString(
								R.string.del_success));
						Intent intentDelete = new Intent(
								"com.cymevex.app.contacts.delete");
						intentDelete.putExtra("serv_id", serverID);
						sendBroadcast(intentDelete);
						finish();
					} else if ("1".equalsIgnoreCase(retCode)) { // 平台异常
						showMessage(getString(com.zhibao.store.R.string.systemException));
					} else if ("2".equalsIgnoreCase(retCode)) { // 删除失败
						showMessage(getString(com.zhibao.store.R.string.delete_fail));
					}else if("100".equals(retCode)){
						mProcessBusy.processReturn100(retCode);
					} else { // 其他原因
						showMessage(getString(com.zhibao.store.R.string.network_anomaly));
					}
				} catch (JSONException e) {
					showMessage(getString(com.zhibao.store.R.string.network_anomaly));
				}

			} else {
				showMessage(getString(com.zhibao.store.R.string.network_anomaly));
			}
			// Runs after every branch, so the screen closes whether or not the deletion succeeded.
			finish();
		}
	};
	/**
	 * Same ret_code mapping as the delete reply, but finish is called only on "0", so after a
	 * failure the user stays on the screen and can correct the fields and submit again.
	 */
	Response.Listener<String> editShortListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			closeProgress();
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject obj = new JSONObject(result);
					String retCode = obj.getString("ret_code");
					if ("0".equalsIgnoreCase(retCode)) {
						showMessage(getResources()
								.getString(R.string.change_success));
						Intent intentUpdate = new Intent(
								"com.cymevex.app.contacts.edit");
						intentUpdate.putExtra("serv_id", serverID);
						// These hold the values just submitted, because getViewValues ran before
						// editContacts built the request.
						intentUpdate.putExtra("name", name);
						intentUpdate.putExtra("phone", num);
						// setPackage limits delivery of the update broadcast to receivers in this
						// app's own package.
						intentUpdate.setPackage(getPackageName());
						sendBroadcast(intentUpdate);
						finish();
					} else if ("1".equalsIgnoreCase(retCode)) { // 平台异常
						showMessage(getString(com.zhibao.store.R.string.systemException));
					} else if ("2".equalsIgnoreCase(retCode)) { // 修改失败
						showMessage(getString(com.zhibao.store.R.string.add_fail));
					} else if("100".equals(retCode)){
						mProcessBusy.processReturn100(retCode);
					}else { // 其他原因
						showMessage(getString(com.zhibao.store.R.string.network_anomaly));
					}
				} catch (JSONException e) {
					showMessage(getString(com.zhibao.store.R.string.network_anomaly));
				}

			} else {
				showMessage(getString(com.zhibao.store.R.string.network_anomaly));
			}
		}
	};
	

	/**
	 * Parses a ret_code reply like the listeners above, but does not close the progress indicator
	 * or send a broadcast, and it finishes the activity on every path.
	 */
	Response.Listener<String> deleteContactsListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String result) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject obj = new JSONObject(result);
					String retCode = obj.getString("ret_code");
					if ("0".equalsIgnoreCase(retCode)) {
						showMessage(getResources()
								.getString(com.zhibao.store.R.string.delete_suc));
					} else if ("1".equalsIgnoreCase(retCode)) { // 平台异常
						showMessage(getResources().getString(
								com.zhibao.store.R.string.systemException));
					} else if ("2".equalsIgnoreCase(retCode)) { // 删除失败
						showMessage(getResources().getString(
								com.zhibao.store.R.string.delete_fail));
					} else { // 其他原因
						showMessage(getResources().getString(
								com.zhibao.store.R.string.network_anomaly));
					}
				} catch (JSONException e) {
					showMessage(getResources().getString(
							com.zhibao.store.R.string.network_anomaly));
				}
			} else {
				showMessage(getResources().getString(com.zhibao.store.R.string.network_anomaly));
			}
			finish();
		}
	};

	/**
	 * Its handling and messages for each ret_code are the same as deleteContactsListener's.
	 */
	Response.Listener<String> addContactsListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String result) {
			if (result != null && !result.equalsIgnoreCase("")) {
				try {
					JSONObject obj = new JSONObject(result);
					String retCode = obj.getString("ret_code");
					if ("0".equalsIgnoreCase(retCode)) {
						showMessage(getResources()
								.getString(com.zhibao.store.R.string.delete_suc));
					} else if ("1".equalsIgnoreCase(retCode)) { // 平台异常
						showMessage(getResources().getString(
								com.zhibao.store.R.string.systemException));
					} else if ("2".equalsIgnoreCase(retCode)) { // 删除失败
						showMessage(getResources().getString(
								com.zhibao.store.R.string.delete_fail));
					} else { // 其他原因
						showMessage(getResources().getString(
								com.zhibao.store.R.string.network_anomaly));
					}
				} catch (JSONException e) {
					showMessage(getResources().getString(
							com.zhibao.store.R.string.network_anomaly));
				}
			} else {
				showMessage(getResources().getString(com.zhibao.store.R.string.network_anomaly));
			}
			finish();
		}
	};

	/**
	 * Closes the progress indicator and shows a message only for network and timeout failures. In
	 * Volley, NoConnectionError is a subclass of NetworkError, so a missing connection matches the
	 * first branch.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			closeProgress();
			if (error instanceof NetworkError) {
				showMessage(getResources().getString(com.zhibao.store.R.string.network_anomaly));
			} else if (error instanceof ServerError) {
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ParseError) {
			} else if (error instanceof NoConnectionError) {
			} else if (error instanceof TimeoutError) {
				showMessage(getResources().getString(
						com.zhibao.store.R.string.connection_timeout));
			}
			// Cancels the queued requests that are tagged with MyApplication's simple class name.
			MyApplication.getInstance().cancelPendingRequests(
					MyApplication.class.getSimpleName());
		}
	};

	/**
	 * The setup order matters. getIntentValue must run before initView, which reads name and num,
	 * and initView must run before registerEvent, which needs the deleteContacts view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_edit);

		setTitleText(R.string.edit_contactor);
		setRightTitleText(R.string.finish);
		ctx = this;
		getIntentValue();
		initView();
		registerEvent();
		registerDelete();
	}

	/**
	 * Reacts to the local "com.dialog.delete" action by calling deleteContacts directly, with no
	 * confirmation dialog and no progress indicator.
	 */
	public class HomeWatcherReceiver extends BroadcastReceiver {
		private String DeleteDialogAction = "com.dialog.delete";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DeleteDialogAction.equals(action)) {
				deleteContacts();
			}
		}
	}
	public void registerDelete() {
		receiverDelete = new HomeWatcherReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dialog.delete");
		// Because the registration is local, only broadcasts sent through LocalBroadcastManager in
		// this process reach the receiver.
		LocalBroadcastManager.getInstance(ctx).registerReceiver(receiverDelete, intentFilter);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiverDelete);
		super.onDestroy();
	}

	public void getIntentValue() {
		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, and initView calls length() on both
		// values, so the launching intent must supply "name" and "num".
		name = intent.getStringExtra("name");
		num = intent.getStringExtra("num");
		serverID = intent.getIntExtra("serv_id", 0);
		uid = intent.getIntExtra("uid", -1);
		Log.d("DetailContactsActivity", "name:" + name + "  ,num:" + num
				+ "  ,uid:" + uid);

	}

	public void initView() {
		deleteContacts = (TextView) findViewById(R.id.delete_contacts);
		editName = (EditText) findViewById(R.id.edit_name_update);
		editPhoneFrist = (EditText) findViewById(R.id.edit_phone_frist);
		editName.setText(name);
		// Puts the cursor at the end of the prefilled text. The same is done for the number on the
		// next lines.
		editName.setSelection(name.length());
		editPhoneFrist.setText(num);
		editPhoneFrist.setSelection(num.length());
	}

	public void registerEvent() {
		deleteContacts.setOnClickListener(this);
	}

	/**
	 * Copies both fields into name and num and shows a toast naming the empty ones, without
	 * stopping the caller. For example, an empty name with num "123" shows only the input_name
	 * message, and callers check for emptiness themselves.
	 */
	public void getViewValues() {
		name = editName.getText().toString();
		num = editPhoneFrist.getText().toString();

		if (name.equals("") && num.equals("")) {
			getMessage(getResources().getString(R.string.input_name_num));
		} else if (name.equals("")) {
			getMessage(getResources().getString(R.string.input_name));
		} else if (num.equals("")) {
			getMessage(getResources().getString(R.string.input_num));
		}

	}

	public void getMessage(String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
	}

	// 拼接提交给服务器的联系人 JSON
	public String getJson() {
		// Keys are written bare and only the values pass through JSONObject.quote, which adds
		// quotes and escapes. For serverID 7, name Ann and num 555 the result is
		// {serv_id:7,name:"Ann",phone:"555"}.
		StringBuffer sb = new StringBuffer();
		sb.append("{serv_id:").append(serverID).append(",");
		sb.append("name:").append(JSONObject.quote(name)).append(",");

		sb.append("phone:").append(JSONObject.quote(num));
		sb.append("}");
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:// 上面返回键
			finish();
			break;
		case R.id.title_right_text:// 完成键
			// Refreshes the values from the fields and submits only when both are non-empty. An
			// empty field leaves just the toast from getViewValues.
			if (NetConnection.isNetworkAvailable(this)) {
				getViewValues();
				if (!name.equals("") && !num.equals("")) {
					editContacts();
				}
				// Each branch ends with its own break, so control never falls through into the
				// delete case.
				break;
			} else {
				showMessage(getResources().getString(R.string.connect_net));
				break;
			}
		case R.id.delete_contacts:// 删除联系人
			if (NetConnection.isNetworkAvailable(this)) {
				getViewValues();
				// The dialog takes two callbacks. The first does nothing, and the second shows the
				// deleting progress and then calls deleteContacts.
				MyDialog mDialog = new MyDialog(this, getResources().getString(
						R.string.delete_the_contact), getResources().getString(
						com.zhibao.store.R.string.cancel), getResources().getString(
						com.zhibao.store.R.string.ok), new MyDialog.OnUnbindDialogListener() {

					@Override
					public void execute() {

					}
				}, new MyDialog.OnUnbindDialogListener() {
					@Override
					public void execute() {
						showProgress(getString(com.zhibao.store.R.string.deleting_contacts));
						deleteContacts();
					}
				});
				mDialog.show();
			} else {
				showMessage(getResources().getString(R.string.net_error));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 删除联系人
	 */
	private void deleteContacts() {

		// Turns the id into its decimal text; for example, 42 becomes "42" for the serv_id form
		// field.
		Integer integer = new Integer(serverID);
		String serverStr = integer.toString();
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", PreferenceUtil.getParentID(ctx));
		map.put("serv_id", serverStr);
		// The current time in milliseconds since the epoch, sent as text.
		map.put("timestamp", String.valueOf(System.currentTimeMillis()));
		HttpClientUtil.addVolComm(this, map);
		// Posts the form with a null file argument. The reply goes to deleteShortListener,
		// failures go to errorListener, and the request is tagged with this class's simple name.
		HttpClientUtil.httpPostUploadFileRequest(Constant.ContactsDeleteURL,
				null, map, deleteShortListener, errorListener, TAG);
	}

	/**
	 * 编辑联系人
	 */
	public void editContacts() {
		
		// Sends a single contact as one JSON string in the "contacters" field, together with the
		// stored parent id. Its reply is handled by editShortListener.
		String json = getJson();
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id", PreferenceUtil.getParentID(ctx));
		map.put("contacters", json);
		Log.d("edit_contacts", "parent_id=="+PreferenceUtil.getParentID(ctx)+"json="+json);
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostUploadFileRequest(Constant.ContactsEditURL,
				null, map, editShortListener, errorListener, TAG);
	}

}
