/*
 * Robolectric tests for the JPush receiver, the message centre, system messages and the payment
 * history, run against a stub YunServer. push() simulates a JPush broadcast (action, the app's
 * package category, one string extra). The tests then inspect started activities, the notification
 * under id 1, the broadcasts sent and the stored preferences. The screen tests seed the server
 * first (register, bind requests, orders, recharges), build the activity and read rows from
 * position 1, past the list's first row. setUp clears three static foreground flags so every test
 * starts with those screens marked not in the foreground.
 */
package com.zhibao.zhibaocare;

import static com.zhibao.zhibaocare.AppTestSupport.visibleTexts;
import static com.zhibao.zhibaocare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.cymevex.app.db.DBOpenHelper;
import com.cymevex.app.discover.MyProductionOrder;
import com.cymevex.app.function.heart.HeartActivity;
import com.cymevex.app.function.track.TrajectoryActivity;
import com.cymevex.app.me.MyFamilyActivity;
import com.cymevex.app.me.PaymentHistoryActivity;
import com.cymevex.app.me.PushMessageAvtivity;
import com.cymevex.app.me.SettingActivity;
import com.cymevex.app.me.SystemMessageActivity;
import com.cymevex.app.ui.fragment.FamilyFragment;
import com.cymevex.app.utils.PreferenceUtil;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import stubserver.YunServer;

