/*
 * Robolectric tests of the Remote tab of MainActivity, the SOS contact screens and the quick-dial
 * contact screens, each run against a server that setUp starts. setUp registers and logs in the
 * member on that server and writes the logged-in preferences by hand, so every test starts as a
 * logged-in member; bindElder adds an accepted binding and makes ELDER the parent id the screens
 * use. Tests click views, feed gallery, camera, crop and contacts-picker results back through
 * Robolectric shadows, then check toasts, started intents and, through held, what the server
 * really stored. Photo tests write generated PNG bytes to the Uri the app handed out and compare
 * them byte for byte with what the saved URL serves. Loss of network is faked through the
 * ConnectivityManager shadow in setOffline.
 */
package com.zhibao.zhibaocare;

import static com.zhibao.zhibaocare.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.cymevex.app.customview.PullToRefreshScrollView;
import com.cymevex.app.data.EmergencyBean;
import com.cymevex.app.data.LnkmanBean;
import com.cymevex.app.dialog.EditLinearLayout;
import com.cymevex.app.indicator.CirclePageIndicator;
import com.cymevex.app.ui.activity.AdvertBrowerActivity;
import com.cymevex.app.ui.activity.MainActivity;
import com.cymevex.app.ui.activity.ShortcutActivity;
import com.cymevex.app.ui.activity.ShortcutOperateActivity;
import com.cymevex.app.ui.activity.SosActivity;
import com.cymevex.app.ui.activity.SosContactOperateActivity;
import com.cymevex.app.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.YunServer;

