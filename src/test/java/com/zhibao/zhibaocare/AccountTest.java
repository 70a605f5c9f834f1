/*
 * Drives the account screens under Robolectric against a stub server started in each setUp. Each
 * test logs in or registers through the real screens and taps views. It then waits with waitFor
 * for async answers before checking toasts, dialogs, started intents, the local T_USER and
 * T_BINDER tables, preferences and what the server holds. tearDown waits for
 * AppTestSupport.answered before it stops the server. The helpers at the end wrap login,
 * registration, feedback entry, tab switching and reading the member back from the server.
 */
package com.zhibao.zhibaocare;

import static com.zhibao.zhibaocare.AppTestSupport.type;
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
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevex.app.db.Access;
import com.cymevex.app.db.BindColumns;
import com.cymevex.app.db.UserColumns;
import com.cymevex.app.dialog.MyDialog;
import com.cymevex.app.dialog.UpdateDailog;
import com.cymevex.app.download.UpdateService;
import com.cymevex.app.me.AboutActivity;
import com.cymevex.app.me.AccountCommUpdateActivity;
import com.cymevex.app.me.AddFamilyACtivity;
import com.cymevex.app.me.AddressActivity;
import com.cymevex.app.me.FeedbackActivity;
import com.cymevex.app.me.HeadImageActivity;
import com.cymevex.app.me.MyFamilyActivity;
import com.cymevex.app.me.PaymentHistoryActivity;
import com.cymevex.app.me.PushMessageAvtivity;
import com.cymevex.app.me.SettingActivity;
import com.cymevex.app.ui.activity.EnterActivity;
import com.cymevex.app.ui.activity.GuideBindActivity;
import com.cymevex.app.ui.activity.LoginActivity;
import com.cymevex.app.ui.activity.MainActivity;
import com.cymevex.app.ui.fragment.FamilyFragment;
import com.cymevex.app.utils.PreferenceUtil;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.YunServer;

