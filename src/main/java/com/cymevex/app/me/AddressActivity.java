/*
 * Shows the member's delivery addresses, fetched from the server, and lets the user either pick
 * one or edit one. onCreate builds the adapter over the shared addressList, which getServerData
 * empties and onResponse refills from the JSON reply before notifying the adapter. The "isModify"
 * extra decides what a tap does: when set, it opens RevampActivity with flag "1" and the tapped
 * address; when not set, it returns that address as the activity result. The container button
 * opens RevampActivity with flag "2", and onResume fetches again, so the list reloads after each
 * return.
 */
package com.cymevex.app.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.belmenex.shopwall.adapter.MyAddressAdapter;
import com.cymevex.app.customview.MyListview;
import com.cymevex.app.data.AddressBean;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送货地址
 */
@SuppressLint("NewApi")
public class AddressActivity extends BaseActivity implements
		OnItemClickListener,Response.ErrorListener,Response.Listener<String>
	 {
	
	/**
	 * Handed to HttpClientUtil with each request made here.
	 */
	private static final String TAG =AddressActivity.class.getSimpleName();

	private MyListview address_lv;

	private RelativeLayout btnContainer;

	private MyAddressAdapter addressAdapter;

	/**
	 * The adapter is given this list in onCreate; getServerData and onResponse clear and refill
	 * it, then notify the adapter.
	 */
	private ArrayList<AddressBean> addressList;

	private String memberId;// 用户id

	/**
	 * Read from the "isModify" extra and left false when the intent has no extras; onItemClick
	 * uses it to choose between editing and returning the address.
	 */
	private boolean isModify;// 是否修改地址

	/**
	 * Reused bundle carrying the "flag" string to RevampActivity: "1" when a tapped address is
	 * edited, "2" from the container button.
	 */
	private Bundle bunle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		setTitleText(R.string.my_address);
		addressList = new ArrayList<AddressBean>();

		address_lv = (MyListview) findViewById(R.id.address_lv);
		getServerData();
		getBundleData();

		addressAdapter = new MyAddressAdapter(addressList, this);
		address_lv.setAdapter(addressAdapter);
		address_lv.setOnItemClickListener(this);

		bunle = new Bundle();
	}

	private void getBundleData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			isModify = b.getBoolean("isModify");
		}
	}

	/**
	 * Asks for page 1 of up to 40 addresses for the stored member id, sorted with orderBy "1";
	 * this activity is both listeners, so the reply arrives in onResponse or onErrorResponse.
	 */
	private void getServerData() {
		addressList.clear();
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", PreferenceUtil.getId(mContext));
		map.put("pageNo", "1");
		map.put("pageSize", "40");
		map.put("orderBy", "1");
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal(Constant.SHOPING_HOST + Constant.getAddress, map, this, this, TAG);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.exit) {
			this.finish();
		}else if (v.getId()==R.id.btnContainer) {
			   	Intent intent = new Intent();    
	    		bunle.putString("flag", "2");
				intent.putExtras(bunle);
			intent.setClass(this, RevampActivity.class);
			startActivity(intent);
		
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("ygl", "onItemClick==" + position);
		// In modify mode the tapped AddressBean travels under the "address" extra, which requires
		// it to be Serializable or Parcelable.
		if (isModify) {
			Intent intent = new Intent();
			bunle.putString("flag", "1");
			intent.putExtra("address", addressList.get(position));
			intent.putExtras(bunle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, RevampActivity.class);
			startActivity(intent);
		} else {
			// Otherwise the caller that started this screen for a result receives the tapped
			// address under "address" with RESULT_OK.
			this.setResult(Activity.RESULT_OK, new Intent().putExtra(
					"address", addressList.get(position)));
			finish();
		}
	}

	@Override
	public void onResponse(final String result) {
		if (null != result) {
			
			addressList.clear();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("ret_code");
				// Only "0" fills the list; "1" and "2" show the failure message, and any other
				// code shows nothing and leaves the list empty. getString followed by new
				// JSONArray accepts addressList either as an array or as a string holding array
				// text.
				if ("0".equals(code)) {
					JSONArray jsonArray = new JSONArray(jsonObject.getString("addressList"));
					for (int i = 0; i < jsonArray.length(); i++) {
						AddressBean address = new AddressBean();
						JSONObject item = jsonArray.getJSONObject(i);
						// getLong and getString throw when a key is missing. The loop then stops,
						// and the list keeps only the items parsed so far.
						address.setId(item.getLong("id"));
						address.setName(item.getString("name"));
						address.setPhone(item.getString("phone"));
						address.setProvince(item.getString("province"));
						address.setCity(item.getString("city"));
						address.setLocal(item.getString("local"));
						address.setZipCode(item.getString("zip_code"));
						address.setInUse(item.getString("in_use"));
						addressList.add(address);
					}
					showMessage("刷新地址成功！");
				}else if ("1".equals(code)) {
					showMessage("刷新地址失败！");
				}else if ("2".equals(code)) {
					showMessage("刷新地址失败！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The list was cleared above, so the adapter is told on every path.
			addressAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (error instanceof NetworkError) {
        } else if (error instanceof ServerError) {
        } else if (error instanceof AuthFailureError) {
        } else if (error instanceof ParseError) {
        } else if (error instanceof NoConnectionError) {
        } else if (error instanceof TimeoutError) {
        } 
		// Every VolleyError subtype ends with this message, and the list stays as getServerData
		// left it, cleared.
		showMessage("拉取数据失败~");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to this screen, so edits made in RevampActivity are shown when it
		// closes. The list is cleared until the reply, and the adapter is told so.
		getServerData();
		addressAdapter.notifyDataSetChanged();
	}
}
