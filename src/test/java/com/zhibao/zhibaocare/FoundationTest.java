/*
 * Drives the login and password-reset screens under Robolectric against a `YunServer` that is
 * started fresh for each test. It also checks the request-signing helpers and the `Access`
 * database layer directly. The screen tests first create an account with
 * `AppTestSupport.register`. They then type into the screen, click, and poll with `waitFor` until
 * a toast or a finishing activity shows the outcome. `tearDown` first waits until
 * `AppTestSupport.answered` holds, and only then stops the server and clears the `yun.server`
 * property, so no request from the test is still pending when the server goes away.
 */
package com.zhibao.zhibaocare;

import static com.zhibao.zhibaocare.AppTestSupport.type;
import static com.zhibao.zhibaocare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cymevex.app.db.Access;
import com.cymevex.app.net.HttpClientUtil;
import com.cymevex.app.ui.activity.EnterActivity;
import com.cymevex.app.ui.activity.ForgetPasswordActivity;
import com.cymevex.app.utils.Base32;
import com.cymevex.app.utils.MD5;
import com.cymevex.app.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.YunServer;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
	/**
	 * One account number serves as the login, as the key for the server's member id and as the key
	 * for its last sent code.
	 */
	private static final String PHONE = "13800000001";
	private YunServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		// Stopping before every answer is in would leave a request of this test pending on a
		// closed port.
		waitFor(AppTestSupport::answered);
		server.stop();
		// The property names this test's server, so it must not outlive `stop()`.
		System.clearProperty("yun.server");
	}

	@Test
	public void loginRefusesWrongPasswordThenSavesMemberAndOpensBindGuide() {
		AppTestSupport.register(server, PHONE, "123456");
		final EnterActivity activity = Robolectric.buildActivity(EnterActivity.class).setup().get();
		type(activity.getWindow().getDecorView(), R.id.enter_phone_et, PHONE);
		// A wrong password comes first; the screen must show the refusal toast and stay open.
		type(activity.getWindow().getDecorView(), R.id.enter_password_et, "654321");
		activity.findViewById(R.id.enter_login_btn).performClick();
		waitFor(() -> "密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());

		type(activity.getWindow().getDecorView(), R.id.enter_password_et, "123456");
		activity.findViewById(R.id.enter_login_btn).performClick();
		// A successful login finishes the entry screen, so `isFinishing` is the signal to wait
		// for.
		waitFor(activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.cymevex.app.ui.activity.GuideBindActivity", next.getComponent().getClassName());
		assertTrue(PreferenceUtil.getBooleanValue(activity, PreferenceUtil.IS_LOGIN));
		// The id kept in preferences must be the one the server assigned to this phone.
		assertEquals(server.memberId(PHONE), PreferenceUtil.getId(activity));
		// Exactly one row proves the member was saved once and only once.
		List<Map<String, String>> users = Access.getListMap("select USER_PHONE from T_USER");
		assertEquals(1, users.size());
		assertEquals(PHONE, users.get(0).get("USER_PHONE"));
	}

	@Test
	public void forgetPasswordRefusesWrongCodeThenResets() {
		AppTestSupport.register(server, PHONE, "123456");
		// The registration code is kept so the code requested below can be shown to be a new one.
		String registrationCode = server.lastCode(PHONE);
		final ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		android.view.View root = activity.getWindow().getDecorView();
		type(root, R.id.num_et, PHONE);
		activity.findViewById(R.id.get_code_btn).performClick();
		waitFor(() -> activity.getString(R.string.request_success).equals(ShadowToast.getTextOfLatestToast()));
		String code = server.lastCode(PHONE);
		assertFalse(code.equals(registrationCode));

		type(root, R.id.set_num_et, "abcdef1");
		type(root, R.id.repetition_num_et, "abcdef1");
		// The chosen code always differs from the real one: "111111" if the real code is "000000",
		// otherwise "000000".
		type(root, R.id.verification_code_et, code.equals("000000") ? "111111" : "000000");
		activity.findViewById(R.id.ensure_btn).performClick();
		waitFor(() -> "用户验证码不正确".equals(ShadowToast.getTextOfLatestToast()));

		type(root, R.id.verification_code_et, code);
		activity.findViewById(R.id.ensure_btn).performClick();
		waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		// Logging in on the server with the new password, and getting `ret_code` "0", proves the
		// reset took effect there, not just on screen.
		Map<String, String> login = new LinkedHashMap<String, String>();
		login.put("phone_number", PHONE);
		login.put("account_number", "");
		login.put("password", "abcdef1");
		login.put("device_token", "");
		assertTrue(server.call("user/loginmember.do", login).contains("\"ret_code\":\"0\""));
	}

	@Test
	public void requestsAreSignedOverKeysAndValuesInOrderAndSentToTheServerSetting() {
		// A `LinkedHashMap` keeps insertion order, which the signature depends on.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("phone", "13800000001");
		HttpClientUtil.addVolComm(RuntimeEnvironment.getApplication(), params);
		String time = params.get("time");
		assertEquals("olderDesktop", params.get("key"));
		// `auth` is the Base32 of the key names joined by commas in map order, and `token` is the
		// MD5 of the values concatenated in the same order: "13800000001" + "olderDesktop" + time.
		assertEquals(Base32.encode("phone,key,time".getBytes()), params.get("auth"));
		assertEquals(MD5.GetMD5Code("13800000001olderDesktop" + time), params.get("token"));
		// Fixed inputs pin the Base32 alphabet and the lowercase 32-digit hex MD5 output
		// independently of `addVolComm`.
		assertEquals("NNSXS", Base32.encode("key".getBytes()));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.GetMD5Code("abc"));

		// `serverUrl` swaps scheme, host and port for this test server's address and keeps the
		// `/yun/api/...` path.
		assertEquals("http://127.0.0.1:" + server.port() + "/yun/api/user/loginmember.do",
				HttpClientUtil.serverUrl("http://192.168.0.76:8080/yun/api/user/loginmember.do"));
	}

	@Test
	public void accessRunsStatementsInOneTransactionAndFindsBoundPhones() {
		assertTrue(Access.cudDB("insert into T_BINDER (ID, BINDER_PHONE) values ('1', '13900000066')"));
		assertTrue(Access.isBindForPhone("13900000066"));
		assertFalse(Access.isBindForPhone("13900000067"));
		// The second statement fails, so the whole call returns false and the first insert is
		// rolled back: 13900000067 stays unbound and `T_BINDER` still holds one row.
		assertFalse(Access.cudDB("insert into T_BINDER (ID, BINDER_PHONE) values ('2', '13900000067')",
				"insert into NO_SUCH_TABLE values (1)"));
		assertFalse(Access.isBindForPhone("13900000067"));
		assertEquals(1, Access.getListMap("select BINDER_PHONE from T_BINDER").size());
	}
}
