/*
 * Builds a tab screen that wraps an inflated layout in a pull-to-refresh scroll view, holding a
 * grid of eight function tiles and an advert carousel. Adverts come from a POST whose response
 * reaches this fragment's own onResponse, which fills advertBeans and a parallel list of
 * ImageViews and then notifies the pager and its indicator. A single-thread scheduler, created in
 * onStart and shut down in onStop, advances currentItem every few seconds and signals the handler,
 * which moves the pager on the UI thread. Swiping writes currentItem back, and a pull-down clears
 * the adverts and requests them again. Grid taps open one activity per position.
 */
package com.cymevex.app.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landenia.app.base.BaseFragment;
import com.landenia.side.jump.util.WhetherJumpUtil;
import com.cymevex.app.adapter.GridViewAdapter;
import com.cymevex.app.contacts.PhonebookActivity;
import com.cymevex.app.customview.MyGridView;
import com.cymevex.app.customview.PullToRefreshBase;
import com.cymevex.app.customview.PullToRefreshScrollView;
import com.cymevex.app.data.AdvertBean;
import com.cymevex.app.data.FuctionData;
import com.cymevex.app.framework.ScreenMgr;
import com.cymevex.app.function.heart.HeartActivity;
import com.cymevex.app.function.track.TrajectoryActivity;
import com.cymevex.app.indicator.CirclePageIndicator;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.recharge.ChargeActivity;
import com.cymevex.app.ui.activity.AdvertBrowerActivity;
import com.cymevex.app.ui.activity.MedicationActivity;
import com.cymevex.app.ui.activity.PedometerActivity;
import com.cymevex.app.ui.activity.ShortcutActivity;
import com.cymevex.app.ui.activity.SosActivity;
import com.zhibao.zhibaocare.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing both Volley listeners lets getAdvertForServer pass this fragment as the success and
 * the error callback.
 */
public class RemoteFragment extends BaseFragment implements Response.ErrorListener,Response.Listener<String>{
	private View view;
	private PullToRefreshScrollView mPullScrollView;
	private ScrollView mScrollView;
	private GridViewAdapter adapter;
	private MyGridView mGridView;
	private ScheduledExecutorService scheduledExecutorService;
	/** 轮播图图片 */
	private List<ImageView> imageViews;
	private AdvertPageAdapter advertAdapter;
	private CirclePageIndicator indicator;
	private ViewPager viewPager;
	private List<AdvertBean> advertBeans;
	private TextView tv_title;
	
	private LinearLayout tabRemoteView;
	
	/**
	 * Parallel to fuctions: index i pairs a drawable with a label, and the order must match the
	 * switch cases in setListener, from 0 (trajectory) to 7 (pedometer).
	 */
	private int[] images = new int[] {
			R.drawable.trajectory,R.drawable.phonebook,
			R.drawable.shortcut_contactor,R.drawable.sos_contactor,
			R.drawable.medication_reminder,R.drawable.charge,
			R.drawable.heart_beat_test,R.drawable.pedometer
	};
	/**
	 * innitData loops over images.length, so this array must be at least as long as images.
	 */
	private int[] fuctions = new int[] {
			R.string.trajectory,R.string.phonebook,
			R.string.shortcut_contactor,R.string.sos_contactor,
			R.string.medication_reminder,R.string.charge,
			R.string.heart_beat_test,R.string.pedometer
	};
	