/** Issue 4: log in, register, bind guide, main screen, re-login, Me tab, settings, feedback, personal data. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * These phones pass the app's phone-format check, unlike the numbers some tests type on
	 * purpose to get the format toast.
	 */
	private static final String PHONE = "13800000041";
	/**
	 * One password serves registration, both login helpers and loginReply.
	 */
	private static final String PW = "123456";
	private static final String ELDER = "13900000041";
	/**
	 * Assigned in each setUp, so accounts and codes from one test do not reach the next.
	 */
	private YunServer server;
	private Application app;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// These static flags outlive a single activity, so each test starts with them false.
		FamilyFragment.isForeground = false;
		MyFamilyActivity.isForeground = false;
		PushMessageAvtivity.isForegrounds = false;
	}

	@After
	public void tearDown() {
		// Waiting before the stop lets requests still in flight get their replies instead of
		// failing against a stopped server.
		waitFor(AppTestSupport::answered);
		server.stop();
		// Cleared so that the property does not outlast this test's server.
		System.clearProperty("yun.server");
	}

	// ------------------------------------------------------------------ log in, register, bind guide

	@Test
	public void loginAskedByAnotherScreenOnlyFinishesAndALoggedInStartSkipsToMain() {
		// With isJumptoMain false, a successful login only finishes the screen, starts nothing and
		// still sets the login preference. A second EnterActivity, once logged in, finishes itself
		// and opens MainActivity.
		AppTestSupport.register(server, PHONE, PW);
		Intent ask = new Intent(app, EnterActivity.class).putExtra("isJumptoMain", false);
		EnterActivity enter = Robolectric.buildActivity(EnterActivity.class, ask).setup().get();
		logIn(enter, PHONE);
		assertNull(shadowOf(enter).getNextStartedActivity());
		assertTrue(PreferenceUtil.getBooleanValue(app, PreferenceUtil.IS_LOGIN));

		// The bind-guide flag is turned off before the second start, whose next activity must then
		// be MainActivity.
		PreferenceUtil.setBooleanValue(app, PreferenceUtil.IS_START_BUID_BIND, false);
		EnterActivity again = Robolectric.buildActivity(EnterActivity.class).setup().get();
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerChecksPhoneAndPasswordsThenLogsInAndOpensAddFamily() {
		LoginActivity reg = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = reg.getWindow().getDecorView();
		// A number the format check refuses, so the server must hold no code for it.
		type(root, R.id.num_et, "12800000041");
		reg.findViewById(R.id.get_code_btn).performClick();
		assertEquals(reg.getString(com.zhibao.commlibs.R.string.acti_phone_correct), ShadowToast.getTextOfLatestToast());
		assertNull(server.lastCode("12800000041"));

		type(root, R.id.num_et, PHONE);
		reg.findViewById(R.id.get_code_btn).performClick();
		// The code request is asynchronous; the success toast shows the server has issued a code
		// that lastCode can read.
		waitFor(() -> reg.getString(R.string.request_success).equals(ShadowToast.getTextOfLatestToast()));
		type(root, R.id.verification_code_et, server.lastCode(PHONE));
		type(root, R.id.set_num_et, PW);
		type(root, R.id.repetition_num_et, PW + "7");
		reg.findViewById(R.id.ensure_btn).performClick();
		assertEquals("两次输入密码不一致~", ShadowToast.getTextOfLatestToast());
		// Two equal five-character passwords pass the match check but fail the 6 to 21 length
		// range.
		type(root, R.id.set_num_et, "12345");
		type(root, R.id.repetition_num_et, "12345");
		reg.findViewById(R.id.ensure_btn).performClick();
		assertEquals("密码个数在6~21之内！", ShadowToast.getTextOfLatestToast());
		// Neither refusal reached the server, so no member exists yet.
		assertNull(server.memberId(PHONE));

		type(root, R.id.set_num_et, PW);
		type(root, R.id.repetition_num_et, PW);
		// a refused code shows the server's message and takes the progress down
		String code = server.lastCode(PHONE);
		// Appending a digit makes the code wrong while keeping it code-like.
		type(root, R.id.verification_code_et, code + "9");
		reg.findViewById(R.id.ensure_btn).performClick();
		waitFor(AppTestSupport::answered);
		assertEquals("用户验证码不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(root, R.id.verification_code_et, code);
		reg.findViewById(R.id.ensure_btn).performClick();
		waitFor(reg::isFinishing);
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(AddFamilyACtivity.class.getName(), next.getComponent().getClassName());
		assertEquals("isShow", next.getStringExtra("flag"));
		assertTrue(PreferenceUtil.getBooleanValue(app, PreferenceUtil.IS_LOGIN));
		// The stored id must equal the member id the server gave this phone.
		assertEquals(server.memberId(PHONE), PreferenceUtil.getId(app));
		Map<String, String> user = user();
		assertEquals(PHONE, user.get("USER_PHONE"));
		// the member number reaches the preference that the Me tab and personal data read
		assertEquals(user.get("USER_NUMBER"), PreferenceUtil.getMemberNum(app));
	}

	@Test
	public void bindGuideSendsTheRequestThenOpensMain() {
		logIn(PHONE);
		GuideBindActivity guide = Robolectric.buildActivity(GuideBindActivity.class).setup().get();
		guide.findViewById(R.id.bind_btn).performClick();
		assertEquals(guide.getString(com.zhibao.commlibs.R.string.acti_phone_correct), ShadowToast.getTextOfLatestToast());

		type(guide.getWindow().getDecorView(), R.id.phone_et, ELDER);
		guide.findViewById(R.id.bind_btn).performClick();
		waitFor(guide::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertFalse(PreferenceUtil.getIsStartBindAct(app, PreferenceUtil.IS_START_BUID_BIND));
		List<Map<String, String>> rows = Access.getListMap("select * from T_BINDER");
		assertEquals(1, rows.size());
		assertEquals(ELDER, rows.get(0).get("BINDER_PHONE"));
		assertEquals("0", rows.get(0).get("BIND_STATUS"));
		// Cross-checks against the server's own bind list, which must hold that row's BINDER_ID
		// with status "0".
		String list = server.call("children/bind/getlist.do", params("id", server.memberId(PHONE)));
		assertTrue(list, list.contains("\"id\":\"" + rows.get(0).get("BINDER_ID") + "\""));
		assertTrue(list, list.contains("\"status\":\"0\""));
	}

	// ------------------------------------------------------------------ main screen

	@Test
	public void mainTabsSwitchTitleAndTitleButtonsOpenTheirScreens() {
		logIn(PHONE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = (TextView) main.findViewById(R.id.title_tv);
		assertEquals(main.getString(com.zhibao.store.R.string.remote), title.getText().toString());
		main.findViewById(R.id.title_left_btn).performClick();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

		tab(main, R.id.tab_family);
		assertEquals(main.getString(com.zhibao.store.R.string.family), title.getText().toString());
		main.findViewById(R.id.title_right_btn).performClick();
		assertEquals(AddFamilyACtivity.class.getName(), nextStarted(main));

		tab(main, R.id.tab_find);
		assertEquals(main.getString(R.string.find), title.getText().toString());

		tab(main, R.id.tab_me);
		assertEquals(main.getString(com.zhibao.store.R.string.myself), title.getText().toString());
		main.findViewById(R.id.title_right_btn).performClick();
		assertEquals(PushMessageAvtivity.class.getName(), nextStarted(main));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void mainLoggedOutSendsTitleButtonsToTheLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.title_left_btn).performClick();
		Intent enter = shadowOf(main).getNextStartedActivity();
		assertEquals(EnterActivity.class.getName(), enter.getComponent().getClassName());
		assertFalse(enter.getBooleanExtra("isJumptoMain", true));

		tab(main, R.id.tab_me);
		main.findViewById(R.id.title_right_btn).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("您还未有登录，请先登录！", ((TextView) prompt.findViewById(R.id.core_dialog_message)).getText().toString());
		prompt.findViewById(R.id.core_dialog_right_btn).performClick();
		assertEquals(EnterActivity.class.getName(), nextStarted(main));
	}

	@Test
	public void bindRequestBroadcastRefreshesTheBoundList() {
		logIn(PHONE);
		String waiting = server.requestBind(ELDER, PHONE);
		server.call("children/bind.do", params("id", server.memberId(PHONE), "number", "13900000042", "remark", "奶奶"));
		assertTrue(server.acceptBind("13900000042", PHONE));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.sendBroadcast(new Intent("brocast_action_request_bind"));
		// The refresh runs asynchronously, so the test waits until both binds are in T_BINDER.
		waitFor(() -> Access.getListMap("select * from T_BINDER").size() == 2);
		List<Map<String, String>> bound = Access.getListMap("select * from T_BINDER where DEFAULT_BIND = '1'");
		assertEquals(1, bound.size());
		assertEquals("奶奶", bound.get(0).get("BINDER_NAME"));
		assertEquals("1", bound.get(0).get("BIND_STATUS"));
		// The default bind's id must also be the stored parent id.
		assertEquals(bound.get(0).get("BINDER_ID"), PreferenceUtil.getParentID(app));
		assertEquals("2", Access.getListMap("select BIND_STATUS from T_BINDER where BINDER_ID = '" + waiting + "'")
				.get(0).get("BIND_STATUS"));
	}

	// ------------------------------------------------------------------ re-login

	@Test
	public void loggedInElsewhereDialogLogsInAgainOrLogsOut() {
		// The server marks the session as taken elsewhere, so the next request brings up MyDialog.
		// In the first round its left button logs in again, after which the feedback goes through.
		// In the second round its right button logs out, empties T_USER and clears login, id and
		// member number.
		logIn(PHONE);
		server.forceLoggedInElsewhere(server.memberId(PHONE));
		FeedbackActivity first = feedback("字体可以再大一点");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_left_btn).performClick();
		waitFor(() -> "重新登陆成功~".equals(ShadowToast.getTextOfLatestToast()));
		first.findViewById(R.id.title_right_text).performClick();
		waitFor(first::isFinishing);
		assertEquals(1, server.feedbacks().size());

		server.forceLoggedInElsewhere(server.memberId(PHONE));
		// Reset so that the wait below sees the new MyDialog and not the one from the first round.
		ShadowDialog.reset();
		FeedbackActivity second = feedback("字体可以再大一点");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_right_btn).performClick();
		assertTrue(second.isFinishing());
		assertEquals(EnterActivity.class.getName(), nextStarted(second));
		assertEquals(0, Access.getListMap("select * from T_USER").size());
		assertFalse(PreferenceUtil.getBooleanValue(app, PreferenceUtil.IS_LOGIN));
		assertEquals("", PreferenceUtil.getId(app));
		assertEquals("", PreferenceUtil.getMemberNum(app));
	}

	// ------------------------------------------------------------------ Me tab

	@Test
	public void meTabShowsTheRegisteredMemberAndOpensItsEntries() {
		// A member registered through the screen gets a HEAD_URL in its user row. The me tab then
		// shows the phone as head text and loads an avatar, and each entry row opens its screen.
		String phone = "19900000041"; // a 199 mobile registers like any other
		registerThroughScreen(phone);
		ContentValues v = new ContentValues();
		v.put("HEAD_URL", "http://192.168.0.76:8080/yun/img/head.png");
		// The update has no selection, so it writes every row of the user table through the
		// provider.
		app.getContentResolver().update(UserColumns.CONTENT_URI, v, null, null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.tab_me);
		TextView head = (TextView) main.findViewById(R.id.headText);
		waitFor(() -> phone.equals(head.getText().toString()));
		ImageView avatar = (ImageView) main.findViewById(R.id.headimage_im);
		waitFor(() -> avatar.getDrawable() != null);

		main.findViewById(R.id.setting).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted(main));
		main.findViewById(R.id.headimage).performClick();
		assertEquals(HeadImageActivity.class.getName(), nextStarted(main));
		main.findViewById(R.id.my_family).performClick();
		assertEquals(MyFamilyActivity.class.getName(), nextStarted(main));
		main.findViewById(R.id.payment_history).performClick();
		assertEquals(PaymentHistoryActivity.class.getName(), nextStarted(main));
	}

	@Test
	public void meTabFollowsTheUserRowAfterTheFamilyTabStartsItsLoader() {
		logIn(PHONE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.tab_me);
		TextView head = (TextView) main.findViewById(R.id.headText);
		waitFor(() -> PHONE.equals(head.getText().toString()));
		tab(main, R.id.tab_family);
		AppTestSupport.waitFor(() -> true);
		ContentValues v = new ContentValues();
		v.put("USER_NAME", "小明");
		app.getContentResolver().update(UserColumns.CONTENT_URI, v, null, null);
		tab(main, R.id.tab_me);
		waitFor(() -> "小明".equals(head.getText().toString()));
	}

	// ------------------------------------------------------------------ settings, feedback

	@Test
	public void settingsSwitchesNoticesOpensPagesChecksForUpdateAndShares() throws Exception {
		// The notice switch starts checked, writes "1" when turned off and "2" when turned on
		// again. The rows open feedback and about. The update check shows UpdateDailog, whose OK
		// starts UpdateService, and its downloaded file is read back. Sharing leaves the listed
		// platforms in the share config.
		logIn(PHONE);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox notify = (CheckBox) setting.findViewById(R.id.remind_enable_cb);
		assertTrue(notify.isChecked());
		notify.performClick();
		assertEquals("1", PreferenceUtil.getStringValue(app, "notify_title"));
		notify.performClick();
		assertEquals("2", PreferenceUtil.getStringValue(app, "notify_title"));

		setting.findViewById(R.id.opinion_rl).performClick();
		assertEquals(FeedbackActivity.class.getName(), nextStarted(setting));
		setting.findViewById(R.id.about_rl).performClick();
		assertEquals(AboutActivity.class.getName(), nextStarted(setting));

		setting.findViewById(R.id.check_rl).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDailog);
		Dialog update = ShadowDialog.getLatestDialog();
		String text = ((TextView) update.findViewById(R.id.a3_update_content)).getText().toString();
		assertTrue(text, text.startsWith("V2\t\n\n1.1版本"));
		update.findViewById(R.id.a3_update_ok).performClick();
		Intent download = shadowOf(setting).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		// Robolectric only records the startService intent, so the service is built here with that
		// intent and started with flags 0 and start id 1.
		UpdateService service = Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		// The file name is the start intent's app_name extra plus ".apk", inside the app's
		// external Downloads directory.
		File apk = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS),
				download.getStringExtra("app_name") + ".apk");
		assertEquals("stand-in apk 2", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));

		setting.findViewById(R.id.share_rl).performClick();
		String panel = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().toString();
		assertEquals("platforms=[WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, SMS]", panel);
	}

	@Test
	public void settingsLogOutClearsTheAccountAndReturnsToLogin() {
		// A bind row is inserted first to show that logging out empties T_BINDER too. Confirming
		// finishes the screen, opens EnterActivity, empties both tables, clears login and sets the
		// bind-guide flag back on.
		logIn(PHONE);
		ContentValues row = new ContentValues();
		row.put("ID", "b1");
		row.put("BINDER_PHONE", ELDER);
		row.put("BIND_STATUS", "1");
		app.getContentResolver().insert(BindColumns.CONTENT_URI, row);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.exit_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.core_dialog_right_btn).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(EnterActivity.class.getName(), nextStarted(setting));
		assertEquals(0, Access.getListMap("select * from T_USER").size());
		assertEquals(0, Access.getListMap("select * from T_BINDER").size());
		assertFalse(PreferenceUtil.getBooleanValue(app, PreferenceUtil.IS_LOGIN));
		assertTrue(PreferenceUtil.getIsStartBindAct(app, PreferenceUtil.IS_START_BUID_BIND));
		// ",," is the three comma-separated parts of the bind-active value, all of them empty.
		assertEquals(",,", PreferenceUtil.getBindActive(app));
		assertEquals("", PreferenceUtil.getMemberNum(app));
	}

	@Test
	public void feedbackRefusesEmptyAndShortTextThenSends() {
		logIn(PHONE);
		// feedback() has already tapped submit with the empty text, so the next toast check sees
		// that tap's result.
		FeedbackActivity empty = feedback("");
		assertEquals("请输入你的意见再提交 哦~", ShadowToast.getTextOfLatestToast());
		type(empty.getWindow().getDecorView(), R.id.feedback_content_et, "太小");
		empty.findViewById(R.id.title_right_text).performClick();
		assertEquals("请最少输入五个字条再提交 哦~", ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedbacks().isEmpty());

		type(empty.getWindow().getDecorView(), R.id.feedback_content_et, "字体可以再大一点");
		empty.findViewById(R.id.title_right_text).performClick();
		waitFor(empty::isFinishing);
		assertEquals(PHONE + "|字体可以再大一点", server.feedbacks().get(0));
	}

	// ------------------------------------------------------------------ personal data, account update

	@Test
	public void personalDataShowsTheLoggedInMemberAndOpensNameAndAddress() {
		// The screen shows the logged-in member's details: the name shows the phone, the sex shows
		// the boy text, and the member number matches the user row. The name row opens the update
		// screen with type "name", and the address row opens AddressActivity with isModify true.
		logIn(PHONE);
		HeadImageActivity data = Robolectric.buildActivity(HeadImageActivity.class).setup().get();
		TextView name = (TextView) data.findViewById(R.id.name_tv);
		waitFor(() -> PHONE.equals(name.getText().toString()));
		assertEquals(PHONE, text(data, R.id.num_tv));
		assertEquals(data.getString(R.string.self_boy), text(data, R.id.sex_tv));
		assertEquals(user().get("USER_NUMBER"), text(data, R.id.zhibao_tv));

		data.findViewById(R.id.name_rl).performClick();
		Intent rename = shadowOf(data).getNextStartedActivity();
		assertEquals(AccountCommUpdateActivity.class.getName(), rename.getComponent().getClassName());
		assertEquals("name", rename.getStringExtra("type"));
		data.findViewById(R.id.address_rl).performClick();
		Intent address = shadowOf(data).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
		assertTrue(address.getBooleanExtra("isModify", false));
	}

	@Test
	public void personalDataUploadsAnAlbumPhotoAndChangesSex() throws Exception {
		logIn(PHONE);
		HeadImageActivity data = Robolectric.buildActivity(HeadImageActivity.class).setup().get();
		waitFor(() -> PHONE.equals(text(data, R.id.name_tv)));
		data.findViewById(R.id.headimage_rl).performClick();
		ShadowDialog.getLatestDialog().findViewById(268435474).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(data).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(data).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(data).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop intent names its output file through the "output" extra; the test writes the
		// picture there because no crop app runs.
		File out = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		FileOutputStream stream = new FileOutputStream(out);
		Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 75, stream);
		stream.close();
		shadowOf(data).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		String base = "http://127.0.0.1:" + server.port() + "/yun/upload/";
		waitFor(() -> String.valueOf(user().get("HEAD_URL")).startsWith(base));
		assertEquals(user().get("HEAD_URL"), loginReply().get("head_photo"));

		// a camera crop that hands back no picture leaves the photo as it is
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		data.findViewById(R.id.headimage_rl).performClick();
		ShadowDialog.getLatestDialog().findViewById(268435473).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(data).getNextStartedActivityForResult();
		shadowOf(data).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult cut = shadowOf(data).getNextStartedActivityForResult();
		// This crop reply carries no picture, so HEAD_URL and the server's head_photo are still
		// equal afterwards.
		shadowOf(data).receiveResult(cut.intent, Activity.RESULT_OK, new Intent().putExtra("scale", true));
		assertEquals(user().get("HEAD_URL"), loginReply().get("head_photo"));

		// Choosing girl must write USER_SEX "1" both locally and on the server.
		data.findViewById(R.id.sex_rl).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.girl_layout).performClick();
		waitFor(() -> "1".equals(user().get("USER_SEX")));
		assertEquals(data.getString(R.string.self_girl), text(data, R.id.sex_tv));
		assertEquals("1", loginReply().get("sex"));
	}

	@Test
	public void accountUpdateRenamesAndBindsAPhone() {
		logIn(PHONE);
		AccountCommUpdateActivity rename = fromPersonalData(R.id.name_rl);
		assertEquals(PHONE, text(rename, R.id.content_et));
		type(rename.getWindow().getDecorView(), R.id.content_et, "");
		rename.findViewById(R.id.ok_btn).performClick();
		assertEquals("姓名不能为空!", ShadowToast.getTextOfLatestToast());
		type(rename.getWindow().getDecorView(), R.id.content_et, "小明");
		rename.findViewById(R.id.ok_btn).performClick();
		waitFor(rename::isFinishing);
		assertEquals("小明", user().get("USER_NAME"));
		assertEquals("小明", loginReply().get("nickname"));

		// an account without a phone (as a third-party sign-in has) binds one
		ContentValues v = new ContentValues();
		v.put("USER_PHONE", "");
		app.getContentResolver().update(UserColumns.CONTENT_URI, v, null, null);
		AccountCommUpdateActivity bind = fromPersonalData(R.id.num_rl);
		View root = bind.getWindow().getDecorView();
		type(root, R.id.content_et, "1580000004");
		bind.findViewById(R.id.obtain_btn).performClick();
		assertEquals(bind.getString(com.zhibao.commlibs.R.string.acti_phone_correct), ShadowToast.getTextOfLatestToast());
		type(root, R.id.content_et, "15800000041");
		bind.findViewById(R.id.obtain_btn).performClick();
		waitFor(() -> "发送成功~".equals(ShadowToast.getTextOfLatestToast()));
		type(root, R.id.auth_code_et, server.lastCode("15800000041"));
		bind.findViewById(R.id.ok_btn).performClick();
		waitFor(bind::isFinishing);
		assertEquals("15800000041", user().get("USER_PHONE"));
		assertEquals(server.memberId("15800000041"), PreferenceUtil.getId(app));
	}

	@Test
	public void accountUpdateOfAThirdPartyAccountChangesThePhoneAndTheUserRowFollows() {
		logIn(PHONE);
		ContentValues v = new ContentValues();
		v.put("USER_THIRDPARTY_NUMBER", "2");
		app.getContentResolver().update(UserColumns.CONTENT_URI, v, null, null);
		AccountCommUpdateActivity change = fromPersonalData(R.id.num_rl);
		assertEquals("phone2", change.getIntent().getStringExtra("type"));
		View root = change.getWindow().getDecorView();
		type(root, R.id.content_et, PHONE);
		type(root, R.id.content_et2, "15800000042");
		change.findViewById(R.id.obtain_btn).performClick();
		waitFor(() -> "发送成功~".equals(ShadowToast.getTextOfLatestToast()));
		// The code is read for the current phone, the one it was sent to, not for the new phone.
		type(root, R.id.auth_code_et, server.lastCode(PHONE));
		change.findViewById(R.id.ok_btn).performClick();
		waitFor(change::isFinishing);
		assertEquals("15800000042", user().get("USER_PHONE"));
		assertEquals(server.memberId("15800000042"), PreferenceUtil.getId(app));
	}

	// ------------------------------------------------------------------ helpers

	/** Registers the phone on the server, then logs in through the login screen. */
	private void logIn(String phone) {
		AppTestSupport.register(server, phone, PW);
		logIn(Robolectric.buildActivity(EnterActivity.class).setup().get(), phone);
	}

	private void logIn(EnterActivity enter, String phone) {
		View root = enter.getWindow().getDecorView();
		type(root, R.id.enter_phone_et, phone);
		type(root, R.id.enter_password_et, PW);
		enter.findViewById(R.id.enter_login_btn).performClick();
		// Login is asynchronous; the screen finishing marks that it has completed.
		waitFor(enter::isFinishing);
	}

	/** Registers through the registration screen (LoginActivity). */
	private void registerThroughScreen(String phone) {
		LoginActivity reg = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = reg.getWindow().getDecorView();
		type(root, R.id.num_et, phone);
		reg.findViewById(R.id.get_code_btn).performClick();
		// Waits on the server having issued a code rather than on a toast.
		waitFor(() -> server.lastCode(phone) != null);
		type(root, R.id.verification_code_et, server.lastCode(phone));
		type(root, R.id.set_num_et, PW);
		type(root, R.id.repetition_num_et, PW);
		reg.findViewById(R.id.ensure_btn).performClick();
		waitFor(reg::isFinishing);
	}

	/**
	 * Submits at once, so an empty text triggers the empty-feedback toast; callers can type again
	 * and resubmit.
	 */
	private FeedbackActivity feedback(String text) {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(a.getWindow().getDecorView(), R.id.feedback_content_et, text);
		a.findViewById(R.id.title_right_text).performClick();
		return a;
	}

	/** Opens personal data, taps the row and opens the account update screen it asks for. */
	private AccountCommUpdateActivity fromPersonalData(int row) {
		HeadImageActivity data = Robolectric.buildActivity(HeadImageActivity.class).setup().get();
		// The row is tapped only after the member's name is shown, since the intent it starts
		// depends on the account data.
		waitFor(() -> text(data, R.id.name_tv).length() > 0);
		data.findViewById(row).performClick();
		Intent next = shadowOf(data).getNextStartedActivity();
		assertNotNull(next);
		// Built from the recorded intent, so it receives the extras personal data put there, such
		// as type.
		return Robolectric.buildActivity(AccountCommUpdateActivity.class, next).setup().get();
	}

	private static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Idling the main looper runs the work posted by the tab switch before the test reads the
		// title.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Map<String, String> user() {
		// Only the first row is used; the tests expect one user row for the logged-in account.
		return Access.getListMap("select * from T_USER").get(0);
	}

	/** The member as the server holds it (its login reply). */
	private Map<String, String> loginReply() {
		// Logs in on the server with the test password to read the member as it is stored there.
		// It always uses PHONE, so it reflects only that account.
		String reply = server.call("user/loginmember.do", params("phone_number", PHONE, "account_number", "", "password", PW,
				"device_token", ""));
		try {
			org.json.JSONObject m = new org.json.JSONObject(reply).getJSONObject("member");
			Map<String, String> out = new HashMap<String, String>();
			for (java.util.Iterator<String> k = m.keys(); k.hasNext();) {
				String key = k.next();
				// getString turns numbers into text, so every value compares as a string; for
				// example a sex of 1 becomes "1".
				out.put(key, m.getString(key));
			}
			return out;
		} catch (org.json.JSONException e) {
			// A reply that is not JSON, or that lacks member, fails the test with the reply as the
			// message.
			throw new AssertionError(reply, e);
		}
	}

	private static Map<String, String> params(String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		// Reads the arguments as key and value pairs, so params("id", "7") maps id to 7; an odd
		// count throws at the last key.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}
}
