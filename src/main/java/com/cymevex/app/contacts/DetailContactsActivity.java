/*
 * Shows one contact's name and number taken from the launching intent. The title's right text
 * opens EditContactsActivity with the same five extras, then closes this screen. getIntentValue
 * must run before initView, because initView copies the read fields into the text views.
 */
package com.cymevex.app.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.app.base.BaseActivity;
import com.zhibao.zhibaocare.R;

/**
 * 联系人详情
 */
public class DetailContactsActivity extends BaseActivity implements View.OnClickListener{

    private TextView detailName;
    private TextView detailPhone;
    private LinearLayout editBookLin;
    private Button backBtn;

    /**
     * Initial values only; getIntentValue overwrites all of them, including uid and contactID.
     */
    String name="";
    String num="";
    private int serverID;
    int uid=0;
    int contactID=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.book_detail);
        setTitleText(R.string.Phonebook_Details);
        setRightTitleText(R.string.edit);

        getIntentValue();
        initView();
    }

    /**
     * Missing extras give null for name and num, 0 for serv_id, and -1 for contactID and uid,
     * replacing the field defaults of 0.
     */
    public void getIntentValue(){
        Intent intent = this.getIntent();
        name= intent.getStringExtra("name");
        num = intent.getStringExtra("num");
        serverID = intent.getIntExtra("serv_id",0);
        contactID = intent.getIntExtra("contactID",-1);
        uid = intent.getIntExtra("uid",-1);
        Log.d("DetailContactsActivity","name:"+name+"  ,num:"+num);
    }

    public void initView(){
        detailName = (TextView)findViewById(R.id.detail_name);
        detailPhone=(TextView)findViewById(R.id.detail_phone);
        detailName.setText(name);
        detailPhone.setText(num);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                finish();
                break;
            case R.id.title_right_text:
                // Passes each value read in getIntentValue on unchanged under the same keys, so
                // the edit screen receives the same defaults when extras were missing.
                Intent intent = new Intent();
                intent.putExtra("name",name);
                intent.putExtra("num",num);
                intent.putExtra("serv_id",serverID);
                intent.putExtra("contactID",contactID);
                intent.putExtra("uid",uid);
                intent.setClass(this,EditContactsActivity.class);
                this.startActivity(intent);
                // Finishing removes this detail screen from the back stack, so going back from the
                // edit screen does not return here.
                finish();
                break;

            default:
                break;
        }
    }


}