/** Issue 5: the JPush receiver, the message centre, system messages and the payment history. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private static final String PHONE = "13800000051";
	/**
	 * Here the elder is a phone number; it goes into push payloads and into the T_BINDER row
	 * bindLocally writes.
	 */
	private static final String ELDER = "13900000066";
	private YunServer server;
	private Application app;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// These static flags are read by the push handling, so each is reset before every test.
		PushMessageAvtivity.isForegrounds = false;
		MyFamilyActivity.isForeground = false;
		FamilyFragment.isForeground = false;
	}

	@After
	public void tearDown() {
		// Checked while the stub server is still up, before it stops and its address property is
		// cleared.
		waitFor(AppTestSupport::answered);
		server.stop();
		System.clearProperty("yun.server");
	}

	// ------------------------------------------------------------------ push receiver

	@Test
	public void registrationIdIsSavedAndRefreshedWhenConnected() {
		// A registration-id broadcast stores the id under REGISTRATION_ID.
		push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "190e35f7e04a1b2c3d");
		assertEquals("190e35f7e04a1b2c3d", PreferenceUtil.getStringValue(app, "REGISTRATION_ID"));

		Intent connected = new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).addCategory(app.getPackageName());
		// A connection-change broadcast with true makes the stored id match
		// JPushInterface.getRegistrationID.
		connected.putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true);
		app.sendBroadcast(connected);
		// The condition holds at once; the call only lets the broadcast's work run before the
		// check.
		waitFor(() -> true);
		assertEquals(JPushInterface.getRegistrationID(app), PreferenceUtil.getStringValue(app, "REGISTRATION_ID"));
	}

	@Test
	public void customMessageOpensTheScreenOfItsCode() {
		// ret_code 1 opens the family screen for the sending phone.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"ret_code\":\"1\",\"phone\":\"" + ELDER + "\"}");
		Intent family = nextStarted();
		assertEquals(MyFamilyActivity.class.getName(), family.getComponent().getClassName());
		assertEquals(ELDER, family.getStringExtra("phone"));

		// With the phone bound locally, ret_code 3 shows the binded toast and opens nothing.
		bindLocally(ELDER);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"ret_code\":\"3\",\"phone\":\"" + ELDER + "\"}");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.binded), ShadowToast.getTextOfLatestToast());

		// ret_code 4 opens the heart screen and 5 the message centre.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"ret_code\":\"4\"}");
		assertEquals(HeartActivity.class.getName(), nextStarted().getComponent().getClassName());
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"ret_code\":\"5\"}");
		assertEquals(PushMessageAvtivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Code 4 (heart rate) posted nothing before the mend in PushUtils.sendNotification. */
	@Test
	public void receivedNotificationPostsTheNoticeAndTheBroadcastOfItsCode() {
		// Each row is message code, target screen of the notice, broadcast action, and expected
		// notice text (null where the text is not checked).
		String[][] cases = {
				{ "1", MyFamilyActivity.class.getName(), "brocast_action_request_bind", ELDER + "请求与您绑定" },
				{ "2", MyFamilyActivity.class.getName(), "action.remove.bind", ELDER + "已解除与您的绑定" },
				{ "3", MyFamilyActivity.class.getName(), "action.bind.success", ELDER + "已绑定" },
				{ "4", HeartActivity.class.getName(), "action.heart.message", null },
				{ "5", PushMessageAvtivity.class.getName(), "action.message.request", null } };
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (String[] c : cases) {
			// Cleared before each case, so notification 1 and the broadcasts seen belong to this
			// case only.
			nm.cancelAll();
			shadowOf(app).clearBroadcastIntents();
			push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA,
					"{\"messageType\":\"" + c[0] + "\",\"phone\":\"" + ELDER + "\"}");
			// Each code posts its notice under id 1.
			Notification n = shadowOf(nm).getNotification(1);
			assertNotNull("no notice for code " + c[0], n);
			assertEquals(c[1], shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
			if (c[3] != null) {
				assertEquals(c[3], String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
			}
			assertTrue("no broadcast " + c[2], broadcastActions().contains(c[2]));
			// Every broadcast carrying a phone extra must be addressed to the app's own package.
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				assertTrue(i.getAction() + " leaves the app", !i.hasExtra("phone") || app.getPackageName().equals(i.getPackage()));
			}
		}

		// A request from a phone already bound neither notifies nor broadcasts.
		bindLocally(ELDER);
		// Cleared again, so a null notice below belongs to this request alone.
		nm.cancelAll();
		shadowOf(app).clearBroadcastIntents();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA,
				"{\"messageType\":\"1\",\"phone\":\"" + ELDER + "\"}");
		assertNull(shadowOf(nm).getNotification(1));
		assertFalse(broadcastActions().contains("brocast_action_request_bind"));
	}

	@Test
	public void openedNotificationOpensItsScreen() {
		// An opened notice with code 5 starts the message centre and with code 2 the family
		// screen.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, "{\"messageType\":\"5\"}");
		assertEquals(PushMessageAvtivity.class.getName(), nextStarted().getComponent().getClassName());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA,
				"{\"messageType\":\"2\",\"phone\":\"" + ELDER + "\"}");
		assertEquals(MyFamilyActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void switchedOffInTheSettingsNothingIsHandled() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The first click switches notices off and stores "1" under notify_title; the second
		// stores "2".
		setting.findViewById(R.id.remind_enable_cb).performClick();
		assertEquals("1", PreferenceUtil.getStringValue(app, "notify_title"));

		push(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "190e35f7e04a1b2c3d");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"ret_code\":\"5\"}");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"messageType\":\"5\"}");
		// With notices off, even the registration id is not stored.
		assertEquals("", PreferenceUtil.getStringValue(app, "REGISTRATION_ID"));
		assertNull(shadowOf(app).getNextStartedActivity());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		setting.findViewById(R.id.remind_enable_cb).performClick();
		assertEquals("2", PreferenceUtil.getStringValue(app, "notify_title"));
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"ret_code\":\"5\"}");
		// Switched back on, a code-5 message opens the centre again.
		assertEquals(PushMessageAvtivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Slip: the pushed gps_msg never reached the track map until MyReceiver handed it to updateBingInfo. */
	@Test
	public void pushedGpsPositionMovesTheTrackMap() throws Exception {
		// The track screen is built first, so it is open when the position arrives.
		TrajectoryActivity track = Robolectric.buildActivity(TrajectoryActivity.class).setup().get();
		waitFor(() -> true);
		// gps_msg travels as a JSON string nested inside the extra; the longitude key is spelled
		// lontitude as it stands.
		JSONObject gps = new JSONObject().put("timestamp", "2026-12-12 08:30:00").put("latitude", "22.5")
				.put("lontitude", "113.75");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA,
				new JSONObject().put("messageType", "4").put("gps_msg", gps.toString()).toString());
		MapView map = (MapView) track.findViewById(R.id.gpsRecive_MapView);
		// Waits until the map's centre latitude becomes 22.5; the longitude is then compared
		// within 1e-9.
		waitFor(() -> map.getMap().getMapStatus().target != null
				&& map.getMap().getMapStatus().target.latitude == 22.5);
		assertEquals(113.75, map.getMap().getMapStatus().target.longitude, 1e-9);
	}

	// ------------------------------------------------------------------ message centre, system message

	@Test
	public void messageCentreListsMessagesAndOpensTheScreenOfEachType() {
		// Seeds a bind request from ELDER and an order that is paid and then shipped, each of
		// which adds a message.
		logIn();
		server.requestBind(ELDER, PHONE);
		String ordersId = order();
		server.call("shop/orders/pay.do", params("ordersId", ordersId, "memberId", server.memberId(PHONE)));
		server.shipOrder(ordersId);

		PushMessageAvtivity centre = Robolectric.buildActivity(PushMessageAvtivity.class).setup().get();
		ListView list = (ListView) centre.findViewById(R.id.push_message_lv);
		// Six message rows, not counting the list's first row.
		waitFor(() -> list.getAdapter().getCount() - 1 == 6);
		List<String> texts = rowTexts(list);
		assertTrue(texts.toString(), texts.contains("欢迎使用智宝关爱"));
		assertTrue(texts.toString(), texts.contains("王奶奶(" + ELDER + ")请求与您绑定"));

		// Each tap returns the screen its message type opens: system message, family screen, or
		// orders for paid and shipped.
		assertEquals(SystemMessageActivity.class.getName(), tap(centre, list, "商城上新").getComponent().getClassName());
		assertEquals(MyFamilyActivity.class.getName(), tap(centre, list, "王奶奶(" + ELDER + ")请求与您绑定").getComponent().getClassName());
		assertEquals(MyProductionOrder.class.getName(), tap(centre, list, "已付款，等待发货").getComponent().getClassName());
		assertEquals(MyProductionOrder.class.getName(), tap(centre, list, "已发货").getComponent().getClassName());
	}

	@Test
	public void openMessageCentreReloadsOnMessagePushWithoutNotice() {
		logIn();
		PushMessageAvtivity centre = Robolectric.buildActivity(PushMessageAvtivity.class).setup().get();
		ListView list = (ListView) centre.findViewById(R.id.push_message_lv);
		// Two messages before the bind request; after a code-5 push the open centre reloads to
		// three and posts no notice.
		waitFor(() -> list.getAdapter().getCount() - 1 == 2);

		server.requestBind(ELDER, PHONE);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"messageType\":\"5\"}");
		waitFor(() -> list.getAdapter().getCount() - 1 == 3);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void messageCentreAsksToLogInAgainWhenLoggedInElsewhere() {
		logIn();
		// The server now refuses this member, so the centre shows the re-login dialog and its list
		// holds only its first row.
		server.forceLoggedInElsewhere(server.memberId(PHONE));
		PushMessageAvtivity centre = Robolectric.buildActivity(PushMessageAvtivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_message);
		assertTrue(text.getText().toString().startsWith("您的账号在其它地方登入"));
		assertEquals(0, ((ListView) centre.findViewById(R.id.push_message_lv)).getAdapter().getCount() - 1);
	}

	@Test
	public void systemMessageShowsTheMessageOfItsId() {
		// Message 9002 fills the title, the content and a time ending in 09:30:00.
		Intent intent = new Intent(app, SystemMessageActivity.class).putExtra("messageId", "9002");
		SystemMessageActivity activity = Robolectric.buildActivity(SystemMessageActivity.class, intent).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.head_title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("商城上新", title.getText().toString());
		assertTrue(((TextView) activity.findViewById(com.zhibao.store.R.id.content)).getText().toString().startsWith("商城上架了"));
		assertTrue(((TextView) activity.findViewById(R.id.time)).getText().toString().endsWith("09:30:00"));
	}

	// ------------------------------------------------------------------ payment history

	@Test
	public void paymentHistoryListsPaymentsAndRefreshesOnPull() {
		logIn();
		String memberId = server.memberId(PHONE);
		// A 50 recharge and a paid 25.00 order give two rows, each with its name and negative
		// amount.
		server.call("recharge/pay.do", params("memberId", memberId, "num", PHONE, "money", "50"));
		String ordersId = order();
		server.call("shop/orders/pay.do", params("ordersId", ordersId, "memberId", memberId));

		PaymentHistoryActivity activity = Robolectric.buildActivity(PaymentHistoryActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.payment_history_lv);
		waitFor(() -> list.getAdapter().getCount() - 1 == 2);
		List<String> texts = rowTexts(list);
		assertTrue(texts.toString(), texts.contains("无糖燕麦片"));
		assertTrue(texts.toString(), texts.contains("-25.00"));
		assertTrue(texts.toString(), texts.contains("话费充值 " + PHONE));
		assertTrue(texts.toString(), texts.contains("-50.00"));

		// A third payment of 30 shows only after a pull-down reload.
		server.call("recharge/pay.do", params("memberId", memberId, "num", PHONE, "money", "30"));
		pullDown(list);
		waitFor(() -> list.getAdapter().getCount() - 1 == 3);
		assertTrue(rowTexts(list).contains("-30.00"));
	}

	@Test
	public void longPressDeletesThePaymentRecordOnlyWhenConfirmed() {
		logIn();
		String memberId = server.memberId(PHONE);
		server.call("recharge/pay.do", params("memberId", memberId, "num", PHONE, "money", "50"));
		server.call("recharge/pay.do", params("memberId", memberId, "num", PHONE, "money", "30"));
		PaymentHistoryActivity activity = Robolectric.buildActivity(PaymentHistoryActivity.class).setup().get();
		waitFor(() -> listOf(activity).getAdapter().getCount() - 1 == 2);

		// Position 1 is the newest record, the 30 one, as the later asserts show.
		longPress(listOf(activity), 1);
		// The left button cancels, so the server still holds both records.
		ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_left_btn).performClick();
		assertEquals(2, history(memberId).length());

		longPress(listOf(activity), 1);
		// The right button confirms; the wait covers the server answer, the server's history and
		// the list together.
		ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_right_btn).performClick();
		waitFor(() -> AppTestSupport.answered() && history(memberId).length() == 1 && listOf(activity).getAdapter().getCount() - 1 == 1);
		assertTrue(rowTexts(listOf(activity)).contains("-50.00"));
		assertFalse(rowTexts(listOf(activity)).contains("-30.00"));
	}

	/** A reload refused by the server (logged in elsewhere) empties the shown lists and tells their adapters. */
	@Test
	public void refusedReloadsLeaveTheListsConsistent() {
		logIn();
		String memberId = server.memberId(PHONE);
		server.call("recharge/pay.do", params("memberId", memberId, "num", PHONE, "money", "50"));
		PushMessageAvtivity centre = Robolectric.buildActivity(PushMessageAvtivity.class).setup().get();
		PaymentHistoryActivity history = Robolectric.buildActivity(PaymentHistoryActivity.class).setup().get();
		ListView messages = (ListView) centre.findViewById(R.id.push_message_lv);
		// Waits for messages past the first row and for history's first row plus one payment.
		waitFor(() -> messages.getAdapter().getCount() > 1 && listOf(history).getAdapter().getCount() == 2);

		// From now on every reload of this member is refused.
		server.forceLoggedInElsewhere(memberId);
		pullDown(messages);
		pullDown(listOf(history));
		waitFor(AppTestSupport::answered);
		for (ListView list : new ListView[] { messages, listOf(history) }) {
			// Only the first row remains; the list's own count matches the adapter only if the
			// adapter reported the change.
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("the list was not told of its emptied rows", 1, list.getCount());
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Delivers a broadcast as JPush does (action, the app's category, one string extra) and runs it. */
	private void push(String action, String key, String value) {
		// The app's package as category, as JPush sends it, so the app's receiver gets the intent.
		Intent intent = new Intent(action).addCategory(app.getPackageName());
		intent.putExtra(key, value);
		app.sendBroadcast(intent);
		waitFor(() -> true);
	}

	/** The next screen started, waited for on the main looper. */
	private Intent nextStarted() {
		// Peeks without consuming, then takes the intent once one exists.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** The texts of every row of the list (built by its adapter, header left out), in order. */
	private static List<String> rowTexts(ListView list) {
		List<String> out = new ArrayList<String>();
		// A null convertView makes the adapter build a fresh row for each position; visibleTexts
		// collects its texts.
		for (int pos = 1; pos < list.getAdapter().getCount(); pos++) {
			out.addAll(visibleTexts(list.getAdapter().getView(pos, null, list)));
		}
		return out;
	}

	private List<String> broadcastActions() {
		List<String> out = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			out.add(i.getAction());
		}
		return out;
	}

	/** A bound row in T_BINDER, as GetBindUserThread writes it. */
	private void bindLocally(String phone) {
		// A bound row (BIND_STATUS "1") that makes the push handling treat the phone as already
		// bound.
		ContentValues v = new ContentValues();
		v.put("ID", "b-" + phone);
		v.put("BINDER_NAME", "王奶奶");
		v.put("BINDER_PHONE", phone);
		v.put("BINDER_ID", "66");
		v.put("BIND_STATUS", "1");
		DBOpenHelper.getInstance(app).getDb().insert("T_BINDER", null, v);
	}

	/** Registers PHONE and stores the logged-in state as EnterActivity.saveMember does. */
	private void logIn() {
		// Registers with the server, then writes the phone, memberId and password to preferences
		// and sets IS_LOGIN.
		AppTestSupport.register(server, PHONE, "123456");
		PreferenceUtil.saveBindActive(app, PHONE, server.memberId(PHONE), "123456");
		PreferenceUtil.setBooleanValue(app, PreferenceUtil.IS_LOGIN, true);
	}

	/** An unpaid order of one 无糖燕麦片 (25.00), with a delivery address. */
	private String order() {
		String memberId = server.memberId(PHONE);
		// Saves a delivery address first; its id from the reply is needed to create the order.
		String reply = server.call("member/address/saveAddress.do", params("memberId", memberId, "name", "张三", "phone", PHONE,
				"province", "广东", "city", "深圳", "local", "南山区1号", "zip_code", "518000", "in_use", "1"));
		try {
			String addressId = new JSONObject(reply).getString("id");
			// One item of goods 101; the order id is read from the orders object of the reply.
			reply = server.call("shop/orders/create.do", params("memberId", memberId, "addressId", addressId, "buyGoods",
					"[{\"goodsId\":\"101\",\"goodsNum\":1}]"));
			return new JSONObject(reply).getJSONObject("orders").getString("ordersId");
		} catch (Exception e) {
			// The last server reply goes into the failure message.
			throw new AssertionError(reply, e);
		}
	}

	private org.json.JSONArray history(String memberId) {
		try {
			// History read without paging parameters.
			return new JSONObject(server.call("pay/history.do", params("memberId", memberId))).getJSONArray("payHistoryList");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		// Reads arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static ListView listOf(PaymentHistoryActivity activity) {
		return (ListView) activity.findViewById(R.id.payment_history_lv);
	}

	/** Taps the row whose text contains part (row positions count the refresh header) and returns the screen it opens. */
	private static Intent tap(PushMessageAvtivity centre, ListView list, String part) {
		for (int pos = 1; pos < list.getAdapter().getCount(); pos++) {
			@SuppressWarnings("unchecked")
			Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(pos);
			// Matches on the row map's content entry and taps the first row that contains part.
			if (row.get("content").contains(part)) {
				list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
				return shadowOf(centre).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row with " + part);
	}

	private static void longPress(ListView list, int pos) {
		// Calls the long-click listener directly with a freshly built row view.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** Drags the list down from its top well past the refresh header and lets go. */
	private static void pullDown(ListView list) {
		// Moves down from y 10 to 300 to 600 within 150 ms, then lifts at 600.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
	}
}