	/** 功能列表数据 */
	private List<FuctionData> fuctiondatas = new ArrayList<FuctionData>();
	/**
	 * Shared by the scheduler thread (ScrollTask) and the UI thread (handler and
	 * MyPageChangeListener).
	 */
	private int currentItem = 0;
	/**
	 * Month, day, hour and minute with no year, used for the pull-to-refresh label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is kept in a field and inflated only on the first call.
		if (view == null) {
			view = inflater.inflate(R.layout.tab_remote, container, false);
		}
		
		// A view can have only one parent, so any current parent drops it here.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		
		// The pull view and its contents are built once; innitData must run before findView,
		// because findView hands adapter to the grid.
		if (mPullScrollView == null) {
			mPullScrollView = new PullToRefreshScrollView(getActivity());
			
			mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					new GetDataTask().execute();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
				}
			});
			
			mScrollView = mPullScrollView.getRefreshableView();
			innitData();
			findView(view);
			mScrollView.addView(view);
		}
		
		// Runs on every creation, so the grid listener and the time label are set again even when
		// the views are reused.
		setListener();
		setLastUpdateTime();
		return mPullScrollView;
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullScrollView.setLastUpdatedLabel(text);
	}
	
	private String formatDateTime(long time) {
		// A time of 0 gives an empty label.
		return 0 == time ? "": mDateFormat.format(new Date(time));
	}
	
	private void findView(View view) {
		mGridView = (MyGridView) view.findViewById(R.id.function);
		mGridView.setAdapter(adapter);
		viewPager = (ViewPager) view.findViewById(R.id.vp);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		advertAdapter = new AdvertPageAdapter();
		viewPager.setAdapter(advertAdapter);
		// Starts the advert request before the indicator is wired; the response arrives later
		// through onResponse, which notifies the indicator.
		initScrollAdvert();
		indicator.setViewPager(viewPager);
		indicator.setCurrentItem(currentItem);
		// Converts a 3.5dp dot radius to pixels for this device.
		indicator.setRadius(dip2px(getActivity(), 3.5f));
		indicator.setFillColor(getResources().getColor(com.zhibao.store.R.color.common_title_background));
		indicator.setStrokeWidth(0f);
		indicator.setOnPageChangeListener(new MyPageChangeListener());
		
		tabRemoteView = (LinearLayout) view.findViewById(R.id.tabRemoteView);
	}
	
	private void setListener(){
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//判断是否老人端允许跳转到手表端
				if(!WhetherJumpUtil.isCanJump(getActivity())){
					
					// Only checkInternet returning true goes on; a failed check does nothing here.
					if(checkInternet()){
						
						// Position 5 (charge) skips the bind check; every other tile needs
						// checkIsBind to pass.
						if(position ==5 || checkIsBind()){
							switch(position){
							case 0:
								//位置信息
								jumpToPage(TrajectoryActivity.class,null,false,0);
								break;
								
							case 1:
								//电话簿
								jumpToPage(PhonebookActivity.class,null,false,0);
								break;
							case 2:
								//快捷联系人
								jumpToPage(ShortcutActivity.class,null,false,0);
								break;
							case 3:
								//SOS联系人
								jumpToPage(SosActivity.class,null,false,0);
								break;
							case 4:
								//时时吃药提醒
								jumpToPage(MedicationActivity.class,null,false,0);
								break;
							case 5:
								jumpToPage(ChargeActivity.class,null,false,0);
								
								break;
								
							case 6:
								//心跳测试
								jumpToPage(HeartActivity.class,null,false,0);
								break;
							case 7:
								//计步器
								jumpToPage(PedometerActivity.class,null,false,0);
								break;
							}
						}
						
					}
				}
				
			}
		});
	}
	
	/**
	 * Returns null, so onPostExecute ignores its result and only ends the refresh and updates the
	 * label.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// the pager reads advertBeans on the UI thread: they are emptied there, and its pages with them
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(advertBeans != null){
						advertBeans.clear();
						// Setting the adapter again makes the pager rebuild from getCount, which
						// is now 0.
						viewPager.setAdapter(advertAdapter);
					}
				}
			});
			getAdvertForServer();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullScrollView.onPullDownRefreshComplete();
	        setLastUpdateTime();
			super.onPostExecute(result);
		}
	}
	
	private void initScrollAdvert(){
		 getAdvertForServer();
	}
	
	/**
	 * Common parameters are added by addVolComm; this fragment receives both the success and the
	 * error callback.
	 */
	private void getAdvertForServer(){
		Map<String, String> map = new HashMap<String, String>();
		HttpClientUtil.addVolComm(getActivity(), map);
		HttpClientUtil.httpPostForNormal("http://192.168.0.76:8080/yun/api/advertising/get.do", map, this, this, null);
	}
	
