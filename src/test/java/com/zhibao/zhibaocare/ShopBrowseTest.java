/*
 * Robolectric tests of the shopping screens: the discover entries, store category tabs with paged
 * goods grids, search, goods detail, the local cart, favourites, the hobby list, the
 * neighbourhood-service sample screens and the dialog shown when the account is logged in
 * elsewhere. Each test gets a new server and an empty MyApplication.intentList, the static list of
 * goods that order confirmation receives; logIn writes the logged-in state only in tests that call
 * it. Goods and favourites are seeded on the server through addGoods and call, cart rows through
 * the app's content provider, and counts are read back with SQL through Access. Checks use started
 * intents, shown texts, adapter counts without header and footer rows, and the server's own lists.
 */
package com.zhibao.zhibaocare;

import static com.zhibao.zhibaocare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmenex.shopwall.adapter.MyViewPagerAdapter;
import com.belmenex.shopwall.fragment.StoreSortInfoAllFragment;
import com.cymevex.app.data.ShopGoodsData;
import com.cymevex.app.db.Access;
import com.cymevex.app.db.ProductionColumns;
import com.cymevex.app.discover.AmbitusServreActivity;
import com.cymevex.app.discover.AppraiseActivity;
import com.cymevex.app.discover.ConfirmOrderActivity;
import com.cymevex.app.discover.DisAmbitusActivity;
import com.cymevex.app.discover.DisCollectActivity;
import com.cymevex.app.discover.DisHobbyActivity;
import com.cymevex.app.discover.DisServerSortActivity;
import com.cymevex.app.discover.DisShopingActivity;
import com.cymevex.app.discover.DisStoreActivity;
import com.cymevex.app.discover.MyOrderActivity;
import com.cymevex.app.discover.MyProductionOrder;
import com.cymevex.app.discover.OrderDetailActivity;
import com.cymevex.app.discover.ProductionDetailActivity;
import com.cymevex.app.discover.SearchMerchantActivity;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.ui.activity.EnterActivity;
import com.cymevex.app.ui.activity.MainActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.YunServer;

