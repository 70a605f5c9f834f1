/*
 * Lets the user enter a contact's name and phone number and submit them to the server. Tapping the
 * title's right text reads both fields into name and fristPhone and validates them in a fixed
 * order. Only when a network is available and every check passes does it build a quoted contact
 * string and post it, together with the stored parent id, through HttpClientUtil. addShortListener
 * handles the reply: on ret_code "0" it broadcasts a contacts-add intent and closes the screen.
 * errorListener handles request failures.
 */
package com.cymevex.app.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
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
import com.cymevex.app.framework.BaseATFace;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.NetConnection;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.store.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加联系人
 */
public class AddContactsActivity extends BaseActivity implements View.OnClickListener,BaseATFace{

    /**
     * Holds the activity itself once onCreate has run; used for toasts and the parent-id
     * preference lookup.
     */
    private Context ctx;

    private EditText addName;
    private EditText addFristPhone;

    /**
     * Start empty and are refreshed from the EditTexts by getViewValues on every submit tap, so
     * getJson always sees the latest input.
     */
    private String name="";
    private String fristPhone="";

    private static final String TAG =AddContactsActivity.class.getSimpleName();

    /**
     * Length caps applied as input filters in initView; 11 matches the exact digit count that the
     * phone pattern in onClick requires.
     */
    int MAX_NUM_INPUT_LENGTH = 11;
    int MAX_TEXT_INPUT_LENGTH = 20;

    /**
     * Reassigned on each submit for the current name; find() then looks for any single listed
     * character anywhere in it.
     */
    private Matcher matcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(com.zhibao.zhibaocare.R.layout.rem_add_contactor);
        setTitleText(com.zhibao.zhibaocare.R.string.add_contactor);
        setRightTitleText(com.zhibao.zhibaocare.R.string.finish);

        ctx = this;
        // initView must come after setContentView, because findViewById only finds views in the
        // inflated layout.
        initView();
    }

    public void getViewValues(){
        name =addName.getText().toString();
        fristPhone =addFristPhone.getText().toString();
    }

    /**
     * Shows str as a long toast through ctx, so it needs onCreate to have set ctx first.
     */
    public void getMessage(String str){

        Toast.makeText(ctx, str,Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the contact text by hand with unquoted keys, while JSONObject.quote wraps each value
     * in double quotes and escapes quotes and control characters. For example, name Li and phone
     * 13912345678 give {name:"Li",phone:"13912345678"}.
     */
    public String getJson(){
        StringBuffer b = new StringBuffer();
        b.append("{name:").append(JSONObject.quote(name)).append(",");
        b.append("phone:").append(JSONObject.quote(fristPhone));
        b.append("}");
        return  b.toString();
    }

    public void initView(){
        addFristPhone=(EditText)findViewById(com.zhibao.zhibaocare.R.id.add_frist_phone);
        addName=(EditText)findViewById(com.zhibao.zhibaocare.R.id.add_name);
        // setFilters replaces any filters the layout had already put on these fields.
        addFristPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                MAX_NUM_INPUT_LENGTH) });
        addName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                MAX_TEXT_INPUT_LENGTH) });
    }

    /**
     * Relies on getViewValues having run, since getJson reads the name and fristPhone fields. The
     * map goes to addVolComm before the post, and the request is tagged with TAG.
     */
    public void addContacts(){
        String s=getJson();
        Map<String, String> params = new HashMap<String, String>();
        params.put("parent_id",  PreferenceUtil.getParentID(ctx));
        params.put("contacters",s);
        HttpClientUtil.addVolComm(this, params);
        HttpClientUtil.httpPostUploadFileRequest(Constant.ContactsAddURL, null, params,
                addShortListener, errorListener, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zhibao.zhibaocare.R.id.exit:
                finish();
                break;
            case com.zhibao.zhibaocare.R.id.title_right_text:
                getViewValues();
                // A character class of ASCII and full-width punctuation; one occurrence anywhere
                // in the name blocks the submit.
                String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern p = Pattern.compile(regEx);
                matcher = p.matcher(name);
                // Without a network, only the connect prompt is shown and none of the field checks
                // run.
                if (true == NetConnection.isNetworkAvailable(this)) {
                    // Checks run in this order and only the first failure is reported. For
                    // example, an empty name with a valid phone shows just the name prompt.
                    if (name.equals("")&& fristPhone.equals("")) {
                        getMessage("请输入名称和电话号码");
                    }else if (name.equals("")) {
                        getMessage("请输入名称");
                    }else if (fristPhone.equals("")) {
                        getMessage("请输入电话号码");
                    }else if (name.length()>20) {
                        showMessage("姓名过长！");
                    }else if (!fristPhone.matches("[1][3-9]\\d{9}")) {
                        Toast.makeText(this, com.zhibao.commlibs.R.string.acti_phone_correct, Toast.LENGTH_SHORT).show();
                    }else if (matcher.find()) {
                        showMessage("姓名含有特殊符号！");
                    }else if (false == name.equals("")&& false == fristPhone.equals("")) {
                        // Reached only after every earlier check has passed.
                        addContacts();
                    }
                }else {
                    showMessage("请先连接网络");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Closes the progress view, then shows a message only for NetworkError or TimeoutError; the
     * other error types show nothing. In every case it cancels pending requests tagged with
     * MyApplication's simple class name, not with this activity's TAG.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            closeProgress();
            if (error instanceof NetworkError) {
                showMessage(getString(R.string.network_request_error));
            } else if (error instanceof ServerError) {
            } else if (error instanceof AuthFailureError) {
            } else if (error instanceof ParseError) {
            } else if (error instanceof NoConnectionError) {
            } else if (error instanceof TimeoutError) {
                showMessage(getString(R.string.connection_timeout));
            }
            MyApplication.getInstance().cancelPendingRequests((MyApplication.class.getSimpleName()));
        }
    };

    /**
     * A null or empty body and unparseable JSON both end in the network-anomaly message; otherwise
     * the ret_code value chooses the outcome.
     */
    Response.Listener<String> addShortListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            closeProgress();

            if (null == response || response.equalsIgnoreCase("")) {
                showMessage(getString(R.string.network_anomaly));
            } else {
                try {
                    JSONObject jo = new JSONObject(response);
                    // getString throws JSONException when ret_code is missing, which ends in the
                    // catch below.
                    String retcode = jo.getString("ret_code");

                    if ("0".equalsIgnoreCase(retcode)){
                        showMessage("添加成功!");
                        // Sent before finish so any receiver registered for this action learns
                        // that a contact was added.
                        Intent intent = new Intent("com.cymevex.app.contacts.add");
                        sendBroadcast(intent);
                        finish();
                    } else if ("1".equalsIgnoreCase(retcode)) {
                        showMessage(getString(R.string.systemException));
                    }  else if ("2".equalsIgnoreCase(retcode)) {
                        showMessage(getString(R.string.add_fail));
                    }else if ("100".equals(retcode)) {
                        // Code 100 is passed unchanged to mProcessBusy, which is inherited and not
                        // set up here.
                        mProcessBusy.processReturn100(retcode);
                    } else {
                        showMessage(getString(R.string.network_anomaly));
                    }

                } catch (JSONException e) {
                    showMessage(getString(R.string.network_anomaly));
                }

            }
        }
    };
}
