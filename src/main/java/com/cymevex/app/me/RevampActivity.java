/*
 * Form page that adds, edits or deletes one shipping address through the shop endpoints. onCreate
 * reads the extras. In edit mode it also fills the fields and shows the delete button. Saving
 * checks three required fields, builds the form map, picks the add or update URL, adds the common
 * parameters and posts. Deleting asks for confirmation first. Both requests answer to this
 * activity's onResponse and onErrorResponse, and the deleting flag, set before each request, tells
 * onResponse which message to show.
 */
package com.cymevex.app.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.cymevex.app.data.AddressBean;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.landenia.app.base.BaseActivity;
import com.landenia.side.databean.CymevexData;
import com.zhibao.store.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增/修改送货地址。AddressActivity opens it with "flag" "2" to add an address, or "1" with the
 * tapped AddressBean under "address" to edit or delete that one. After a save or a delete it
 * closes, and AddressActivity reloads its list in onResume.
 */
public class RevampActivity extends BaseActivity implements
		Response.Listener<String>, Response.ErrorListener {

	/**
	 * Volley tag for this page's requests, so MyApplication.cancelPendingRequests(TAG) can cancel
	 * them.
	 */
	private static final String TAG = RevampActivity.class.getSimpleName();

	private EditText nameEt, phoneEt, provinceEt, cityEt, localEt, zipCodeEt;
	private CheckBox inUseCb;
	private Button saveBtn, deleteBtn;

	private String flag;// "1" 修改, "2" 新增
	private AddressBean address;
	/**
	 * Set true by deleteAddress and false by saveAddress before each request is sent.
	 */
	private boolean deleting;// 当前请求是删除

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a4_revamp);
		getBundleData();
		// Any flag other than "1", including a missing one, gets the add title.
		title.setText("1".equals(flag) ? "修改地址" : "新增地址");
		findView();
		// Edit mode needs both flag "1" and an address. Flag "1" without an address shows the edit
		// title over an empty add form.
		if ("1".equals(flag) && address != null) {
			nameEt.setText(address.getName());
			phoneEt.setText(address.getPhone());
			provinceEt.setText(address.getProvince());
			cityEt.setText(address.getCity());
			localEt.setText(address.getLocal());
			zipCodeEt.setText(address.getZipCode());
			// Only "1" checks the box.
			inUseCb.setChecked("1".equals(address.getInUse()));
			// The delete button is made visible only here, which guarantees that address is not
			// null whenever deleteAddress runs.
			deleteBtn.setVisibility(View.VISIBLE);
		}
	}

	private void getBundleData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			flag = b.getString("flag");
			// When there is no "address" extra, this leaves address null.
			address = (AddressBean) b.getSerializable("address");
		}
	}

	private void findView() {
		nameEt = (EditText) findViewById(R.id.a4_revamp_name);
		phoneEt = (EditText) findViewById(R.id.a4_revamp_phone);
		provinceEt = (EditText) findViewById(R.id.a4_revamp_province);
		cityEt = (EditText) findViewById(R.id.a4_revamp_city);
		localEt = (EditText) findViewById(R.id.a4_revamp_local);
		zipCodeEt = (EditText) findViewById(R.id.a4_revamp_zip_code);
		inUseCb = (CheckBox) findViewById(R.id.a4_revamp_in_use);
		saveBtn = (Button) findViewById(R.id.a4_revamp_save);
		saveBtn.setOnClickListener(this);
		deleteBtn = (Button) findViewById(R.id.a4_revamp_delete);
		deleteBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The exit id closes the page without sending anything.
		if (v.getId() == R.id.exit) {
			finish();
		} else if (v.getId() == R.id.a4_revamp_save) {
			saveAddress();
		} else if (v.getId() == R.id.a4_revamp_delete) {
			// deleteAddress runs only from the dialog listener's execute, so nothing is sent
			// without confirmation.
			new MyDialog(this, "确定删除这个地址吗？", "取消", "删除", null, new MyDialog.OnUnbindDialogListener() {
				@Override
				public void execute() {
					deleteAddress();
				}
			}).show();
		}
	}

	/**
	 * 删除地址
	 */
	private void deleteAddress() {
		// Set before the request so onResponse reports a delete.
		deleting = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", PreferenceUtil.getId(mContext));
		map.put("id", address.getId() + "");
		HttpClientUtil.addVolComm(this, map);
		// The progress indicator is closed again in both onResponse and onErrorResponse.
		showProgress(getString(R.string.loading));
		HttpClientUtil.httpPostForNormal(CymevexData.SHOPING_HOST + CymevexData.deleteAddress, map, this, this, TAG);
	}

	/**
	 * 保存地址：新增走 addAddress，修改走 updateAddress（带上地址 id）
	 */
	private void saveAddress() {
		String name = getTrimText(nameEt);
		String phone = getTrimText(phoneEt);
		String local = getTrimText(localEt);
		// For example, a name and address with a phone made only of spaces trims to an empty
		// phone, so the message is shown and no request is sent. Province, city and zip code may
		// be empty.
		if (name.length() == 0 || phone.length() == 0 || local.length() == 0) {
			showMessage("请填写收货人、电话和详细地址");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", PreferenceUtil.getId(mContext));
		map.put("name", name);
		map.put("phone", phone);
		map.put("province", getTrimText(provinceEt));
		map.put("city", getTrimText(cityEt));
		map.put("local", local);
		map.put("zip_code", getTrimText(zipCodeEt));
		map.put("in_use", inUseCb.isChecked() ? "1" : "0");
		String url;
		// Uses the same check as onCreate, so flag "1" without an address is posted as an add.
		if ("1".equals(flag) && address != null) {
			map.put("id", address.getId() + "");
			url = CymevexData.SHOPING_HOST + CymevexData.updateAddress;
		} else {
			url = CymevexData.SHOPING_HOST + CymevexData.addAddress;
		}
		// Reset so a save made after a failed delete is reported as a save.
		deleting = false;
		// Called after every field is in the map, so the signing described on
		// HttpClientUtil.addVolComm covers the final set of fields.
		HttpClientUtil.addVolComm(this, map);
		showProgress(getString(R.string.loading));
		HttpClientUtil.httpPostForNormal(url, map, this, this, TAG);
	}

	@Override
	public void onResponse(String result) {
		closeProgress();
		// A null body only closes the progress indicator.
		if (result == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("ret_code");
			if ("0".equals(code)) {
				showMessage(deleting ? "删除地址成功！" : "保存地址成功！");
				finish();
			} else {
				// The code goes to mProcessBusy before the message is shown. ret_msg is used when
				// present, otherwise the fixed text.
				mProcessBusy.processReturn100(code);
				String msg = jsonObject.optString("ret_msg");
				showMessage(msg.length() > 0 ? msg : "保存地址失败！");
			}
		} catch (JSONException e) {
			// Malformed JSON is only logged. The progress indicator is already closed and the page
			// stays open.
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		closeProgress();
		// Each Volley error type shown here maps to its own string resource. Any other type shows
		// nothing.
		if (error instanceof NetworkError) {
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof ServerError) {
			Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof AuthFailureError) {
			Toast.makeText(mContext, R.string.authfailure_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof ParseError) {
			Toast.makeText(mContext, R.string.parse_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof NoConnectionError) {
			Toast.makeText(mContext, R.string.noconnection_error, Toast.LENGTH_SHORT).show();
		} else if (error instanceof TimeoutError) {
			Toast.makeText(mContext, R.string.timeout_error, Toast.LENGTH_SHORT).show();
		}
	}
}
