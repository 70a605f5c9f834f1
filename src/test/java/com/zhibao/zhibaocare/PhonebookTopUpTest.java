/*
 * Robolectric tests that drive the phone-book screens and the phone top-up screens against a stub
 * YunServer. Each test seeds data straight on the server (addOnServer, loggedIn), builds
 * activities from the intents the previous screen started, acts on their views, then checks the UI
 * and also the server's own records through serverBook and payHistory. setUp starts the server and
 * stores the elder id in preferences before any activity is built, so every screen reads that id.
 * The book's adapter has a row at position 0 that is not a SortModel, so contacts() filters by
 * type and clicks use position 1 for the first contact.
 */
package com.zhibao.zhibaocare;

import static com.zhibao.zhibaocare.AppTestSupport.type;
import static com.zhibao.zhibaocare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevex.app.contacts.AddContactsActivity;
import com.cymevex.app.contacts.DetailContactsActivity;
import com.cymevex.app.contacts.EditContactsActivity;
import com.cymevex.app.contacts.PhonebookActivity;
import com.cymevex.app.discover.PaymentModeActivity;
import com.cymevex.app.recharge.ChargeActivity;
import com.cymevex.app.recharge.RechargeDetailActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.landenia.app.cascade.model.SortModel;
import com.tencent.mm.sdk.openapi.WXPayStandIn;
import com.zhibao.zhibaocare.wxapi.WXPayEntryActivity;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.YunServer;