/** Issue 7: the Remote tab (adverts, function grid), SOS contacts and quick-dial contacts. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
	/**
	 * Phone of the logged-in member; server.memberId looks the member id up by it.
	 */
	private static final String PHONE = "13800000007";
	/**
	 * Parent id that bindElder writes to the preferences and that held sends as parent_id, so the
	 * server queries read the same elder the screens act for.
	 */
	private static final String ELDER = "66";
	private static final String ELDER_PHONE = "13900000066";
	/** The advert titles of the seed, in order. */
	private static final String[] TITLES = { "冬季养生套餐", "血压计限时特惠", "关爱长辈" };
	/**
	 * Not final: one test stops this server and starts a new one so that tearDown still has a
	 * running server to stop.
	 */
	private YunServer server;
	private Context app;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		AppTestSupport.register(server, PHONE, "123456");
		Map<String, String> login = new HashMap<String, String>();
		login.put("phone_number", PHONE);
		login.put("account_number", "");
		login.put("password", "123456");
		login.put("device_token", "");
		// The login happens only on the server; the next two lines write the app's own login
		// state, so screens see a logged-in member without going through the login screen.
		server.call("user/loginmember.do", login);
		PreferenceUtil.saveBindActive(app, PHONE, server.memberId(PHONE), "123456");
		PreferenceUtil.setBooleanValue(app, PreferenceUtil.IS_LOGIN, true);
	}

	@After
	public void tearDown() {
		// Waits on AppTestSupport.answered before stopping the server, so it is not stopped under
		// a request the test left running.
		waitFor(AppTestSupport::answered);
		server.stop();
		// The Remote-tab pull test rewrites this property; clearing it keeps its value out of the
		// next test.
		System.clearProperty("yun.server");
	}

	/** The member asks to bind the elder, the care phone accepts, and the elder is the default one. */
	private void bindElder() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("id", server.memberId(PHONE));
		p.put("number", ELDER_PHONE);
		p.put("remark", "王奶奶");
		server.call("children/bind.do", p);
		// The test fails here unless the server accepts the binding, and the parent id below is
		// written only after that, so screens see the elder only once bound.
		assertTrue(server.acceptBind(ELDER_PHONE, PHONE));
		PreferenceUtil.setParentID(app, ELDER);
	}

	/**
	 * Returns the array under key from the server's answer for ELDER at path; tests use it to
	 * check what was stored rather than what a screen shows.
	 */
	private JSONArray held(String path, String key) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("parent_id", ELDER);
		return new JSONObject(server.call(path, p)).getJSONArray(key);
	}

	/**
	 * Builds a w by h PNG of one solid colour; colour and size keep each picture distinct, so a
	 * byte-for-byte comparison tells, say, a 400x300 red shot from a 120x120 darker crop.
	 */
	private static byte[] png(Color color, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** What a camera, crop or gallery app writes to the Uri the app gave it. */
	private static void writeTo(Uri uri, byte[] data) throws IOException {
		// Only the Uri's path is used, so the Uri must be a file Uri; the parent folders are made
		// first because the folder the app picked may not exist yet.
		File f = new File(uri.getPath());
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	/**
	 * Reads the whole response of the URL into memory; the loop ends when read returns -1 at the
	 * end of the stream.
	 */
	private static byte[] fetch(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * True when no dialog was ever shown or the latest one is hidden; used to wait until a
	 * screen's loading progress has closed.
	 */
	private static boolean progressClosed() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing();
	}

	/**
	 * A slot is a layout whose item_tv holds the contact's name, or the placeholder text when the
	 * slot is empty.
	 */
	private static TextView slotName(Activity a, int slotId) {
		return (TextView) a.findViewById(slotId).findViewById(R.id.item_tv);
	}

	private static void typeContact(Activity op, String name, String phone) {
		((EditLinearLayout) op.findViewById(R.id.input_name)).getInputView().setText(name);
		((EditLinearLayout) op.findViewById(R.id.input_num)).getInputView().setText(phone);
	}

	/** Taps the head picture and then the menu row with the id (the phone has an SD card). */
	private static Intent pickPhotoSource(Activity op, int menuId) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		op.findViewById(R.id.head_iv).performClick();
		// The row is looked up in the latest dialog's window, so the head picture click must have
		// opened that menu; the return is null when the row started nothing.
		ShadowDialog.getLatestDialog().getWindow().findViewById(menuId).performClick();
		return shadowOf(op).getNextStartedActivity();
	}

	private static Uri output(Intent crop) {
		// The crop intent's EXTRA_OUTPUT is where the crop app is expected to write, so tests
		// write their cropped bytes there.
		return (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	/**
	 * Two offline cases: with activeOnly the active network is a disconnected mobile one while
	 * wifi still reports connected; otherwise there is no active network at all.
	 */
	private void setOffline(boolean activeOnly) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (activeOnly) {
			// the default (mobile) network dropped while the wifi still reports connected
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		} else {
			// A null active network info is what ConnectivityManager gives when no network is up.
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	// ------------------------------------------------------------------ Remote tab

	@Test
	public void remoteTabShowsAdvertsRotatesThemAndATapOpensTheAdvertsUrlOrText() {
		bindElder();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
		final TextView title = (TextView) main.findViewById(R.id.tv_title);
		// Three adverts in the adapter and the first title shown mean the adverts finished
		// loading.
		waitFor(() -> pager.getAdapter().getCount() == 3 && TITLES[0].equals(title.getText().toString()));

		// The advert page URL is built from the server's port, so it matches only the URL the
		// server handed out in this run.
		Intent open = openAdvert(main, pager, "http://127.0.0.1:" + server.port() + "/yun/goods/101.html");
		assertEquals(AdvertBrowerActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isUrl", false));
		AdvertBrowerActivity page = Robolectric.buildActivity(AdvertBrowerActivity.class, open).setup().get();
		// The browser screen must load exactly the url extra it was given.
		assertEquals(open.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.a2_advert_webview)).getLastLoadedUrl());

		// the carousel moves on by itself and the title follows
		final int first = pager.getCurrentItem();
		// The starting item is captured first, so this waits until the carousel moves on without
		// any touch.
		waitFor(() -> pager.getCurrentItem() != first);
		// TITLES is indexed by pager item, so after a move from item 0 to item 1 the title must
		// read TITLES[1].
		assertEquals(TITLES[pager.getCurrentItem()], title.getText().toString());

		// the third advert has no web page: its text is shown instead
		pager.setCurrentItem(2, false);
		// The jump is made without animation and the main looper is idled so the page-change
		// callback has set the title before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("关爱长辈", title.getText().toString());
		open = openAdvert(main, pager, "每天一个电话，让爱常在");
		// The default passed is true, so only an extra set to false passes this check.
		assertFalse(open.getBooleanExtra("isUrl", true));
		page = Robolectric.buildActivity(AdvertBrowerActivity.class, open).setup().get();
		assertEquals("每天一个电话，让爱常在",
				shadowOf((WebView) page.findViewById(R.id.a2_advert_webview)).getLastLoadDataWithBaseURL().data);
	}

	/** Taps the pages the pager holds and returns what the one showing the advert opened. */
	private static Intent openAdvert(Activity main, ViewPager pager, String url) {
		// The pager's children are not ordered by item index, so each page held is clicked in turn
		// and the started intent is matched by its url extra; intents from pages that did not
		// match are consumed and dropped.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent o = shadowOf(main).getNextStartedActivity();
			if (o != null && url.equals(o.getStringExtra("url"))) {
				return o;
			}
		}
		// Reached only when no held page starts an activity with that url.
		throw new AssertionError("no page opens " + url);
	}

	@Test
	public void theOnlyAdvertOpensWhenTapped() {
		// Withdrawing adverts 2 and 3 on the server leaves only the first, so the pager holds one
		// page.
		assertTrue(server.withdrawAdvert("2"));
		assertTrue(server.withdrawAdvert("3"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
		final TextView title = (TextView) main.findViewById(R.id.tv_title);
		waitFor(() -> pager.getAdapter().getCount() == 1 && TITLES[0].equals(title.getText().toString()));
		// With one page, child 0 is that advert's page.
		pager.getChildAt(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertNotNull(open);
		assertEquals("http://127.0.0.1:" + server.port() + "/yun/goods/101.html", open.getStringExtra("url"));
	}

	@Test
	public void pullingTheRemoteTabDownLoadsTheAdvertsAgain() {
		// Keeps the working server URL and points the app at port 1, where nothing answers, so the
		// first load fails and the pager stays empty.
		String live = System.getProperty("yun.server");
		System.setProperty("yun.server", "http://127.0.0.1:1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.vp);
		final TextView title = (TextView) main.findViewById(R.id.tv_title);
		// Idling the main looper lets the failed load's callback run before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pager.getAdapter().getCount());

		// The working URL is restored before the pull, so only the reload reaches the server.
		System.setProperty("yun.server", live);
		View v = main.findViewById(R.id.tabRemoteView);
		// Walks up from the tab's view to the pull-to-refresh container that encloses it.
		while (!(v instanceof PullToRefreshScrollView)) {
			v = (View) v.getParent();
		}
		PullToRefreshScrollView pull = (PullToRefreshScrollView) v;
		long t = SystemClock.uptimeMillis();
		// A down at y=10, a move to y=900 and an up: a drag of 890 pixels downward, fed straight
		// to the container as a pull.
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 900, 0));
		waitFor(() -> pager.getAdapter().getCount() == 3 && TITLES[0].equals(title.getText().toString()));
		// the adverts came after the first layout: the indicator measures again for their three dots
		final CirclePageIndicator indicator = main.findViewById(R.id.indicator);
		// Three dots each 2 radii wide span 6 radii, so a measured width above 6 radii shows the
		// indicator measured again after the three adverts arrived.
		waitFor(() -> indicator.getMeasuredWidth() > 6 * indicator.getRadius());
	}

	@Test
	public void gridOpensEachFunctionAfterTheLoginNetworkAndBindingChecks() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.function);
		// The function grid has eight entries, positions 0 to 7, matching the screens array below.
		assertEquals(8, grid.getAdapter().getCount());
		// An empty parent id means no elder is bound, while the member stays logged in.
		PreferenceUtil.setParentID(main, "");

		// logged in but no elder bound: the bind dialog, except for the top-up
		grid.performItemClick(null, 3, 3);
		assertNull(shadowOf(main).getNextStartedActivity());
		Dialog bind = ShadowDialog.getLatestDialog();
		assertTrue(bind.isShowing());
		assertTrue(AppTestSupport.visibleTexts(bind.getWindow().getDecorView()).contains("您还未绑定，请先绑定老人！"));
		bind.dismiss();
		// Position 5, the top-up, opens without a bound elder.
		grid.performItemClick(null, 5, 5);
		assertEquals("com.cymevex.app.recharge.ChargeActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		bindElder();
		String[] screens = { "com.cymevex.app.function.track.TrajectoryActivity", "com.cymevex.app.contacts.PhonebookActivity",
				ShortcutActivity.class.getName(), SosActivity.class.getName(), "com.cymevex.app.ui.activity.MedicationActivity",
				"com.cymevex.app.recharge.ChargeActivity", "com.cymevex.app.function.heart.HeartActivity",
				"com.cymevex.app.ui.activity.PedometerActivity" };
		for (int i = 0; i < screens.length; i++) {
			// The clicked view is null; only position and id reach the grid's item click handling.
			grid.performItemClick(null, i, i);
			assertEquals(screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// offline: a toast and nothing opens
		setOffline(false);
		grid.performItemClick(null, 3, 3);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("不能连接到网络，请检查网络是否打开", toast());

		// logged out: the login entry, asked to come back
		PreferenceUtil.setBooleanValue(main, PreferenceUtil.IS_LOGIN, false);
		grid.performItemClick(null, 3, 3);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals("com.cymevex.app.ui.activity.EnterActivity", login.getComponent().getClassName());
		// The default passed is true, so the login screen must get the extra set to false.
		assertFalse(login.getBooleanExtra("isJumptoMain", true));
	}

	// ------------------------------------------------------------------ SOS contacts

	@Test
	public void sosAddsAContactWithAnAlbumPhotoAndTheListShowsWhatTheServerHolds() throws Exception {
		bindElder();
		SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
		// The closed progress marks the end of the first load of the SOS list.
		waitFor(RemoteTest::progressClosed);
		assertEquals("未设置", slotName(sos, R.id.contact2).getText().toString());

		sos.findViewById(R.id.contact2).performClick();
		Intent edit = shadowOf(sos).getNextStartedActivity();
		assertEquals(SosContactOperateActivity.class.getName(), edit.getComponent().getClassName());
		// The slot clicked decides the order extra, slot 2 giving "2"; a new contact carries no
		// data extra.
		assertEquals("2", edit.getStringExtra("order"));
		assertNull(edit.getSerializableExtra("data"));
		SosContactOperateActivity op = Robolectric.buildActivity(SosContactOperateActivity.class, edit).setup().get();
		typeContact(op, "张三", "13912345678");

		// The update row of the photo menu starts a gallery pick.
		Intent pick = pickPhotoSource(op, R.id.pop_menu_btn_update);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery returns a content Uri and the app answers by starting a crop.
		shadowOf(op).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(op).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		byte[] photo = png(Color.BLUE, 120, 120);
		writeTo(output(crop), photo);
		// The result intent is empty, so the app must read the picture from the file it named as
		// crop output.
		shadowOf(op).receiveResult(crop, Activity.RESULT_OK, new Intent());

		op.findViewById(R.id.title_right_text).performClick();
		waitFor(op::isFinishing);
		assertEquals("添加成功", toast());
		// SosActivity receives this code and data further down, when the result is handed back to
		// it.
		assertEquals(124, shadowOf(op).getResultCode());
		EmergencyBean saved = (EmergencyBean) shadowOf(op).getResultIntent().getSerializableExtra("data");
		JSONArray held = held("install/emergency/get.do", "emergency_json");
		assertEquals(1, held.length());
		assertEquals("张三", held.getJSONObject(0).getString("name"));
		assertEquals("13912345678", held.getJSONObject(0).getString("phone"));
		assertEquals("2", held.getJSONObject(0).getString("order"));
		// The bean passed back carries the same head URL the server stored.
		assertEquals(held.getJSONObject(0).getString("headphoto"), saved.getHeadImgUrl());
		// The upload must be the cropped bytes unchanged.
		assertArrayEquals(photo, fetch(saved.getHeadImgUrl()));

		// Hands the edit screen's result to the list as if it had returned, so the slot updates
		// without a new load.
		shadowOf(sos).receiveResult(edit, 124, shadowOf(op).getResultIntent());
		assertEquals("张三", slotName(sos, R.id.contact2).getText().toString());

		// A new SosActivity loads from the server, showing the save persisted while slot 1 stays
		// empty.
		SosActivity again = Robolectric.buildActivity(SosActivity.class).setup().get();
		waitFor(() -> "张三".equals(slotName(again, R.id.contact2).getText().toString()));
		assertEquals("未设置", slotName(again, R.id.contact1).getText().toString());
	}

	/** The phone's contacts as the contacts app serves them: one contact with a spaced number and no photo. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Phone rows are answered by contact id in the first selection argument; only id "7"
			// has a number, written with spaces.
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if ("7".equals(args[0])) {
					c.addRow(new Object[] { "139 1234 5670" });
				}
				return c;
			}
			// Any other path is read as a contact lookup, and only /contacts/7 returns a row, with
			// a flag saying it has a phone number.
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.HAS_PHONE_NUMBER });
			if (uri.getPath().equals("/contacts/7")) {
				c.addRow(new Object[] { 7L, "周八", 1 });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void sosContactPickedFromThePhoneBookIsSavedWithoutAPhoto() throws Exception {
		bindElder();
		// Registers PhoneContacts so the app's queries on the contacts authority reach it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		Intent edit = new Intent(app, SosContactOperateActivity.class).putExtra("order", "3");
		SosContactOperateActivity op = Robolectric.buildActivity(SosContactOperateActivity.class, edit).setup().get();
		// The add layout opens the system contacts picker on Contacts.CONTENT_URI.
		op.findViewById(R.id.add_layout).performClick();
		Intent pick = shadowOf(op).getNextStartedActivity();
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// The picker returns the Uri of contact 7, the one PhoneContacts knows.
		shadowOf(op).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("周八", ((EditLinearLayout) op.findViewById(R.id.input_name)).getInputView().getText().toString());
		// The spaces of the stored number are removed: "139 1234 5670" becomes "13912345670".
		assertEquals("13912345670", ((EditLinearLayout) op.findViewById(R.id.input_num)).getInputView().getText().toString());

		op.findViewById(R.id.title_right_text).performClick();
		waitFor(op::isFinishing);
		JSONObject held = held("install/emergency/get.do", "emergency_json").getJSONObject(0);
		assertEquals("周八", held.getString("name"));
		assertEquals("13912345670", held.getString("phone"));
		assertEquals("3", held.getString("order"));
		// With no photo chosen the server holds an empty head photo.
		assertEquals("", held.getString("headphoto"));
	}

	@Test
	public void sosEditsAContactAndOfflineTheListShowsTheLastAnswer() throws Exception {
		bindElder();
		Map<String, String> p = new HashMap<String, String>();
		p.put("parent_id", ELDER);
		// The contact is seeded straight on the server for slot 1, so the list must show it from
		// its first load.
		p.put("emergency_json", "{name:\"李四\",phone:\"13812345678\",order:\"1\"}");
		p.put("timestamp", "1");
		p.put("head_type", "2");
		server.call("install/save_emergency.do", p);

		SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
		waitFor(() -> "李四".equals(slotName(sos, R.id.contact1).getText().toString()));
		sos.findViewById(R.id.contact1).performClick();
		Intent edit = shadowOf(sos).getNextStartedActivity();
		assertEquals("李四", ((EmergencyBean) edit.getSerializableExtra("data")).getName());
		SosContactOperateActivity op = Robolectric.buildActivity(SosContactOperateActivity.class, edit).setup().get();
		TextView right = (TextView) op.findViewById(R.id.title_right_text);
		// An existing contact opens read-only; the title button switches to editing and then reads
		// as done.
		assertEquals("编辑", right.getText().toString());
		right.performClick();
		assertEquals("完成", right.getText().toString());
		typeContact(op, "李四四", "1381234567");
		right.performClick();
		// A ten-digit mobile number is refused with a toast and the screen stays open; the next
		// eleven-digit one is accepted.
		assertEquals("请输入正确的号码", toast());
		typeContact(op, "李四四", "13812345679");
		right.performClick();
		waitFor(op::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("李四四", held("install/emergency/get.do", "emergency_json").getJSONObject(0).getString("name"));

		// offline (the default network down), the screen shows the last answer from Volley's cache
		SosActivity cached = Robolectric.buildActivity(SosActivity.class).setup().get();
		waitFor(() -> "李四四".equals(slotName(cached, R.id.contact1).getText().toString()));
		// The server is stopped and only the active network dropped, so the next screen can get no
		// fresh answer.
		server.stop();
		setOffline(true);
		SosActivity offline = Robolectric.buildActivity(SosActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李四四", slotName(offline, R.id.contact1).getText().toString());
		// A new server is started so tearDown has a running one to stop.
		server = AppTestSupport.startServer();
	}

	@Test
	public void sosDeleteClosesItsProgressAndEmptiesTheSlot() throws Exception {
		bindElder();
		Map<String, String> p = new HashMap<String, String>();
		p.put("parent_id", ELDER);
		p.put("emergency_json", "{name:\"李四\",phone:\"13812345678\",order:\"3\"}");
		p.put("timestamp", "1");
		p.put("head_type", "2");
		server.call("install/save_emergency.do", p);
		SosActivity sos = Robolectric.buildActivity(SosActivity.class).setup().get();
		waitFor(() -> "李四".equals(slotName(sos, R.id.contact3).getText().toString()));
		sos.findViewById(R.id.contact3).performClick();
		Intent edit = shadowOf(sos).getNextStartedActivity();
		SosContactOperateActivity op = Robolectric.buildActivity(SosContactOperateActivity.class, edit).setup().get();
		// The title button is pressed first to switch into editing, as in the edit test, before
		// the delete button is used.
		op.findViewById(R.id.title_right_text).performClick();
		op.findViewById(R.id.deleteBtn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.core_dialog_right_btn).performClick();
		// After the confirm button, the latest dialog is the progress of the delete request.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(op::isFinishing);
		assertEquals("删除成功", toast());
		assertFalse(progress.isShowing());
		assertEquals(0, held("install/emergency/get.do", "emergency_json").length());
		// The edit screen's own result code and data are handed back, whatever they are, and the
		// slot must empty.
		shadowOf(sos).receiveResult(edit, shadowOf(op).getResultCode(), shadowOf(op).getResultIntent());
		assertEquals("未设置", slotName(sos, R.id.contact3).getText().toString());
	}

	@Test
	public void sosAndQuickDialTakeLandlineServiceAndAnyMobileNumberAndARefusedSaveKeepsTheScreen() throws Exception {
		bindElder();
		SosContactOperateActivity sos = Robolectric.buildActivity(SosContactOperateActivity.class,
				new Intent(app, SosContactOperateActivity.class).putExtra("order", "1")).setup().get();
		int nameType = ((EditLinearLayout) sos.findViewById(R.id.input_name)).getInputView().getInputType();
		// Only the class bits of the input type are compared, so flags added to the name field do
		// not matter.
		assertEquals(InputType.TYPE_CLASS_TEXT, nameType & InputType.TYPE_MASK_CLASS);
		// A landline with area code is accepted for an SOS contact.
		typeContact(sos, "物业", "01062345678");
		sos.findViewById(R.id.title_right_text).performClick();
		waitFor(sos::isFinishing);
		assertEquals("01062345678", held("install/emergency/get.do", "emergency_json").getJSONObject(0).getString("phone"));

		PreferenceUtil.setParentID(app, "99999"); // no such elder: the server refuses the save
		ShortcutOperateActivity op = Robolectric.buildActivity(ShortcutOperateActivity.class,
				new Intent(app, ShortcutOperateActivity.class).putExtra("order", "2")).setup().get();
		// A short service number and a 199 mobile number both pass the number check and reach the
		// server, which refuses them: each gives a failure toast and the screen stays open.
		for (String number : new String[] { "95588", "19912345678" }) {
			typeContact(op, "客服", number);
			op.findViewById(R.id.title_right_text).performClick();
			// Waits for the server's answer before reading the toast.
			waitFor(AppTestSupport::answered);
			assertEquals("添加失败", toast());
			assertFalse(op.isFinishing());
		}
		PreferenceUtil.setParentID(app, ELDER);
		// The fields still hold the last number typed, so this save stores that number.
		op.findViewById(R.id.title_right_text).performClick();
		waitFor(op::isFinishing);
		assertEquals("19912345678", held("install/lnkman/list.do", "lnkman_json").getJSONObject(0).getString("phone"));
	}

	// ------------------------------------------------------------------ quick-dial contacts

	@Test
	public void shortcutUploadsTheCroppedCameraPhotoOfTheLatestShot() throws Exception {
		bindElder();
		ShortcutActivity list = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
		// The main layout turns visible once the list has loaded.
		waitFor(() -> list.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.contact4).performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(ShortcutOperateActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("4", edit.getStringExtra("order"));
		ShortcutOperateActivity op = Robolectric.buildActivity(ShortcutOperateActivity.class, edit).setup().get();
		typeContact(op, "王五", "13712345678");

		byte[] cropped = null;
		// Two photos are taken in turn, red then green, to show the second crop works on the
		// second shot.
		for (Color c : new Color[] { Color.RED, Color.GREEN }) {
			Intent shot = pickPhotoSource(op, 268435473);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
			// The camera writes its picture to the Uri the app put in EXTRA_OUTPUT.
			Uri camera = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			writeTo(camera, png(c, 400, 300));
			// No result data: the camera answers only through the file it wrote.
			shadowOf(op).receiveResult(shot, Activity.RESULT_OK, null);
			Intent crop = shadowOf(op).getNextStartedActivity();
			// the crop works on this shot, not on an earlier one
			assertEquals(camera, crop.getData());
			// The crop is darker and 120x120, so its bytes differ from the shot's; after the loop
			// cropped holds the green one.
			cropped = png(c.darker(), 120, 120);
			writeTo((Uri) crop.getParcelableExtra("output"), cropped);
			shadowOf(op).receiveResult(crop, Activity.RESULT_OK, new Intent());
		}

		op.findViewById(R.id.title_right_text).performClick();
		waitFor(op::isFinishing);
		assertEquals("添加成功", toast());
		LnkmanBean saved = (LnkmanBean) shadowOf(op).getResultIntent().getSerializableExtra("data");
		JSONObject held = held("install/lnkman/list.do", "lnkman_json").getJSONObject(0);
		assertEquals("王五", held.getString("name"));
		assertEquals("4", held.getString("order"));
		assertEquals(held.getString("headphoto"), saved.getHeadphoto());
		// what is uploaded is the cropped picture the user saw
		assertArrayEquals(cropped, fetch(saved.getHeadphoto()));

		ShortcutActivity again = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
		waitFor(() -> "王五".equals(slotName(again, R.id.contact4).getText().toString()));
	}

	@Test
	public void aShortcutSavedWithoutAPhotoUploadsNoneEvenAfterAnAbortedEdit() throws Exception {
		bindElder();
		Intent edit = new Intent(app, ShortcutOperateActivity.class).putExtra("order", "1");
		// an edit left after the camera shot: its picture is never saved
		ShortcutOperateActivity aborted = Robolectric.buildActivity(ShortcutOperateActivity.class, edit).setup().get();
		Intent shot = pickPhotoSource(aborted, 268435473);
		writeTo((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), png(Color.RED, 400, 300));
		// Finished without saving, so the shot file stays behind.
		aborted.finish();

		ShortcutOperateActivity op = Robolectric.buildActivity(ShortcutOperateActivity.class, edit).setup().get();
		typeContact(op, "赵六", "13512345678");
		op.findViewById(R.id.title_right_text).performClick();
		waitFor(op::isFinishing);
		assertEquals("添加成功", toast());
		// The second screen chose no photo, so nothing is uploaded and the head photo is empty.
		assertEquals("", held("install/lnkman/list.do", "lnkman_json").getJSONObject(0).getString("headphoto"));
	}

	@Test
	public void shortcutRefreshButtonLoadsTheListAfterAFailedLoad() throws Exception {
		bindElder();
		Map<String, String> p = new HashMap<String, String>();
		p.put("parent_id", ELDER);
		p.put("lnkman_json", "{name:\"孙七\",phone:\"13612345678\",order:\"6\"}");
		p.put("timestamp", "1");
		p.put("head_type", "2");
		// Slot 6 is seeded on the server before the list screen opens.
		server.call("install/save_lnkman.do", p);

		setOffline(false);
		ShortcutActivity list = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
		// With no active network the toast appears during creation and no load is made.
		assertEquals("未连接网络！", toast());
		View refresh = list.findViewById(R.id.btn_refresh);
		// The refresh button stands in for the hidden list.
		assertTrue(refresh.isShown());
		assertFalse(list.findViewById(R.id.main_layout).isShown());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// An active connected wifi network is set before the refresh click, so the retry goes out.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		refresh.performClick();
		waitFor(() -> "孙七".equals(slotName(list, R.id.contact6).getText().toString()));
		assertTrue(list.findViewById(R.id.main_layout).isShown());
		// An empty quick-dial slot shows a default label, unlike the SOS slots' placeholder.
		assertEquals("联系人", slotName(list, R.id.contact1).getText().toString());
	}
}