	private void parseJsonData(final JSONObject response)throws JSONException {
		
		// With no "advertising" key, the current adverts and images stay as they are.
		if(!response.has("advertising")){
			return;
		}
		
		JSONArray objArray = response.getJSONArray("advertising");
		// getString throws if any key is missing; onResponse catches the JSONException and prints
		// it.
		advertBeans = new ArrayList<AdvertBean>();
		for(int i = 0 ; i < objArray.length(); i++){
			AdvertBean advertBean =  new AdvertBean();
			JSONObject obj = objArray.getJSONObject(i);
			advertBean.setTitle(obj.getString("advTitle"));   //标题
			advertBean.setContent(obj.getString("advDesc"));  //描述
			advertBean.setUrl(obj.getString("webUrl"));       //跳转url
			advertBean.setImgUrl(obj.getString("advImg"));    //图片url
			advertBean.setOtherId(obj.getString("otherId"));
			advertBean.setAdvType(obj.getString("advType")); //广告类型
			advertBeans.add(advertBean);
		}
		// One ImageView per bean at the same index, so instantiateItem and the click listener can
		// index both lists alike.
		imageViews = new ArrayList<ImageView>();
		for(int i = 0 ; i < advertBeans.size() ;i++){
			final ImageView imageView = new ImageView(getActivity());
			executeImageLoad(advertBeans.get(i).getImgUrl(),imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each listener captures its own index, so a tap opens the advert for that image.
			imageView.setOnClickListener(new AdvertClickListener(i));
			imageViews.add(imageView);
		}
		// The title starts at the first advert; later pages update it in onPageSelected.
		if(advertBeans != null && advertBeans.size() >0){
			tv_title.setText(advertBeans.get(0).getTitle());
		}
		// Both are notified so the page count and the indicator dots follow the new list.
		advertAdapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		
	}
	
	private void executeImageLoad(String imageUrl,ImageView imageView){
		// A null or empty URL skips loading, and the ImageView is left without an image.
		if(imageUrl == null || imageUrl.equals("")){
			return;
		}
		HttpClientUtil.httpImageLoader(imageUrl, imageView, R.drawable.banner_one, R.drawable.banner_one, null,RemoteFragment.class.getSimpleName());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Called only from the one-time branch of onCreateView; each call appends eight more entries
	 * to fuctiondatas.
	 */
	private void innitData(){
		for (int i = 0; i < images.length; i++) {
			FuctionData fd = new FuctionData(fuctions[i],images[i]);
			fuctiondatas.add(fd);
		}
		adapter = new GridViewAdapter(fuctiondatas,getActivity());
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * 医取多张图， 实现轮播广告
	 */
	private class AdvertPageAdapter extends PagerAdapter{
		
		/**
		 * The count comes from advertBeans, but instantiateItem reads imageViews, so the two lists
		 * must have equal length.
		 */
		@Override
		public int getCount() {
			return advertBeans == null ? 0 : advertBeans.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its own ImageView, which instantiateItem returns.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager)view).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
			
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}
	}
	
	/**
	 * 利用线程池定时执行动画轮播
	 */
	private class ScrollTask implements Runnable{

		@Override
		public void run() {
			synchronized(viewPager) {
				// 广告数据尚未返回时跳过本次轮播
				if (imageViews == null || imageViews.isEmpty()) {
					return;
				}
				// Wraps around: with 3 images, currentItem 2 becomes (2 + 1) % 3 = 0.
				currentItem = (currentItem + 1) % imageViews.size();
				// An empty message is enough; the handler reads currentItem itself.
				handler.obtainMessage().sendToTarget();
			}
		}
		
	}
	
	/**
	 * 接受子线程传递过来的数据
	 */
	private Handler handler = new Handler(){
		// Runs on the thread that built the fragment, and smooth-scrolls to the index set by
		// ScrollTask.
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem,true);
				
		};
	};
	
	
	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 *
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
        private int oldPosition =0;
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
				
		}

		@Override
		public void onPageSelected(int position) {
			// Slides the pager in from an offset equal to the second value of
			// ScreenMgr.getScreenSize over 500 ms, and keeps its end position.
			Animation animation = new TranslateAnimation(ScreenMgr.getScreenSize(getActivity())[1], 0, 0, 0);
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			animation.setDuration(500);
			viewPager.startAnimation(animation);
			
			// Syncing currentItem makes the auto-scroll continue from a page chosen by hand.
			currentItem = position;
			tv_title.setText(advertBeans.get(position).getTitle());
			oldPosition = position;
		}
		
	}
	
	/**
	 * 点击广告图打开详情（每张图建好时就设上，只有一张广告时也能点）
	 */
	private class AdvertClickListener implements View.OnClickListener{
		private final int position;
		
		AdvertClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if(checkInternet()){
				
				Intent intent = new Intent();
				// A non-empty URL is sent with isUrl true; otherwise the description text is sent
				// under "url" with isUrl false.
				if(!TextUtils.isEmpty(advertBeans.get(position).getUrl())){
					intent.putExtra("isUrl", true);
					intent.putExtra("url", advertBeans.get(position).getUrl());
				}else{
					intent.putExtra("isUrl", false);
					intent.putExtra("url", advertBeans.get(position).getContent());
				}
				intent.setClass(mContext, AdvertBrowerActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Each start builds a new executor: the first tick comes after 1 second, then one every 3
	 * seconds.
	 */
	@Override
	public void onStart() {
		/**
		 * 利用线程池定时执行动画轮播
		 */
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	public void onStop() {
		// Stops further ticks; the next onStart creates a fresh executor.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			String retCode = obj.getString("ret_code");
			// "0" parses the adverts and "1" shows a message; any other code is ignored.
			if("0".equals(retCode)){
				parseJsonData(obj);
			}else if("1".equals(retCode)){
				showMessage("获取广告数据异常");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Network errors are only logged, and the carousel keeps its current content.
		Log.d("ygl", "VolleyError=="+error);
	}
	
}
