/*
 * Prompts for a phone number to bind at first start, or lets the user skip straight to
 * MainActivity. The bind button validates only that the number is non-empty, shows progress and
 * posts it along with the push registration ID. On a "0" result it inserts a pending T_BINDER row
 * through Access.cudDB and clears the is_start_buid_bind preference. Every response and error path
 * then opens MainActivity. The error path leaves this activity open, while each response path
 * except a failed local insert finishes it.
 */
package com.cymevex.app.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.db.Access;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, response and error listener; phoneStr carries the entered number
 * from bind to onResponse.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class GuideBindActivity extends BaseActivity implements View.OnClickListener, Response.Listener<String>, Response.ErrorListener {
    private static final String TAG = GuideBindActivity.class.getSimpleName();
    private Button bindBtn;
    private Button lateBindBtn;
    private Context mContext;
    private EditText mPhoneET;
    private String phoneStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars are requested only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.guide_bind_act);
        mContext = this;
        initView();
    }

    private void initView() {
        bindBtn = (Button) findViewById(R.id.bind_btn);
        lateBindBtn = (Button) findViewById(R.id.late_bind_btn);
        mPhoneET = (EditText) findViewById(R.id.phone_et);
        bindBtn.setOnClickListener(this);
        lateBindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bind_btn:
                bind();
                break;
            case R.id.late_bind_btn:
                //未绑定
                startActivity(MainActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    private void bind(){
        phoneStr = mPhoneET.getText().toString().trim();
        // Only emptiness is checked here, with no format check, and the empty case shows the
        // "correct phone" string.
        if("".equals(phoneStr)){
            showMessage(getString(com.zhibao.commlibs.R.string.acti_phone_correct));
            return;
        }
        showProgress(getString(com.zhibao.store.R.string.isbinding));
        bindRequest(phoneStr);
    }

    private void bindRequest(String phone){
        Map<String, String> map = new HashMap<String, String>();
        // The same number is sent both as remark and as number.
        map.put("remark", phone);
        String device_token = JPushInterface.getRegistrationID(mContext);
        String url = "http://203.0.113.76:8080/yun/api/children/bind.do";
        map.put("number", phone);
        // A stored REGISTRATION_ID preference is used only when JPush returns null; an empty ID is
        // sent as it is.
        if(device_token == null){
            device_token = PreferenceUtil.getStringValue(mContext, "REGISTRATION_ID");
        }
        map.put("device_token", device_token);
        HttpClientUtil.addVolComm(this, map);
        HttpClientUtil.httpPostForNormal(url, map, this, this, TAG);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        closeProgress();
        showMessage("绑定失败");
        startActivity(MainActivity.class);
    }

    @Override
    public void onResponse(String result) {
        // A null body, unparsable JSON or a code other than "0" falls through to the common exit
        // below.
        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                Log.i("result",result);
                String retCode = obj.getString("ret_code");
                if ("0".equals(retCode)) {
                    // quotes are doubled so the values stay inside the SQL literals
                    String safePhone = phoneStr.replace("'", "''");
                    String safeBindId = obj.getString("bind_id").replace("'", "''");
                    // The new row uses a UUID from Access.getUUID as its ID and the phone as both
                    // name and number, with BIND_STATUS '0', epoch milliseconds as CREATE_TIME and
                    // DEFAULT_BIND '0'.
                    String sql = "insert into T_BINDER(ID,BINDER_NAME,BINDER_PHONE,BINDER_ID,BIND_STATUS,CREATE_TIME,DEFAULT_BIND) values('"
                            + Access.getUUID() + "','"
                            + safePhone + "',"
                            + "'" + safePhone + "',"
                            + "'" + safeBindId + "',"
                            + "'0'," + "'"
                            + System.currentTimeMillis() + "',"
                            + "'0')";

                    // When the local insert fails, failure is reported and MainActivity opens, but
                    // this activity is not finished.
                    if (!Access.cudDB(sql)) {
                        showMessage("绑定失败");
                        closeProgress();
                        startActivity(MainActivity.class);
                        return;
                    }

                    showMessage("发送绑定请求成功,等待对方绑定...");
                    // The is_start_buid_bind flag is cleared only after both the server call and
                    // the local insert succeed.
                    PreferenceUtil.setBooleanValue(mContext, "is_start_buid_bind", false);
                    startActivity(MainActivity.class);
                    finish();
                    return;
                } else if ("2".equals(retCode)) {
                    showMessage("发送绑定信息失败！！");
                } else if ("100".equals(retCode)) {
                    // Code 100 is handed to mProcessBusy, then execution still continues to the
                    // common exit.
                    mProcessBusy.processReturn100(retCode);
                } else {
                    showMessage("发送绑定信息失败！！！");
                }
            } catch (JSONException e) {
                showMessage("发送绑定信息失败！！！！！");
            }

        } else {
            showMessage("发送绑定信息失败！！！！！！");
        }
        // Every outcome except the two early returns ends here: progress closes, MainActivity
        // opens and this screen finishes.
        closeProgress();
        startActivity(MainActivity.class);
        finish();
    }
}
