/*
 * Exercises the heart-rate, pedometer and track screens under Robolectric against a `YunServer`
 * started for each test. Each test stores an elder's parent id in preferences and opens the
 * activity. It then builds its expected values by calling the same server endpoints through
 * `records` with `parent_id`, `start_time` and `end_time`, so expectations follow the server's
 * data rather than fixed numbers. Screen content is read back by walking the histogram's row of
 * bars and by filtering the Baidu map's overlays. Because responses arrive asynchronously, checks
 * poll with `waitFor`. `tearDown` waits for all answers, clears the simulated location fix, then
 * stops the server.
 */
package com.zhibao.zhibaocare;

import static com.zhibao.zhibaocare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.cymevex.app.function.heart.HeartActivity;
import com.cymevex.app.function.track.TrajectoryActivity;
import com.cymevex.app.ui.activity.PedometerActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.cymevex.app.wheelview.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.YunServer;

/** Issue 10: heart rate, steps and the track map, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HealthTrackTest {
	/**
	 * Text colour of the chosen heart tab; `BLUE` is the chosen step tab's colour, and unchosen
	 * tabs are black.
	 */
	private static final int ORANGE = Color.parseColor("#FE794B");
	private static final int BLUE = Color.parseColor("#2688ED");
	private YunServer server;
	private Application app;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		waitFor(AppTestSupport::answered);
		// A fix set by one test would otherwise be seen by the next activity that asks for a
		// location.
		LocationClient.setLastLocation(null);
		server.stop();
		System.clearProperty("yun.server");
	}

	// ------------------------------------------------------------------ heart rate

	@Test
	public void heartTabsShowTheRatesOfTheirRangeAndColourTheChosenTab() {
		PreferenceUtil.setParentID(app, "66");
		HeartActivity activity = Robolectric.buildActivity(HeartActivity.class).setup().get();
		LocalDate today = LocalDate.now();
		// The day range starts at `ms(today) + 1`, one millisecond after local midnight, unlike
		// the week and month ranges, which start at midnight. The bars must match exactly the
		// records of that range.
		List<String> day = rates("66", ms(today) + 1, ms(today.plusDays(1)) - 1);
		waitFor(() -> values(activity, 0).equals(day));

		TextView dayTab = activity.findViewById(R.id.tab_day);
		// Going by the ranges loaded below, `tab_month` is the week tab and `tab_year` the month
		// tab.
		TextView weekTab = activity.findViewById(R.id.tab_month);
		TextView monthTab = activity.findViewById(R.id.tab_year);
		weekTab.performClick();
		// `with(MONDAY)` moves to the Monday of the current week, even when today is Sunday, and
		// the range ends 1 ms before the next Monday.
		LocalDate monday = today.with(DayOfWeek.MONDAY);
		List<JSONObject> weekRows = records("heart_rate/get.do", "rates", "66", ms(monday), ms(monday.plusDays(7)) - 1);
		List<String> week = rates("66", ms(monday), ms(monday.plusDays(7)) - 1);
		// An empty list would make the equality wait below pass without showing anything.
		assertFalse(week.isEmpty());
		waitFor(() -> values(activity, 1).equals(week));
		assertEquals(ORANGE, weekTab.getCurrentTextColor());
		assertEquals(Color.BLACK, dayTab.getCurrentTextColor());
		// Choosing another tab hides the day page's fragment.
		assertTrue(activity.fragments.get(0).isHidden());
		// Record times are read positionally: characters 0–10 are the date, whose weekday gives
		// the week bar's label, and characters 11–16 are the hour and minute.
		assertEquals(dayOfWeek(LocalDate.parse(weekRows.get(0).optString("time").substring(0, 10))),
				labels(activity, 1, R.id.time_tv).get(0));
		assertEquals(weekRows.get(0).optString("time").substring(11, 16), labels(activity, 1, R.id.minute_tv).get(0));

		monthTab.performClick();
		LocalDate first = today.withDayOfMonth(1);
		List<JSONObject> monthRows = records("heart_rate/get.do", "rates", "66", ms(first), ms(first.plusMonths(1)) - 1);
		List<String> month = rates("66", ms(first), ms(first.plusMonths(1)) - 1);
		waitFor(() -> values(activity, 2).equals(month));
		assertEquals(ORANGE, monthTab.getCurrentTextColor());
		assertEquals(Color.BLACK, weekTab.getCurrentTextColor());
		// Month bars are labelled with characters 5–10 of the time, the month and day.
		assertEquals(monthRows.get(0).optString("time").substring(5, 10), labels(activity, 2, R.id.time_tv).get(0));
	}

	@Test
	public void dayRatesReachTheChartWhileItsViewsAreNotYetAttached() {
		PreferenceUtil.setParentID(app, "66");
		// Unlike `setup()`, this chain skips `visible()`, so the rates may arrive before the
		// chart's views are attached to a window.
		HeartActivity activity = Robolectric.buildActivity(HeartActivity.class).create().start().resume().get();
		LocalDate today = LocalDate.now();
		List<String> day = rates("66", ms(today) + 1, ms(today.plusDays(1)) - 1);
		assertFalse(day.isEmpty());
		waitFor(() -> values(activity, 0).equals(day));
	}

	@Test
	public void heartDecimalRateIsShownRoundedInsteadOfKillingTheApp() {
		// elder 68's care phone reports rates with a decimal ("72.5")
		PreferenceUtil.setParentID(app, "68");
		HeartActivity activity = Robolectric.buildActivity(HeartActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.tab_year)).performClick();
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		List<String> month = rates("68", ms(first), ms(first.plusMonths(1)) - 1);
		// `rates` parses as a float and then rounds, so "72.5" becomes `Math.round(72.5f)` = 73
		// and shows as "73BMP".
		assertTrue(month.contains("73BMP"));
		waitFor(() -> values(activity, 2).equals(month));
	}

	@Test
	public void heartPagesMadeAgainShowTheirRatesOnce() {
		PreferenceUtil.setParentID(app, "66");
		HeartActivity activity = Robolectric.buildActivity(HeartActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.tab_month)).performClick();
		((TextView) activity.findViewById(R.id.tab_year)).performClick();
		// All three pages must have shown elder 66's rates before the parent id changes, or the
		// later check could pass on a first load.
		waitFor(() -> !values(activity, 0).isEmpty() && !values(activity, 1).isEmpty() && !values(activity, 2).isEmpty());
		// each page's view is made again (taken off and put back), by then for elder 68
		PreferenceUtil.setParentID(app, "68");
		android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
		for (android.support.v4.app.Fragment page : activity.fragments) {
			// Detach then attach destroys and rebuilds the fragment's view;
			// `executePendingTransactions` applies each step immediately.
			manager.beginTransaction().detach(page).commit();
			manager.executePendingTransactions();
			manager.beginTransaction().attach(page).commit();
			manager.executePendingTransactions();
		}
		LocalDate today = LocalDate.now();
		LocalDate monday = today.with(DayOfWeek.MONDAY);
		LocalDate first = today.withDayOfMonth(1);
		List<String> day = rates("68", ms(today) + 1, ms(today.plusDays(1)) - 1);
		List<String> week = rates("68", ms(monday), ms(monday.plusDays(7)) - 1);
		List<String> month = rates("68", ms(first), ms(first.plusMonths(1)) - 1);
		waitFor(() -> values(activity, 0).equals(day) && values(activity, 1).equals(week) && values(activity, 2).equals(month));
	}

	/** The bar values a heart tab shows ("68BMP"...), in order. */
	private static List<String> values(HeartActivity activity, int tab) {
		return labels(activity, tab, R.id.value_tv);
	}

	private static List<String> labels(HeartActivity activity, int tab, int id) {
		// A page without a view yet yields an empty list, so `waitFor` keeps polling instead of
		// failing on null.
		View page = activity.fragments.get(tab).getView();
		return page == null ? new ArrayList<String>() : barTexts(page.findViewById(R.id.health_his_view), id);
	}

	private static List<String> barTexts(View histogram, int id) {
		// The bars are the children of the histogram's first child; each bar holds its labels as
		// text views found by id.
		ViewGroup bars = (ViewGroup) ((ViewGroup) histogram).getChildAt(0);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < bars.getChildCount(); i++) {
			out.add(((TextView) bars.getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** What the server holds for the elder in the range, as the bars should show it. */
	private List<String> rates(String elder, long from, long to) {
		List<String> out = new ArrayList<String>();
		for (JSONObject o : records("heart_rate/get.do", "rates", elder, from, to)) {
			// Rounding here mirrors what the bars must show, so a decimal rate compares equal to
			// its rounded bar.
			out.add(Math.round(Float.parseFloat(o.optString("rate"))) + "BMP");
		}
		return out;
	}

	// ------------------------------------------------------------------ steps

	@Test
	public void stepsShowThisWeeksAndThisMonthsTotalsPageByPage() {
		PreferenceUtil.setParentID(app, "66");
		PedometerActivity activity = Robolectric.buildActivity(PedometerActivity.class).setup().get();
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		// Week and month totals come from the pedometer records of the same two ranges the pages
		// cover.
		List<JSONObject> week = records("passometer/get.do", "passometer", "66", ms(monday), ms(monday.plusDays(7)) - 1);
		List<JSONObject> month = records("passometer/get.do", "passometer", "66", ms(first), ms(first.plusMonths(1)) - 1);
		assertFalse(week.isEmpty());

		android.support.v4.view.ViewPager pager = activity.findViewById(R.id.step_record_vp);
		View weekPage = pager.getChildAt(0);
		View monthPage = pager.getChildAt(1);
		// Both pages are filled once their distance text ends in the kilometre suffix that
		// `totals` also appends.
		waitFor(() -> ((TextView) weekPage.findViewById(R.id.step_week_dis)).getText().toString().endsWith("公里")
				&& ((TextView) monthPage.findViewById(R.id.step_week_dis)).getText().toString().endsWith("公里"));
		assertEquals(totals(week), pageTexts(weekPage));
		// One bar per record.
		assertEquals(week.size(), barTexts(weekPage.findViewById(R.id.health_his_view), R.id.time_tv).size());
		assertEquals("全周步数", ((TextView) weekPage.findViewById(R.id.step_all_step)).getText().toString());
		TextView weekTab = activity.findViewById(R.id.step_week);
		TextView monthTab = activity.findViewById(R.id.step_month);
		assertEquals(BLUE, weekTab.getCurrentTextColor());

		monthTab.performClick();
		// Runs the queued main-thread work so the pager has moved to the month page before it is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(BLUE, monthTab.getCurrentTextColor());
		assertEquals(Color.BLACK, weekTab.getCurrentTextColor());
		assertEquals(totals(month), pageTexts(monthPage));
		assertEquals("全月步数", ((TextView) monthPage.findViewById(R.id.step_all_step)).getText().toString());
		List<String> days = barTexts(monthPage.findViewById(R.id.health_his_view), R.id.time_tv);
		assertEquals(month.size(), days.size());
		// Month bars show the month and day of each record, as on the heart month tab.
		assertEquals(month.get(0).optString("time").substring(5, 10), days.get(0));
	}

	private static List<String> pageTexts(View page) {
		List<String> out = new ArrayList<String>();
		out.add(((TextView) page.findViewById(R.id.step_week_step)).getText().toString());
		out.add(((TextView) page.findViewById(R.id.step_week_dis)).getText().toString());
		out.add(((TextView) page.findViewById(R.id.step_week_heat)).getText().toString());
		return out;
	}

	/** Steps, kilometres and kilocalories summed from the records (metres and calories). */
	private static List<String> totals(List<JSONObject> rows) {
		int steps = 0;
		double metres = 0, calories = 0;
		for (JSONObject o : rows) {
			// Each record's step count must be an integer string, or `parseInt` throws and the
			// test fails.
			steps += Integer.parseInt(o.optString("step_number"));
			metres += Double.parseDouble(o.optString("mileage"));
			calories += Double.parseDouble(o.optString("calorie"));
		}
		List<String> out = new ArrayList<String>();
		out.add(String.valueOf(steps));
		// Metres are divided by 1000 and rounded half up to two places, so 1234.5 m becomes "1.23"
		// plus the kilometre suffix; calories are scaled the same way to kilocalories.
		out.add(new BigDecimal(metres / 1000).setScale(2, BigDecimal.ROUND_HALF_UP) + "公里");
		out.add(new BigDecimal(calories / 1000).setScale(2, BigDecimal.ROUND_HALF_UP) + "千卡");
		return out;
	}

	// ------------------------------------------------------------------ track

	@Test
	public void trackOfAPickedDayShowsPointsLineAndTappedPointsAddressAndTime() {
		PreferenceUtil.setParentID(app, "66");
		TrajectoryActivity activity = Robolectric.buildActivity(TrajectoryActivity.class).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.gpsRecive_MapView)).getMap();
		LocalDate yesterday = LocalDate.now().minusDays(1);
		// Date first, then times; the labels below confirm what each picker stored.
		pickDate(activity, yesterday);
		pickTime(activity, R.id.query_begin, 8, 30);
		pickTime(activity, R.id.query_end, 16, 0);
		assertEquals(yesterday.toString(), text(activity, R.id.query_date));
		assertEquals("08:30", text(activity, R.id.query_begin));
		assertEquals("16:00", text(activity, R.id.query_end));
		// 8 × 3600000 + 30 × 60000 = 30600000 ms after midnight for 08:30, and 57600000 ms for
		// 16:00. Exactly two points must fall in that window.
		List<JSONObject> gps = records("location/gps/get.do", "gps_json", "66",
				ms(yesterday) + 8 * 3600000L + 30 * 60000L, ms(yesterday) + 16 * 3600000L);
		assertEquals(2, gps.size());

		activity.findViewById(R.id.query).performClick();
		// The popup appears once the query's points are drawn, so it serves as the completion
		// signal.
		waitFor(() -> map.getInfoWindow() != null);
		List<Marker> markers = markers(map);
		assertEquals(2, markers.size());
		// The first marker matches the first record to within 1e-4 degrees.
		assertEquals(Double.parseDouble(gps.get(0).optString("latitude")), markers.get(0).getPosition().latitude, 1e-4);
		// the newest point: its address and time, the map centred on it
		assertPopup(map, gps.get(1));
		// After a query the map is centred exactly on the last marker.
		assertEquals(markers.get(1).getPosition().latitude, map.getMapStatus().target.latitude, 1e-9);

		// the toggle: the line, then the points again
		activity.findViewById(R.id.current_old_local_btn).performClick();
		// The line view joins the two points with one polyline and shows it instead of the
		// markers.
		assertEquals(1, polylines(map).size());
		assertEquals(2, polylines(map).get(0).getPoints().size());
		activity.findViewById(R.id.current_old_local_btn).performClick();
		assertEquals(0, polylines(map).size());
		assertEquals(2, markers(map).size());

		// tap the first point: its address and time
		map.clickMarker(markers(map).get(0));
		// Tapping a marker fills its popup asynchronously, so the test waits for the time to
		// switch to that record's timestamp.
		waitFor(() -> popupTime(map).equals(gps.get(0).optString("timestamp")));
		assertPopup(map, gps.get(0));

		// the same query again draws the same two points, not four
		activity.findViewById(R.id.query).performClick();
		// A repeated query moves the popup back to the newest point; the counts then show the
		// earlier drawing was replaced, not added to.
		waitFor(() -> popupTime(map).equals(gps.get(1).optString("timestamp")));
		assertEquals(2, markers(map).size());
		activity.findViewById(R.id.current_old_local_btn).performClick();
		assertEquals(2, polylines(map).get(0).getPoints().size());
	}

	@Test
	public void trackRefusesBadRangesAndSaysWhenThereAreNoPoints() {
		PreferenceUtil.setParentID(app, "66");
		TrajectoryActivity activity = Robolectric.buildActivity(TrajectoryActivity.class).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.gpsRecive_MapView)).getMap();
		pickDate(activity, LocalDate.now().minusDays(5));
		// The end time keeps its preset value, so a 21:00 start triggers the first refusal. The
		// toast is read at once, with no waiting, because this refusal happens on the click
		// itself.
		pickTime(activity, R.id.query_begin, 21, 0);
		activity.findViewById(R.id.query).performClick();
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());

		// A date of tomorrow puts the end after the current time.
		pickDate(activity, LocalDate.now().plusDays(1));
		pickTime(activity, R.id.query_begin, 8, 0);
		activity.findViewById(R.id.query).performClick();
		assertEquals("结束时间不能大于当前时间", ShadowToast.getTextOfLatestToast());

		// Five days back with valid times is an accepted range with no records. The "no track"
		// toast comes from the server's reply, hence the wait, and nothing is drawn.
		pickDate(activity, LocalDate.now().minusDays(5));
		activity.findViewById(R.id.query).performClick();
		waitFor(() -> "近三天无轨迹数据".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(map.getOverlays().isEmpty());
	}

	@Test
	public void trackShowsOwnPositionSavesItAndRecentresOnAPushedGpsPosition() {
		// The fix must be set before the activity starts so the screen's first location request
		// receives it.
		BDLocation here = new BDLocation();
		here.setLatitude(30.5);
		here.setLongitude(114.3);
		here.setLocType(BDLocation.TypeGpsLocation);
		LocationClient.setLastLocation(here);
		ActivityController<TrajectoryActivity> controller = Robolectric.buildActivity(TrajectoryActivity.class).setup();
		TrajectoryActivity activity = controller.get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.gpsRecive_MapView)).getMap();
		// Location data reaches the map asynchronously.
		waitFor(() -> map.getLocationData() != null);
		assertEquals(30.5, map.getLocationData().latitude, 1e-9);
		assertEquals(114.3, map.getMapStatus().target.longitude, 1e-9);

		Intent push = new Intent("action.refresh.GPS");
		// A pushed GPS point, sent as a JSON string under `GPS_Info`, recentres the map and opens
		// a popup showing that point's timestamp.
		push.putExtra("GPS_Info", "{\"latitude\":\"39.92051\",\"lontitude\":\"116.39183\",\"timestamp\":\"2026-12-12 10:00:00\"}");
		app.sendBroadcast(push);
		waitFor(() -> map.getInfoWindow() != null);
		assertEquals("2026-12-12 10:00:00", popupTime(map));
		assertEquals(39.92051, map.getMapStatus().target.latitude, 1e-4);
		assertEquals(116.39183, map.getMapStatus().target.longitude, 1e-4);

		// Going back saves the device's own fix as "lat,lng" under `PREVIOUS_LOCA`, not the pushed
		// point.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("30.5,114.3", PreferenceUtil.getStringValue(app, "PREVIOUS_LOCA"));
		// The first activity is torn down fully before a second one is opened.
		controller.pause().stop().destroy();

		// opened again without a fix: centred on the saved position
		LocationClient.setLastLocation(null);
		TrajectoryActivity again = Robolectric.buildActivity(TrajectoryActivity.class).setup().get();
		BaiduMap map2 = ((MapView) again.findViewById(R.id.gpsRecive_MapView)).getMap();
		assertEquals(30.5, map2.getMapStatus().target.latitude, 1e-9);
	}

	/**
	 * Opens the date dialog, sets the wheels and confirms, then checks that the dialog closed.
	 */
	private static void pickDate(Activity activity, LocalDate date) {
		activity.findViewById(R.id.query_date).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.w_picker_year)).setCurrentItem(date.getYear() - 1900);
		((WheelView) dialog.findViewById(R.id.w_picker_month)).setCurrentItem(date.getMonthValue() - 1);
		((WheelView) dialog.findViewById(R.id.w_picker_day)).setCurrentItem(date.getDayOfMonth() - 1);
		dialog.findViewById(R.id.ui_dialog_bottom_confirm_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	private static void pickTime(Activity activity, int button, int hour, int minute) {
		activity.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.w_picker_hour)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.w_picker_minute)).setCurrentItem(minute);
		dialog.findViewById(R.id.ui_dialog_bottom_confirm_btn).performClick();
	}

	private static void assertPopup(BaiduMap map, JSONObject point) {
		View popup = map.getInfoWindow().getView();
		String address = ((TextView) popup.findViewById(R.id.locaInfo)).getText().toString();
		// The address must start with the latitude label and the first six characters of the
		// record's latitude; the failure message shows the actual address.
		assertTrue(address, address.startsWith("纬度 " + point.optString("latitude").substring(0, 6)));
		assertEquals(point.optString("timestamp"), popupTime(map));
	}

	private static String popupTime(BaiduMap map) {
		// With no popup, an empty string lets `waitFor` conditions keep polling instead of failing
		// on null.
		if (map.getInfoWindow() == null) {
			return "";
		}
		TextView time = map.getInfoWindow().getView().findViewById(R.id.time);
		return time.getText().toString();
	}

	private static List<Marker> markers(BaiduMap map) {
		List<Marker> out = new ArrayList<Marker>();
		// Markers are kept in overlay order, which the tests treat as the order of the records.
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				out.add((Marker) o);
			}
		}
		return out;
	}

	private static List<Polyline> polylines(BaiduMap map) {
		List<Polyline> out = new ArrayList<Polyline>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Polyline) {
				out.add((Polyline) o);
			}
		}
		return out;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// ------------------------------------------------------------------ shared

	private static long ms(LocalDate date) {
		// Local midnight in the system zone, in epoch milliseconds; the same zone is used for
		// every range bound.
		return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static String dayOfWeek(LocalDate date) {
		// `getValue()` runs from 1 for Monday to 7 for Sunday, so subtracting one indexes the
		// weekday labels.
		return new String[] { "周一", "周二", "周三", "周四", "周五", "周六", "周日" }[date.getDayOfWeek().getValue() - 1];
	}

	/** The records the server holds for the elder in the range. */
	private List<JSONObject> records(String call, String key, String elder, long from, long to) {
		// The same three parameters the screens send, so expectations come from the data the
		// screens receive.
		Map<String, String> params = new HashMap<String, String>();
		params.put("parent_id", elder);
		params.put("start_time", String.valueOf(from));
		params.put("end_time", String.valueOf(to));
		try {
			JSONArray rows = new JSONObject(server.call(call, params)).getJSONArray(key);
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (int i = 0; i < rows.length(); i++) {
				out.add(rows.getJSONObject(i));
			}
			return out;
		} catch (org.json.JSONException e) {
			// A malformed reply or a missing array fails the test with the JSON error as its
			// cause.
			throw new AssertionError(e);
		}
	}
}
