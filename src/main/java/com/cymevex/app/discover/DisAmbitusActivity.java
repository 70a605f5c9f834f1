/*
 * Shows a pull-to-refresh list of six fixed entries built in loadData and bound through
 * AmbitusAdapter. A pull-to-refresh only ends the refresh after two seconds and loads nothing new.
 * Clicks on the service layout open AmbitusServreActivity, the right title text opens
 * MyOrderActivity, and exit closes the screen.
 */
package com.cymevex.app.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.landenia.app.base.BaseActivity;
import com.belmenex.shopwall.adapter.AmbitusAdapter;
import com.cymevex.app.customview.DropDownRefreshListView;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现商品界面点击服务中周边的到的界面
 * 
 */
public class DisAmbitusActivity extends BaseActivity {

	private RelativeLayout ambitus_layout;
	private DropDownRefreshListView ambitus_lv;
	/**
	 * Reassigned to a new HashMap on each loop pass, so every list entry is its own map.
	 */
	private Map<String, Object> map;
	List<Map<String, Object>> data;

	/**
	 * loadData indexes this array by position only for 0, 2 and 4; every other position uses
	 * image[5].
	 */
	int[] image = {R.drawable.test7, R.drawable.test5, R.drawable.test5,
			R.drawable.test7, R.drawable.test7, R.drawable.test6, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dis_ambitus);
		setTitleText(R.string.ambitus);
		setRightTitleText(R.string.my_order);
		// Views must be found before the adapter is set, and loadData must fill data before
		// AmbitusAdapter receives it.
		findview();
		loadData();
		AmbitusAdapter ambitus_adapter = new AmbitusAdapter(this, data);
		ambitus_lv.setAdapter(ambitus_adapter);
	}

	private void findview() {

		ambitus_lv = (DropDownRefreshListView) findViewById(R.id.ambitus_lv);
		ambitus_layout = (RelativeLayout) findViewById(R.id.ambitus_layout_server);
		// Listeners are attached here, once the list and layout have been looked up.
		setListener();
	}

	private void setListener() {

		ambitus_layout.setOnClickListener(this);

		// Listview 的下拉刷新
		ambitus_lv.setonRefreshListener(new DropDownRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Nothing is reloaded; the refresh indicator simply ends after 2000 ms.
				ambitus_lv.postDelayed(new Runnable() {

					@Override
					public void run() {
						ambitus_lv.onRefreshComplete();
					}
				}, 2000);
			}
		});
		ambitus_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
	}

	private void loadData() {
		{
			data = new ArrayList<Map<String, Object>>();
			// Six entries in all: positions 0, 2 and 4 each get their own values, and positions 1,
			// 3 and 5 get identical ones.
			for (int i = 0; i < 6; i++) {
				if (i == 0) {
					map = new HashMap<String, Object>();
					// Each map carries the keys time, image, name and server, which are the keys
					// the adapter receives.
					map.put("time", "20\u5206\u949f");
					map.put("image", image[i]);
					map.put("name", "\u9093\u8d85");
					map.put("server", "\u53eb\u4e86\u5bb6\u653f\u670d\u52a125\u5143/\u5c0f\u65f6");
					data.add(map);
				} else if (i == 2) {
					map = new HashMap<String, Object>();
					map.put("time", "12\u5206\u949f");
					map.put("image", image[i]);
					map.put("name", "\u9648\u6cd5\u62c9");
					map.put("server", "\u53eb\u4e86\u4e00\u540c\u54c7\u54c8\u54c8\u7eaf\u51c0\u6c3425\u5143");
					data.add(map);
				} else if (i == 4) {
					map = new HashMap<String, Object>();
					map.put("time", "18\u5206\u949f");
					map.put("image", image[i]);
					map.put("name", "\u601d\u601d");
					map.put("server", "\u53eb\u4e86\u533b\u7597\u670d\u52a112\u5143/\u5c0f\u65f6");
					data.add(map);
				} else {
					map = new HashMap<String, Object>();
					map.put("time", "8\u5206\u949f");
					map.put("image", image[5]);
					map.put("name", "\u8389\u8389\u5b89");
					map.put("server", "\u53eb\u4e86\u4ee3\u8d2d\u670d\u52a1 58\u5143");
					data.add(map);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exit) {
			finish();
		} else if (v.getId() == R.id.ambitus_layout_server) {
			jumpToPage(AmbitusServreActivity.class, null, false, 0);
		} else if (v.getId() == R.id.title_right_text) {
			jumpToPage(MyOrderActivity.class, null, false, 0);
		}
	}
}
