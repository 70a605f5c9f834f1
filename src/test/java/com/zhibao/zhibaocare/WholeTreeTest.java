/*
 * Drives the app under Robolectric from login to the main screen, against a stub server started
 * before each test and stopped after it. The test registers an account on that server, logs in
 * with it, then follows each started intent by hand: first into the bind-guide screen, then, past
 * it, into the main screen. There it clicks every tab and checks the title.
 */
package com.zhibao.zhibaocare;

import static com.zhibao.zhibaocare.AppTestSupport.type;
import static com.zhibao.zhibaocare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymevex.app.ui.activity.EnterActivity;
import com.cymevex.app.ui.activity.GuideBindActivity;
import com.cymevex.app.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.YunServer;

@RunWith(RobolectricTestRunner.class)
public class WholeTreeTest {
	private YunServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		waitFor(AppTestSupport::answered);
		server.stop();
		// A system property lives for the whole JVM, so clearing it keeps this test's value out of
		// later tests.
		System.clearProperty("yun.server");
	}

	@Test
	public void loginFromTheLauncherReachesTheMainScreenWithItsFourTabs() {
		// The account must exist on the stub server before the login below uses the same phone
		// number and password.
		AppTestSupport.register(server, "13800000002", "123456");
		EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
		type(enter.getWindow().getDecorView(), R.id.enter_phone_et, "13800000002");
		type(enter.getWindow().getDecorView(), R.id.enter_password_et, "123456");
		enter.findViewById(R.id.enter_login_btn).performClick();
		// Reading the next started activity before the login screen is finishing could find none
		// yet.
		waitFor(enter::isFinishing);

		// Robolectric records started intents instead of launching them, so each next screen is
		// built from the recorded intent, which keeps its extras.
		Intent guideIntent = shadowOf(enter).getNextStartedActivity();
		GuideBindActivity guide = Robolectric.buildActivity(GuideBindActivity.class, guideIntent).setup().get();
		guide.findViewById(R.id.late_bind_btn).performClick();
		Intent mainIntent = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs_rg);
		assertEquals(4, tabs.getChildCount());
		TextView title = (TextView) main.findViewById(R.id.title_tv);
		// ids and titles are parallel arrays: clicking ids[i] must show titles[i], e.g. tab_find
		// at i = 1 must set title_tv to R.string.find.
		int[] ids = { R.id.tab_family, R.id.tab_find, R.id.tab_me, R.id.tab_remote };
		int[] titles = { com.zhibao.store.R.string.family, R.string.find, com.zhibao.store.R.string.myself,
				com.zhibao.store.R.string.remote };
		for (int i = 0; i < ids.length; i++) {
			((RadioButton) main.findViewById(ids[i])).performClick();
			waitFor(() -> true);
			assertEquals(main.getString(titles[i]), title.getText().toString());
			assertTrue(((RadioButton) main.findViewById(ids[i])).isChecked());
		}
	}
}
