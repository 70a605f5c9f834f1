/*
 * Shows one order's detail screen from extras in the launching Intent: onCreate inflates the
 * layout, findView binds the views and fills them from the "type", "time" and "name" extras, and
 * setClick routes button taps to onClick. The "type" extra picks one of two states. When it equals
 * "评价", the finished icon, the completion time and the second appraise button are shown and ok_ll
 * is hidden. Any other value shows the unfinished icon and ok_ll instead. Both appraise buttons
 * open AppraiseActivity with no extras.
 */
package com.cymevex.app.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.app.base.BaseActivity;
import com.zhibao.store.R;

/**
 * 订单详情页面
 *
 */
public class OrderDetailActivity extends BaseActivity {
    private TextView order_condition;
    private Button order_appraise_btn1, order_appraise_btn2, order_cannl_btn;
    private TextView order_name, order_person, order_person_num, order_person_address, order_person_time, order_person_finish;
    private ImageView order_put, order_finish;
    private TextView put_time_tv, send_time_tv, finish_time_tv, order_money_tv;
    private LinearLayout ok_ll;
    private TextView order_receive, order_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        setTitleText(R.string.order_detail);
        // findView must run before setClick, since setClick registers listeners on buttons that
        // findView assigns.
        findView();
        setClick();
    }

    private void findView() {
        order_put = (ImageView) findViewById(R.id.order_put_im);
        order_finish = (ImageView) findViewById(R.id.order_finish_im);
        put_time_tv = (TextView) findViewById(R.id.put_time_tv);
        send_time_tv = (TextView) findViewById(R.id.send_time_tv);
        finish_time_tv = (TextView) findViewById(R.id.finish_time_tv);
        order_name = (TextView) findViewById(R.id.order_name_tv);
        order_condition = (TextView) findViewById(R.id.order_condition_tv);
        order_money_tv = (TextView) findViewById(R.id.send_time_tv);
        order_receive = (TextView) findViewById(R.id.order_receive);
        order_num = (TextView) findViewById(R.id.order_num);
        order_person = (TextView) findViewById(R.id.order_person);
        order_person_num = (TextView) findViewById(R.id.order_person_num);
        order_person_address = (TextView) findViewById(R.id.order_person_address);
        order_person_time = (TextView) findViewById(R.id.order_person_time);
        order_person_finish = (TextView) findViewById(R.id.order_person_finish);

        order_cannl_btn = (Button) findViewById(R.id.order_cannl_btn);
        order_appraise_btn1 = (Button) findViewById(R.id.order_appraise_btn1);
        order_appraise_btn2 = (Button) findViewById(R.id.order_appraise_btn2);

        ok_ll = (LinearLayout) findViewById(R.id.ok_ll);
        // The Intent must carry extras with a non-null "type", and also "time" when type matches;
        // null extras or a missing "type" throws NullPointerException here or at the equals call.
        Bundle b = getIntent().getExtras();
        String type = b.getString("type");
        String time = b.getString("time");
        String name = b.getString("name");
        if (type.equals("评价")) {
            order_finish.setBackgroundResource(R.drawable.order_finish);
            // Drops the first five characters, and also a '0' at index 5: "abcde0fg" shows "fg",
            // while "abcde1fg" shows "1fg". time needs at least six characters, or substring
            // throws StringIndexOutOfBoundsException.
            if (time.substring(5, 6).equals("0")) {
                finish_time_tv.setText(time.substring(6, time.length()));
            } else {
                finish_time_tv.setText(time.substring(5, time.length()));
            }
            // The full, untrimmed time goes to order_person_finish, while finish_time_tv gets the
            // shortened form.
            order_person_finish.setText(time);
            ok_ll.setVisibility(View.GONE);
            order_appraise_btn2.setVisibility(View.VISIBLE);
        } else {
            order_finish.setBackgroundResource(R.drawable.order_unfinish);
            finish_time_tv.setText("");
            order_person_finish.setText("未完成");
            ok_ll.setVisibility(View.VISIBLE);
            order_appraise_btn2.setVisibility(View.GONE);
        }
        order_name.setText(name);
    }

    private void setClick() {
        order_appraise_btn1.setOnClickListener(this);
        order_appraise_btn2.setOnClickListener(this);
        order_cannl_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit) {
            finish();
        }
        if (v.getId() == R.id.order_appraise_btn1) {
            jumpToPage(AppraiseActivity.class, null, false, 0);
        }

        // Both appraise buttons start the same page with null extras, so AppraiseActivity receives
        // no order data from here.
        if (v.getId() == R.id.order_appraise_btn2) {
            jumpToPage(AppraiseActivity.class, null, false, 0);
        }
    }
}
