package com.zhibao.zhibaocare;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.YunServer;

/**
 * The README's start command: starts the stand-in server, launches the launcher activity as the home
 * screen would, pointed at that server, and prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Prints rather than asserts, so this method fails only if the launch itself throws.
	 */
	@Test
	public void start() {
		YunServer server = AppTestSupport.startServer();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage("com.zhibao.zhibaocare");
			launch.setClassName("com.zhibao.zhibaocare", "com.cymevex.app.ui.activity.EnterActivity");
			// setup() runs create, start and resume, so the views printed are those of the resumed
			// screen.
			Activity activity = Robolectric.buildActivity(com.cymevex.app.ui.activity.EnterActivity.class, launch).setup().get();
			System.out.println("server: http://127.0.0.1:" + server.port());
			System.out.println("screen: " + activity.getClass().getSimpleName());
			for (String text : AppTestSupport.visibleTexts(activity.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
		} finally {
			// In finally, so the server stops even when the launch throws.
			server.stop();
		}
	}
}
