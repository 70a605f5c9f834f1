/*
 * Presents a menu of five discovery entries and routes taps to their screens. onCreateView
 * inflates the layout once and reuses it afterwards, then looks up the entries and makes this
 * fragment their click listener. onClick dispatches on the view ID. The nearby, interests and
 * favourites entries need a login and otherwise open the login entry screen, while store and
 * shopping open without a check.
 */
package com.cymevex.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.landenia.app.base.BaseFragment;
import com.cymevex.app.discover.DisCollectActivity;
import com.cymevex.app.discover.DisHobbyActivity;
import com.cymevex.app.discover.DisServerSortActivity;
import com.cymevex.app.discover.DisShopingActivity;
import com.cymevex.app.discover.DisStoreActivity;
import com.zhibao.zhibaocare.R;

/**
 *@name ： DiscoverFragment   //发现控制中心
 *@describe ： 功能列表界面
 **/
public class DiscoverFragment extends BaseFragment{
	/**
	 * Cached across onCreateView calls so the same view tree is returned each time.
	 */
	private View view;
	// 功能选择框
	// 商店
	private RelativeLayout dis_store;
	// 周边
	private RelativeLayout dis_ambitus;
	// 兴趣
	private RelativeLayout dis_hobby;
	//收藏夹
	private RelativeLayout dis_collect;
	//购物车
	private RelativeLayout dis_shoping;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.tab_discover, null);
		}
		// A view can have only one parent. Detaching the cached view from the container it was
		// last added to avoids an IllegalStateException when it is attached again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		// Lookups and listeners are redone on each call; on a reused tree they resolve to the same
		// views.
		findView(view);
		setListener();
		return view;
	}

	private void findView(View v) {
		// 商店
		dis_store = (RelativeLayout) v.findViewById(com.zhibao.store.R.id.store);
		// 周边
		dis_ambitus = (RelativeLayout) v.findViewById(com.zhibao.store.R.id.ambitus);
		// 兴趣
		dis_hobby = (RelativeLayout) v.findViewById(com.zhibao.store.R.id.hobby);
		//收藏列表
		dis_collect = (RelativeLayout)v.findViewById(R.id.collect);
		//购物车
		dis_shoping = (RelativeLayout)v.findViewById(R.id.shoping);
	}

	private void setListener() {
		dis_store.setOnClickListener(this);
		dis_ambitus.setOnClickListener(this);
		dis_hobby.setOnClickListener(this);
		dis_collect.setOnClickListener(this);
		dis_shoping.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each login-gated entry follows one pattern. Without a login, it starts EnterActivity by
		// explicit package and class name with CLEAR_TOP, so an existing instance in the task
		// comes forward with the activities above it closed. With a login, it jumps to the target.
		case com.zhibao.store.R.id.ambitus:
			//周边
			if(!isLogin()){
				Intent intent = new Intent();
				intent.setClassName("com.zhibao.zhibaocare",
						"com.cymevex.app.ui.activity.EnterActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				jumpToPage(DisServerSortActivity.class, null,false,0);
			}
			break;
		case com.zhibao.store.R.id.hobby:
			//兴趣
			if(!isLogin()){
				Intent intent = new Intent();
				intent.setClassName("com.zhibao.zhibaocare",
						"com.cymevex.app.ui.activity.EnterActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				jumpToPage(DisHobbyActivity.class, null,false,0);
			}
			break;
		// Store and shopping open whatever the login state.
		case com.zhibao.store.R.id.store:
			// 商店
			jumpToPage(DisStoreActivity.class, null,false,0);
			break;
		case R.id.collect:
			if(!isLogin()){
				Intent intent = new Intent();
				intent.setClassName("com.zhibao.zhibaocare",
						"com.cymevex.app.ui.activity.EnterActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				//收藏列表
				jumpToPage(DisCollectActivity.class, null, false,0);
			}
			break;
		case R.id.shoping:
			//购物中心
			jumpToPage(DisShopingActivity.class, null, false,0);
			break;
		default:
			break;
		}

	}
}