/** Issue 9: the elder's phone book (list, detail, edit, delete, add) and the phone top-up. */
@RunWith(RobolectricTestRunner.class)
public class PhonebookTopUpTest {
	/**
	 * Parent id under which every contact is seeded and queried; one test swaps the preference to
	 * another id and back to this one.
	 */
	private static final String ELDER = "66";
	/**
	 * Member phone that loggedIn registers; payHistory looks records up by this phone's memberId.
	 */
	private static final String PHONE = "13800000091";
	private YunServer server;
	private Application app;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// Stored before any activity is built, so the book, edit and add screens all send this
		// elder's id.
		PreferenceUtil.setParentID(app, ELDER);
	}

	@After
	public void tearDown() {
		// Checked while the stub server is still up, before WXPayStandIn is reset and the server
		// stops.
		waitFor(AppTestSupport::answered);
		WXPayStandIn.answerPaid(false);
		server.stop();
		// Clears the yun.server system property so no server address carries into the next test.
		System.clearProperty("yun.server");
	}

	@Test
	public void phonebookSortsByPinyinSideBarJumpsSearchFiltersAndRowOpensDetail() {
		// Fourteen names mixing Chinese, a Latin name and a digit-led name, so the expected order
		// checks pinyin sorting, Latin placement and the "#" group together.
		String[][] people = { { "张三", "13800000011" }, { "8号楼", "13800000012" }, { "王五", "18600000013" },
				{ "阿姨", "13700000014" }, { "Bob", "13500000015" }, { "赵七", "13900000016" }, { "陈六", "13900000017" },
				{ "李四", "13900000018" }, { "孙九", "13300000019" }, { "钱十", "13300000020" }, { "何二", "13300000021" },
				{ "冯一", "13300000022" }, { "吴八", "13300000023" }, { "郑十一", "13300000024" } };
		for (String[] p : people) {
			addOnServer(p[0], p[1]);
		}
		PhonebookActivity book = Robolectric.buildActivity(PhonebookActivity.class).setup().get();
		// Waits until all 14 rows have loaded before comparing the order.
		waitFor(() -> names(book).size() == people.length);
		assertEquals(list("阿姨", "Bob", "陈六", "冯一", "何二", "李四", "钱十", "孙九", "王五", "吴八", "张三", "赵七", "郑十一", "8号楼"),
				names(book));
		// Index 13 is the last contact, 8号楼; a name starting with a digit gets the "#" sort letter
		// and sorts after Z.
		assertEquals("#", contacts(book).get(13).getSortLetters());

		// The side bar's "W" scrolls the list to 王五, the first W (row 8, after the refresh header).
		View sideBar = book.findViewById(R.id.sidrbar);
		// Middle of slot 22 (counting from 0) of 27 equal slots down the side bar; for a bar 540
		// px high this is 22.5 * 540 / 27 = 450.
		float y = (22 + 0.5f) * sideBar.getHeight() / 27;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		// 王五 is contacts index 8; the row before the contacts shifts it to list position 9.
		waitFor(() -> listView(book).getFirstVisiblePosition() == 9);
		// The R.id.dialog view shows the letter just touched.
		assertEquals("W", ((TextView) book.findViewById(R.id.dialog)).getText().toString());

		// "zh" keeps 张三, 赵七 and 郑十一, whose pinyin begins with zh, so the filter matches pinyin as
		// well as characters.
		type(book.getWindow().getDecorView(), R.id.filter_edit, "zh");
		waitFor(() -> names(book).equals(list("张三", "赵七", "郑十一")));
		// The prefix matches phones 13300000020 to 13300000024 but not 孙九's 13300000019; the five
		// matches come back in pinyin order, not phone order.
		type(book.getWindow().getDecorView(), R.id.filter_edit, "1330000002");
		waitFor(() -> names(book).equals(list("冯一", "何二", "钱十", "吴八", "郑十一")));
		// No match empties the list and shows the null_people view.
		type(book.getWindow().getDecorView(), R.id.filter_edit, "无此人");
		waitFor(() -> names(book).isEmpty());
		assertEquals(View.VISIBLE, book.findViewById(R.id.null_people).getVisibility());

		// A non-empty result hides null_people again.
		type(book.getWindow().getDecorView(), R.id.filter_edit, "赵");
		waitFor(() -> names(book).equals(list("赵七")));
		assertEquals(View.GONE, book.findViewById(R.id.null_people).getVisibility());
		ListView lv = listView(book);
		// Position 1 is the only contact left after filtering.
		lv.performItemClick(null, 1, 1);
		Intent detail = shadowOf(book).getNextStartedActivity();
		assertEquals(DetailContactsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("赵七", detail.getStringExtra("name"));
		assertEquals("13900000016", detail.getStringExtra("num"));
		// The detail intent carries the server id twice, as serv_id and as contactID; servId
		// returns -1 on no match, which would equal the default here.
		assertEquals(servId("赵七"), detail.getIntExtra("serv_id", -1));
		assertEquals(servId("赵七"), detail.getIntExtra("contactID", -1));
		DetailContactsActivity shown = Robolectric.buildActivity(DetailContactsActivity.class, detail).setup().get();
		assertEquals("赵七", text(shown, R.id.detail_name));
		assertEquals("13900000016", text(shown, R.id.detail_phone));
	}

	@Test
	public void editIsSavedAndDeleteRemovesAndTheirBroadcastsRefreshTheBook() {
		addOnServer("张三", "13800000011");
		addOnServer("李四", "13900000012");
		// Controller kept so the book can be paused and stopped while the other screens run.
		ActivityController<PhonebookActivity> bookCtl = Robolectric.buildActivity(PhonebookActivity.class).setup();
		PhonebookActivity book = bookCtl.get();
		waitFor(() -> names(book).equals(list("李四", "张三")));
		// 李四 is first (L before Z in pinyin), so the detail and edit screens work on 李四.
		listView(book).performItemClick(null, 1, 1);
		Intent toDetail = shadowOf(book).getNextStartedActivity();
		// With the book stopped, any later change in its rows cannot come from onResume.
		bookCtl.pause().stop();

		DetailContactsActivity detail = Robolectric.buildActivity(DetailContactsActivity.class, toDetail).setup().get();
		detail.findViewById(R.id.title_right_text).performClick();
		Intent toEdit = shadowOf(detail).getNextStartedActivity();
		assertEquals(EditContactsActivity.class.getName(), toEdit.getComponent().getClassName());
		// Opening the edit screen finishes the detail screen.
		assertTrue(detail.isFinishing());

		EditContactsActivity edit = Robolectric.buildActivity(EditContactsActivity.class, toEdit).setup().get();
		assertEquals("李四", text(edit, R.id.edit_name_update));
		// An empty name is refused with the input_name toast and the screen stays open.
		type(edit.getWindow().getDecorView(), R.id.edit_name_update, "");
		edit.findViewById(R.id.title_right_text).performClick();
		assertEquals(edit.getString(R.string.input_name), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		type(edit.getWindow().getDecorView(), R.id.edit_name_update, "李四叔");
		// Both name and phone change, so the saved record and the book row must show both.
		type(edit.getWindow().getDecorView(), R.id.edit_phone_frist, "13900000099");
		edit.findViewById(R.id.title_right_text).performClick();
		waitFor(edit::isFinishing);
		assertEquals(edit.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
		// Looked up by the new name, which also proves the server kept the same serv_id under the
		// new name.
		assertEquals("李四叔|13900000099", serverBook().get(servId("李四叔")));
		// The book is still in the background (not resumed): only the edit broadcast can have updated it.
		waitFor(() -> names(book).equals(list("李四叔", "张三")));
		// 李四叔 still sorts before 张三, so index 0 holds the edited phone.
		assertEquals("13900000099", contacts(book).get(0).getPhone());
		// Every broadcast carrying a phone extra must be addressed to the app's own package.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			assertTrue(i.getAction() + " leaves the app", !i.hasExtra("phone") || app.getPackageName().equals(i.getPackage()));
		}

		// A second edit screen from the same intent, so it carries the serv_id of the renamed
		// contact.
		EditContactsActivity edit2 = Robolectric.buildActivity(EditContactsActivity.class, toEdit).setup().get();
		edit2.findViewById(R.id.delete_contacts).performClick();
		// Delete asks for confirmation first; the right button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_right_btn).performClick();
		waitFor(edit2::isFinishing);
		assertEquals(edit2.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
		// Only 张三 remains on the server.
		assertEquals(1, serverBook().size());
		waitFor(() -> names(book).equals(list("张三")));
	}

	@Test
	public void addRefusesEmptyOrBadInputThenAddsAndTheBookReloads() {
		ActivityController<PhonebookActivity> bookCtl = Robolectric.buildActivity(PhonebookActivity.class).setup();
		PhonebookActivity book = bookCtl.get();
		// The title's right text on the book opens the add screen.
		book.findViewById(R.id.title_right_text).performClick();
		Intent toAdd = shadowOf(book).getNextStartedActivity();
		assertEquals(AddContactsActivity.class.getName(), toAdd.getComponent().getClassName());
		// The book goes to the background, so the reload checked at the end must come from the add
		// broadcast.
		bookCtl.pause().stop();

		AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class, toAdd).setup().get();
		View root = add.getWindow().getDecorView();
		// Each row is name, phone, expected toast: both empty, phone empty, name empty, a
		// 12-prefixed phone, and a name with a full-width exclamation mark.
		String[][] refused = { { "", "", "请输入名称和电话号码" }, { "孙九", "", "请输入电话号码" },
				{ "", "13300000019", "请输入名称" }, { "孙九", "12300000019", add.getString(com.zhibao.commlibs.R.string.acti_phone_correct) },
				{ "孙九！", "13300000019", "姓名含有特殊符号！" } };
		for (String[] r : refused) {
			type(root, R.id.add_name, r[0]);
			type(root, R.id.add_frist_phone, r[1]);
			add.findViewById(R.id.title_right_text).performClick();
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused inputs closes the screen or reaches the server.
		assertFalse(add.isFinishing());
		assertTrue(serverBook().isEmpty());

		type(root, R.id.add_name, "孙九");
		type(root, R.id.add_frist_phone, "13300000019");
		add.findViewById(R.id.title_right_text).performClick();
		waitFor(add::isFinishing);
		assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("孙九|13300000019", serverBook().get(servId("孙九")));
		// The add broadcast makes the book (still in the background) load again.
		waitFor(() -> names(book).equals(list("孙九")));
	}

	@Test
	public void refusedEditOrAddKeepsTheTypedInputAndAClosedEditScreenDeletesNothing() {
		addOnServer("张三", "13800000011");
		PreferenceUtil.setParentID(app, "99999"); // no such elder: the server refuses the save
		// Edit intent built by hand with the real serv_id, while the stored parent id points at an
		// elder that does not exist.
		Intent toEdit = new Intent(app, EditContactsActivity.class).putExtra("name", "张三").putExtra("num", "13800000011")
				.putExtra("serv_id", servId("张三"));
		ActivityController<EditContactsActivity> editCtl = Robolectric.buildActivity(EditContactsActivity.class, toEdit).setup();
		EditContactsActivity edit = editCtl.get();
		type(edit.getWindow().getDecorView(), R.id.edit_name_update, "张三丰");
		edit.findViewById(R.id.title_right_text).performClick();
		// A refused save does not finish the screen, so the wait is on the server answer instead.
		waitFor(AppTestSupport::answered);
		assertEquals(edit.getString(R.string.add_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// The typed name stays in the field after the failure.
		assertEquals("张三丰", text(edit, R.id.edit_name_update));

		AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class).setup().get();
		type(add.getWindow().getDecorView(), R.id.add_name, "孙九");
		// A 199-prefixed number passes the add screen's phone check; the failure comes only from
		// the server.
		type(add.getWindow().getDecorView(), R.id.add_frist_phone, "19900000019");
		add.findViewById(R.id.title_right_text).performClick();
		waitFor(AppTestSupport::answered);
		assertEquals(add.getString(R.string.add_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// With ELDER restored, pressing save again with the kept input succeeds, which shows the
		// input survived the refusal.
		PreferenceUtil.setParentID(app, ELDER);
		add.findViewById(R.id.title_right_text).performClick();
		waitFor(add::isFinishing);
		assertEquals("孙九|19900000019", serverBook().get(servId("孙九")));

		// once the edit screen is gone, its delete action no longer runs
		editCtl.pause().stop().destroy();
		// The delete action is sent both as a global and as a local broadcast; with the edit
		// screen destroyed, neither may remove 张三.
		app.sendBroadcast(new Intent("com.dialog.delete"));
		android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.dialog.delete"));
		waitFor(AppTestSupport::answered);
		// Two records remain: 张三 and the added 孙九.
		assertEquals(2, serverBook().size());
	}

	@Test
	public void topUpShowsOperatorPicksAmountAndPaysThroughWeChatUnpaidThenPaid() {
		loggedIn();
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		View root = charge.getWindow().getDecorView();
		TextView operator = (TextView) charge.findViewById(R.id.operator);
		// Six digits show the operator view but leave its text empty.
		type(root, R.id.recharge_phone_edit, "139160");
		assertEquals(View.VISIBLE, operator.getVisibility());
		assertEquals("", operator.getText().toString());
		type(root, R.id.recharge_phone_edit, "13916001234");
		assertEquals("上海 中国移动", operator.getText().toString());
		// A 120-prefixed number shows no operator, and the pay button refuses it with the
		// acti_phone_correct toast and starts no screen.
		type(root, R.id.recharge_phone_edit, "12012345678");
		assertEquals("", operator.getText().toString());
		charge.findViewById(R.id.recharge_btn).performClick();
		assertEquals(charge.getString(com.zhibao.commlibs.R.string.acti_phone_correct), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(charge).getNextStartedActivity());
		// del_im clears the number and hides the operator view.
		charge.findViewById(R.id.del_im).performClick();
		assertEquals("", text(charge, R.id.recharge_phone_edit));
		assertEquals(View.GONE, operator.getVisibility());

		type(root, R.id.recharge_phone_edit, "18610001234");
		assertEquals("北京 中国联通", operator.getText().toString());
		((GridView) charge.findViewById(R.id.gv)).performItemClick(null, 3, 3);
		charge.findViewById(R.id.recharge_btn).performClick();
		Intent toDetail = shadowOf(charge).getNextStartedActivity();
		assertEquals(RechargeDetailActivity.class.getName(), toDetail.getComponent().getClassName());

		RechargeDetailActivity detail = Robolectric.buildActivity(RechargeDetailActivity.class, toDetail).setup().get();
		assertEquals("18610001234", text(detail, R.id.a3_recharge_num));
		assertEquals("50元", text(detail, R.id.a3_recharge_money));
		View pay = detail.findViewById(R.id.a3_recharge_pay_btn);

		pay.performClick();
		// The pay button stays disabled while a WeChat answer is pending.
		assertFalse(pay.isEnabled());
		answerFromWeChat();
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pay.isEnabled());
		assertFalse(detail.isFinishing());
		assertEquals(0, payHistory().length());

		WXPayStandIn.answerPaid(true);
		pay.performClick();
		answerFromWeChat();
		waitFor(detail::isFinishing);
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		JSONArray history = payHistory();
		assertEquals(1, history.length());
		// The record is named after the topped-up number, and the price has two decimals.
		assertEquals("话费充值 18610001234", history.optJSONObject(0).optString("ordersName"));
		assertEquals("50.00", history.optJSONObject(0).optString("price"));
	}

	@Test
	public void anAnswerToAnotherPaymentIsNotTakenForTheTopUp() {
		loggedIn();
		// Detail screen built directly from num and money extras, without the charge screen.
		Intent in = new Intent(app, RechargeDetailActivity.class).putExtra("num", "13916001234").putExtra("money", "10");
		RechargeDetailActivity detail = Robolectric.buildActivity(RechargeDetailActivity.class, in).setup().get();
		View pay = detail.findViewById(R.id.a3_recharge_pay_btn);
		pay.performClick();
		// A success answer (weixin_result 0) for another transaction, pay1, sent before the
		// top-up's own answer.
		Intent shop = new Intent(PaymentModeActivity.ACTION_WEIXIN_PAY_RESP);
		shop.putExtra("weixin_result", 0);
		shop.putExtra(PaymentModeActivity.EXTRA_TRANSACTION, "pay1");
		app.sendBroadcast(shop);
		// The top-up's own answer is unpaid, so the screen must report 支付未完成 and record nothing
		// despite the earlier success broadcast.
		answerFromWeChat();
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
		assertEquals(0, payHistory().length());
	}

	// ------------------------------------------------------------------ helpers

	/** Registers PHONE and stores the login as EnterActivity.saveMember does (prefs). */
	private void loggedIn() {
		// Registers with the server, then writes the phone, memberId and password to preferences
		// and sets IS_LOGIN.
		AppTestSupport.register(server, PHONE, "123456");
		PreferenceUtil.saveBindActive(app, PHONE, server.memberId(PHONE), "123456");
		PreferenceUtil.setBooleanValue(app, PreferenceUtil.IS_LOGIN, true);
	}

	/** Plays WeChat: opens the app's pay entry with the answer the stand-in sent. */
	private void answerFromWeChat() {
		Intent answer = shadowOf(app).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertTrue(entry.isFinishing());
	}

	private JSONArray payHistory() {
		Map<String, String> p = new HashMap<String, String>();
		// First page of up to 20 records for PHONE's member.
		p.put("memberId", server.memberId(PHONE));
		p.put("pageNo", "1");
		p.put("pageSize", "20");
		try {
			return new JSONObject(server.call("pay/history.do", p)).getJSONArray("payHistoryList");
		} catch (Exception e) {
			// JSON errors become assertion failures, so the helper needs no throws clause.
			throw new AssertionError(e);
		}
	}

	private void addOnServer(String name, String phone) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("parent_id", ELDER);
		// Builds a JSON object literal with unquoted keys; JSONObject.quote wraps and escapes each
		// value.
		p.put("contacters", "{name:" + JSONObject.quote(name) + ",phone:" + JSONObject.quote(phone) + "}");
		// The server must answer with ret_code "0" for the seeding to count.
		assertTrue(server.call("contacts/add.do", p).contains("\"ret_code\":\"0\""));
	}

	/** The elder's book on the server: serv_id → "name|phone". */
	private Map<Integer, String> serverBook() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("parent_id", ELDER);
		Map<Integer, String> out = new HashMap<Integer, String>();
		try {
			// Reads every record the server holds for ELDER and maps its serv_id to "name|phone".
			JSONArray a = new JSONObject(server.call("contacts/query.do", p)).getJSONArray("contacters");
			for (int i = 0; i < a.length(); i++) {
				JSONObject c = a.getJSONObject(i);
				out.put(c.getInt("serv_id"), c.getString("name") + "|" + c.getString("phone"));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return out;
	}

	/**
	 * Returns the id of the first record whose value starts with the name plus "|"; the bar keeps
	 * 李四 from matching 李四叔, and -1 means no match.
	 */
	private int servId(String name) {
		for (Map.Entry<Integer, String> e : serverBook().entrySet()) {
			if (e.getValue().startsWith(name + "|")) {
				return e.getKey();
			}
		}
		return -1;
	}

	private static ListView listView(Activity a) {
		return (ListView) a.findViewById(R.id.remind_list_lv);
	}

	/** The contacts the book's list shows, in order (past the refresh header). */
	private static List<SortModel> contacts(Activity a) {
		List<SortModel> out = new ArrayList<SortModel>();
		Adapter ad = listView(a).getAdapter();
		// A null adapter gives an empty list; items that are not SortModel are skipped.
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof SortModel) {
				out.add((SortModel) ad.getItem(i));
			}
		}
		return out;
	}

	private static List<String> names(Activity a) {
		List<String> out = new ArrayList<String>();
		for (SortModel m : contacts(a)) {
			out.add(m.getName());
		}
		return out;
	}

	private static List<String> list(String... s) {
		// Fixed-size list; equals with the ArrayList from names compares element by element in
		// order.
		return java.util.Arrays.asList(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
