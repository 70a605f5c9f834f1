/*
 * Shows the confirm-order screen for the goods in MyApplication.intentList. loadData copies each
 * item into a row map, PayOrderAdapter lists the rows, and onCreate sums count times price into
 * the total label. The adapter also gets handler, whose messages replace the total text with a new
 * Float amount. Tapping the address row opens AddressActivity for a result. A returned address
 * fills the name and address views and sets flag, which the confirm button checks before jumping
 * to PaymentModeActivity; without it, a dialog is shown instead.
 */
package com.cymevex.app.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landenia.app.base.BaseActivity;
import com.belmenex.shopwall.adapter.PayOrderAdapter;
import com.cymevex.app.customview.MyListview;
import com.cymevex.app.data.AddressBean;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.MyApplication;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单页面
 *
 */
public class PayOrderActivity extends BaseActivity {

    private ImageView confirm_im;
    private TextView confirm_tv1, confirm_tv2, confirm_money_tv;
    private LinearLayout confirm_pay_ll, send_ll;
    private Button confirm_btn;
    private RelativeLayout address;

    // 购物车
    private MyListview pay_order_lv;
    private List<Map<String, String>> data;
    private PayOrderAdapter mAdapter;

    private TextView addName, addAddress, add;

    private ArrayList<Integer> nums = new ArrayList<Integer>();

    int num = 0;

    /**
     * Running total built once in onCreate; later amounts arrive through handler and update only
     * the label, not this field.
     */
    private float allPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_order);
        setTitleText(R.string.confirm_order);

        findView();
        setClick();
        loadData();

        // handler is a field initializer, so it already exists here even though it is declared
        // after onCreate.
        mAdapter = new PayOrderAdapter(this, data, getLayoutInflater(), handler);
        pay_order_lv.setAdapter(mAdapter);

        // Example: a row with proCount "2" and proPrice "3.5元", plus a row with "1" and "4元",
        // gives 2*3.5 + 1*4 = 11.0, shown as " 总金额：11.0元". A non-numeric count or price throws
        // NumberFormatException and aborts onCreate.
        for (int i = 0; i < data.size(); i++) {
            int count = Integer.valueOf(data.get(i).get("proCount"));
            float price = Float.valueOf(data.get(i).get("proPrice").replace("元", ""));
            allPrice += count * price;
        }

        confirm_money_tv.setText(" 总金额：" + allPrice + "元");
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a Float: any other type throws ClassCastException, and null prints
            // as "null" in the label.
            Float price = (Float) msg.obj;
            confirm_money_tv.setText("总金额：" + price + "元");
        }
    };

    private void findView() {
        address = (RelativeLayout) findViewById(R.id.confirm_address_ll);
        confirm_im = (ImageView) findViewById(R.id.confirm_im);
        confirm_tv1 = (TextView) findViewById(R.id.confirm_tv1);
        confirm_tv2 = (TextView) findViewById(R.id.confirm_tv2);
        confirm_money_tv = (TextView) findViewById(R.id.confirm_money_tv);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        confirm_pay_ll = (LinearLayout) findViewById(R.id.confirm_pay_ll);
        send_ll = (LinearLayout) findViewById(R.id.send_ll);
        pay_order_lv = (MyListview) findViewById(R.id.pay_order_lv);
        addAddress = (TextView) findViewById(R.id.adAddress);
        addName = (TextView) findViewById(R.id.name);
        add = (TextView) findViewById(R.id.address);
    }

    private void setClick() {
        confirm_btn.setOnClickListener(this);
        confirm_pay_ll.setOnClickListener(this);
        send_ll.setOnClickListener(this);

        address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Targets AddressActivity by class name with isModify set to false; request code 1
                // is the one onActivityResult checks.
                Intent CallSystem = new Intent();
                CallSystem.setClassName(getPackageName(), "com.cymevex.app.me.AddressActivity");
                // With CLEAR_TOP plus SINGLE_TOP, an AddressActivity already in the task has the
                // activities above it cleared and receives this intent, rather than a new instance
                // being created.
                CallSystem.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CallSystem.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                Bundle bundle = new Bundle();
                bundle.putBoolean("isModify", false);
                CallSystem.putExtras(bundle);

                startActivityForResult(CallSystem, 1);
            }
        });
    }

    /**
     * Rows are copied from MyApplication.intentList, which onDestroy clears when the page finishes.
     * The list must therefore be refilled before each launch of this page.
     */
    private void loadData() {
        data = new ArrayList<Map<String, String>>();

        // Values are kept as the strings ShopGoodsData returns; onCreate parses proCount and
        // proPrice later, so they must hold numbers (the price may end in "元").
        for (ShopGoodsData bean : MyApplication.intentList) {

            Map<String, String> map = new HashMap<String, String>();
            map.put("proName", bean.getGoodsName());
            map.put("proCount", bean.getShopingCount());
            map.put("proImageUrl", bean.getGoodsImg());
            map.put("proPrice", bean.getPrice());
            map.put("proId", bean.getId());

            data.add(map);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.exit) {
            finish();
        }

        // 付款
        else if (v.getId() == R.id.confirm_btn) {
            // flag stays false until an address comes back, so payment cannot start without one.
            if (flag) {
                jumpToPage(PaymentModeActivity.class, null, false, 0);
            } else {
                // The listener's execute is empty, so confirming this dialog triggers no action
                // from this page.
                MyDialog mAlertDailog = new MyDialog(this, "请先添加地址！", "确认", new MyDialog.OnUnbindDialogListener() {

                    @Override
                    public void execute() {
                    }
                }, 1);
                mAlertDailog.show();
            }

        }

        // 选择支付方式
        else if (v.getId() == R.id.confirm_pay_ll) {

        }

        // 编辑地址
        else if (v.getId() == R.id.send_ll) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 旋转屏幕重建页面时保留商品
        if (isFinishing()) {
            MyApplication.intentList.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; a cancelled address pick leaves flag and
        // the views unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                if (b != null) {
                    addAddress.setVisibility(View.GONE);
                    // AddressActivity hands back an AddressBean under "address"
                    AddressBean bean = (AddressBean) b.getSerializable("address");
                    // Name and phone are joined with three spaces, while province, city and local
                    // are concatenated with no separator.
                    String name = bean.getName() + "   " + bean.getPhone();
                    String addstress = bean.getProvince() + bean.getCity() + bean.getLocal();

                    add.setText(addstress);
                    addName.setText(name);
                    // flag becomes true only here and never resets, so a later address pick just
                    // overwrites the text.
                    flag = true;
                }
            }
        }
    }

    /**
     * Declared last, but initialized at construction, before onCreate or any click can read it.
     */
    boolean flag = false;
}
