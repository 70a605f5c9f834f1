/*
 * Shows the favorite goods for the user id stored in preferences in a pull-to-refresh list,
 * fetched 20 per page by POST to Constant.DisCollectURL. Pull-down and a favorite-change broadcast
 * reset pageNo to 1 and replace the list. Pull-up advances pageNo and appends, and every failure
 * path steps pageNo back so the same page is requested again. A select mode, entered by long press
 * or the right title button, shows checkboxes and a delete bar; confirming its dialog asks the
 * adapter to delete the selected items. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.cymevex.app.discover;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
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
import com.landenia.app.param.UserRequestParamenter;
import com.belmenex.shopwall.adapter.CollectAdapter;
import com.belmenex.shopwall.data.FavGoodsData;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.framework.Constant;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhibao.store.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DisCollectActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnLongClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{

	/**
	 * Built over datas; the response handler calls notifyDataSetChanged after each change to datas
	 * so the list shows it.
	 */
	private CollectAdapter collectAdapter;
	/**
	 * True while checkboxes are shown. It makes item taps toggle selection instead of opening
	 * details, and makes Back leave select mode instead of finishing.
	 */
	private boolean isSelectMode;
	private View btnContainer;
	private TextView right_tilte;
	private CheckBox box;
	private View delete_btn;
	private PullToRefreshListView collect_lv;
	/**
	 * Holds all loaded pages in order: the first page replaces it and later pages append.
	 */
	private ArrayList<FavGoodsData> datas;
	private String serverID = "";
	private static final String TAG = DisCollectActivity.class.getSimpleName();
	/**
	 * Page to request next, starting at 1. It is moved before each request, and the response
	 * handlers roll it back on failure.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dis_collect);
		
		setTitleText(R.string.collect);
		setLeftTitleText(R.string.find);
		setRightTitleText(R.string.compile);

		btnContainer = findViewById(R.id.btn_container);
		right_tilte = (TextView) findViewById(R.id.title_right_text);
		delete_btn = btnContainer.findViewById(R.id.delete_btn);

		collect_lv = (PullToRefreshListView) findViewById(R.id.collect_lv);
		datas = new ArrayList<FavGoodsData>();
		collectAdapter = new CollectAdapter(datas, mContext);
		collect_lv.setAdapter(collectAdapter);

		collect_lv.setOnRefreshListener(this);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page;
		// each reaches the OnRefreshListener2 methods below.
		collect_lv.setMode(PullToRefreshBase.Mode.BOTH);
		collect_lv.setOnItemClickListener(this);
		collect_lv.setLongClickable(true);
		// 条目的长按由内部的ListView收到
		collect_lv.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return onLongClick(view);
			}
		});

		right_tilte.setOnClickListener(this);
		delete_btn.setOnClickListener(this);

		// The progress shown here is closed by whichever of getCollectListener or errorListener
		// handles this first request.
		showProgress(getString(R.string.loading));
		getCollectData();
		// Paired with unregisterReceiver in onDestroy, which runs before super.onDestroy.
		registerReceiver(broadcastReceiver, favChangeFilter());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In select mode a tap only flips the item's selected flag and mirrors it on the row's
		// checkbox; otherwise it opens the goods detail page.
		if(isSelectMode){
			CheckBox box = (CheckBox) view.findViewById(R.id.check_box);
			// 列表带下拉刷新头部，位置减一
			final FavGoodsData data = datas.get(position - 1);
			data.setSelected(!data.isSelected());
			box.setChecked(data.isSelected());
		 } else {
			Bundle bundle = new Bundle();
			// Only the nested ShopGoodsData is passed, under the key goodData, the same key
			// DisHobbyActivity uses, so the detail page receives one type from both lists.
			bundle.putSerializable("goodData", datas.get(position - 1).getGoods());
			jumpToPage(ProductionDetailActivity.class, bundle, false, 0);
		 }

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
		setLeftTitleTextGone();
	}
	@Override
	public void onBackPressed() {
		// Back first leaves select mode: selections are cleared, and the checkboxes and delete bar
		// are hidden. Only a second Back finishes.
		if (isSelectMode) {
			isSelectMode = false;
			collectAdapter.clearSelectStatus();
			collectAdapter.setCheckBoxVisibility(isSelectMode);

			btnContainer.setVisibility(View.GONE);
		} else {
			finish();
		}

	}

	private void getCollectData() {
		// Favorite params are built from the stored user id, then paging fields are added.
		// pageSize 20 fixes how many entries each pull-up can add.
		Map<String, String> map = UserRequestParamenter.getFavoritParams(PreferenceUtil.getId(mContext));
		map.put("pageNo", pageNo+"");
		map.put("pageSize", "20");
		map.put("orderBy", "");
		HttpClientUtil.addVolComm(this, map);
		HttpClientUtil.httpPostForNormal(Constant.DisCollectURL, map, getCollectListener, errorListener, TAG);
	}
	/**
	 * Parses one page of favorites. On ret_code 0, page 1 clears datas first, then each
	 * favoriteList entry becomes a FavGoodsData wrapping a ShopGoodsData. Any other code, a null
	 * body or a parse exception rolls pageNo back. Progress and the refresh header are closed on
	 * every path.
	 */
	Response.Listener<String> getCollectListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String result) {
			String ret_code;
			if(result != null){
			try {
				Log.i("DisCollect", result);
				System.out.println("收藏 result ===== "+result);
				JSONObject jsonObject = new JSONObject(result);
				ret_code = jsonObject.getString("ret_code");
				if("0".equals(ret_code)){
					// Clearing only for page 1 keeps earlier pages on pull-up. The clear runs
					// before the favoriteList check, so a first page with no list empties the
					// view.
					if(pageNo == 1){
						datas.clear();
					}
					// This early return skips the closing calls at the end of onResponse, so it
					// repeats them here.
					if(!jsonObject.has("favoriteList")) {
						collectAdapter.notifyDataSetChanged();
						closeProgress();
						collect_lv.onRefreshComplete();
						return;
					}
					String favortiStr = jsonObject.getString("favoriteList");

					JSONArray jsonArray = new JSONArray(favortiStr);
					for (int i = 0; i < jsonArray.length(); i++) {
						
						FavGoodsData data = new FavGoodsData();
						
						JSONObject json = jsonArray.getJSONObject(i);
						
						// getString throws if any key is missing; the exception lands in the
						// catch, which rolls back pageNo.
						String id = json.getString("id");
						String createTime = json.getString("createTime");
						String goodsName = json.getString("goodsName");
						String price = json.getString("price");
						String goodsId = json.getString("goodsId");
						String goodsImg = json.getString("goodsImg");
						String detailUrl = json.getString("detailUrl");
						String goodsBrowseNum = json.getString("goodsBrowseNum");
						String goodsCatId = json.getString("goodsCatId");
						String goodsCreateTime = json.getString("goodsCreateTime");
						String goodsKeyword = json.getString("goodsKeyword");
						String goodsMerchId = json.getString("goodsMerchId");
						String goodsOnsale = json.getString("goodsOnsale");
						String goodsSaleTime = json.getString("goodsSaleTime");
						String goodsStore = json.getString("goodsStore");
						String orgPrice = json.getString("orgPrice");
						// Every entry here is a favorite, so the flag is fixed at 1 rather than
						// read from the response.
						String goodsFavFlag = "1";
						ShopGoodsData goodsData = new ShopGoodsData(goodsBrowseNum, goodsCatId, goodsCreateTime, detailUrl, goodsImg, goodsName, goodsId, goodsKeyword, goodsMerchId, goodsOnsale, orgPrice, price, goodsSaleTime, goodsStore, goodsFavFlag);
						
						data.setCreateTime(createTime);
						data.setId(id);
						data.setGoods(goodsData);
						datas.add(data);
					}
					collectAdapter.notifyDataSetChanged();
					
				}else{
					// Rollback example: a pull-up from page 2 set pageNo to 3. A failure returns
					// it to 2, so the next pull-up requests page 3 again. Page 1 never drops below
					// 1.
					if (pageNo > 1) {
						pageNo--;
					}
					mProcessBusy.processReturn100(ret_code);
				}
			} catch (Exception ex) {
				if (pageNo > 1) {
					pageNo--;
				}
				ex.printStackTrace();
			}
			} else {
				if (pageNo > 1) {
					pageNo--;
				}
			}
			closeProgress();
			collect_lv.onRefreshComplete();
		}
	};

	/**
	 * Any Volley failure rolls pageNo back and shows a toast chosen by the error's class; other
	 * classes get no toast. It then always shows a generic failure message and closes the progress
	 * and the refresh header.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			if (pageNo > 1) {
				pageNo--;
			}
			if (arg0 instanceof NetworkError) {
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_SHORT).show();
			} else if (arg0 instanceof ServerError) {
				Toast.makeText(mContext, R.string.server_error,
						Toast.LENGTH_SHORT).show();
			} else if (arg0 instanceof AuthFailureError) {
				Toast.makeText(mContext, R.string.authfailure_error,
						Toast.LENGTH_SHORT).show();
			} else if (arg0 instanceof ParseError) {
				Toast.makeText(mContext, R.string.parse_error,
						Toast.LENGTH_SHORT).show();
			} else if (arg0 instanceof NoConnectionError) {
				Toast.makeText(mContext, R.string.noconnection_error,
						Toast.LENGTH_SHORT).show();
			} else if (arg0 instanceof TimeoutError) {
				Toast.makeText(mContext, R.string.timeout_error,
						Toast.LENGTH_SHORT).show();
			}
			showMessage("拉取数据失败~");
			closeProgress();
			collect_lv.onRefreshComplete();
		}
	};

	/**
	 * Long press enters select mode and shows the delete bar. Returning true consumes the press,
	 * so no item click follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		isSelectMode = true;
		collectAdapter.setCheckBoxVisibility(isSelectMode);
		btnContainer.setVisibility(View.VISIBLE);

		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exit) {
			finish();
		} else if (v.getId() == R.id.delete_btn) {
			// The first listener does nothing; only the second calls deleteSelected on the
			// adapter.
			MyDialog mDialog = new MyDialog(this, "确定要删除选中的物品？", "取消","删除", new MyDialog.OnUnbindDialogListener() {
				@Override
				public void execute() {
					
				}
			}, new MyDialog.OnUnbindDialogListener() {
				@Override
				public void execute() {
					collectAdapter.deleteSelected();
				}
			});
			mDialog.show();
			
		} else if (v.getId() == R.id.title_right_text) {
			// Toggles select mode and swaps the right title text between the edit and finish
			// labels. Leaving the mode also clears every selection.
			if (!isSelectMode) {
				setRightTitleText(R.string.finish);
				isSelectMode = true;
				collectAdapter.setCheckBoxVisibility(isSelectMode);
				btnContainer.setVisibility(View.VISIBLE);
			} else {
				setRightTitleText(R.string.compile);
				isSelectMode = false;
				collectAdapter.clearSelectStatus();
				collectAdapter.setCheckBoxVisibility(isSelectMode);
				btnContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to 1 makes the response handler clear datas before adding the fresh first
		// page.
		pageNo = 1;
		getCollectData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request; the handlers undo this if the page fails.
		pageNo++;
		getCollectData();
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Same action as favChangeFilter. A favorite change reloads from page 1 so the list
			// matches the server.
			if (intent.getAction().equals("com.zhibao.store.shop.goods.fav.change")) {
				pageNo = 1;
				getCollectData();
			}
		}
	};
	private IntentFilter favChangeFilter(){
		IntentFilter favChangeFilter = new IntentFilter();
		favChangeFilter.addAction("com.zhibao.store.shop.goods.fav.change");
		return favChangeFilter;
	}
}