@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {
	/**
	 * Phone of the member that logIn and the relogin test register.
	 */
	private static final String PHONE = "13800000011";
	private YunServer server;
	private Application app;
	/**
	 * Member id set by logIn; tests that never log in leave it null.
	 */
	private String member;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// intentList is static, so it is emptied here so size checks see only this test's goods.
		MyApplication.intentList.clear();
	}

	@After
	public void tearDown() {
		waitFor(AppTestSupport::answered);
		server.stop();
		System.clearProperty("yun.server");
	}

	/** Registers and writes the logged-in prefs the way EnterActivity.saveMember does. */
	private void logIn() {
		// Registers on the server and looks the member id up; there is no server login call, only
		// the preferences that mark the app as logged in.
		AppTestSupport.register(server, PHONE, "123456");
		member = server.memberId(PHONE);
		PreferenceUtil.saveBindActive(app, PHONE, member, "123456");
		PreferenceUtil.setBooleanValue(app, PreferenceUtil.IS_LOGIN, true);
	}

	private static String texts(Activity a) {
		// The visible texts are joined into one string so tests can look for text anywhere on the
		// screen.
		return AppTestSupport.visibleTexts(a.getWindow().getDecorView()).toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String next(Activity a) {
		// Consumes the next started intent and returns its class name, or null when nothing
		// started.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Taps the row of the data index as the list does: its position counts the list's header rows. */
	private static void tapRow(AbsListView lv, int index) {
		// A ListView counts header rows in its positions while a GridView has none; children exist
		// only for visible rows, so the child index is the position less the first visible one.
		// With one header and the list at the top, index 0 is position 1 and child 1.
		waitFor(() -> lv.getChildCount() > 0);
		int pos = index + (lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0);
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
	}

	private static View rowView(ListView lv, int index) {
		// Same offset as tapRow, without the click.
		waitFor(() -> lv.getChildCount() > 0);
		int pos = index + lv.getHeaderViewsCount();
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static ShopGoodsData goodsOf(Intent i) {
		return (ShopGoodsData) i.getSerializableExtra("goodData");
	}

	private static void pressDialogButton(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails when the latest dialog is not showing, rather than clicking a dismissed one.
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
	}

	/** More goods of category 3 (日用), so that its lists run over one page of 20. */
	private void addGoods(int n) {
		for (int i = 0; i < n; i++) {
			server.addGoods((500 + i) + "|3|测试毛巾" + i + "|10.00|12.00|100|毛巾|4|1|" + (i + 1)
					+ "|2015-08-01 10:00:00|2015-08-02 10:00:00|/yun/img/goods" + (500 + i) + ".png");
		}
	}

	private String call(String path, String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		// kv holds key then value, so its length must be even or the last key has no value.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return server.call(path, p);
	}

	/**
	 * Inserts a cart row through the app's content provider and returns that row's own Uri; user
	 * is the member id, or empty for an anonymous row.
	 */
	private Uri cartRow(String id, String name, String price, int count, String user) {
		ContentValues v = new ContentValues();
		v.put("PRO_NAME", name);
		v.put("PRO_URL", "http://127.0.0.1/yun/goods/" + id + ".html");
		v.put("PRO_PRICE", price);
		v.put("PRO_PROID", id);
		v.put("PRO_PROCOUNT", count);
		v.put("PRO_FAVORIT", 0);
		v.put("UER_ID", user);
		v.put("PRO_PROIMAGEURL", "http://127.0.0.1/yun/img/goods" + id + ".png");
		return app.getContentResolver().insert(ProductionColumns.CONTENT_URI, v);
	}

	private static String count(String id) {
		// Reads only the first row with that goods id, or null when there is none, so with rows of
		// several users it reports whichever the query returns first.
		List<Map<String, String>> rows = Access.getListMap("select PRO_PROCOUNT from T_PRO where PRO_PROID='" + id + "'");
		return rows.isEmpty() ? null : rows.get(0).get("PRO_PROCOUNT");
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void discoverTabOpensItsFiveEntriesAndAsksALoginForThree() {
		// No logIn yet: the logged-out entries are checked first.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.tab_find)).performClick();
		// Waits until the discover tab's layout is inflated.
		waitFor(() -> main.findViewById(R.id.collect) != null);
		int[] ids = { R.id.ambitus, R.id.hobby, R.id.collect, R.id.store, R.id.shoping };
		String enter = EnterActivity.class.getName();
		// The first three entries need a login and open the login screen; store and cart open
		// logged out.
		String[] loggedOut = { enter, enter, enter, DisStoreActivity.class.getName(), DisShopingActivity.class.getName() };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(loggedOut[i], next(main));
		}
		// After logIn only the three entries that needed it are checked again.
		logIn();
		String[] loggedIn = { DisServerSortActivity.class.getName(), DisHobbyActivity.class.getName(), DisCollectActivity.class.getName() };
		for (int i = 0; i < loggedIn.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(loggedIn[i], next(main));
		}
	}

	@Test
	public void storeShowsCategoryTabsWithPagedGoodsGridsAndOpensDetailAndOrders() {
		// Category 3 then holds 23 goods: pages of 20 give 20 rows, and 23 after the next page.
		addGoods(21);
		DisStoreActivity store = Robolectric.buildActivity(DisStoreActivity.class).setup().get();
		RadioGroup tabs = (RadioGroup) store.findViewById(R.id.tabs_rg);
		waitFor(() -> tabs.getChildCount() == 4);
		String[] names = { "食品", "保健", "日用", "器械" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) store.findViewById(R.id.viewPager_content);
		tabs.getChildAt(2).performClick();
		// Clicking the third tab moves the pager to page 2 and checks that tab.
		assertEquals(2, pager.getCurrentItem());
		assertTrue(((RadioButton) tabs.getChildAt(2)).isChecked());
		// The adapter's fragment for page 2 is used to reach its grid and its refresh callbacks.
		StoreSortInfoAllFragment page = (StoreSortInfoAllFragment) ((MyViewPagerAdapter) pager.getAdapter()).getItem(2);
		waitFor(() -> page.getView() != null);
		PullToRefreshGridView grid = (PullToRefreshGridView) page.getView().findViewById(R.id.storeAll);
		GridView gv = grid.getRefreshableView();
		waitFor(() -> gv.getAdapter().getCount() == 20);
		// A pull up appends page 2 (20 plus 3 rows); the pull down reloads page 1 alone, back to
		// 20.
		page.onPullUpToRefresh(grid);
		waitFor(() -> gv.getAdapter().getCount() == 23);
		page.onPullDownToRefresh(grid);
		waitFor(() -> gv.getAdapter().getCount() == 20);
		assertEquals("防滑拖鞋", ((ShopGoodsData) gv.getAdapter().getItem(0)).getGoodsName());

		tapRow(gv, 1);
		Intent detail = shadowOf(store).getNextStartedActivity();
		assertEquals(ProductionDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The grid has no header rows, so index 1 is the second goods shown.
		assertEquals("402", goodsOf(detail).getId());

		// 我的订单: logged out it asks for the login first, logged in it opens the goods orders
		store.findViewById(R.id.title_right_btn).performClick();
		Intent login = shadowOf(store).getNextStartedActivity();
		assertEquals(EnterActivity.class.getName(), login.getComponent().getClassName());
		// The default passed is true, so the login screen must get the extra set to false.
		assertFalse(login.getBooleanExtra("isJumptoMain", true));
		logIn();
		store.findViewById(R.id.title_right_btn).performClick();
		assertEquals(MyProductionOrder.class.getName(), next(store));
		store.findViewById(R.id.search_llt).performClick();
		assertEquals(SearchMerchantActivity.class.getName(), next(store));
	}

	@Test
	public void searchFindsGoodsByNamePageByPageAndTapsOpenTheTappedOne() {
		addGoods(21);
		SearchMerchantActivity search = Robolectric.buildActivity(SearchMerchantActivity.class).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.filter_edit);
		// the user types in the box, so it has the focus (Robolectric keeps its own current focus)
		edit.requestFocus();
		shadowOf(search).setCurrentFocus(edit);
		edit.setText("不存在的东西");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A query without matches shows the no-results view.
		waitFor(() -> search.findViewById(R.id.goods_search_no).getVisibility() == View.VISIBLE);

		edit.setText("毛巾");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.listView);
		ListView lv = list.getRefreshableView();
		// Data rows are the adapter count less header and footer rows; 20 is one full page of the
		// 21 matching test towels.
		waitFor(() -> list.getVisibility() == View.VISIBLE && lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 20);
		assertEquals(View.GONE, search.findViewById(R.id.goods_search_no).getVisibility());
		search.onPullUpToRefresh(list);
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 21);
		// past the last page the found goods stay, and that page is asked again on the next pull
		search.onPullUpToRefresh(list);
		waitFor(AppTestSupport::answered);
		assertEquals(View.VISIBLE, list.getVisibility());
		for (int i = 0; i < 20; i++) {
			server.addGoods((600 + i) + "|3|大毛巾" + i + "|10.00|12.00|100|毛巾|4|1|1|2015-08-01 10:00:00|2015-08-02 10:00:00|/yun/img/goods600.png");
		}
		// With 41 towels now, pages of 20 hold 20, 20 and 1, so asking page 3 again adds one row:
		// 22.
		search.onPullUpToRefresh(list);
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 22);

		// a tap opens the goods of the tapped row (the list's header row is not data)
		edit.setText("燕麦");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1);
		tapRow(lv, 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(ProductionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("无糖燕麦片", goodsOf(detail).getGoodsName());
		search.findViewById(R.id.search_cannal_btn).performClick();
		// The cancel button finishes the search screen.
		assertTrue(search.isFinishing());
	}

	private ProductionDetailActivity openDetail(String id) throws Exception {
		// Searches every goods, page 1 of size 20, and copies the fields of the one with this id
		// into a bean like a search row; an id not on that page leaves the bean empty.
		JSONObject g = new JSONObject(call("shop/goods/search.do", "goodsName", "", "pageNo", "1", "pageSize", "20"));
		JSONArray list = g.getJSONArray("goodsList");
		ShopGoodsData data = new ShopGoodsData();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			if (o.getString("id").equals(id)) {
				data.setId(id);
				data.setGoodsName(o.getString("goodsName"));
				data.setPrice(o.getString("price"));
				data.setGoodsImg(o.getString("goodsImg"));
				data.setKeyword(o.getString("keyword"));
				data.setDetailUrl(o.getString("detailUrl"));
				// The goods starts as not a favourite.
				data.setFavFlag("0");
			}
		}
		Intent i = new Intent(app, ProductionDetailActivity.class).putExtra("goodData", data);
		ProductionDetailActivity detail = Robolectric.buildActivity(ProductionDetailActivity.class, i).setup().get();
		// the server's detail brings the original price, which the search row lacks
		waitFor(() -> !text(detail, R.id.beforPrice).contains("null"));
		return detail;
	}

	@Test
	public void goodsDetailShowsServerDetailAddsToCartFavouritesAndBuysNow() throws Exception {
		logIn();
		ProductionDetailActivity detail = openDetail("101");
		assertEquals("无糖燕麦片", text(detail, R.id.productionName));
		assertEquals("25.00元", text(detail, R.id.currentPrice));
		assertEquals("收藏", text(detail, R.id.favoriting));
		// A cart row of count 0 already exists for goods 101 once the detail screen is open.
		assertEquals("0", count("101"));
		detail.findViewById(R.id.title_right_text).performClick();

		detail.findViewById(R.id.shopingcart).performClick();
		detail.findViewById(R.id.shopingcart).performClick();
		// Each cart tap adds one to the same row: two taps make 2.
		assertEquals("2", count("101"));
		assertEquals(detail.getString(com.zhibao.store.R.string.production_add_to_shopping_car), ShadowToast.getTextOfLatestToast());
		// A logged-in member's cart row carries the member id.
		assertEquals(member, Access.getListMap("select UER_ID from T_PRO").get(0).get("UER_ID"));

		detail.findViewById(R.id.favoriting).performClick();
		waitFor(() -> "已收藏".equals(text(detail, R.id.favoriting)));
		String favs = call("shop/favorite/list.do", "memberId", member);
		assertEquals(1, new JSONObject(favs).getJSONArray("favoriteList").length());
		// A change of favourite is also broadcast on the fav.change action.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> "com.zhibao.store.shop.goods.fav.change".equals(b.getAction())));
		detail.findViewById(R.id.favoriting).performClick();
		waitFor(() -> "收藏".equals(text(detail, R.id.favoriting)));
		// Tapping again removes the favourite on the server.
		assertEquals(0, new JSONObject(call("shop/favorite/list.do", "memberId", member)).getJSONArray("favoriteList").length());

		detail.findViewById(R.id.purchase).performClick();
		assertEquals(ConfirmOrderActivity.class.getName(), next(detail));
		// Buy now puts just this goods, count 1, into intentList for the order screen.
		assertEquals(1, MyApplication.intentList.size());
		assertEquals("1", MyApplication.intentList.get(0).getShopingCount());
		assertEquals("101", MyApplication.intentList.get(0).getId());
	}

	@Test
	public void cartAndFavouriteChangeOnlyTheRowOfTheUserAtHand() throws Exception {
		logIn();
		// A cart row of another user, count 3, that the steps below must leave alone.
		cartRow("101", "无糖燕麦片", "25.00", 3, "10999");
		openDetail("101").findViewById(R.id.favoriting).performClick();
		waitFor(() -> Access.getListMap("select * from T_PRO where PRO_FAVORIT='1'").size() > 0);
		// Logged out from here on, so the next cart tap goes to an anonymous row.
		PreferenceUtil.setBooleanValue(app, PreferenceUtil.IS_LOGIN, false);
		openDetail("101").findViewById(R.id.shopingcart).performClick();
		// Rows as user:count:favourite ordered by count: the member's favourite row with count 0,
		// the anonymous row with count 1, the other user's row with count 3.
		String rows = "select UER_ID||':'||PRO_PROCOUNT||':'||PRO_FAVORIT r from T_PRO order by PRO_PROCOUNT";
		assertEquals("[{r=" + member + ":0:1}, {r=:1:0}, {r=10999:3:0}]", Access.getListMap(rows).toString());
	}

	@Test
	public void aCartRowsOwnUriReadsUpdatesAndDeletesThatRow() {
		cartRow("101", "无糖燕麦片", "25.00", 1, "");
		Uri uri = cartRow("102", "钙片", "88.00", 2, "");
		// The row's Uri addresses that row alone: the read returns goods 102 only.
		Cursor c = app.getContentResolver().query(uri, new String[] { "PRO_PROID" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("102", c.getString(0));
		c.close();
		ContentValues v = new ContentValues();
		v.put("PRO_PROCOUNT", 5);
		// Update and delete through the row Uri each touch exactly one row, leaving 101 as it was.
		assertEquals(1, app.getContentResolver().update(uri, v, null, null));
		assertEquals("5", count("102"));
		assertEquals(1, app.getContentResolver().delete(uri, null, null));
		assertNull(count("102"));
		assertEquals("1", count("101"));
	}

	@Test
	public void goodsDetailLoggedOutKeepsAnAnonymousCartAndSendsFavouriteAndBuyToTheLogin() throws Exception {
		// Registered but not logged in: no login preferences are written.
		AppTestSupport.register(server, PHONE, "123456");
		ProductionDetailActivity detail = openDetail("202");
		detail.findViewById(R.id.shopingcart).performClick();
		assertEquals("1", count("202"));
		// An anonymous cart row has an empty user id.
		assertEquals("", Access.getListMap("select UER_ID from T_PRO").get(0).get("UER_ID"));
		for (int id : new int[] { R.id.favoriting, R.id.purchase }) {
			detail.findViewById(id).performClick();
			Intent login = shadowOf(detail).getNextStartedActivity();
			assertEquals(EnterActivity.class.getName(), login.getComponent().getClassName());
			assertFalse(login.getBooleanExtra("isJumptoMain", true));
		}
		// Neither tap put anything into intentList.
		assertEquals(0, MyApplication.intentList.size());
	}

	@Test
	public void cartShowsTheMembersRowsAndSelectsCountsDeletesTotalsAndChecksOut() {
		logIn();
		// The member owns 101 x1, 201 x2 and 301 x0; 202 is anonymous and the last two belong to
		// another user.
		cartRow("101", "无糖燕麦片", "25.00", 1, member);
		cartRow("201", "钙片", "88.00", 2, member);
		cartRow("202", "深海鱼油", "128.00", 1, "");
		cartRow("301", "电子血压计", "199.00", 0, member);
		cartRow("101", "无糖燕麦片", "25.00", 4, "10999");
		cartRow("201", "钙片", "88.00", 4, "10999");
		DisShopingActivity cart = Robolectric.buildActivity(DisShopingActivity.class).setup().get();
		ListView lv = (ListView) cart.findViewById(R.id.shoping_lv);
		waitFor(() -> lv.getChildCount() > 2);
		// Only two rows show: the anonymous row, the other user's rows and the member's row of
		// count 0 are left out.
		assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		String shown = texts(cart);
		assertTrue(shown, shown.contains("无糖燕麦片") && shown.contains("钙片") && !shown.contains("深海鱼油"));

		View first = rowView(lv, 0);
		// Choosing the first row puts 25.00 x1 into the total.
		first.findViewById(R.id.checkbox_llt).performClick();
		waitFor(() -> text(cart, R.id.shoping_tv).equals("总金额：25.0元"));
		first.findViewById(R.id.add_btn).performClick();
		// The plus button also writes the new count to the database.
		waitFor(() -> text(cart, R.id.shoping_tv).equals("总金额：50.0元"));
		assertEquals("2", count("101"));
		first.findViewById(R.id.sub_btn).performClick();
		waitFor(() -> text(cart, R.id.shoping_tv).equals("总金额：25.0元"));
		assertEquals("1", count("101"));

		cart.findViewById(R.id.check_box_ll).performClick();
		// Select all adds 25 x1 and 88 x2: 201.
		waitFor(() -> text(cart, R.id.shoping_tv).equals("总金额：201.0元"));
		assertTrue(((android.widget.CheckBox) cart.findViewById(R.id.shoping_check_box)).isChecked());

		rowView(lv, 1).performLongClick();
		// A long press opens the delete confirm; confirming removes the member's 201 row and the
		// total falls back to 25.
		pressDialogButton(R.id.core_dialog_right_btn);
		waitFor(() -> text(cart, R.id.shoping_tv).equals("总金额：25.0元"));
		assertTrue(Access.getListMap("select * from T_PRO where PRO_PROID='201' and UER_ID='" + member + "'").isEmpty());
		// another user's rows of the same goods keep their counts
		assertEquals("[{PRO_PROCOUNT=4}, {PRO_PROCOUNT=4}]", Access.getListMap("select PRO_PROCOUNT from T_PRO where UER_ID='10999'").toString());

		cart.findViewById(R.id.shoping_btn).performClick();
		// Checkout passes only the chosen remaining goods, 101.
		assertEquals(ConfirmOrderActivity.class.getName(), next(cart));
		assertEquals(1, MyApplication.intentList.size());
		assertEquals("101", MyApplication.intentList.get(0).getId());
	}

	@Test
	public void favouritesListPagesOpensTheTappedGoodsDeletesTheChosenAndReloadsOnChange() throws Exception {
		logIn();
		addGoods(21);
		for (int i = 0; i < 21; i++) {
			// Favourites 500 to 520 are saved in id order, so the newest is 520.
			call("shop/favorite/save.do", "memberId", member, "goodsId", String.valueOf(500 + i));
		}
		DisCollectActivity collect = Robolectric.buildActivity(DisCollectActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) collect.findViewById(R.id.collect_lv);
		ListView lv = list.getRefreshableView();
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 20);
		collect.onPullUpToRefresh(list);
		// The second page adds the 21st favourite.
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 21);

		// newest first; a tap opens the tapped row's goods
		tapRow(lv, 0);
		Intent detail = shadowOf(collect).getNextStartedActivity();
		assertEquals("测试毛巾20", goodsOf(detail).getGoodsName());
		// Goods opened from the favourites carry the favourite flag "1".
		assertEquals("1", goodsOf(detail).getFavFlag());

		collect.findViewById(R.id.title_right_text).performClick();
		// The title button switches into select mode and shows the delete buttons.
		assertEquals("完成", text(collect, R.id.title_right_text));
		assertEquals(View.VISIBLE, collect.findViewById(R.id.btn_container).getVisibility());
		tapRow(lv, 0);
		// Newest first, rows 0 and 2 are goods 520 and 518.
		tapRow(lv, 2);
		collect.findViewById(R.id.delete_btn).performClick();
		pressDialogButton(R.id.core_dialog_right_btn);
		// Both chosen favourites are deleted: 21 less 2 is 19, on screen and on the server.
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 19);
		JSONArray left = new JSONObject(call("shop/favorite/list.do", "memberId", member)).getJSONArray("favoriteList");
		assertEquals(19, left.length());
		for (int i = 0; i < left.length(); i++) {
			String g = left.getJSONObject(i).getString("goodsId");
			assertFalse(g, g.equals("520") || g.equals("518"));
		}

		call("shop/favorite/save.do", "memberId", member, "goodsId", "101");
		app.sendBroadcast(new Intent("com.zhibao.store.shop.goods.fav.change"));
		// The broadcast makes the list load again, and the favourite saved last comes first.
		waitFor(() -> ((com.belmenex.shopwall.data.FavGoodsData) lv.getItemAtPosition(lv.getHeaderViewsCount())).getGoods().getId().equals("101"));
	}

	@Test
	public void hobbyListShowsPagedGoodsOfTheMembersCategoriesAndOpensDetail() {
		logIn();
		addGoods(21);
		// A favourite gives the member a category whose goods the hobby list shows.
		call("shop/favorite/save.do", "memberId", member, "goodsId", "401");
		DisHobbyActivity hobby = Robolectric.buildActivity(DisHobbyActivity.class).setup().get();
		PullToRefreshGridView grid = (PullToRefreshGridView) hobby.findViewById(R.id.hobby_gv);
		GridView gv = grid.getRefreshableView();
		waitFor(() -> gv.getAdapter().getCount() == 20);
		hobby.onPullUpToRefresh(grid);
		// Pages of 20 as in the store: 20 rows, then 23 after the next page.
		waitFor(() -> gv.getAdapter().getCount() == 23);
		assertEquals("老花镜", ((ShopGoodsData) gv.getAdapter().getItem(0)).getGoodsName());
		tapRow(gv, 0);
		assertEquals("402", goodsOf(shadowOf(hobby).getNextStartedActivity()).getId());
		hobby.findViewById(R.id.exit).performClick();
		// The exit button finishes the screen.
		assertTrue(hobby.isFinishing());
	}

	@Test
	public void neighbourhoodServicesShowTheirSampleDataAndMoveBetweenScreens() {
		logIn();
		DisServerSortActivity sort = Robolectric.buildActivity(DisServerSortActivity.class).setup().get();
		GridView icons = (GridView) sort.findViewById(R.id.sort);
		// The service grid shows six icons.
		waitFor(() -> icons.getChildCount() == 6);
		// The image inside the fourth icon carries the click, not the cell itself.
		icons.getChildAt(3).findViewById(R.id.imageHead).performClick();
		assertEquals(AmbitusServreActivity.class.getName(), next(sort));
		sort.findViewById(R.id.server).performClick();
		assertEquals(DisAmbitusActivity.class.getName(), next(sort));
		sort.findViewById(R.id.title_right_text).performClick();
		assertEquals(MyOrderActivity.class.getName(), next(sort));

		DisAmbitusActivity people = Robolectric.buildActivity(DisAmbitusActivity.class).setup().get();
		waitFor(() -> texts(people).contains("邓超"));
		assertTrue(texts(people).contains("叫了家政服务25元/小时"));
		people.findViewById(R.id.ambitus_layout_server).performClick();
		assertEquals(AmbitusServreActivity.class.getName(), next(people));
		people.findViewById(R.id.title_right_text).performClick();
		assertEquals(MyOrderActivity.class.getName(), next(people));

		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView lv = (ListView) orders.findViewById(R.id.ambitus_order_lv);
		// Row 1 is an order still open: its detail shows it unfinished, with the confirm area
		// visible.
		tapRow(lv, 1);
		Intent open = shadowOf(orders).getNextStartedActivity();
		assertEquals("取消", open.getStringExtra("type"));
		assertEquals("家政服务", open.getStringExtra("name"));
		OrderDetailActivity unfinished = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		assertTrue(texts(unfinished).contains("未完成"));
		assertEquals(View.VISIBLE, unfinished.findViewById(R.id.ok_ll).getVisibility());

		// Row 0 is a finished order: its button opens the rating, and its detail shows the finish
		// time with no confirm area.
		rowView(lv, 0).findViewById(R.id.order_btn).performClick();
		assertEquals(AppraiseActivity.class.getName(), next(orders));
		tapRow(lv, 0);
		OrderDetailActivity done = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
		assertEquals("8-05  11:51", text(done, R.id.finish_time_tv));
		assertEquals(View.GONE, done.findViewById(R.id.ok_ll).getVisibility());
		done.findViewById(R.id.order_appraise_btn2).performClick();
		assertEquals(AppraiseActivity.class.getName(), next(done));
	}

	@Test
	@Config(qualifiers = "h640dp")
	public void aRecycledOrderRowOpensTheRatingOnlyForAnOrderToRate() {
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView lv = (ListView) orders.findViewById(R.id.ambitus_order_lv);
		// up to five rows show at once here, so as it scrolls a 取消 row gets a view that showed a 评价 row
		for (int step = -40; step < 40; step++) {
			// The first 40 steps scroll down 15 pixels each and the last 40 scroll back up the
			// same way.
			lv.scrollListBy(step < 0 ? 15 : -15);
			for (int i = 0; i < lv.getChildCount(); i++) {
				TextView button = (TextView) lv.getChildAt(i).findViewById(R.id.order_btn);
				button.performClick();
				// After every scroll each visible row's button is clicked: only a button reading
				// 评价 may open the rating, any other must start nothing.
				assertEquals("评价".equals(button.getText().toString()) ? AppraiseActivity.class.getName() : null, next(orders));
			}
		}
	}

	// ------------------------------------------------------------------ slips and rules

	@Test
	public void selectAllPutsEveryCartRowIntoTheTotalAndTheCheckoutEvenOffScreen() {
		logIn();
		// Ten rows at 1.00 x1 each, more than fit on screen.
		String[] ids = { "101", "102", "103", "201", "202", "301", "302", "303", "401", "402" };
		for (String id : ids) {
			cartRow(id, "商品" + id, "1.00", 1, member);
		}
		DisShopingActivity cart = Robolectric.buildActivity(DisShopingActivity.class).setup().get();
		ListView lv = (ListView) cart.findViewById(R.id.shoping_lv);
		waitFor(() -> lv.getChildCount() > 1);
		cart.findViewById(R.id.check_box_ll).performClick();
		// Select all counts every row, shown or not: 10 x 1.00 makes 10.0.
		waitFor(() -> text(cart, R.id.shoping_tv).equals("总金额：10.0元"));
		cart.findViewById(R.id.shoping_btn).performClick();
		assertEquals(ConfirmOrderActivity.class.getName(), next(cart));
		// Checkout carries all ten goods, off-screen rows included.
		assertEquals(10, MyApplication.intentList.size());
	}

	@Test
	public void theConfirmScreenLeavesTheCartsSelectionAlone() {
		logIn();
		cartRow("101", "无糖燕麦片", "25.00", 1, member);
		cartRow("201", "钙片", "88.00", 1, member);
		DisShopingActivity cart = Robolectric.buildActivity(DisShopingActivity.class).setup().get();
		ListView lv = (ListView) cart.findViewById(R.id.shoping_lv);
		waitFor(() -> lv.getChildCount() > 2);
		rowView(lv, 0).findViewById(R.id.checkbox_llt).performClick();
		rowView(lv, 1).findViewById(R.id.checkbox_llt).performClick();
		// Both rows chosen: 25 + 88 = 113.
		waitFor(() -> text(cart, R.id.shoping_tv).equals("总金额：113.0元"));
		cart.findViewById(R.id.shoping_btn).performClick();
		// Building the confirm screen runs its creation with the cart's intent before the test
		// returns to the cart.
		Robolectric.buildActivity(ConfirmOrderActivity.class, shadowOf(cart).getNextStartedActivity()).setup();

		// back in the cart: delete the second row; the first stays chosen
		rowView(lv, 1).performLongClick();
		pressDialogButton(R.id.core_dialog_right_btn);
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 1);
		waitFor(() -> true);
		// After the delete only the first row counts in the total, and it is still checked.
		assertEquals("总金额：25.0元", text(cart, R.id.shoping_tv));
		assertTrue(((android.widget.CheckBox) rowView(lv, 0).findViewById(R.id.adapter_checkbox)).isChecked());
	}

	@Test
	public void aLongPressOnAFavouriteStartsTheSelectMode() {
		logIn();
		call("shop/favorite/save.do", "memberId", member, "goodsId", "101");
		call("shop/favorite/save.do", "memberId", member, "goodsId", "102");
		DisCollectActivity collect = Robolectric.buildActivity(DisCollectActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) collect.findViewById(R.id.collect_lv)).getRefreshableView();
		waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2);
		assertEquals(View.GONE, collect.findViewById(R.id.btn_container).getVisibility());
		// The long press on the second row opens select mode and shows the delete buttons.
		rowView(lv, 1).performLongClick();
		assertEquals(View.VISIBLE, collect.findViewById(R.id.btn_container).getVisibility());
		waitFor(() -> rowView(lv, 1).findViewById(R.id.check_box).getVisibility() == View.VISIBLE);
		// the last row can be tapped (no header offset) and is the one chosen
		tapRow(lv, 1);
		assertTrue(((android.widget.CheckBox) rowView(lv, 1).findViewById(R.id.check_box)).isChecked());
		assertFalse(((android.widget.CheckBox) rowView(lv, 0).findViewById(R.id.check_box)).isChecked());
	}

	@Test
	public void aFavouritesScreenRebuiltByARotationLeavesOneListenerUntilItCloses() {
		logIn();
		ActivityController<DisCollectActivity> ctl = Robolectric.buildActivity(DisCollectActivity.class).setup();
		waitFor(AppTestSupport::answered);
		// Recreating the screen as a rotation does must still leave a single receiver registered.
		ctl.recreate();
		waitFor(AppTestSupport::answered);
		assertEquals(1, favListeners());
		ctl.get().findViewById(R.id.exit).performClick();
		// After exit and the remaining lifecycle steps no receiver is left.
		ctl.pause().stop().destroy();
		assertEquals(0, favListeners());
	}

	private long favListeners() {
		// Counts registered receivers whose filter holds the fav.change action.
		return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction("com.zhibao.store.shop.goods.fav.change")).count();
	}

	@Test
	public void anAccountLoggedInElsewhereGetsTheReloginDialogInStoreAndHobby() {
		logIn();
		// The member logs in on the server, then the server marks the account logged in elsewhere.
		call("user/loginmember.do", "phone_number", PHONE, "password", "123456");
		server.forceLoggedInElsewhere(member);
		DisStoreActivity store = Robolectric.buildActivity(DisStoreActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("您的账号在其它地方登入，是 否要重新登入",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_message)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		// Resetting ShadowDialog makes the next latest dialog the hobby screen's, not the store's.
		ShadowDialog.reset();

		DisHobbyActivity hobby = Robolectric.buildActivity(DisHobbyActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// With the relogin dialog shown, the hobby grid stays empty.
		assertEquals(0, ((PullToRefreshGridView) hobby.findViewById(R.id.hobby_gv)).getRefreshableView().getAdapter().getCount());
	}
}
