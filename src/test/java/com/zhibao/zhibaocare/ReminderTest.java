/*
 * Drives the app's reminder screens under Robolectric against a stub YunServer, checking both what
 * the screens show and what the server ends up storing. Each test starts from a fresh server with
 * the elder bound in preferences. Reminders are seeded or read back through direct server calls.
 * Screens are then built as activities, with taps, wheel turns and touch events playing the user's
 * part, and the test waits until the async replies have landed before it asserts. Rows are read
 * through a forced layout of the ListView, so assertions see the adapter's current views rather
 * than stale ones.
 */
package com.zhibao.zhibaocare;

import static com.zhibao.zhibaocare.AppTestSupport.type;
import static com.zhibao.zhibaocare.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevex.app.datepicker.DatePicker;
import com.cymevex.app.datepicker.DatePickerDialog;
import com.cymevex.app.datepicker.DatePickerView;
import com.cymevex.app.function.remind.RemindActivity;
import com.cymevex.app.function.remind.RmSetRemindActivity;
import com.cymevex.app.function.track.TrajectoryActivity;
import com.cymevex.app.ui.activity.MedicationActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.YunServer;

/** Issue 8: the reminder list, adding/editing/deleting a reminder, and the date and time pickers. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	/**
	 * Parent ID of the elder. Preferences and every direct server call use it, so the app and the
	 * test read the same reminder list.
	 */
	private static final String ELDER = "66";
	/**
	 * A new stub server is made for each test in setUp and stopped in tearDown. One test also
	 * stops it part-way through to make requests fail.
	 */
	private YunServer server;

	/**
	 * Runs before each test: starts the stub server, then stores the elder as the current parent
	 * and as the bound device, so the list screen has someone to load reminders for.
	 */
	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceUtil.setParentID(app, ELDER);
		PreferenceUtil.saveBindActive(app, "13900000066", ELDER, "");
	}

	/**
	 * Waits for AppTestSupport::answered before stopping the server, so a request still in flight
	 * does not fail against a dead server. It also removes the yun.server property so it does not
	 * carry into the next test.
	 */
	@After
	public void tearDown() {
		waitFor(AppTestSupport::answered);
		server.stop();
		System.clearProperty("yun.server");
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void listOrdersRemindersGroupsBirthdaysTogglesAndRefreshes() {
		// Two same-day reminders and two birthdays 40 days apart. Expected order: 07:30 before
		// 21:00, then the birthdays with the one 40 days back first. repeat -1 reads as the daily
		// label and 1 as the once label.
		seed("晚饭药", "2", at(0, 21, 0), 1);
		seed("起床", "1", at(0, 7, 30), -1);
		seed("妈妈生日", "4", at(40, 9, 0), 0);
		seed("爸爸生日", "4", at(-40, 9, 0), 0);
		MedicationActivity activity = Robolectric.buildActivity(MedicationActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.remind_list_lv);
		waitFor(() -> rows(list).size() == 4);

		List<View> rows = rows(list);
		assertEquals("起床", text(rows.get(0), R.id.remind_content_tv));
		assertEquals("每天提醒", text(rows.get(0), R.id.remind_count_tv));
		assertEquals("晚饭药", text(rows.get(1), R.id.remind_content_tv));
		assertEquals("单次提醒", text(rows.get(1), R.id.remind_count_tv));
		assertEquals("爸爸生日", text(rows.get(2), R.id.remind_content_tv));
		assertEquals("妈妈生日", text(rows.get(3), R.id.remind_content_tv));
		// the "future" header stands once, over the first birthday
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.titleName).getVisibility());
		assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.titleName).getVisibility());
		assertEquals(View.GONE, rows.get(3).findViewById(R.id.titleName).getVisibility());
		// the past birthday is greyed, the coming one is not
		assertEquals(gray(activity), timeColor(rows.get(2)));
		assertEquals(black(activity), timeColor(rows.get(3)));

		// the switch turns the reminder off on the server
		((CheckBox) rows.get(0).findViewById(R.id.remind_enable_cb)).performClick();
		waitFor(() -> "提醒状态修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The seeded reminders start with usable 0 and their switch checked, so after one tap the
		// server should hold usable 1 and the box should be unchecked.
		assertEquals(1, serverClock("起床").optInt("usable"));
		assertFalse(((CheckBox) rows(list).get(0).findViewById(R.id.remind_enable_cb)).isChecked());

		// a reminder added elsewhere shows after a pull down
		seed("散步", "5", at(0, 16, 0), -1);
		// 16:00 falls between 07:30 and 21:00, so after the refresh the new row lands at index 1
		// of 5.
		pullDown(list);
		waitFor(() -> rows(list).size() == 5);
		assertEquals("散步", text(rows(list).get(1), R.id.remind_content_tv));
	}

	/**
	 * Walks the whole chain: list, type chooser, add screen, then edit and delete of the same
	 * reminder. Each next screen is built from the intent the previous one started.
	 */
	@Test
	public void addEditAndDeleteAReminderThroughTheScreens() {
		MedicationActivity list = Robolectric.buildActivity(MedicationActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.remind_list_lv);
		waitFor(() -> listView.getAdapter() != null && !list.isFinishing());

		list.findViewById(R.id.create_remind_layout).performClick();
		Intent choose = shadowOf(list).getNextStartedActivity();
		assertEquals(RemindActivity.class.getName(), choose.getComponent().getClassName());
		RemindActivity types = Robolectric.buildActivity(RemindActivity.class, choose).setup().get();
		types.findViewById(R.id.pharmacy_layout).performClick();
		Intent addIntent = shadowOf(types).getNextStartedActivity();
		assertEquals(RmSetRemindActivity.class.getName(), addIntent.getComponent().getClassName());

		RmSetRemindActivity add = Robolectric.buildActivity(RmSetRemindActivity.class, addIntent).setup().get();
		assertEquals(View.GONE, add.findViewById(R.id.delete_remind_layout).getVisibility());
		type(add.getWindow().getDecorView(), R.id.remind_content_et, "降压药");
		turnTime(add, 8, 15);
		add.findViewById(R.id.rb2).performClick();
		// rb2 is expected to store repeat 1 (once), and the pharmacy type is stored as type "2".
		add.findViewById(R.id.title_right_text).performClick();
		waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		JSONObject saved = serverClock("降压药");
		assertEquals("2", saved.optString("type"));
		assertEquals(1, saved.optInt("repeat"));
		assertEquals(0, saved.optInt("usable"));
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(Long.parseLong(saved.optString("time")));
		assertEquals(8, time.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, time.get(Calendar.MINUTE));
		// The saved instant must be in the future. If 08:15 has already passed today, the app has
		// to move it to a later day.
		assertTrue(Long.parseLong(saved.optString("time")) > System.currentTimeMillis());
		waitFor(() -> rows(listView).size() == 1);
		assertEquals("降压药", text(rows(listView).get(0), R.id.remind_content_tv));
		// Accepts 8:15 or 08:15, so the check does not depend on zero padding.
		assertTrue(text(rows(listView).get(0), R.id.time_tv).matches("0?8:15"));

		// edit: tap the row
		listView.performItemClick(rows(listView).get(0), 1, 0);
		Intent editIntent = shadowOf(list).getNextStartedActivity();
		assertFalse(editIntent.getBooleanExtra("isAdd", true));
		RmSetRemindActivity edit = Robolectric.buildActivity(RmSetRemindActivity.class, editIntent).setup().get();
		assertEquals("降压药", ((TextView) edit.findViewById(R.id.remind_content_et)).getText().toString());
		type(edit.getWindow().getDecorView(), R.id.remind_content_et, "降压药两片");
		edit.findViewById(R.id.rb1).performClick();
		edit.findViewById(R.id.title_right_text).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject edited = serverClock("降压药两片");
		// An edit must update the same server record, so the id must match, while rb1 switches
		// repeat to -1 (daily).
		assertEquals(saved.optString("id"), edited.optString("id"));
		assertEquals(-1, edited.optInt("repeat"));
		waitFor(() -> "降压药两片".equals(text(rows(listView).get(0), R.id.remind_content_tv)));
		assertEquals("每天提醒", text(rows(listView).get(0), R.id.remind_count_tv));

		// delete, confirmed in the dialog
		listView.performItemClick(rows(listView).get(0), 1, 0);
		RmSetRemindActivity del = Robolectric.buildActivity(RmSetRemindActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, del.findViewById(R.id.delete_remind_layout).getVisibility());
		del.findViewById(R.id.delete_remind_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_right_btn).performClick();
		waitFor(del::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, serverClocks().length());
		waitFor(() -> rows(listView).isEmpty());
		// Any broadcast that carries reminder data must name this app's package, so the reminder
		// is not handed to other apps.
		for (Intent i : shadowOf(list.getApplication()).getBroadcastIntents()) {
			assertTrue(i.getAction() + " leaves the app", !i.hasExtra("RemindData") || list.getPackageName().equals(i.getPackage()));
		}
	}

	@Test
	public void pickersReportThePickedDateAndTime() {
		// Any started activity can host the dialogs; the remind type chooser is used here.
		Activity host = Robolectric.buildActivity(RemindActivity.class).setup().get();
		// got collects year, zero-based month and day from whichever picker reports last.
		final int[] got = new int[3];

		DatePickerDialog dateDialog = new DatePickerDialog(host, "选择日期");
		dateDialog.setOnModDateListener((y, m, d) -> {
			got[0] = y;
			got[1] = m;
			got[2] = d;
		});
		dateDialog.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		// Wheel items are indexes. The year wheel starts at 1950, so 2024 is item 74. Day item 28
		// is the 29th, and month item 1 is February.
		turn(shown, R.id.date_year, 2024 - 1950);
		turn(shown, R.id.date_day, 28);
		turn(shown, R.id.date_month, 1);
		shown.findViewById(R.id.ui_dialog_bottom_confirm_btn).performClick();
		// The day is turned before the month, so 29 is held first and then kept because February
		// 2024 has 29 days.
		assertArrayEquals(new int[] { 2024, 1, 29 }, got);
		assertFalse(shown.isShowing());
		// the 31st, then a shorter month and a year without 29 February: the day becomes the month's last
		dateDialog.show();
		// Reopens the same dialog. 31 January, then February clamps the day to 29 in 2024, then
		// year 2023 clamps it to 28.
		turn(shown, R.id.date_month, 0);
		turn(shown, R.id.date_day, 30);
		turn(shown, R.id.date_month, 1);
		turn(shown, R.id.date_year, 2023 - 1950);
		shown.findViewById(R.id.ui_dialog_bottom_confirm_btn).performClick();
		assertArrayEquals(new int[] { 2023, 1, 28 }, got);

		// Starts at 31 January 2023. Month item 10 is November and day item 29 is the 30th, a day
		// November has, so nothing is clamped.
		DatePickerView wheelDialog = new DatePickerView(host, "选择日期", new int[] { 2023, 0, 31 });
		wheelDialog.setOnModDateListener((y, m, d) -> {
			got[0] = y;
			got[1] = m;
			got[2] = d;
		});
		wheelDialog.show();
		shown = ShadowDialog.getLatestDialog();
		// as wide as the screen, held upright too
		assertEquals(host.getResources().getDisplayMetrics().widthPixels,
				((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).getLayoutParams().width);
		turn(shown, R.id.ui_date_picker_month, 10);
		turn(shown, R.id.ui_date_picker_day, 29);
		shown.findViewById(R.id.ui_dialog_bottom_confirm_btn).performClick();
		assertArrayEquals(new int[] { 2023, 10, 30 }, got);

		// DateTimePickerView as the track screen opens it: the date, then the start time
		TrajectoryActivity track = Robolectric.buildActivity(TrajectoryActivity.class).setup().get();
		track.findViewById(R.id.query_date).performClick();
		shown = ShadowDialog.getLatestDialog();
		// This wheel's years start at 1900, so item 125 is 2025. Month item 2 and day item 4 give
		// 5 March, shown zero-padded.
		turn(shown, R.id.w_picker_year, 2025 - 1900);
		turn(shown, R.id.w_picker_month, 2);
		turn(shown, R.id.w_picker_day, 4);
		shown.findViewById(R.id.ui_dialog_bottom_confirm_btn).performClick();
		assertEquals("2025-03-05", ((TextView) track.findViewById(R.id.query_date)).getText().toString());
		track.findViewById(R.id.query_begin).performClick();
		shown = ShadowDialog.getLatestDialog();
		// Hour and minute items equal their values here, giving 06:45.
		turn(shown, R.id.w_picker_hour, 6);
		turn(shown, R.id.w_picker_minute, 45);
		shown.findViewById(R.id.ui_dialog_bottom_confirm_btn).performClick();
		assertEquals("06:45", ((TextView) track.findViewById(R.id.query_begin)).getText().toString());
	}

	// ------------------------------------------------------------------ rules, slips and error paths

	@Test
	public void birthdaysAloneShowTheFutureHeaderOnlyOverTheFirst() {
		// With no ordinary reminders, the first row is itself a birthday, so the header must show
		// at row 0 and nowhere else.
		seed("妈妈生日", "4", at(40, 9, 0), 0);
		seed("爸爸生日", "4", at(80, 9, 0), 1);
		MedicationActivity activity = Robolectric.buildActivity(MedicationActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.remind_list_lv);
		waitFor(() -> rows(list).size() == 2);
		assertEquals(View.VISIBLE, rows(list).get(0).findViewById(R.id.titleName).getVisibility());
		assertEquals(View.GONE, rows(list).get(1).findViewById(R.id.titleName).getVisibility());
	}

	@Test
	public void lunarBirthdayInALeapMonthIsSavedAsItsSolarDay() {
		// Opens the add screen directly as a birthday (REMIND_TYPE 4) in add mode, without going
		// through the chooser.
		RmSetRemindActivity add = Robolectric.buildActivity(RmSetRemindActivity.class,
				new Intent().putExtra("REMIND_TYPE", 4).putExtra("isAdd", true)).setup().get();
		type(add.getWindow().getDecorView(), R.id.remind_content_et, "奶奶生日");
		// 2025-08-01 is the 8th day of the leap sixth month of the lunar year 2025
		turn(add, R.id.date_year, 2025 - 1950);
		// Year item 75 is 2025, month item 7 is August and day item 0 is the 1st, so the solar
		// date 2025-08-01 is picked before switching to lunar.
		turn(add, R.id.date_month, 7);
		turn(add, R.id.date_day, 0);
		turnTime(add, 10, 0);
		add.findViewById(R.id.lunar_rb).performClick();
		DatePicker picker = (DatePicker) add.findViewById(R.id.date_picker);
		// After the switch the picker holds the lunar date: month index 5 (the sixth month, here
		// the leap one) and day 8.
		assertEquals(5, picker.getMonth());
		assertEquals(8, picker.getDay());
		add.findViewById(R.id.title_right_text).performClick();
		waitFor(add::isFinishing);
		Calendar saved = Calendar.getInstance();
		// What is saved is the solar instant, 1 August 2025 at 10:00, not the lunar numbers the
		// picker showed.
		saved.setTimeInMillis(Long.parseLong(serverClock("奶奶生日").optString("time")));
		assertEquals(2025, saved.get(Calendar.YEAR));
		assertEquals(7, saved.get(Calendar.MONTH));
		assertEquals(1, saved.get(Calendar.DAY_OF_MONTH));
		assertEquals(10, saved.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void lunarDialogKeepsTheLeapMonthAndRealLunarDaysBackToSolar() {
		Activity host = Robolectric.buildActivity(RemindActivity.class).setup().get();
		final int[] got = new int[3];
		DatePickerDialog dialog = new DatePickerDialog(host, "选择日期");
		dialog.setOnModDateListener((y, m, d) -> {
			got[0] = y;
			got[1] = m;
			got[2] = d;
		});
		// The lunar/solar box has to be enabled before show() so its radio buttons are in the
		// dialog's layout.
		dialog.showLunarSolarBox();
		Dialog shown = dialog(dialog);
		// leap month: 2025-08-01 → lunar 闰六月初八 and back
		dialog.setDate(2025, 7, 1);
		shown.findViewById(R.id.w_lunar_rb).performClick();
		shown.findViewById(R.id.ui_dialog_bottom_confirm_btn).performClick();
		// Lunar results come back with a zero-based month, so the leap sixth month reports 5.
		assertArrayEquals(new int[] { 2025, 5, 8 }, got);
		shown.findViewById(R.id.solar_rb).performClick();
		shown.findViewById(R.id.ui_dialog_bottom_confirm_btn).performClick();
		assertArrayEquals(new int[] { 2025, 7, 1 }, got);
		// lunar 2023-02-30 (2023-03-21): a 30th that a solar February cannot hold
		dialog.setDate(2023, 2, 21);
		shown.findViewById(R.id.w_lunar_rb).performClick();
		shown.findViewById(R.id.ui_dialog_bottom_confirm_btn).performClick();
		assertArrayEquals(new int[] { 2023, 1, 30 }, got);
		shown.findViewById(R.id.solar_rb).performClick();
		shown.findViewById(R.id.ui_dialog_bottom_confirm_btn).performClick();
		assertArrayEquals(new int[] { 2023, 2, 21 }, got);
		// the official new year 2027 is 6 February, so 2027-02-20 is 正月十五
		dialog.setDate(2027, 1, 20);
		shown.findViewById(R.id.w_lunar_rb).performClick();
		shown.findViewById(R.id.ui_dialog_bottom_confirm_btn).performClick();
		// Index 0 is the first lunar month, so the 15th of it lands on 20 February 2027.
		assertArrayEquals(new int[] { 2027, 0, 15 }, got);
	}

	@Test
	public void editingABirthdayKeepsItsTimeOfDay() {
		Calendar now = Calendar.getInstance();
		// Picks a time of day five hours off the current one, e.g. 22:xx gives 3:40. A save that
		// wrote the current time or a default hour would then change the stored value.
		int hour = (now.get(Calendar.HOUR_OF_DAY) + 5) % 24;
		long when = at(30, hour, 40);
		seed("外公生日", "4", when, 0);
		MedicationActivity activity = Robolectric.buildActivity(MedicationActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.remind_list_lv);
		waitFor(() -> rows(list).size() == 1);
		list.performItemClick(rows(list).get(0), 1, 0);
		RmSetRemindActivity edit = Robolectric.buildActivity(RmSetRemindActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		type(edit.getWindow().getDecorView(), R.id.remind_content_et, "外公八十大寿");
		edit.findViewById(R.id.title_right_text).performClick();
		waitFor(edit::isFinishing);
		// The stored time must be the exact seeded milliseconds. at() zeroes seconds and
		// milliseconds, so a string comparison is exact.
		assertEquals(String.valueOf(when), serverClock("外公八十大寿").optString("time"));
	}

	@Test
	public void emptyTitleIsRefusedAndAFailedSwitchTurnsBack() {
		RmSetRemindActivity add = Robolectric.buildActivity(RmSetRemindActivity.class,
				new Intent().putExtra("REMIND_TYPE", 3).putExtra("isAdd", true)).setup().get();
		// Spaces only must count as empty. The screen stays open and no reminder reaches the
		// server.
		type(add.getWindow().getDecorView(), R.id.remind_content_et, "   ");
		add.findViewById(R.id.title_right_text).performClick();
		assertEquals("提醒内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, serverClocks().length());

		seed("闹钟", "3", at(0, 6, 0), -1);
		MedicationActivity activity = Robolectric.buildActivity(MedicationActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.remind_list_lv);
		waitFor(() -> rows(list).size() == 1);
		// With the server gone the switch request fails, and the checkbox must go back to checked
		// with the enabled time colour.
		server.stop();
		((CheckBox) rows(list).get(0).findViewById(R.id.remind_enable_cb)).performClick();
		waitFor(() -> "提醒状态修改失败".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> ((CheckBox) rows(list).get(0).findViewById(R.id.remind_enable_cb)).isChecked());
		assertEquals(black(activity), timeColor(rows(list).get(0)));
	}

	@Test
	public void aSwitchTheServerRefusesTurnsBackAndTheListOpenedOfflineClosesItsProgress() {
		seed("闹钟", "3", at(0, 6, 0), -1);
		MedicationActivity activity = Robolectric.buildActivity(MedicationActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.remind_list_lv);
		waitFor(() -> rows(list).size() == 1);
		// deleted from another phone meanwhile: the server refuses the change
		Map<String, String> params = new HashMap<String, String>();
		params.put("parent_id", ELDER);
		params.put("clock_id", serverClock("闹钟").optString("id"));
		server.call("clock/delete.do", params);
		((CheckBox) rows(list).get(0).findViewById(R.id.remind_enable_cb)).performClick();
		waitFor(AppTestSupport::answered);
		assertEquals("提醒状态修改失败", ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBox) rows(list).get(0).findViewById(R.id.remind_enable_cb)).isChecked());

		// opened offline: no request goes out, and no progress is left on the screen
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MedicationActivity.class).setup();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ------------------------------------------------------------------ helpers

	/** Today plus days, at hour:minute. */
	private static long at(int days, int hour, int minute) {
		// Calendar.add rolls across month and year ends, so e.g. at(-40, 9, 0) is 09:00 forty days
		// back. Seconds and milliseconds are zeroed so stored values compare exactly.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Stores a reminder for the elder on the server, as the add screen posts it. */
	private void seed(String title, String type, long time, int repeatOrAdvance) {
		// JSONObject.quote escapes the title. The one number is sent as both repeat and advance,
		// and usable "0" seeds the reminder switched on.
		Map<String, String> params = new HashMap<String, String>();
		params.put("parent_id", ELDER);
		params.put("clock_json", "{title:" + JSONObject.quote(title) + ",type:\"" + type + "\",time:\"" + time
				+ "\",repeat:\"" + repeatOrAdvance + "\",advance:\"" + repeatOrAdvance + "\",usable:\"0\"}");
		String reply = server.call("clock/add.do", params);
		// Stops the test at once with the server's reply when ret_code is not "0", so a failed
		// seed does not show up later as a wrong row count.
		if (!reply.contains("\"ret_code\":\"0\"")) {
			throw new AssertionError(reply);
		}
	}

	/**
	 * Reads the elder's reminders from the server's clock_json array. Any failure to call or parse
	 * becomes an AssertionError.
	 */
	private JSONArray serverClocks() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("parent_id", ELDER);
		try {
			return new JSONObject(server.call("clock/get.do", params)).getJSONArray("clock_json");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns the first reminder whose title matches. When none matches, the error includes the
	 * whole array to show what the server holds.
	 */
	private JSONObject serverClock(String title) {
		JSONArray all = serverClocks();
		for (int i = 0; i < all.length(); i++) {
			if (title.equals(all.optJSONObject(i).optString("title"))) {
				return all.optJSONObject(i);
			}
		}
		throw new AssertionError("no reminder " + title + " in " + all);
	}

	/** The list's reminder rows as laid out (the pull header left out). */
	private static List<View> rows(ListView list) {
		// Measuring and laying out at a fixed 480x2000 makes the ListView build child views for
		// the adapter's current data without a real window.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children are indexed from the first visible position. Any position below the header
			// count is a header view and is skipped.
			int position = list.getFirstVisiblePosition() + i;
			if (position >= list.getHeaderViewsCount()) {
				out.add(list.getChildAt(i));
			}
		}
		return out;
	}

	/**
	 * Reads a TextView inside a row by id.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The time text's colour is what marks a reminder as past or switched off.
	 */
	private static int timeColor(View row) {
		return ((TextView) row.findViewById(R.id.time_tv)).getCurrentTextColor();
	}

	/**
	 * Colours come from the activity's resources, so they compare with what the rows were given.
	 */
	private static int gray(Activity a) {
		return a.getResources().getColor(R.color.gray);
	}

	private static int black(Activity a) {
		return a.getResources().getColor(R.color.black);
	}

	/** Pulls the list down past its header and lets go. */
	private static void pullDown(ListView list) {
		// Down at y=10, moves to 200 and 900, then up at 900, with rising event times so the list
		// sees a real drag. Idling the main looper then runs the work the release posted.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 900, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns a wheel (a picker's NumberPicker or a WheelView) to an item, as a user's scroll ends. */
	private static void turn(Activity a, int id, int item) {
		((WheelView) a.findViewById(id)).setCurrentItem(item);
	}

	/**
	 * Same as the Activity form, for a wheel inside a shown dialog. The item is a zero-based
	 * index, not the value shown.
	 */
	private static void turn(Dialog d, int id, int item) {
		((WheelView) d.findViewById(id)).setCurrentItem(item);
	}

	/**
	 * Sets the time wheels on an add or edit screen. In these tests the index equals the hour or
	 * minute.
	 */
	private static void turnTime(Activity a, int hour, int minute) {
		turn(a, R.id.w_time_hour, hour);
		turn(a, R.id.w_time_minute, minute);
	}

	/**
	 * Shows the dialog and returns the newest dialog, which is the one just shown.
	 */
	private static Dialog dialog(DatePickerDialog dialog) {
		dialog.show();
		return ShadowDialog.getLatestDialog();
	}
}
