/*
 * Shows a tracked person's location history on a Baidu map. The user picks a date and a start and
 * end time, the query button posts that millisecond range to a server, and the returned GPS points
 * are drawn as start, numbered middle and end markers. The oldPeopleGps, pointList and markerList
 * lists and the times array share one index per point, and marker taps and the point/line toggle
 * rely on that. Reverse geocoding shows an address popup and is started by a marker tap, by the
 * last point of a query result, or by a refresh broadcast. Before each of these requests,
 * isControlMapClear and tiem are set to decide whether the map is cleared and which time is shown.
 * The device's own location is tracked separately and saved on Back so the map can be centred
 * there next time.
 */
package com.cymevex.app.function.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.landenia.app.base.BaseActivity;
import com.cymevex.app.datepicker.DateTimePickerView;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.PreferenceUtil;
import com.zhibao.zhibaocare.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the geocoder callbacks itself; initView must run before the marker listener is
 * attached, because mBaiduMap is only assigned there.
 */
public class TrajectoryActivity extends BaseActivity implements
OnGetGeoCoderResultListener{

	/**
	 * One shared geocoder, so every reverse lookup lands in onGetReverseGeoCodeResult whichever
	 * caller started it.
	 */
	private GeoCoder mSearch = null; // 搜索模块

	private Button queryDate, queryStart, queryEnd, mCurrentLocaBtn;
	private double mSelfLatitude, mSelfLongitude;
	private LocationClient mLocClient;

	/**
	 * Both ids are read from preferences in onResume; each resume shifts the new id into the old
	 * slot.
	 */
	private String bind_NewId = "", bind_OldId = "";
	/**
	 * True until the first usable location fix; that fix recentres the map, later ones do not
	 * unless isRequest is set.
	 */
	private boolean isFirstLoc = true;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	public MyLocationListenner myListener = new MyLocationListenner();
	private BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	private InfoWindow mInfoWindow;
	/**
	 * Read by onGetReverseGeoCodeResult: true clears every overlay before the popup (broadcast
	 * path), false keeps the track markers (marker tap and query result).
	 */
	private boolean isControlMapClear = true;
	private boolean isRequest = false ;
	/**
	 * Chooses between the two empty-result toasts, and is reset to false after an empty result.
	 */
	private Boolean ischoose  = false;
	private Marker mMarkerD;
	/**
	 * Fixed-width pattern: characters 0-9 are yyyy-MM-dd and the last five are HH:mm, which the
	 * substring calls below depend on.
	 */
	private String	dateFormat = "yyyy-MM-dd HH:mm";
	private String	startTimeString = "",endTimeString = "";
	/**
	 * Offset added to the picker's year value, so a picker year y becomes 1900 + y.
	 */
	private static int	START_YEAR = 1900;
	/**
	 * Year, month (0-based, as Calendar uses), day, hour and minute of the query start; hour 8 and
	 * minute 0 give the default 08:00, and initTime fills the -1 date slots.
	 */
	private int[] echoDateStart = { -1, -1, -1, 8 ,0};
	/**
	 * Same layout for the query end, defaulting to 20:00.
	 */
	private int[] echoDateEnd = { -1, -1, -1, 20,0};
	/**
	 * markerList, pointList, oldPeopleGps and times share indexes: entry i of each describes the
	 * same track point.
	 */
	private List<Marker> markerList = new ArrayList<Marker>();
	private List<LatLng> pointList = new ArrayList<LatLng>();
	private List<LatLng> oldPeopleGps = new ArrayList<LatLng>();
	BitmapDescriptor locaPic = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	/**
	 * False while individual markers are shown, true after switching to the connecting line.
	 */
	private boolean isPoint;
	/**
	 * Last position passed to reverse geocoding by getLocation.
	 */
	private LatLng latLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rem_trajectory);
		setTitleText(R.string.trajectory);
		initView();
		// A tapped marker's index in markerList picks its timestamp from times; the position is
		// then reverse-geocoded with isControlMapClear false so the other markers stay. Returning
		// true consumes the tap.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// 点击轨迹点：显示该点的地址与时间
				tiem = times[markerList.indexOf(marker)];
				isControlMapClear = false;
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(marker.getPosition()));
				return true;
			}
		});
	}

	/**
	 * Wires the buttons, defaults the query to today from 08:00 up to now, hides the map's
	 * built-in controls, restores the last saved centre, and starts the geocoder and device
	 * location updates.
	 */
	private void initView() {
		queryDate = (Button) findViewById(R.id.query_date);
		queryStart = (Button) findViewById(R.id.query_begin);
		queryEnd = (Button) findViewById(R.id.query_end);
		// Current time formatted with dateFormat; substring(0, 10) keeps only the date part for
		// the date button.
		String currentDate = DateUtil.longToDate(dateFormat, Long
				.parseLong(System.currentTimeMillis() + ""))
				+ "";
		queryDate.setText(currentDate.substring(0, 10));
		queryStart.setText("08:00");
		queryEnd.setText("20:00");
		initTime();
		mCurrentLocaBtn = (Button) findViewById(R.id.current_old_local_btn);
		mCurrentLocaBtn.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.gpsRecive_MapView);
		mBaiduMap = mMapView.getMap();
		// Scans the map view's children for a ZoomControls instance to hide it; removeViewAt(1)
		// then removes the child at index 1.
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		int count = mMapView.getChildCount();
		View scale = null;
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				scale = child;
				break;
			}
		}
		scale.setVisibility(View.GONE);
		mMapView.removeViewAt(1);

		// Stored as "lat,lng" by onKeyDown; when present, the map opens at zoom 18 on that point.
		String previousLoca = PreferenceUtil.getStringValue(this, "PREVIOUS_LOCA");
		if (!TextUtils.isEmpty(previousLoca)) {
			String[] loca = previousLoca.split(",");
			// 定义地图状态
			LatLng cenpt = new LatLng(Double.parseDouble(loca[0]),
					Double.parseDouble(loca[1]));
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18)
					.build();
			// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
		// The activity itself receives both forward and reverse geocode results.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// 定位本机位置
		mBaiduMap.setMyLocationEnabled(true);
		// Fixes are delivered to MyLocationListenner.onReceiveLocation.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();
		// The filter is registered with myReceiver in onResume and unregistered in onDestroy.
		filter = new IntentFilter();
		filter.addAction("action.refresh.GPS");
		
		if (pointList.size() > 0) {
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(pointList.get(0), 15f));  
		}
	}

	/**
	 * Builds the default range as epoch-millisecond strings from today's date and the hour and
	 * minute slots of echoDateStart and echoDateEnd, with seconds set to 0.
	 */
	private void  initTime() {
		Calendar	calendar = Calendar.getInstance();
		echoDateStart[0] = calendar.get(Calendar.YEAR);
		echoDateStart[1] = calendar.get(Calendar.MONTH);
		echoDateStart[2] = calendar.get(Calendar.DAY_OF_MONTH);
		echoDateEnd[0] = calendar.get(Calendar.YEAR);
		echoDateEnd[1] = calendar.get(Calendar.MONTH);
		echoDateEnd[2] = calendar.get(Calendar.DAY_OF_MONTH);
		
		calendar.set(echoDateStart[0], echoDateStart[1], echoDateStart[2],
				echoDateStart[3], echoDateStart[4], 0);
		startTimeString = String.valueOf(calendar.getTimeInMillis());
		
		//获得结束时间时间
		calendar.set(echoDateEnd[0], echoDateEnd[1], echoDateEnd[2],
				echoDateEnd[3], echoDateEnd[4], 0);
		endTimeString = String.valueOf(calendar.getTimeInMillis());
		
		// The 20:00 end computed above is replaced by the current time, and the end button shows
		// the current HH:mm, so the default query runs up to now.
		endTimeString = System.currentTimeMillis()+"";
		queryEnd.setText(DateUtil.longToDate("HH:mm", System.currentTimeMillis())+"");
		Log.d("ygl", "startTimeString=="+startTimeString+"endTimeString"+endTimeString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_date:
			// 选择日期的
			showWhatWindowView(DateTimePickerView.DATE_FLAG);
			break;
		case R.id.query_begin:
			showWhatWindowView(DateTimePickerView.TIME_FLAG_1);
			break;
		case R.id.query_end:
			showWhatWindowView(DateTimePickerView.TIME_FLAG_2);
			break;
		// Progress is shown only when startQueryTrack accepted the range and sent the request;
		// otherwise it has already shown a toast.
		case R.id.query:
			boolean canQuery=startQueryTrack();
			if(canQuery){
				showProgress("正在查询老人的历史轨迹....");
			}
			
			break;
		// First press removes the middle markers and joins all points with one polyline, leaving
		// the start and end markers; the line needs at least two points. Second press clears the
		// map and both lists, then redraws markers from oldPeopleGps, which still holds the last
		// query result.
		case R.id.current_old_local_btn:
			// 在轨迹点与连线之间切换
			if (!isPoint) {
				mCurrentLocaBtn.setBackgroundResource(R.drawable.bg_track_line_btn);
				isPoint = true;
				if (pointList.size() >= 2) { 
					List<Integer> index = new ArrayList<Integer>();
					for (int i = 0; i < pointList.size(); i++) {
						index.add(0);
						// Removed markers stay in markerList, so list indexes still line up with
						// times.
						if (i != 0 && i != (pointList.size() - 1)) {
							Marker marker = markerList.get(i);
							marker.remove();
						}
					}
					// A 5-wide line in #119CED through pointList in query order.
					OverlayOptions ooPolyline = new PolylineOptions().width(5)
							.color(Color.parseColor("#119CED")).points(pointList).textureIndex(index);  
					Polyline polyline = (Polyline) mBaiduMap.addOverlay(ooPolyline); 
				}
				break;
			} else {
				isPoint = false; 
				mCurrentLocaBtn.setBackgroundResource(R.drawable.bg_track_point_btn);
				mBaiduMap.clear();
				markerList.clear();
				pointList.clear();
				addPoints();
			}
			break;
		case R.id.exit:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a picker in the mode given by flag. Its callback writes into echoDateStart or
	 * echoDateEnd, recomputes both epoch-millisecond strings and refreshes all three buttons from
	 * them, so date and time choices combine in any order.
	 */
	private void showWhatWindowView(final int flag) {
		DateTimePickerView datePicker = new DateTimePickerView(
				mContext, mContext.getString(R.string.tra_query), new int[]{-1,-1,-1,-1,-1},flag);
		datePicker.setOnModDateTimeListener(new DateTimePickerView.OnModDateTimeListener() {

			@Override
			public void onModDateTime(int year, int month, int day,
					int hour, int minute) {
				switch (flag) {
				// A date choice sets start and end to the same day.
				case DateTimePickerView.DATE_FLAG:
					echoDateStart[0] = START_YEAR + year;
					echoDateStart[1] = month;
					echoDateStart[2] = day;
					echoDateEnd[0] = START_YEAR + year;
					echoDateEnd[1] = month;
					echoDateEnd[2] = day;
					break;
				case DateTimePickerView.TIME_FLAG_1:
					echoDateStart[3] = hour;
					echoDateStart[4] = minute;

					break;
				case DateTimePickerView.TIME_FLAG_2:
					echoDateEnd[3] = hour;
					echoDateEnd[4] = minute;
					break;
				default:
					break;
				}
				
				// Example: with a date chosen, start 08:00 and end 20:00, the two values differ by
				// 12 × 3,600,000 = 43,200,000 ms.
				Calendar c = Calendar.getInstance();
				//获得开始时间
				c.set(echoDateStart[0], echoDateStart[1], echoDateStart[2],echoDateStart[3], echoDateStart[4], 0);
				startTimeString = String.valueOf(c.getTimeInMillis());
				//获得结束时间时间
				c.set(echoDateEnd[0], echoDateEnd[1], echoDateEnd[2],echoDateEnd[3], echoDateEnd[4], 0);
				endTimeString = String.valueOf(c.getTimeInMillis());
				
				String dateString = DateUtil.longToDate(dateFormat, Long
						.parseLong(startTimeString))
						+ "";
				// These slices rely on dateFormat's layout: characters 0-9 for the date, the last
				// five for HH:mm.
				queryDate.setText(dateString.substring(0, 10));
				String endString = DateUtil.longToDate(dateFormat, Long
						.parseLong(endTimeString))
						+ "";
				queryEnd.setText(endString.substring(endString.length() - 5,endString.length()));
				queryStart.setText(dateString.substring(dateString.length() - 5, dateString.length()));
				Log.d("ygl", "dateString=="+dateString+"endString=="+endString);
			}
		});
		datePicker.show();
	}

	/**
	 * Adds one marker per entry of oldPeopleGps and appends the point and marker at the same index
	 * in pointList and markerList, so callers clear both lists first. Index 0 gets the start icon
	 * anchored near its bottom, the last index gets the stop icon, and each middle point gets a
	 * view-based icon showing its index, centred on the point. With a single point, only the start
	 * icon is drawn.
	 */
	private void addPoints(){
		BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.point_start);
		BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.point_stop);
		for (int i = 0; i < oldPeopleGps.size(); i++) {
			OverlayOptions option = null;
			if (i==0) {
				option = new MarkerOptions().position(oldPeopleGps.get(i)).icon(startBitmap).anchor(0.5f, 0.9f); 
			} else if (i==(oldPeopleGps.size()-1)) {
				option = new MarkerOptions().position(oldPeopleGps.get(i)).icon(endBitmap).anchor(0.5f, 0.9f);
			} else {
				BitmapDescriptor periodBitmapDescriptor = null;
				BitmapFactory.decodeResource(getResources(),
						R.drawable.point_period);
				View view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.icon_view, null);
				TextView tv = (TextView) view.findViewById(R.id.index_tv);
				tv.setText("" + i);
				periodBitmapDescriptor = BitmapDescriptorFactory.fromView(view);
				option = new MarkerOptions().position(oldPeopleGps.get(i)).icon(periodBitmapDescriptor).anchor(0.5f, 0.5f);
			}
			pointList.add(oldPeopleGps.get(i)); 
			Marker oldPeopleMaker = (Marker) mBaiduMap.addOverlay(option);
			markerList.add(oldPeopleMaker); 
		}
	}
	/**
	 * Coordinates pass through Float, so they keep float precision, and an unparsable string
	 * throws NumberFormatException; the address arrives later in onGetReverseGeoCodeResult.
	 */
	private void getLocation(String latitude, String lontitude) {
		latLng = new LatLng(Float.valueOf(latitude), Float.valueOf(lontitude));
		mSearch.reverseGeoCode((new ReverseGeoCodeOption())
				.location(latLng));
	}

	/**
	 * Adds one bd marker at the given coordinates at z-index 7 and keeps a reference in mMarkerD.
	 */
	public void initOverlay(String latitude, String lontitude) {
		LatLng ll = new LatLng(Float.valueOf(latitude), Float.valueOf(lontitude));
		OverlayOptions ooD = new MarkerOptions().position(ll).icon(bd)
				.perspective(false).zIndex(7);
		mMarkerD = (Marker) (mBaiduMap.addOverlay(ooD));
	}

	// ****************************百度地址解析监听方法起******************************//
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On success, clears every overlay, centres on the found point and toasts its latitude and
		// longitude with %f's six decimals.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 没有检索到结果
			Toast.makeText(this, com.zhibao.store.R.string.tra_noresult,
					Toast.LENGTH_LONG).show();
		} else {
			mBaiduMap.clear();
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(result.getLocation()));
			String strInfo = String.format("纬度：%f 经度：%f",
					result.getLocation().latitude, result.getLocation().longitude);
			Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * tiem and isControlMapClear are read when this result arrives, not when the request was made.
	 * The popup shows the resolved address and tiem, 47 pixels above the point, and the map
	 * recentres there.
	 */
	@Override
	public void onGetReverseGeoCodeResult(
			ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			// 没有检索到结果
			Toast.makeText(this, com.zhibao.store.R.string.tra_noresult,
					Toast.LENGTH_LONG).show();
		} else {
			if (isControlMapClear) {
				mBaiduMap.clear();
			}
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.location_info_popwindow, null);
			LinearLayout locaInfoContainer = (LinearLayout) contentView
					.findViewById(R.id.locaInfoContainer);
			TextView locaInfo = (TextView) contentView
					.findViewById(R.id.locaInfo);
			TextView time = (TextView) contentView.findViewById(R.id.time);
			locaInfo.setText(result.getAddress());
			time.setText(tiem);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(result.getLocation()));
			mInfoWindow = new InfoWindow(contentView, result.getLocation(), -47);
			mBaiduMap.showInfoWindow(mInfoWindow);
			// Tapping the popup hides it; the markers remain.
			locaInfoContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mBaiduMap.hideInfoWindow();
				}
			});
		}
	}

	// ******************************百度地址解析监听方法止****************************//

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		// The receiver is registered on every resume, matching the single unregister in onDestroy.
		registerReceiver(myReceiver, filter);
		// The first resume seeds both ids with the current parent id; later resumes move the new
		// id into the old slot and read the new one again.
		if (bind_OldId.equals("")) {
			// 之前无绑定id
			bind_OldId = PreferenceUtil.getParentID(TrajectoryActivity.this);
			bind_NewId = PreferenceUtil.getParentID(TrajectoryActivity.this);
		} else {
			bind_OldId = bind_NewId;
			bind_NewId = PreferenceUtil.getParentID(TrajectoryActivity.this);
			bind_NewId.equals(bind_OldId);
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back, saves the device's last fix as "lat,lng" for initView to restore; a 0,0
		// position (no fix yet) is not saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSelfLatitude != 0 || mSelfLongitude != 0) {
				PreferenceUtil.setStringValue(TrajectoryActivity.this, "PREVIOUS_LOCA",
						mSelfLatitude + "," + mSelfLongitude);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// The location listener checks mMapView for null, so fixes arriving after this point are
		// ignored.
		mMapView = null;
		unregisterReceiver(myReceiver);
		bd.recycle();
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Drops null fixes, fixes after the map is destroyed, and TypeNone results; otherwise it
		 * stores the fix for onKeyDown and shows it as the device location with its accuracy
		 * radius and a fixed direction of 100.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置；未定位成功（无坐标）时也不处理
			if (location == null || mMapView == null || location.getLocType() == BDLocation.TypeNone) { 
				return;
			}
			mSelfLatitude = location.getLatitude();
			mSelfLongitude = location.getLongitude();
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix, or one after isRequest is set, animates the map to the device;
			// later fixes move only the location marker.
			if (isFirstLoc || isRequest) { 
				isFirstLoc = false;
				isRequest = false ;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude()); 
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u); 
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}


	/**
	 * Timestamp strings from the last non-empty query, indexed like markerList.
	 */
	private String[] times;

	/**
	 * Posts parent_id and the start and end epoch-millisecond strings, plus whatever
	 * HttpClientUtil.addVolComm adds to the same map; the reply goes to getSearchListener or
	 * errorListener.
	 */
	private void getSearchGPSData(String startTime,String endTime){
		Map<String, String> map = new HashMap<String, String>();
		map.put("parent_id",  PreferenceUtil.getParentID(this));
		map.put("starttime",startTime + "");
		map.put("endtime",endTime + "");
		HttpClientUtil.addVolComm(this,map);
		HttpClientUtil.httpPostForNormal("https://192.168.0.76:8080/yun/api/location/gps/get.do", map, 
				getSearchListener , errorListener , null);
		 
	}

	/**
	 * Handles the track reply. ret_code 0 replaces all track state, ret_code 100 is passed to
	 * mProcessBusy, any other code shows a failure toast, and a reply without ret_code only closes
	 * the progress.
	 */
	Response.Listener<String> getSearchListener = new Response.Listener<String>() {
		@Override 
		public void onResponse(String result) {
			closeProgress();
			try {
				if (result != null) { 
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("ret_code")) {
						int ret_code = jsonObject.getInt("ret_code");
						if (ret_code == 0) { 
							// The map and the index-linked lists are cleared before refilling, so
							// a new result is never mixed with the previous one.
							mBaiduMap.clear();
							oldPeopleGps.clear();
							pointList.clear();
							markerList.clear();
							if (jsonObject.has("gps_json")) {
								JSONArray gpsArray = jsonObject.getJSONArray("gps_json"); 
								if (gpsArray.length() == 0) { 
									if(!ischoose){
										Toast.makeText(TrajectoryActivity.this, com.zhibao.store.R.string.tra_nothreeday_data, Toast.LENGTH_LONG) 
										.show();
									}else{
										Toast.makeText(TrajectoryActivity.this, com.zhibao.store.R.string.tra_noselect_data, Toast.LENGTH_LONG) 
										.show();
									} 
									ischoose=false;
								} else {
									times = new String[gpsArray.length()];
									for (int i = 0; i < gpsArray.length(); i++) {
										JSONObject jsonObjectTemp = gpsArray
												.getJSONObject(i);  
										LatLng pointGps = new LatLng(Float.valueOf(jsonObjectTemp.getString("latitude")), Float.valueOf(jsonObjectTemp.getString("lontitude"))); 
										oldPeopleGps.add(pointGps);
										
										times[i] = jsonObjectTemp.getString("timestamp");
										// The last point is reverse-geocoded before addPoints
										// runs, but isControlMapClear is false, so the popup does
										// not wipe the markers when it arrives.
										if (i == gpsArray.length() - 1) {
											tiem = jsonObjectTemp
													.getString("timestamp");
											isControlMapClear = false;
											getLocation(
													jsonObjectTemp
															.getString("latitude"),
													jsonObjectTemp
															.getString("lontitude"));
										}
									} 
									addPoints(); 
								}
							}
						} else if (100 == ret_code) {
							mProcessBusy.processReturn100(ret_code + "");
						} else {
							Toast.makeText(TrajectoryActivity.this, com.zhibao.store.R.string.tra_faildata,
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(TrajectoryActivity.this, com.zhibao.store.R.string.tra_nodatabase,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * Any network error closes the progress and shows a fixed failure toast.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			closeProgress();

			closeProgress();
			Toast.makeText(TrajectoryActivity.this,
					"获取老人位置信息失败,请稍候再试~", 2000).show();
		}
	};

	private IntentFilter filter;
	private String tiem;

	/**
	 * On action.refresh.GPS with a GPS_Info JSON extra, takes its timestamp and coordinates and
	 * reverse-geocodes them with isControlMapClear true, so the popup replaces everything drawn,
	 * track markers included.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.refresh.GPS")) {
				String gpsInfoStr = intent.getStringExtra("GPS_Info");
				if (gpsInfoStr != null) {
					try {
						JSONObject obj = new JSONObject(gpsInfoStr);
						tiem = obj.getString("timestamp");
						System.out.println("执行myReceiver得到的"+tiem);
						isControlMapClear = true;
						getLocation(obj.getString("latitude"),
								obj.getString("lontitude"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Sends the query only when both strings are set, start is not after end, and end is not later
	 * than now; otherwise it shows a toast for the first failing check in that order and returns
	 * false. Example: start 08:00 and end 20:00 today, checked at 15:00, passes the first three
	 * checks and fails the last one.
	 */
	private boolean startQueryTrack() {
		boolean queried=false;
		if(startTimeString!=""&&endTimeString!=""&&Long.valueOf(startTimeString)<=Long.valueOf(endTimeString)&&Long.valueOf(endTimeString)<=System.currentTimeMillis()){
			getSearchGPSData(startTimeString + "", endTimeString + "");
			queried=true;
		}else{
			try {
				if(startTimeString=="" ){
					Toast.makeText(mContext, 
							mContext.getString(com.zhibao.store.R.string.tra_please)+
							mContext.getString(com.zhibao.store.R.string.tra_start_time), Toast.LENGTH_SHORT).show();
				}else if( endTimeString=="" ){
					Toast.makeText(mContext, 
							mContext.getString(com.zhibao.store.R.string.tra_please)+
							mContext.getString(com.zhibao.store.R.string.tra_end_time), Toast.LENGTH_SHORT).show();
				}else if(Long.valueOf(startTimeString)>Long.valueOf(endTimeString)){
					Toast.makeText(mContext, 
							mContext.getString(com.zhibao.store.R.string.tra_start_less_end), Toast.LENGTH_SHORT).show();
				}else if(Long.valueOf(endTimeString)>System.currentTimeMillis()){
					Toast.makeText(mContext, 
							mContext.getString(com.zhibao.store.R.string.tra_end_nogreat_curr), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	 
		}
		return queried;
	}
}
