/*
 * Lists orders in a ListView from in-memory maps and opens OrderDetailActivity with the tapped
 * order's fields; the same data list backs both the adapter and the click handler.
 */
package com.cymevex.app.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landenia.app.base.BaseActivity;
import com.belmenex.shopwall.adapter.AmOrderAdapter;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明:我的订单页面
 */
public class MyOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private ListView ambitus_order;
    private List<Map<String, String>> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dis_ambitus_order);	
		setTitleText(R.string.my_order);
		ambitus_order = (ListView) findViewById(R.id.ambitus_order_lv);
		
		// Must run before the adapter is created, since it fills data, which the adapter is given.
		loadData();
		ambitus_order.setOnItemClickListener(this);
		AmOrderAdapter orderApapter = new AmOrderAdapter(this, data);
		ambitus_order.setAdapter(orderApapter);
	}
	/**
	 * 添加测试数据
	 */
	private void loadData() {
		data = new ArrayList<Map<String, String>>();
		// Six rows: index 0 has one product name, 2 and 4 share another, and 1, 3 and 5 fall to
		// the else branch as in-progress with a cancel action.
		for(int i=0;i<6;i++){
			if(i==0){
				Map<String,String> map=new HashMap<String, String>();
				map.put("name", "哇哈哈纯净水");
				map.put("state", "交易成功");
				map.put("appraise", "评价");
				map.put("time", "2015-08-05  11:51");
				data.add(map);
			}else if(i==2){
				Map<String,String> map=new HashMap<String, String>();
				map.put("name", "代购服务");
				map.put("state", "交易成功");
				map.put("appraise", "评价");
				map.put("time", "2015-08-05  11:51");
				data.add(map);
			} else if(i==4){
				Map<String,String>map=new HashMap<String, String>();
				map.put("name", "代购服务");
				map.put("state", "交易成功");
				map.put("appraise", "评价");
				map.put("time", "2015-08-05  11:51");
				data.add(map);
			} else {
				Map<String,String>map=new HashMap<String, String>();
				map.put("name", "家政服务");
				map.put("state", "进行中");
				map.put("appraise", "取消");
				map.put("time", "2015-08-05  11:51");
				data.add(map);
			}
		}
	}
	/*点击监听*/
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exit) {
			this.finish();
		}
	}
	/**
	 * 监听点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(this, OrderDetailActivity.class);//订单详情
		Bundle bunle=new Bundle();
		// Position indexes data directly because this list has no header row; the "type" extra
		// carries the row's action text, either 评价 or 取消.
		bunle.putString("type", data.get(position).get("appraise"));
		bunle.putString("time", data.get(position).get("time"));
		bunle.putString("name", data.get(position).get("name"));
		intent.putExtras(bunle);
		startActivity(intent);
	}
}
