package com.zhibao.zhibaocare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cymevex.app.db.Access;
import com.cymevex.app.framework.MyApplication;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.YunServer;

/** Shared by the Robolectric tests: the stand-in server, waiting on the main looper, reading screens. */
public final class AppTestSupport {
	/**
	 * Held across tests so the next startServer can cancel and stop the queue this test used.
	 */
	private static RequestQueue lastQueue;

	private AppTestSupport() {
	}

	/**
	 * Starts the stand-in server on a free port and points the app at it. Also empties the app's
	 * tables: DBOpenHelper is a process-wide singleton, so its database outlives a test.
	 */
	public static YunServer startServer() {
		// a request the last test left in flight must not answer into this one (a toast, a reload)
		if (lastQueue != null) {
			lastQueue.cancelAll(request -> true);
			lastQueue.stop();
		}
		lastQueue = MyApplication.getInstance().getRequestQueue();
		// Emptied before the server starts, so no row from an earlier test can show up in this
		// one's lists.
		Access.cudDB("delete from T_BINDER", "delete from T_USER", "delete from T_PRO");
		// AsyncTasks (the CursorLoaders' queries) run on the main looper: under Robolectric a query on a
		// background thread races the main thread's provider lookups, or outlives its test into the next.
		ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));
		YunServer server = YunServer.start(0);
		// Built from the port the server actually got, since 0 asks for any free one.
		System.setProperty("yun.server", "http://127.0.0.1:" + server.port());
		return server;
	}

	/** Registers an account on the stand-in server as the registration screen does. */
	public static void register(YunServer server, String phone, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		server.call("user/reg_code.do", params);
		params.put("password", password);
		params.put("security_code", server.lastCode(phone));
		String reply = server.call("user/child_reg.do", params);
		if (!reply.contains("\"ret_code\":\"0\"")) {
			throw new AssertionError(reply);
		}
	}

	/** Idles the main looper (where Volley answers) until the condition holds, for at most twenty seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// Twenty seconds of wall-clock time; the looper's own clock is not moved here.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			// idle() runs only the tasks already due and never advances the looper clock, so
			// posted delays stay pending.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The pause lets Volley's network threads deliver answers onto the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the loop goes on until the condition or the
				// timeout.
				Thread.currentThread().interrupt();
			}
		}
		// Runs whatever the condition's last change posted before the caller looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True once the app's Volley queue has answered every request sent so far (a screen that asks the
	 * server twice on opening reloads its list again when the later answer comes).
	 */
	public static boolean answered() {
		try {
			// Reads a private Volley field; if the field is renamed, every call fails with an
			// AssertionError.
			Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
			field.setAccessible(true);
			Set<?> current = (Set<?>) field.get(MyApplication.getInstance().getRequestQueue());
			// Volley adds and removes entries under this set's lock from other threads, so it is
			// read under the same lock.
			synchronized (current) {
				return current.isEmpty();
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** The texts of the visible text views under root, in layout order. */
	public static List<String> visibleTexts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view's whole subtree is skipped, even children that are themselves VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty field reports its hint instead, so blank inputs still appear; a view with
			// neither adds nothing.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
