/*
 * Robolectric tests that drive the shop's order flow end to end against a local YunServer:
 * confirming an order, picking and editing addresses, paying through the WeChat entry activity,
 * listing orders per status tab, order detail, refund and logistics. setUp registers a fresh phone
 * account on the server and saves it as the bound, logged-in member, so every screen built
 * afterwards calls the server as that member. The helpers seed and read orders by calling server
 * endpoints directly, while screens are built with activity controllers and their results are
 * handed between them by hand. Across the tests an order's status reads "0" when made, "1" once
 * paid, "2" after a refund, "8" after receipt is confirmed and "11" once cancelled.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenex.shopwall.adapter.MyViewPagerAdapter;
import com.belmenex.shopwall.data.ShopOrderData;
import com.belmenex.shopwall.fragment.ProDropshipFragment;
import com.belmenex.shopwall.fragment.ProMyOrderFragment;
import com.belmenex.shopwall.fragment.ProOrderAllFragment;
import com.belmenex.shopwall.fragment.ProOrderPayFragment;
import com.belmenex.shopwall.weixin.AppRegister;
import com.cymevex.app.data.AddressBean;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.discover.ConfirmOrderActivity;
import com.cymevex.app.discover.MyOrderDetail;
import com.cymevex.app.discover.MyProductionOrder;
import com.cymevex.app.discover.OrderRefundActivity;
import com.cymevex.app.discover.PayOrderActivity;
import com.cymevex.app.discover.PaymentModeActivity;
import com.cymevex.app.discover.ShopLogisticsActivity;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.me.AddressActivity;
import com.cymevex.app.me.RevampActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.util.HashMap;
import java.util.Map;

import stubserver.YunServer;

/** Issue 12: confirm order, addresses, payment, my orders, order detail, refund, logistics. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest {
	/**
	 * Account registered anew for each test in setUp; the member id is then read back from the
	 * server by this number.
	 */
	private static final String PHONE = "13800000012";
	/**
	 * Broadcast action the test sends itself to imitate the payment screen's answer; paying from
	 * the order detail must not send it.
	 */
	private static final String WEIXIN_PAY = "com.zhibao.store.shop.goods.weixin.pay";
	/**
	 * Broadcast action the tests expect after a paid payment, a cancel or a refund, and not after
	 * an unpaid answer.
	 */
	private static final String ORDER_CHANGE = "com.zhibao.store.shop.order.change";
	/**
	 * Started fresh in setUp and stopped in tearDown, so no orders or addresses carry over between
	 * tests.
	 */
	private YunServer server;
	private Application app;
	/**
	 * Member id of PHONE on this test's server, passed to every endpoint call that needs an owner.
	 */
	private String member;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// The goods list is static application state read by the confirm and pay screens, so goods
		// added by an earlier test would otherwise appear in this one.
		MyApplication.intentList.clear();
		// Payment answers start out unpaid; tests that need a paid answer switch it on just before
		// building PaymentModeActivity.
		WXPayStandIn.answerPaid(false);
		AppTestSupport.register(server, PHONE, "123456");
		member = server.memberId(PHONE);
		// Stores the account in preferences and marks it logged in, which the screens read before
		// they call the server.
		PreferenceUtil.saveBindActive(app, PHONE, member, "123456");
		PreferenceUtil.setBooleanValue(app, PreferenceUtil.IS_LOGIN, true);
	}

	@After
	public void tearDown() {
		// Waits for AppTestSupport.answered before stopping, so a request a screen still has in
		// flight is not cut off by the shutdown.
		waitFor(AppTestSupport::answered);
		WXPayStandIn.answerPaid(false);
		server.stop();
		// Clears the server property so the next test's setup starts from none.
		System.clearProperty("yun.server");
	}

	// ------------------------------------------------------------------ helpers

	private String call(String path, String... kv) {
		// Turns alternating key and value arguments into a parameter map, for example
		// ("a","1","b","2") gives a=1 and b=2; an odd count throws at kv[i + 1] and a repeated key
		// keeps its last value.
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return server.call(path, p);
	}

	private String addAddress(String name, String local) throws Exception {
		// Saves an address with fixed phone, province, city and zip; screens join province, city
		// and local into one line, so "南山路1号" shows as "广东深圳南山路1号". Returns the new id as text.
		return new JSONObject(call("member/address/saveAddress.do", "memberId", member, "name", name, "phone", "13900000000",
				"province", "广东", "city", "深圳", "local", local, "zip_code", "518000")).get("id").toString();
	}

	/** An order made on the server as the confirm screen makes it; returns its id. */
	private String order(String addressId, String goodsId, int n) throws Exception {
		// buyGoods is built by string joining with unquoted keys; goodsId 101 and n 2 give
		// "[{goodsId:101,goodsNum:2}]".
		JSONObject o = new JSONObject(call("shop/orders/create.do", "memberId", member, "addressId", addressId,
				"buyGoods", "[{goodsId:" + goodsId + ",goodsNum:" + n + "}]"));
		return o.getJSONObject("orders").getString("ordersId");
	}

	private JSONObject serverOrder(String id) throws Exception {
		// Reads the first order of the answer; an unknown id with an empty list throws
		// JSONException here.
		return new JSONObject(call("shop/orders/get.do", "ordersId", id)).getJSONArray("ordersList").getJSONObject(0);
	}

	private String status(String id) throws Exception {
		return serverOrder(id).getString("status");
	}

	/**
	 * Marks the order paid directly on the server, without any payment screen, so later assertions
	 * see status "1".
	 */
	private void pay(String id) {
		call("shop/orders/pay.do", "ordersId", id);
	}

	/** The order as the list's header row carries it: no items, so MyOrderDetail draws it from the server's answer. */
	private static ShopOrderData row(String id) {
		// Only the id is set, which is all the detail, refund and logistics screens are given in
		// these tests unless a test adds price or order number.
		ShopOrderData o = new ShopOrderData();
		o.setId(id);
		return o;
	}

	private static String texts(Activity a) {
		// Collects the visible texts under the window's root into one string so assertions can
		// match with contains.
		return AppTestSupport.visibleTexts(a.getWindow().getDecorView()).toString();
	}

	private static String texts(View v) {
		return AppTestSupport.visibleTexts(v).toString();
	}

	private static boolean shown(Activity a, int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void pressDialogButton(int id) {
		// Requires the latest dialog to be open before pressing, so a test fails here rather than
		// clicking a dismissed dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
	}

	private static ShopOrderData orderOf(Intent i) {
		return (ShopOrderData) i.getSerializableExtra("orderData");
	}

	private boolean broadcast(String action) {
		// Searches every broadcast sent on the application during the test, so once an action has
		// gone out this stays true for the rest of it.
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> action.equals(b.getAction()));
	}

	/** Answers the payment that PaymentModeActivity just asked WeChat for, as WeChat opens the app's entry. */
	private void answerWeixin() {
		// PaymentModeActivity must already have started the WeChat entry activity; building it
		// with that same intent lets it deliver the paid or unpaid answer set through
		// WXPayStandIn.
		Intent wx = shadowOf(app).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
	}

	private static ListView listOf(Fragment f) {
		// The pull-to-refresh view wraps the real ListView, whose positions include the refresh
		// header.
		return ((PullToRefreshListView) f.getView().findViewById(R.id.proListView)).getRefreshableView();
	}

	/** The shown row of the list's row index (the list counts its pull-to-refresh header first). */
	private static View rowAt(ListView lv, int index) {
		// Adapter position of the data row; with one header view, row index 0 is position 1.
		int pos = index + lv.getHeaderViewsCount();
		// Scrolls the row into view and waits for layout, since off-screen rows have no child
		// view.
		lv.setSelection(pos);
		waitFor(() -> pos >= lv.getFirstVisiblePosition() && pos <= lv.getLastVisiblePosition());
		// Children are numbered from the first visible position: with position 7 and first visible
		// 5, the row is child 2.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static void tapRow(ListView lv, int index) {
		View row = rowAt(lv, index);
		int pos = index + lv.getHeaderViewsCount();
		// Clicks with the adapter position including headers, as a real tap would report it.
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
	}

	private static <T extends Fragment> T fragment(MyProductionOrder screen, Class<T> c) {
		MyViewPagerAdapter pages = (MyViewPagerAdapter) ((ViewPager) screen.findViewById(R.id.viewPager_content)).getAdapter();
		// Returns the first pager page of the requested fragment class, asking the adapter for
		// each page in turn.
		for (int i = 0; i < pages.getCount(); i++) {
			if (c.isInstance(pages.getItem(i))) {
				return c.cast(pages.getItem(i));
			}
		}
		throw new AssertionError("no " + c.getSimpleName());
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void confirmOrderPicksTheAddressCreatesTheOrderAndAPaidAnswerOpensItsDetail() throws Exception {
		// The address exists on the server but is not yet chosen on the confirm screen.
		addAddress("张三", "南山路1号");
		ShopGoodsData g = new ShopGoodsData();
		g.setId("101");
		g.setGoodsName("无糖燕麦片");
		g.setPrice("25.00");
		g.setGoodsImg("https://127.0.0.1/yun/img/goods101.png");
		// Two units at 25.00 give the total of 50.0元 the screen is awaited to show.
		g.setShopingCount("2");
		g.setChoosed(true);
		// The confirm screen reads its goods from this shared list when it is built.
		MyApplication.intentList.add(g);

		ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().visible().get();
		waitFor(() -> texts(confirm).contains("50.0元"));
		assertTrue(texts(confirm).contains("无糖燕麦片"));
		// the counted goods is the ticked one, and its https picture shows
		View goodsRow = ((ListView) confirm.findViewById(R.id.confirm_lv)).getChildAt(0);
		assertTrue(((CheckBox) goodsRow.findViewById(R.id.adapter_checkbox)).isChecked());
		waitFor(() -> ((ImageView) goodsRow.findViewById(R.id.shoping_im)).getDrawable() != null);

		// no address yet: a dialog, no order
		confirm.findViewById(R.id.confirm_btn).performClick();
		// Confirming with no address chosen must stop at this dialog without creating an order.
		assertEquals("请先添加地址！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_message)).getText());
		ShadowDialog.getLatestDialog().dismiss();

		confirm.findViewById(R.id.confirm_address_ll).performClick();
		Intent pick = shadowOf(confirm).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
		// The picker request must carry isModify set to false; the default of true here makes a
		// missing extra fail.
		assertFalse(pick.getBooleanExtra("isModify", true));
		AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class, pick).setup().visible().get();
		ListView lv = (ListView) addresses.findViewById(R.id.address_lv);
		waitFor(() -> lv.getChildCount() == 1);
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		// In pick mode a tapped row finishes the address list at once, carrying the address as its
		// result.
		assertTrue(addresses.isFinishing());
		// Robolectric does not pass results between separately built activities, so the list's
		// result is handed to the confirm screen by hand.
		shadowOf(confirm).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("广东深圳南山路1号", ((TextView) confirm.findViewById(R.id.address)).getText().toString());
		assertEquals("张三   13900000000", ((TextView) confirm.findViewById(R.id.name)).getText().toString());

		confirm.findViewById(R.id.confirm_btn).performClick();
		// Creating the order is asynchronous; the payment screen starts only once the server
		// answers.
		waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent payIntent = shadowOf(confirm).getNextStartedActivity();
		assertEquals(PaymentModeActivity.class.getName(), payIntent.getComponent().getClassName());
		assertEquals("order", payIntent.getStringExtra("payfrom"));
		ShopOrderData made = orderOf(payIntent);
		JSONObject onServer = serverOrder(made.getId());
		// A new order is unpaid "0" and priced 2 × 25.00 = 50.00 on the server, with the chosen
		// address name stored on it.
		assertEquals("0", onServer.getString("status"));
		assertEquals("50.00", onServer.getString("price"));
		assertEquals("张三", onServer.getString("addressName"));
		JSONObject item = onServer.getJSONArray("orderItemsList").getJSONObject(0);
		assertEquals("101", item.getString("item_id"));
		assertEquals("2", item.getString("item_num"));

		// The next WeChat answer reports paid, so PaymentModeActivity tells the server and the
		// confirm screen moves on.
		WXPayStandIn.answerPaid(true);
		PaymentModeActivity payment = Robolectric.buildActivity(PaymentModeActivity.class, payIntent).setup().get();
		assertTrue(texts(payment).contains("应付金额：50.00元"));
		payment.findViewById(R.id.a4_pay_btn).performClick();
		answerWeixin();
		// The paid answer reaches the still-open confirm screen, which finishes and opens the
		// detail of the order it made.
		waitFor(confirm::isFinishing);
		assertEquals("1", status(made.getId()));
		Intent detailIntent = shadowOf(confirm).getNextStartedActivity();
		assertEquals(MyOrderDetail.class.getName(), detailIntent.getComponent().getClassName());
		assertEquals(made.getId(), orderOf(detailIntent).getId());
		MyOrderDetail detail = Robolectric.buildActivity(MyOrderDetail.class, detailIntent).setup().get();
		waitFor(() -> texts(detail).contains("待发货"));
		// A paid order's detail offers a refund.
		assertTrue(shown(detail, R.id.refund));
		assertTrue(texts(detail).contains("收货人：张三"));
	}

	@Test
	public void confirmOrderOpensTheDetailOfTheOrderThatThePaymentScreenHandsBack() {
		ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
		// Only the id is needed for the confirm screen to open the order's detail.
		ShopOrderData paid = row("5001");
		Intent request = new Intent(confirm, PaymentModeActivity.class);
		confirm.startActivityForResult(request, 1001);
		// Drains the payment screen's own start so the next started activity is the one the result
		// causes.
		shadowOf(confirm).getNextStartedActivity();
		shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("orderData", paid));
		Intent detail = shadowOf(confirm).getNextStartedActivity();
		assertEquals(MyOrderDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("5001", orderOf(detail).getId());
		// Handing back a paid order both opens its detail and closes the confirm screen.
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void aClosedConfirmScreenNoLongerHearsALaterPayment() throws Exception {
		AddressBean bean = new AddressBean();
		// Only the id is set; the confirm screen creates the order from the address id alone.
		bean.setId(Long.parseLong(addAddress("张三", "南山路1号")));
		ActivityController<ConfirmOrderActivity> first = Robolectric.buildActivity(ConfirmOrderActivity.class).setup();
		// The first confirm screen is closed and destroyed, so anything it registered must stop
		// hearing payments.
		first.get().findViewById(R.id.exit).performClick();
		first.pause().stop().destroy();

		ShopGoodsData g = new ShopGoodsData();
		g.setId("402");
		g.setGoodsName("老花镜");
		g.setPrice("49.00");
		// An empty picture path still lets the goods be confirmed.
		g.setGoodsImg("");
		g.setShopingCount("1");
		MyApplication.intentList.add(g);
		ConfirmOrderActivity second = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
		second.findViewById(R.id.confirm_address_ll).performClick();
		// Answers the address picker directly with the bean instead of building the address list.
		shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("address", bean));
		second.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		String id = orderOf(shadowOf(second).getNextStartedActivity()).getId();
		// the payment screen's answer, as it sends it when paid
		app.sendBroadcast(new Intent(WEIXIN_PAY).putExtra("weixin_result", 0));
		waitFor(second::isFinishing);
		// The open confirm screen opens exactly one detail, of its own order; a second start would
		// mean the destroyed screen still reacted.
		assertEquals(id, orderOf(shadowOf(app).getNextStartedActivity()).getId());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void addressesAreAddedEditedDeletedAndPickedBackByTheCaller() throws Exception {
		// With isModify true the address list manages addresses, so tapping a row opens the editor
		// rather than returning it.
		Intent own = new Intent(app, AddressActivity.class).putExtra("isModify", true);
		ActivityController<AddressActivity> ctl = Robolectric.buildActivity(AddressActivity.class, own).setup().visible();
		AddressActivity list = ctl.get();
		ListView lv = (ListView) list.findViewById(R.id.address_lv);

		// Adding opens the editor with flag "2"; editing an existing address uses flag "1".
		list.findViewById(R.id.btnContainer).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(RevampActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("2", add.getStringExtra("flag"));
		RevampActivity revamp = Robolectric.buildActivity(RevampActivity.class, add).setup().get();
		View root = revamp.getWindow().getDecorView();
		// A new address has nothing to delete, so the delete button stays hidden.
		assertFalse(shown(revamp, R.id.a4_revamp_delete));
		AppTestSupport.type(root, R.id.a4_revamp_name, "张三");
		AppTestSupport.type(root, R.id.a4_revamp_phone, "13900000000");
		AppTestSupport.type(root, R.id.a4_revamp_province, "广东");
		AppTestSupport.type(root, R.id.a4_revamp_city, "深圳");
		AppTestSupport.type(root, R.id.a4_revamp_local, "南山路1号");
		revamp.findViewById(R.id.a4_revamp_save).performClick();
		waitFor(revamp::isFinishing);
		// The list is reread when the screen resumes, so the test cycles pause and resume after
		// each editor closes.
		ctl.pause().resume();
		waitFor(() -> lv.getChildCount() == 1 && texts(lv).contains("广东深圳南山路1号"));

		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals("1", edit.getStringExtra("flag"));
		RevampActivity editor = Robolectric.buildActivity(RevampActivity.class, edit).setup().get();
		assertEquals("张三", ((TextView) editor.findViewById(R.id.a4_revamp_name)).getText().toString());
		AppTestSupport.type(editor.getWindow().getDecorView(), R.id.a4_revamp_local, "北环路2号");
		editor.findViewById(R.id.a4_revamp_save).performClick();
		waitFor(editor::isFinishing);
		ctl.pause().resume();
		waitFor(() -> texts(lv).contains("广东深圳北环路2号"));
		JSONArray onServer = new JSONObject(call("member/address/getList.do", "memberId", member)).getJSONArray("addressList");
		// Editing updated the one address in place instead of adding a second.
		assertEquals(1, onServer.length());

		// picked by a caller: the address comes back whole
		Intent pick = new Intent(app, AddressActivity.class).putExtra("isModify", false);
		AddressActivity picker = Robolectric.buildActivity(AddressActivity.class, pick).setup().visible().get();
		ListView plv = (ListView) picker.findViewById(R.id.address_lv);
		waitFor(() -> plv.getChildCount() == 1);
		plv.performItemClick(plv.getChildAt(0), 0, plv.getItemIdAtPosition(0));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		AddressBean back = (AddressBean) shadowOf(picker).getResultIntent().getSerializableExtra("address");
		assertEquals("北环路2号", back.getLocal());
		// The returned address carries the server's id, which the confirm screen sends when it
		// creates an order.
		assertEquals(onServer.getJSONObject(0).getLong("id"), back.getId());

		// deleted from the editor
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		RevampActivity deleter = Robolectric.buildActivity(RevampActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		deleter.findViewById(R.id.a4_revamp_delete).performClick();
		// Deletion waits for the dialog's right button before calling the server.
		pressDialogButton(R.id.core_dialog_right_btn);
		waitFor(deleter::isFinishing);
		// The server has dropped the address before the list is reloaded.
		assertEquals(0, new JSONObject(call("member/address/getList.do", "memberId", member)).getJSONArray("addressList").length());
		ctl.pause().resume();
		waitFor(() -> lv.getChildCount() == 0);
	}

	@Test
	public void anAddressTappedOnAReturnBeforeTheRefreshComesBackDoesNotFail() throws Exception {
		addAddress("张三", "南山路1号");
		ActivityController<AddressActivity> ctl = Robolectric.buildActivity(AddressActivity.class).setup().visible();
		ListView lv = (ListView) ctl.get().findViewById(R.id.address_lv);
		waitFor(() -> lv.getChildCount() == 1);
		// Resuming starts a fresh load, and the row is tapped by real touch events before that
		// load answers.
		ctl.pause().resume();
		View row = lv.getChildAt(0);
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// Down and up at the row's centre make a real tap, going through the list's own touch
		// handling rather than performItemClick.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// After the late answer the list still holds the one address, and the early tap has not
		// broken the screen.
		waitFor(() -> lv.getChildCount() == 1 && texts(lv).contains("广东深圳南山路1号"));
	}

	@Test
	public void paymentAnsweredUnpaidLeavesTheOrderAndPaidTellsTheServerAndTheLists() throws Exception {
		// An unpaid order for one unit of goods 102, opened in its detail from a bare row.
		String id = order(addAddress("张三", "南山路1号"), "102", 1);
		MyOrderDetail detail = Robolectric.buildActivity(MyOrderDetail.class,
				new Intent(app, MyOrderDetail.class).putExtra("orderData", row(id))).setup().get();
		waitFor(() -> shown(detail, R.id.pay_pay));
		detail.findViewById(R.id.pay_pay).performClick();
		Intent payIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PaymentModeActivity.class.getName(), payIntent.getComponent().getClassName());
		// Paying from the detail leaves payfrom unset, unlike the confirm screen, which passes
		// "order".
		assertNull(payIntent.getStringExtra("payfrom"));

		// setUp left payment answers unpaid, so this attempt must leave the order as it was.
		PaymentModeActivity unpaid = Robolectric.buildActivity(PaymentModeActivity.class, payIntent).setup().get();
		unpaid.findViewById(R.id.a4_pay_btn).performClick();
		answerWeixin();
		waitFor(unpaid::isFinishing);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals("0", status(id));
		// An unpaid answer announces no order change.
		assertFalse(broadcast(ORDER_CHANGE));

		WXPayStandIn.answerPaid(true);
		// The same intent is used again for the second, paid attempt.
		PaymentModeActivity paid = Robolectric.buildActivity(PaymentModeActivity.class, payIntent).setup().get();
		paid.findViewById(R.id.a4_pay_btn).performClick();
		answerWeixin();
		waitFor(paid::isFinishing);
		assertEquals("1", status(id));
		// The server records a pay time once paid.
		assertFalse(serverOrder(id).getString("payTime").isEmpty());
		assertTrue(broadcast(ORDER_CHANGE));
		// Only the order change is announced; the WEIXIN_PAY action is left for a confirm screen.
		assertFalse(broadcast(WEIXIN_PAY));
		// the open detail hears the change and reloads
		waitFor(() -> shown(detail, R.id.refund) && !shown(detail, R.id.pay_pay));

		// WeChat's refresh reaches AppRegister, which registers the app again
		Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		assertTrue(shadowOf(app).getReceiversForIntent(refresh).stream().anyMatch(r -> r instanceof AppRegister));
	}

	@Test
	public void myOrdersShowTheTabsByStatusAndEachRowButtonActs() throws Exception {
		String addr = addAddress("张三", "南山路1号");
		// Three orders in three states: unpaid, paid, and paid then shipped.
		String unpaid = order(addr, "101", 1);
		String paid = order(addr, "102", 1);
		pay(paid);
		String shipped = order(addr, "103", 1);
		pay(shipped);
		server.shipOrder(shipped);

		MyProductionOrder screen = Robolectric.buildActivity(MyProductionOrder.class).setup().visible().get();
		ProOrderAllFragment all = fragment(screen, ProOrderAllFragment.class);
		ListView lv = listOf(all);
		// newest first, each order a header, its items and a footer
		waitFor(() -> lv.getAdapter().getCount() == 9 + lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		assertTrue(texts(rowAt(lv, 0)).contains("已发货"));
		assertTrue(texts(rowAt(lv, 1)).contains("低脂牛奶 12盒"));
		// Row 5 is the paid order's footer, which offers a refund.
		assertTrue(texts(rowAt(lv, 5)).contains("申请退款"));
		assertTrue(texts(rowAt(lv, 7)).contains("无糖燕麦片"));

		ListView pays = listOf(fragment(screen, ProOrderPayFragment.class));
		// The unpaid tab lists only the unpaid order, 3 rows.
		waitFor(() -> pays.getAdapter().getCount() == 3 + pays.getHeaderViewsCount() + pays.getFooterViewsCount());
		// radio_receive selects pager page 3.
		screen.findViewById(R.id.radio_receive).performClick();
		assertEquals(3, ((ViewPager) screen.findViewById(R.id.viewPager_content)).getCurrentItem());

		// the shipped order: logistics, then confirm receipt
		rowAt(lv, 2).findViewById(R.id.send_logistics).performClick();
		Intent logistics = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShopLogisticsActivity.class.getName(), logistics.getComponent().getClassName());
		assertEquals(shipped, orderOf(logistics).getId());
		rowAt(lv, 2).findViewById(R.id.send_receive).performClick();
		pressDialogButton(R.id.core_dialog_right_btn);
		// Confirming receipt moves the order to "8", the footer then offers only logistics, and a
		// success toast shows.
		waitFor(() -> "8".equals(statusQuiet(shipped)) && texts(rowAt(lv, 2)).contains("查看物流")
				&& ShadowToast.showedToast("操作成功"));

		// the paid order: refund
		rowAt(lv, 5).findViewById(R.id.refund).performClick();
		Intent refund = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderRefundActivity.class.getName(), refund.getComponent().getClassName());
		assertEquals(paid, orderOf(refund).getId());

		// the unpaid order: pay, then cancel
		rowAt(lv, 8).findViewById(R.id.pay_pay).performClick();
		Intent pay = shadowOf(screen).getNextStartedActivity();
		assertEquals(PaymentModeActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(unpaid, orderOf(pay).getId());
		rowAt(lv, 8).findViewById(R.id.pay_cancel).performClick();
		pressDialogButton(R.id.core_dialog_right_btn);
		// After cancelling, the order is "11" and its header at row 6 reads cancelled.
		waitFor(() -> "11".equals(statusQuiet(unpaid)) && texts(rowAt(lv, 6)).contains("已取消"));
		// The unpaid tab drops the cancelled order and is left with no data rows.
		waitFor(() -> pays.getAdapter().getCount() == pays.getHeaderViewsCount() + pays.getFooterViewsCount());
	}

	/**
	 * Wraps the checked exception of status in an AssertionError so it can be used inside waitFor
	 * conditions.
	 */
	private String statusQuiet(String id) {
		try {
			return status(id);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void ordersOnTheSecondPageAreTheOnesTappedAndActedOn() throws Exception {
		String addr = addAddress("张三", "南山路1号");
		// The oldest order is paid, so it alone offers a refund among 21 orders.
		String oldest = order(addr, "202", 1);
		pay(oldest);
		for (int i = 0; i < 20; i++) {
			order(addr, "401", 1);
		}
		MyProductionOrder screen = Robolectric.buildActivity(MyProductionOrder.class).setup().visible().get();
		ProOrderAllFragment all = fragment(screen, ProOrderAllFragment.class);
		ListView lv = listOf(all);
		// The first page holds 20 orders of one item each, 20 × 3 = 60 rows, so the oldest order
		// is not yet listed.
		waitFor(() -> lv.getAdapter().getCount() == 60 + lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		// Pulling up loads the next page, which adds the one remaining order's 3 rows.
		all.onPullUpToRefresh((PullToRefreshListView) all.getView().findViewById(R.id.proListView));
		waitFor(() -> lv.getAdapter().getCount() == 63 + lv.getHeaderViewsCount() + lv.getFooterViewsCount());

		// the last row: the oldest order's footer
		tapRow(lv, 62);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyOrderDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(oldest, orderOf(detail).getId());
		rowAt(lv, 62).findViewById(R.id.refund).performClick();
		assertEquals(oldest, orderOf(shadowOf(screen).getNextStartedActivity()).getId());

		// a footer tap on the unpaid tab opens its own order, not the next one
		ListView pays = listOf(fragment(screen, ProOrderPayFragment.class));
		waitFor(() -> pays.getAdapter().getCount() == 60 + pays.getHeaderViewsCount() + pays.getFooterViewsCount());
		// Reads the newest unpaid order from the server's first page to know which order heads the
		// tab.
		String newest = new JSONObject(call("shop/orders/list.do", "memberId", member, "status", "0", "pageNo", "1", "pageSize", "20"))
				.getJSONArray("ordersList").getJSONObject(0).getString("id");
		// Row 2 is the first order's footer, and tapping it must open that order, not the one
		// listed after it.
		tapRow(pays, 2);
		assertEquals(newest, orderOf(shadowOf(screen).getNextStartedActivity()).getId());
	}

	@Test
	public void everyTabListsOrdersWithoutTheirEmptyFieldsWholeAndTheirHttpsPictures() throws Exception {
		// Fields shared by both goods; goods 601 ends with an empty picture field, goods 602 adds
		// an https picture.
		String goods = "|3|毛巾|10.00|12.00|100|毛巾|4|1|1|2015-08-01 10:00:00|2015-08-02 10:00:00|";
		server.addGoods("601" + goods);
		server.addGoods("602" + goods + "https://127.0.0.1/yun/img/goods101.png");
		String addr = addAddress("张三", "南山路1号");
		String[] ids = new String[3];
		// Three orders of the same two goods, one unit each.
		for (int i = 0; i < 3; i++) {
			ids[i] = new JSONObject(call("shop/orders/create.do", "memberId", member, "addressId", addr,
					"buyGoods", "[{goodsId:601,goodsNum:1},{goodsId:602,goodsNum:1}]")).getJSONObject("orders").getString("ordersId");
		}
		// Order 0 stays unpaid, order 1 is paid and order 2 is paid and shipped.
		pay(ids[1]);
		pay(ids[2]);
		server.shipOrder(ids[2]);
		// no pay, delivery or completion time yet, no picture of goods 601: the lists leave them out
		server.dropEmptyOrderFields();
		MyProductionOrder screen = Robolectric.buildActivity(MyProductionOrder.class).setup().visible().get();
		// Each pair names a tab's fragment and the status text its first header row must show.
		Object[][] tabs = { { ProOrderAllFragment.class, "已发货" }, { ProOrderPayFragment.class, "待付款" },
				{ ProDropshipFragment.class, "待发货" }, { ProMyOrderFragment.class, "已发货" } };
		for (Object[] tab : tabs) {
			// The ProDropshipFragment page is brought up by clicking radio_receive, then the test
			// waits for the fragment's view to exist before reading its list.
			if (tab[0] == ProDropshipFragment.class) {
				screen.findViewById(R.id.radio_receive).performClick();
			}
			Fragment f = fragment(screen, ((Class<?>) tab[0]).asSubclass(Fragment.class));
			waitFor(() -> f.getView() != null);
			ListView lv = listOf(f);
			// With two items an order takes 4 rows, so the all tab lists 3 × 4 = 12 and each
			// status tab one order's 4.
			int rows = f instanceof ProOrderAllFragment ? 12 : 4;
			waitFor(() -> lv.getAdapter().getCount() == rows + lv.getHeaderViewsCount() + lv.getFooterViewsCount());
			assertTrue(texts(rowAt(lv, 0)).contains((String) tab[1]));
			// Row 3 is the first order's footer, summing both goods to 20.00.
			assertTrue(texts(rowAt(lv, 3)).contains("合计： 20.00元"));
			// Row 2 is the second item row; its picture must load even though some fields were
			// left out of the answer.
			ImageView picture = (ImageView) rowAt(lv, 2).findViewById(R.id.leftImage);
			waitFor(() -> picture.getDrawable() != null);
		}
	}

	@Test
	public void anAccountLoggedInElsewhereGetsTheReloginDialogFromTheOrderListsAndTheConfirmScreen() throws Exception {
		AddressBean bean = new AddressBean();
		bean.setId(Long.parseLong(addAddress("张三", "南山路1号")));
		// Logs in, then has the server report the member as logged in elsewhere.
		call("user/loginmember.do", "phone_number", PHONE, "password", "123456");
		server.forceLoggedInElsewhere(member);
		// Opening the order lists alone must bring up the relogin dialog.
		Robolectric.buildActivity(MyProductionOrder.class).setup().visible();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("您的账号在其它地方登入，是 否要重新登入",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_message)).getText().toString());
		// Clears the recorded dialogs so the next check sees only the confirm screen's dialog.
		ShadowDialog.reset();

		ShopGoodsData g = new ShopGoodsData();
		g.setId("402");
		g.setGoodsName("老花镜");
		g.setPrice("49.00");
		g.setGoodsImg("");
		g.setShopingCount("1");
		MyApplication.intentList.add(g);
		ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class).setup().get();
		confirm.findViewById(R.id.confirm_address_ll).performClick();
		shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("address", bean));
		confirm.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("您的账号在其它地方登入，是 否要重新登入",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_message)).getText().toString());
		// The confirm screen shows the relogin dialog instead of opening payment.
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}

	@Test
	public void orderDetailShowsTheServersOrderAndItsButtonsFollowTheStatus() throws Exception {
		// Two units of goods 201 give the 176.00 total asserted below, 88.00 each.
		String id = order(addAddress("李四", "北环路2号"), "201", 2);
		pay(id);
		server.shipOrder(id);
		server.dropEmptyOrderFields(); // no completion time yet: the detail leaves it out
		MyOrderDetail detail = Robolectric.buildActivity(MyOrderDetail.class,
				new Intent(app, MyOrderDetail.class).putExtra("orderData", row(id))).setup().get();
		waitFor(() -> texts(detail).contains("已发货"));
		String shown = texts(detail);
		assertTrue(shown, shown.contains("钙片"));
		assertTrue(shown.contains("数量：2"));
		assertTrue(shown.contains("合计： 176.00元"));
		assertTrue(shown.contains("收货人：李四"));
		assertTrue(shown.contains("收货地址：广东深圳北环路2号"));
		// The shown delivery time is the server's own value.
		assertTrue(shown.contains("发货时间：" + serverOrder(id).getString("deliverTime")));
		assertFalse(shown.contains("成交时间"));

		detail.findViewById(R.id.send_logistics).performClick();
		assertEquals(ShopLogisticsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.send_receive).performClick();
		// Receipt is confirmed only through the dialog's right button.
		pressDialogButton(R.id.core_dialog_right_btn);
		waitFor(() -> texts(detail).contains("已完成"));
		assertEquals("8", status(id));
		// a finished order: only "view logistics", and it opens the order's trace
		assertFalse(shown(detail, R.id.send_receive));
		assertFalse(shown(detail, R.id.send_logistics));
		assertTrue(shown(detail, R.id.complete_logistics));
		// Once finished, the complete_logistics button opens the logistics screen for this order.
		detail.findViewById(R.id.complete_logistics).performClick();
		Intent trace = shadowOf(detail).getNextStartedActivity();
		assertNotNull(trace);
		assertEquals(ShopLogisticsActivity.class.getName(), trace.getComponent().getClassName());
		assertEquals(id, orderOf(trace).getId());
	}

	@Test
	public void orderDetailCancelsAnUnpaidOrderAndToastsTheServersRefusal() throws Exception {
		// Three units make it unpaid until paid on the server below.
		String id = order(addAddress("张三", "南山路1号"), "101", 3);
		MyOrderDetail detail = Robolectric.buildActivity(MyOrderDetail.class,
				new Intent(app, MyOrderDetail.class).putExtra("orderData", row(id))).setup().get();
		waitFor(() -> shown(detail, R.id.pay_cancel));
		// paid meanwhile elsewhere: the server refuses and says why
		pay(id);
		detail.findViewById(R.id.pay_cancel).performClick();
		pressDialogButton(R.id.core_dialog_right_btn);
		waitFor(() -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
		// The refused cancel leaves the order paid.
		assertEquals("1", status(id));

		// A second, untouched unpaid order that the detail can cancel.
		String other = order(addAddress("张三", "南山路1号"), "101", 1);
		MyOrderDetail second = Robolectric.buildActivity(MyOrderDetail.class,
				new Intent(app, MyOrderDetail.class).putExtra("orderData", row(other))).setup().get();
		waitFor(() -> shown(second, R.id.pay_cancel));
		second.findViewById(R.id.pay_cancel).performClick();
		pressDialogButton(R.id.core_dialog_right_btn);
		waitFor(() -> texts(second).contains("已取消"));
		assertEquals("11", status(other));
		assertFalse(shown(second, R.id.pay_cancel));
		assertFalse(shown(second, R.id.pay_pay));
		// A successful cancel announces the order change.
		assertTrue(broadcast(ORDER_CHANGE));
	}

	@Test
	public void refundSendsTheChosenReasonAndNoteAndOnlyOnce() throws Exception {
		String id = order(addAddress("张三", "南山路1号"), "102", 2);
		pay(id);
		ShopOrderData o = row(id);
		// The refund screen sends the price it is given, which ends the server's refund record.
		o.setPrice("76.00");
		OrderRefundActivity refund = Robolectric.buildActivity(OrderRefundActivity.class,
				new Intent(app, OrderRefundActivity.class).putExtra("orderData", o)).setup().get();
		// Choosing this reason row sets the reason text sent with the refund.
		refund.findViewById(R.id.refund_discontent_rlt).performClick();
		// The note is typed with surrounding spaces, and the server records it without them.
		AppTestSupport.type(refund.getWindow().getDecorView(), R.id.refund_intro_edit, "  买多了  ");
		refund.findViewById(R.id.submit_btn).performClick();
		// A second tap while the request is pending must not send another refund.
		refund.findViewById(R.id.submit_btn).performClick();
		assertEquals("申请退款中，请稍候", ShadowToast.getTextOfLatestToast());
		waitFor(refund::isFinishing);
		assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", status(id));
		// The server keeps reason, note and price joined by "|", and only one refund is recorded.
		assertEquals("不想购买了|买多了|76.00", server.refundOf(id));
		assertTrue(broadcast(ORDER_CHANGE));

		// a second refund of the same order is refused with the server's words, and the screen stays
		OrderRefundActivity again = Robolectric.buildActivity(OrderRefundActivity.class,
				new Intent(app, OrderRefundActivity.class).putExtra("orderData", o)).setup().get();
		again.findViewById(R.id.submit_btn).performClick();
		waitFor(() -> "该订单不能申请退款".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		// The refused request leaves the stored refund unchanged.
		assertEquals("不想购买了|买多了|76.00", server.refundOf(id));
	}

	@Test
	public void logisticsShowTheOrdersGoodsAndTheDeliveryTrace() throws Exception {
		String id = order(addAddress("张三", "南山路1号"), "301", 1);
		pay(id);
		ShopOrderData o = row(id);
		// The logistics screen is given the server's order number besides the id.
		o.setOrderNo(serverOrder(id).getString("orderNo"));

		ShopLogisticsActivity before = Robolectric.buildActivity(ShopLogisticsActivity.class,
				new Intent(app, ShopLogisticsActivity.class).putExtra("orderData", o)).setup().get();
		waitFor(() -> texts(before).contains("电子血压计"));
		// Before shipping the goods still show, but the source label has nothing after its prefix.
		assertEquals("信息来源：", ((TextView) before.findViewById(R.id.logistics_name_tv)).getText().toString());

		server.shipOrder(id);
		ShopLogisticsActivity after = Robolectric.buildActivity(ShopLogisticsActivity.class,
				new Intent(app, ShopLogisticsActivity.class).putExtra("orderData", o)).setup().get();
		// After shipping, the screen shows the delivery trace and its carrier.
		waitFor(() -> texts(after).contains("商家已发货，快件已被顺丰速运揽收"));
		assertEquals("信息来源：顺丰速运", ((TextView) after.findViewById(R.id.logistics_name_tv)).getText().toString());
		// The waybill number is shown after its label and begins with the asserted prefix.
		assertTrue(((TextView) after.findViewById(R.id.logistics_no_tv)).getText().toString().startsWith("运单编号：SF"));
		assertTrue(texts(after).contains("电子血压计"));
	}

	@Test
	public void payOrderScreenShowsItsItemsAndTheAddressPickedForIt() {
		ShopGoodsData a = new ShopGoodsData();
		a.setId("101");
		a.setGoodsName("无糖燕麦片");
		a.setPrice("25.00");
		a.setGoodsImg("https://127.0.0.1/yun/img/goods101.png");
		a.setShopingCount("2");
		MyApplication.intentList.add(a);
		// a rotation rebuilds the screen with the same goods
		PayOrderActivity screen = Robolectric.buildActivity(PayOrderActivity.class).setup().visible().recreate().get();
		assertTrue(texts(screen).contains("无糖燕麦片"));
		// Two units at 25.00 give 50.0.
		assertTrue(texts(screen).contains("总金额：50.0元"));
		View row = ((ListView) screen.findViewById(R.id.pay_order_lv)).getChildAt(0);
		waitFor(() -> ((ImageView) row.findViewById(R.id.confirm_im)).getDrawable() != null);
		// a typed count reaches the total; with the box emptied, minus and plus step from the last count
		EditText count = (EditText) row.findViewById(R.id.num_et);
		// A typed count updates the total: 3 × 25.00 = 75.0.
		count.setText("3");
		waitFor(() -> texts(screen).contains("总金额：75.0元"));
		// With the box empty, minus steps from the last count, 3 down to 2, and plus from 2 back
		// up to 3.
		count.setText("");
		row.findViewById(R.id.sub_btn).performClick();
		assertEquals("2", count.getText().toString());
		count.setText("");
		row.findViewById(R.id.add_btn).performClick();
		assertEquals("3", count.getText().toString());

		screen.findViewById(R.id.confirm_address_ll).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// The address request resolves to an activity inside this app's package.
		assertEquals(app.getPackageName(), pick.getComponent().getPackageName());
		assertNotNull(app.getPackageManager().resolveActivity(pick, 0));
		AddressBean bean = new AddressBean();
		// A whole address handed back as the picker's result.
		bean.setId(7);
		bean.setName("张三");
		bean.setPhone("13900000000");
		bean.setProvince("广东");
		bean.setCity("深圳");
		bean.setLocal("南山路1号");
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", bean));
		// Name and phone are joined by three spaces, and the address by plain concatenation.
		assertEquals("张三   13900000000", ((TextView) screen.findViewById(R.id.name)).getText().toString());
		assertEquals("广东深圳南山路1号", ((TextView) screen.findViewById(R.id.address)).getText().toString());

		screen.findViewById(R.id.confirm_btn).performClick();
		// Confirming with goods and an address opens the payment screen.
		assertEquals(PaymentModeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
