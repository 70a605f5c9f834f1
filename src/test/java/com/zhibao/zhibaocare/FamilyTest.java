package com.zhibao.zhibaocare;

import static com.zhibao.zhibaocare.AppTestSupport.type;
import static com.zhibao.zhibaocare.AppTestSupport.visibleTexts;
import static com.zhibao.zhibaocare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cymevex.app.customview.DropDownRefreshListView;
import com.cymevex.app.data.BindUserBean;
import com.cymevex.app.data.PhotoBean;
import com.cymevex.app.db.Access;
import com.cymevex.app.family.DetailFamilyActivity;
import com.cymevex.app.family.PhotoAddActivity;
import com.cymevex.app.family.PhotoImageShowActivity;
import com.cymevex.app.family.PhotoViewActivity;
import com.cymevex.app.framework.MyApplication;
import com.cymevex.app.me.AddFamilyACtivity;
import com.cymevex.app.me.MyFamilyActivity;
import com.cymevex.app.ui.activity.EnterActivity;
import com.cymevex.app.ui.activity.MainActivity;
import com.cymevex.app.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.YunServer;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
	/**
	 * The member account every test registers. The two elder numbers differ only in their last
	 * digit, so binders(), which orders by phone, always lists ELDER's row before ELDER2's.
	 */
	private static final String PHONE = "13800000006";
	private static final String ELDER = "13900000061";
	private static final String ELDER2 = "13900000062";
	/**
	 * memberId is only set by login, and bound and serverList send it, so login has to run before
	 * either of them.
	 */
	private YunServer server;
	private String memberId;

	@Before
	public void setUp() {
		// Besides starting the server, this cancels the previous test's requests and empties the
		// app's tables, so each test starts with no bindings.
		server = AppTestSupport.startServer();
		// photoList is a static cache on the application, so it keeps its entries from one test to
		// the next unless it is emptied here.
		MyApplication.photoList.clear();
	}

	@After
	public void tearDown() {
		// The server is only stopped once the app's queue has no request in flight, so no answer
		// arrives after the server has gone away.
		waitFor(AppTestSupport::answered);
		server.stop();
		// startServer sets this property, so clearing it leaves no address of a stopped server for
		// the app to read.
		System.clearProperty("yun.server");
	}

	/** Registers and logs in through the login screen, as a user does. */
	private void login() {
		// The account is created through the server's registration calls; only the login itself
		// goes through the screen.
		AppTestSupport.register(server, PHONE, "123456");
		EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
		type(enter.getWindow().getDecorView(), R.id.enter_phone_et, PHONE);
		type(enter.getWindow().getDecorView(), R.id.enter_password_et, "123456");
		enter.findViewById(R.id.enter_login_btn).performClick();
		// The login screen finishes once the login answer has been handled, so its finishing is
		// the signal that the session is stored.
		waitFor(enter::isFinishing);
		memberId = server.memberId(PHONE);
	}

	/** The member asks the elder to bind and the elder's phone accepts; returns the elder id. */
	private String bound(String elderPhone, String remark) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("id", memberId);
		p.put("remark", remark);
		p.put("number", elderPhone);
		// The member asks on the server for the elder's phone, and acceptBind then plays the
		// elder's phone accepting, so the binding is active before any screen opens.
		String reply = server.call("children/bind.do", p);
		assertTrue(server.acceptBind(elderPhone, PHONE));
		// Cuts the bind_id value out of the JSON reply, for example a reply of
		// {"ret_code":"0","bind_id":"2001"} gives "2001". If the key is missing, replaceAll
		// matches nothing and the whole reply comes back instead.
		return reply.replaceAll(".*\"bind_id\":\"([^\"]*)\".*", "$1");
	}

	private String serverList() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("id", memberId);
		// The server's own list of the member's bindings, which tests search for status, remark
		// and phone substrings.
		return server.call("children/bind/getlist.do", p);
	}

	private static List<Map<String, String>> binders() {
		// Ordering by phone fixes the row order: index 0 is ELDER's row and index 1 is ELDER2's.
		return Access.getListMap("select * from T_BINDER order by BINDER_PHONE");
	}

	private static void clickDialog(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails fast when the latest dialog is not on screen, so the click never lands on a dialog
		// that has already been dismissed.
		assertTrue(dialog.isShowing());
		dialog.findViewById(buttonId).performClick();
	}

	/** The row view of the list at the adapter position, made by its adapter as the list would. */
	private static View row(AdapterView<?> list, int position) {
		// Builds a fresh row with no view to reuse, so it is not the view on screen. Positions
		// count headers as the list does, so in the pull-to-refresh lists the first elder sits at
		// position 1.
		return ((ListAdapter) list.getAdapter()).getView(position, null, list);
	}

	private static void clickRow(AdapterView<?> list, int position) {
		// The position is passed as the row id too, and the click reaches the list's item-click
		// listener the way a tap would.
		list.performItemClick(row(list, position), position, position);
	}

	private static int rowCount(ListView list) {
		// Only the elder rows are counted. For example, an adapter count of 3 with one header and
		// no footer gives 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static File picture(String name) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// A 40 by 30 PNG; the photo test later recognises the uploaded picture by its width of 40.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}


	/** Like waitFor, but lets the main looper's clock run on (layout passes, posted delays). */
	private static void waitTicking(java.util.function.BooleanSupplier condition) {
		// The budget is fifteen seconds, against twenty in waitFor.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idleFor moves the looper's clock on by 50 ms each round, so posted delays and layout
			// passes run. A plain idle only runs what is already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// The real sleep gives background work, such as image loads and uploads, time to
				// progress between rounds. Unlike waitFor, there is no final idle once the
				// condition holds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** The phone's contacts and pictures, as the contacts and media providers serve them. */
	public static class DeviceProvider extends ContentProvider {
		/**
		 * Static, so a test can set the paths before Robolectric creates the provider. Each path
		 * becomes one media row, for example two paths give (1, a) and (2, b).
		 */
		static String[] pictures = new String[0];

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The photo tests register this provider under the authority "media", and the picker
			// reads the _data column as a file path.
			if ("media".equals(uri.getAuthority())) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
				for (int i = 0; i < pictures.length; i++) {
					c.addRow(new Object[] { i + 1, pictures[i] });
				}
				return c;
			}
			// A number lookup gets one number written with spaces. The add test expects
			// 13900000063 in the field, so the screen drops the spaces.
			if (uri.getPath().contains("phones") || uri.getPath().contains("data")) {
				MatrixCursor c = new MatrixCursor(new String[] { "data1" });
				c.addRow(new Object[] { "139 0000 0063" });
				return c;
			}
			// Every other query, such as the contact URI ending in /7, gets one contact with id 7
			// and the name the add test expects.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name" });
			c.addRow(new Object[] { "7", "奶奶" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// The screens only read from this provider, so the write methods do nothing and report
			// zero rows.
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

	/** Picks the picture from the album and crops it, as the album and crop apps would answer. */
	private static void pickAndCrop(Activity activity, int menuOpenerId, File picture) throws IOException {
		// Opens the picture menu dialog and clicks one of its items by a fixed view id.
		activity.findViewById(menuOpenerId).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(268435474).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The album is answered with a file URI for the picture, and the activity then starts the
		// crop step.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra("output");
		// The crop intent's output extra names the file the activity will read, so copying the
		// picture there plays the crop app writing its result.
		java.nio.file.Files.copy(picture.toPath(), new File(out.getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The crop result carries no data, because the picture is already in the output file.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void familyTabListsEldersOpensDetailAndPhotoWallAndConfirmsARequest() {
		login();
		// One elder is fully bound while ELDER2 only asks, so the tab shows one bound row and one
		// request row.
		String elderId = bound(ELDER, "妈妈");
		server.requestBind(ELDER2, PHONE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_family).performClick();
		waitFor(() -> main.findViewById(R.id.remind_list_lv) != null);
		final DropDownRefreshListView list = (DropDownRefreshListView) main.findViewById(R.id.remind_list_lv);
		waitFor(() -> rowCount(list) == 2 && AppTestSupport.answered());
		// The only accepted elder becomes the stored default.
		assertEquals(elderId, PreferenceUtil.getParentID(main));
		assertEquals(2, binders().size());

		clickRow(list, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailFamilyActivity.class.getName(), detail.getComponent().getClassName());
		// Row 1 is the first elder row, and its phone must match binders().get(0), which is
		// ELDER's row by phone order.
		assertEquals(binders().get(0).get("BINDER_PHONE").equals(detail.getStringExtra("BINDER_PHONE")), true);

		main.findViewById(R.id.family_picture).performClick();
		assertEquals(PhotoViewActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The request row is the one whose local status is "2". If ELDER's row has that status it
		// is row 1, otherwise row 2; this relies on the list drawing rows in the order binders()
		// returns them.
		int requested = binders().get(0).get("BIND_STATUS").equals("2") ? 1 : 2;
		View requestRow = row(list, requested);
		// Only a request row shows the bind button, and the confirm dialog's right button accepts
		// the request.
		assertEquals(View.VISIBLE, requestRow.findViewById(R.id.bind_btn).getVisibility());
		requestRow.findViewById(R.id.bind_btn).performClick();
		clickDialog(R.id.core_dialog_right_btn);
		waitFor(() -> ShadowToast.showedToast("绑定成功！"));
		// Once accepted, no "2" status is left on the server, and both local rows end with status
		// '1'.
		assertFalse(serverList().contains("\"status\":\"2\""));
		waitFor(() -> Access.getListMap("select * from T_BINDER where BIND_STATUS = '1'").size() == 2);
	}

	@Test
	public void myFamilyTapMakesDefaultEditOpensDetailDeleteUnbindsAndAddOpensAddScreen() {
		login();
		String first = bound(ELDER, "妈妈");
		String second = bound(ELDER2, "爸爸");
		MyFamilyActivity activity = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
		final DropDownRefreshListView list = (DropDownRefreshListView) activity.findViewById(R.id.bindlist_lv);
		waitFor(() -> rowCount(list) == 2 && AppTestSupport.answered());
		// The first elder bound becomes the default without any tap.
		assertEquals(first, PreferenceUtil.getParentID(activity));

		// Picks the row holding ELDER2's remark. If binders() index 1 carries it, that is row 2,
		// otherwise row 1.
		int secondRow = "爸爸".equals(binders().get(1).get("BINDER_NAME")) ? 2 : 1;
		clickRow(list, secondRow);
		// In normal mode a row tap makes that elder the default, both in preferences and in
		// T_BINDER's DEFAULT_BIND flag.
		assertEquals(second, PreferenceUtil.getParentID(activity));
		assertEquals(1, Access.getListMap("select * from T_BINDER where DEFAULT_BIND = '1' and BINDER_ID = '" + second + "'").size());

		activity.findViewById(R.id.btnContainer).performClick();
		assertEquals(AddFamilyACtivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The title's right text switches the list into edit mode. In edit mode a row tap opens
		// the detail screen instead, carrying the bind id as "ID".
		activity.findViewById(R.id.title_right_text).performClick();
		clickRow(list, secondRow);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailFamilyActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(second, detail.getStringExtra("ID"));

		// With elder rows at 1 and 2, 3 - secondRow is the other row, for example 3 - 2 = 1.
		View firstRow = row(list, 3 - secondRow);
		// In edit mode the left image asks to delete the row, and the dialog's right button
		// confirms it.
		firstRow.findViewById(R.id.leftImg_IV).performClick();
		clickDialog(R.id.core_dialog_right_btn);
		// the list's own refresh may replace the shared toast's text, so wait on the server's list
		waitFor(() -> !serverList().contains(ELDER + "\""));
		assertTrue(serverList().contains(ELDER2));
		// The test sends the unbind broadcast itself, then waits for both the local table and the
		// list to shrink to one row.
		activity.sendBroadcast(new Intent("action.remove.bind"));
		waitFor(() -> binders().size() == 1 && rowCount(list) == 1);
	}

	@Test
	public void myFamilyBindButtonConfirmsTheElderRequest() {
		login();
		// The elder asks first, so the only row is a request row with a bind button at position 1.
		server.requestBind(ELDER, PHONE);
		MyFamilyActivity activity = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
		final DropDownRefreshListView list = (DropDownRefreshListView) activity.findViewById(R.id.bindlist_lv);
		waitFor(() -> rowCount(list) == 1 && AppTestSupport.answered());
		row(list, 1).findViewById(R.id.bind_btn).performClick();
		clickDialog(R.id.core_dialog_right_btn);
		waitFor(() -> ShadowToast.showedToast("绑定成功！"));
		assertTrue(serverList().contains("\"status\":\"1\""));
		// No default existed before, so accepting the request stores a non-empty default elder id.
		waitFor(() -> !PreferenceUtil.getParentID(activity).isEmpty());
	}

	@Test
	public void batchUnbindCancelKeepsTheBindingsAndOkRemovesThem() {
		login();
		bound(ELDER, "妈妈");
		MyFamilyActivity activity = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
		final DropDownRefreshListView list = (DropDownRefreshListView) activity.findViewById(R.id.bindlist_lv);
		waitFor(() -> rowCount(list) == 1 && AppTestSupport.answered());
		// Edit mode again; the item click and the left image mark the row for removal, and the
		// list drops to zero rows before anything is confirmed.
		activity.findViewById(R.id.title_right_text).performClick();
		View row = row(list, 1);
		list.performItemClick(row, 1, 1);
		waitFor(AppTestSupport::answered);
		row.findViewById(R.id.leftImg_IV).performClick();
		assertEquals(0, rowCount(list));
		// A second tap on the title's right text asks for confirmation. Cancel brings the row back
		// and leaves the binding on the server.
		activity.findViewById(R.id.title_right_text).performClick();
		clickDialog(R.id.core_dialog_left_btn); // 取消
		// An always-true condition, so the looper is idled once and the restored list gets drawn.
		waitFor(() -> true);
		assertEquals(1, rowCount(list));
		assertTrue(serverList().contains(ELDER));

		// The list redrew, so a fresh row view is built before marking it again. This time the
		// right button removes the binding from both the server and the table.
		row = row(list, 1);
		list.performItemClick(row, 1, 1);
		waitFor(AppTestSupport::answered);
		row.findViewById(R.id.leftImg_IV).performClick();
		activity.findViewById(R.id.title_right_text).performClick();
		clickDialog(R.id.core_dialog_right_btn); // 确定
		waitFor(() -> !serverList().contains(ELDER) && binders().isEmpty());
	}

	@Test
	public void addFamilyFromContactsWithPhotoSendsTheRequestAndKeepsAWaitingRow() throws IOException {
		login();
		// The provider serves the contact pick and the number lookup under the contacts authority.
		Robolectric.buildContentProvider(DeviceProvider.class).create("com.android.contacts");
		AddFamilyACtivity add = Robolectric.buildActivity(AddFamilyACtivity.class).setup().get();
		// Opened without extras, the right title text reads finish rather than jump.
		assertEquals(add.getString(R.string.finish), ((TextView) add.findViewById(R.id.title_right_text)).getText().toString());
		add.findViewById(R.id.add_family_tv1).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("奶奶", ((TextView) add.findViewById(R.id.add_family_tv4)).getText().toString());
		assertEquals("13900000063", ((TextView) add.findViewById(R.id.add_family_et)).getText().toString());
		pickAndCrop(add, R.id.add_family_rl2, picture("head.png"));

		add.findViewById(R.id.title_right_text).performClick();
		waitFor(add::isFinishing);
		// The add screen finishes with result code 124 once the request has been sent.
		assertEquals(124, shadowOf(add).getResultCode());
		assertTrue(ShadowToast.showedToast(add.getString(R.string.bind_send_suc)));
		List<Map<String, String>> rows = binders();
		assertEquals(1, rows.size());
		// The elder has not answered yet, so the local row keeps status "0" and the server's row
		// carries the remark, status "0" and an uploaded head photo path.
		assertEquals("0", rows.get(0).get("BIND_STATUS"));
		assertEquals("奶奶", rows.get(0).get("BINDER_NAME"));
		String list = serverList();
		assertTrue(list, list.contains("\"remark\":\"奶奶\"") && list.contains("\"status\":\"0\"") && list.contains("/yun/upload/"));

		// back on the family list (offline, so only the local row shows): the waiting row is drawn
		System.setProperty("yun.server", "http://127.0.0.1:1");
		// With nothing listening on port 1, only the local waiting row can fill this list.
		MyFamilyActivity family = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
		final DropDownRefreshListView familyList = (DropDownRefreshListView) family.findViewById(R.id.bindlist_lv);
		// The list's header is a child too, so more than one child means at least one row has been
		// drawn.
		waitTicking(() -> familyList.getChildCount() > 1);
		assertTrue(visibleTexts(familyList).contains(family.getString(com.zhibao.store.R.string.wait_ok)));
	}

	@Test
	public void addFamilyChecksInputBindsAtOnceWhenTheElderAskedAndCanBeSkippedAfterRegistration() {
		login();
		AddFamilyACtivity add = Robolectric.buildActivity(AddFamilyACtivity.class).setup().get();
		View root = add.getWindow().getDecorView();
		// Both fields are empty at this point, so the first check to fail is the missing name.
		add.findViewById(R.id.title_right_text).performClick();
		assertEquals(add.getString(com.zhibao.store.R.string.fill_name), ShadowToast.getTextOfLatestToast());
		type(root, R.id.add_family_tv4, "爷爷");
		// A number that starts with 2 is rejected as not a valid phone.
		type(root, R.id.add_family_et, "23900000064");
		add.findViewById(R.id.title_right_text).performClick();
		assertEquals(add.getString(R.string.acti_phone_correct), ShadowToast.getTextOfLatestToast());

		// The elder has already asked, so finishing binds at once: status "1", the default flag
		// set and the returned elder id stored as default.
		String elderId = server.requestBind(ELDER, PHONE);
		type(root, R.id.add_family_et, ELDER);
		add.findViewById(R.id.title_right_text).performClick();
		waitFor(add::isFinishing);
		assertTrue(ShadowToast.showedToast(add.getString(com.zhibao.store.R.string.bind_success)));
		List<Map<String, String>> rows = binders();
		assertEquals("1", rows.get(0).get("BIND_STATUS"));
		assertEquals("1", rows.get(0).get("DEFAULT_BIND"));
		assertEquals(elderId, PreferenceUtil.getParentID(add));
		assertTrue(serverList().contains("\"status\":\"1\""));

		// A second add of the same phone is refused with a toast, and the screen stays open.
		AddFamilyACtivity again = Robolectric.buildActivity(AddFamilyACtivity.class).setup().get();
		type(again.getWindow().getDecorView(), R.id.add_family_tv4, "爷爷");
		type(again.getWindow().getDecorView(), R.id.add_family_et, ELDER);
		again.findViewById(R.id.title_right_text).performClick();
		assertEquals(ELDER + again.getString(R.string.self_exists_bind_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());

		// With the flag extra set to "isShow", the right text reads jump and tapping it finishes
		// into MainActivity without sending anything.
		Intent fromRegistration = new Intent(RuntimeEnvironment.getApplication(), AddFamilyACtivity.class).putExtra("flag", "isShow");
		AddFamilyACtivity skip = Robolectric.buildActivity(AddFamilyACtivity.class, fromRegistration).setup().get();
		TextView right = (TextView) skip.findViewById(R.id.title_right_text);
		assertEquals(skip.getString(R.string.jump), right.getText().toString());
		right.performClick();
		assertTrue(skip.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(skip).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void detailEditRenamesOnlyThatMemberSendsTheNewPhotoAndReturnsTheResult() throws IOException {
		login();
		bound(ELDER, "妈妈");
		bound(ELDER2, "爸爸");
		MyFamilyActivity family = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
		final DropDownRefreshListView list = (DropDownRefreshListView) family.findViewById(R.id.bindlist_lv);
		waitFor(() -> rowCount(list) == 2 && AppTestSupport.answered());
		family.findViewById(R.id.title_right_text).performClick();
		// Picks the row holding ELDER's remark, then opens its detail screen from edit mode using
		// the intent the list started.
		int motherRow = "妈妈".equals(binders().get(0).get("BINDER_NAME")) ? 1 : 2;
		clickRow(list, motherRow);
		Intent open = shadowOf(family).getNextStartedActivity();

		DetailFamilyActivity detail = Robolectric.buildActivity(DetailFamilyActivity.class, open).setup().get();
		assertEquals("妈妈", ((TextView) detail.findViewById(R.id.edText)).getText().toString());
		// The edit button hides itself and the right title text turns into finish.
		detail.findViewById(R.id.editBtton).performClick();
		waitFor(() -> detail.findViewById(R.id.editBtton).getVisibility() == View.GONE);
		TextView right = (TextView) detail.findViewById(R.id.title_right_text);
		assertEquals(detail.getString(R.string.finish), right.getText().toString());
		type(detail.getWindow().getDecorView(), R.id.edText, "母亲");
		pickAndCrop(detail, R.id.image, picture("new-head.png"));

		right.performClick();
		// Finishing waits on the server's answer, so the screen is still open right after the tap.
		assertFalse(detail.isFinishing());
		waitFor(detail::isFinishing);
		assertEquals(124, shadowOf(detail).getResultCode());
		// Only the edited member is renamed locally, and the other member keeps its remark.
		assertEquals(1, Access.getListMap("select * from T_BINDER where BINDER_NAME = '母亲' and BINDER_PHONE = '" + ELDER + "'").size());
		assertEquals(1, Access.getListMap("select * from T_BINDER where BINDER_NAME = '爸爸'").size());
		// This local string shadows the server field for the rest of the method.
		String server = serverList();
		assertTrue(server, server.contains("\"remark\":\"母亲\"") && server.contains("/yun/upload/"));

		// on the family tab, the row of the member without a photo, drawn into the view that showed the photo
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_family).performClick();
		waitFor(() -> main.findViewById(R.id.remind_list_lv) != null);
		final DropDownRefreshListView tab = (DropDownRefreshListView) main.findViewById(R.id.remind_list_lv);
		waitFor(() -> rowCount(tab) == 2 && AppTestSupport.answered());
		// getItem(1) is the first elder row because of the header. If its head photo is empty the
		// photo is on row 2, otherwise row 1.
		int photoRow = ((BindUserBean) tab.getAdapter().getItem(1)).getHeadPhoto().isEmpty() ? 2 : 1;
		View recycled = row(tab, photoRow);
		final ImageView head = (ImageView) recycled.findViewById(R.id.shortcut_image);
		// the uploaded picture is 40 pixels wide
		waitTicking(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40);
		Drawable photo = head.getDrawable();
		((ListAdapter) tab.getAdapter()).getView(3 - photoRow, recycled, tab);
		assertNotSame(photo, head.getDrawable());
	}

	@Test
	public void familyTabLeftBeforeItsListArrives() {
		login();
		bound(ELDER, "妈妈");
		// The main screen's own requests are answered first, so the only one still pending is the
		// family tab's list.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(AppTestSupport::answered);
		main.get().findViewById(R.id.tab_family).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity is destroyed while the list request is in flight. The test passes if the
		// late answer is handled without throwing.
		main.pause().stop().destroy();
		waitFor(AppTestSupport::answered);
	}

	@Test
	public void bindPopupSwitchesTheDefaultElderAndWithNoneBoundLeadsToMyFamily() {
		login();
		String first = bound(ELDER, "妈妈");
		String second = bound(ELDER2, "爸爸");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_family).performClick();
		// Opening the family tab stores the first elder as default and fills T_BINDER before the
		// popup is used.
		waitFor(() -> first.equals(PreferenceUtil.getParentID(main)) && binders().size() == 2);
		// The bind popup opens from the title's left button after switching to the remote tab.
		main.findViewById(R.id.tab_remote).performClick();
		main.findViewById(R.id.title_left_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		final ListView list = (ListView) popup.getContentView().findViewById(R.id.bindlist_lv);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The popup's ListView has no header, so its rows sit at positions 0 and 1.
		int fatherRow = "爸爸".equals(binders().get(0).get("BINDER_NAME")) ? 0 : 1;
		// A dummy entry in the photo cache, so the test can see that switching elders empties it.
		MyApplication.photoList.add(new PhotoBean());
		clickRow(list, fatherRow);
		assertEquals(second, PreferenceUtil.getParentID(main));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(1, Access.getListMap("select * from T_BINDER where DEFAULT_BIND = '1' and BINDER_ID = '" + second + "'").size());
		assertFalse(popup.isShowing());
		// the photo wall is closed: the app's cache of the old elder's wall is emptied all the same
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MyApplication.photoList.isEmpty());

		// With the table emptied, the popup shows its empty text, and tapping that opens the
		// my-family screen.
		Access.cudDB("delete from T_BINDER");
		main.findViewById(R.id.title_left_btn).performClick();
		PopupWindow empty = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final View emptyText = empty.getContentView().findViewById(R.id.empty_tv);
		waitFor(() -> emptyText.getVisibility() == View.VISIBLE);
		emptyText.performClick();
		assertEquals(MyFamilyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listsStoreTheServerBindIdAsDefaultWhenNoneIsSet() {
		login();
		// The app points at a port with no server, so only the inserted local row is read. That
		// row is accepted with BINDER_ID 2001 but is not flagged as default.
		System.setProperty("yun.server", "http://127.0.0.1:1");
		Access.cudDB("insert into T_BINDER (ID, BINDER_NAME, BINDER_PHONE, BINDER_ID, BIND_STATUS, HEAD_PHOTO, DEFAULT_BIND)"
				+ " values ('localrow1', '妈妈', '" + ELDER + "', '2001', '1', '', '0')");
		// With the stored default cleared, each list stores the row's BINDER_ID as default, first
		// the my-family screen and then the family tab.
		PreferenceUtil.setParentID(RuntimeEnvironment.getApplication(), "");
		MyFamilyActivity family = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
		waitTicking(() -> !PreferenceUtil.getParentID(family).isEmpty());
		assertEquals("2001", PreferenceUtil.getParentID(family));

		PreferenceUtil.setParentID(RuntimeEnvironment.getApplication(), "");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_family).performClick();
		waitTicking(() -> !PreferenceUtil.getParentID(main).isEmpty());
		assertEquals("2001", PreferenceUtil.getParentID(main));
	}

	@Test
	public void photoWallOfTheDefaultElderUploadsPhotosPickedOnTheDevice() throws IOException {
		login();
		final String elderId = bound(ELDER, "妈妈");
		// The wall shows the default elder, so that elder's id is stored first.
		PreferenceUtil.setParentID(RuntimeEnvironment.getApplication(), elderId);
		DeviceProvider.pictures = new String[] { picture("a.png").getPath(), picture("b.png").getPath() };
		Robolectric.buildContentProvider(DeviceProvider.class).create("media");
		final PhotoViewActivity wall = Robolectric.buildActivity(PhotoViewActivity.class).setup().get();
		addTwoPhotos(wall);
		// Waits for one wall entry holding two photos whose first URL is a server address, not a
		// local path.
		waitTicking(() -> MyApplication.photoList.size() == 1 && MyApplication.photoList.get(0).getPhotos().size() == 2
				&& MyApplication.photoList.get(0).getPhotos().get(0).getUrl().startsWith("http://"));
		assertEquals(memberId, MyApplication.photoList.get(0).getId());
		String onServer = server.call("photo_wall/get.do", params("parent_id", elderId));
		// Counts "url" keys in the reply: two occurrences inside the text split it into 3 parts,
		// giving 2.
		assertEquals(2, onServer.split("\"url\"").length - 1);
	}

	@Test
	public void photoViewerPagesDeletesOneOnTheServerAndSavesOneToPictures() throws IOException {
		login();
		final String elderId = bound(ELDER, "妈妈");
		PreferenceUtil.setParentID(RuntimeEnvironment.getApplication(), elderId);
		DeviceProvider.pictures = new String[] { picture("a.png").getPath(), picture("b.png").getPath() };
		Robolectric.buildContentProvider(DeviceProvider.class).create("media");
		final PhotoViewActivity wall = Robolectric.buildActivity(PhotoViewActivity.class).setup().get();
		addTwoPhotos(wall);
		waitTicking(() -> MyApplication.photoList.size() == 1
				&& MyApplication.photoList.get(0).getPhotos().get(0).getUrl().startsWith("http://"));

		PullToRefreshListView wallList = (PullToRefreshListView) wall.findViewById(R.id.prfListView);
		ListView inner = wallList.getRefreshableView();
		// Builds the first wall entry after the list's headers and opens its second picture, which
		// the viewer titles 2/2.
		View entry = ((ListAdapter) inner.getAdapter()).getView(inner.getHeaderViewsCount(), null, inner);
		GridView grid = (GridView) entry.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent open = shadowOf(wall).getNextStartedActivity();
		assertEquals(PhotoImageShowActivity.class.getName(), open.getComponent().getClassName());

		final PhotoImageShowActivity viewer = Robolectric.buildActivity(PhotoImageShowActivity.class, open).setup().get();
		final TextView title = (TextView) viewer.findViewById(R.id.title);
		assertEquals("2/2", title.getText().toString());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.view_pager);
		// Paging the viewer rewrites the title as current/total.
		pager.setCurrentItem(0);
		assertEquals("1/2", title.getText().toString());
		pager.setCurrentItem(1);
		assertEquals("2/2", title.getText().toString());
		final String shown = MyApplication.photoList.get(0).getPhotos().get(1).getUrl();
		// The save action needs the shown picture in the disk cache, so the test waits until it is
		// there.
		waitTicking(() -> com.cymevex.app.utils.BitmapHelper.getBitmapUtils(viewer).getBitmapFileFromDiskCache(shown) != null);
		viewer.findViewById(R.id.title_right_text).performClick();
		// Clicks a menu item by a fixed view id. The toast then names the saved file after a fixed
		// prefix, and that file must not be empty.
		ShadowDialog.getLatestDialog().findViewById(0x10000012).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("照片保存至"));
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("照片保存至".length()));
		assertTrue(saved.length() > 0);

		viewer.findViewById(R.id.title_right_text).performClick();
		// Clicks the other menu item by its fixed id and confirms; the viewer then shows 1/1 and
		// the server keeps one photo.
		ShadowDialog.getLatestDialog().findViewById(0x10000011).performClick();
		clickDialog(R.id.core_dialog_right_btn);
		waitFor(() -> "1/1".equals(title.getText().toString()));
		assertEquals(1, server.call("photo_wall/get.do", params("parent_id", elderId)).split("\"url\"").length - 1);
		viewer.findViewById(R.id.exit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		// The viewer's result is handed back to the wall, which drops the deleted photo from its
		// cached entry.
		shadowOf(wall).receiveResult(open, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		assertEquals(1, MyApplication.photoList.get(0).getPhotos().size());
	}

	private static Map<String, String> params(String key, String value) {
		// A single-entry parameter map for one-off server calls.
		Map<String, String> p = new HashMap<String, String>();
		p.put(key, value);
		return p;
	}

	/** On the wall: 发表 opens the picker; two pictures are ticked and sent back to the wall. */
	private static void addTwoPhotos(PhotoViewActivity wall) {
		// The right title text on the wall opens the picker screen.
		wall.findViewById(R.id.title_right_text).performClick();
		Intent pick = shadowOf(wall).getNextStartedActivity();
		assertEquals(PhotoAddActivity.class.getName(), pick.getComponent().getClassName());
		final PhotoAddActivity add = Robolectric.buildActivity(PhotoAddActivity.class, pick).setup().get();
		final GridView grid = (GridView) add.findViewById(R.id.photo_gridview);
		// The grid has three cells for the two provider rows, and the test ticks positions 1 and
		// 2.
		waitTicking(() -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		TextView upload = (TextView) add.findViewById(R.id.upload_btn);
		// The upload button's label ends with the number of ticked pictures in parentheses.
		assertEquals(add.getString(R.string.upload_select_photo) + " (2)", upload.getText().toString());
		upload.performClick();
		assertTrue(add.isFinishing());
		// The picker finishes on upload, and its result is fed to the wall, which then uploads the
		// picked files.
		shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, shadowOf(add).getResultIntent());
	}
}
