/*
 * Phone top-up screen. The user types a number and picks one of six fixed amounts from a grid. The
 * chosen amount and, once validated, the number go into one shared Bundle that is handed to
 * RechargeDetailActivity. While the user types, the first seven digits are looked up in the
 * mob_location table to show the number's location. The order in onCreate matters: setClick
 * creates the Bundle that initData writes the default amount into, and the adapter is built only
 * after initData has filled data.
 */
package com.cymevex.app.recharge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landenia.app.base.BaseActivity;
import com.cymevex.app.adapter.ChargeAdapter;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeActivity extends BaseActivity {
	private EditText phoneEdit;
	private Button recharge_btn;
	private GridView gv;
	private ChargeAdapter adapter;
	private List<Map<String, String>> data;
	private Map<String, String> map;
	private Bundle bundle;
	private TextView operator;
	private ImageView del_im;
	private SQLiteDatabase db;
	/**
	 * Each amount becomes one grid row, a map with the single key "money".
	 */
	String[] money = { "10", "20", "30", "50", "100", "200" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rem_charge);
		setTitleText(R.string.charge);

		findView();
		setClick();
		initData();
		adapter = new ChargeAdapter(data, getLayoutInflater());
		gv.setAdapter(adapter);
		
	}

	private void findView() {
		phoneEdit = (EditText) findViewById(R.id.recharge_phone_edit);
		recharge_btn = (Button) findViewById(R.id.recharge_btn);
		gv = (GridView) findViewById(R.id.gv);
		operator = (TextView) findViewById(R.id.operator);
		del_im = (ImageView) findViewById(R.id.del_im);

	}

	private void setClick() {
		bundle = new Bundle();
		recharge_btn.setOnClickListener(this);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped cell as selected and redraws it, then overwrites the default
				// amount; for example, tapping position 3 stores "50".
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
				bundle.putString("money", data.get(position).get("money"));
			}
		});
		del_im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires onTextChanged with length 0, which hides the same
				// views again.
				phoneEdit.setText("");
				operator.setText("");
				operator.setVisibility(View.GONE);
				del_im.setVisibility(View.GONE);
			}
		});
		

		// 数据库连接 用工具类文件操作数据库
		DBHelper dh = new DBHelper();
		db = dh.openDatabase(getApplicationContext());
		// 这里加入TextWatcher 改变监听器

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					operator.setVisibility(View.GONE);
					del_im.setVisibility(View.GONE);
				} else {
					operator.setVisibility(View.VISIBLE);
					del_im.setVisibility(View.VISIBLE);
				}
				// 当前的字符大于等于7时,进行查询
				String loco = null;
				// The prefix is queried only once seven or more characters are present; for
				// example, "13812345" looks up _id "1381234". Shorter input clears the location
				// text instead.
				if (s.length() >= 7) {

					// 获得当前的号码
					String phone = phoneEdit.getText().toString().substring(0,
							7);
					Cursor cs = db
							.rawQuery(
									"select * from mob_location where _id=?",
									new String[] { phone });
					// 光标移动到第一条记录
					if (cs.moveToFirst()) {
						// 通过列的索引得到列的值
						loco = cs.getString(cs.getColumnIndex("location"));
					}
					// If no row matches, loco stays null, so the location text is set to null.
					operator.setText(loco);

					// 释放资源
					cs.close();

				} // end if
				else {
					operator.setText("");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void initData() {
		data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < money.length; i++) {
			map = new HashMap<String, String>();
			map.put("money", money[i]);
			data.add(map);
		}
		// Defaults the amount to the first entry, "10", so a recharge made without tapping the
		// grid still carries an amount.
		bundle.putString("money", data.get(0).get("money"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;
		case R.id.recharge_btn:
			String str = phoneEdit.getText().toString();
			// 正则表达式，验证电话号码是否正确        
	        String reg = "[1][3-9]\\d{9}";        
	        if(!str.matches(reg)) {
	            Toast.makeText(this, com.zhibao.commlibs.R.string.acti_phone_correct, Toast.LENGTH_SHORT).show();                   
	        } else {
	        	bundle.putString("num", str);
	    		jumpToPage(RechargeDetailActivity.class, bundle, false, 0);
	        }
			break;
		default:
			break;
		}
	}
}
