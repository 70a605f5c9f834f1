/*
 * Exercises screenless app code, with Enclosed running three nested classes under their own
 * runners: plain JUnit for ZipUtil folder archives, Robolectric for code that needs Android
 * classes, and Robolectric with native graphics for drawing CircleImageViewText into a bitmap. The
 * Android group covers the ad configuration and its download callback, the MTLog and MythLogTracer
 * logging paths, image download, zip of named files and bytes, the network check, toasts, the menu
 * dialog and the PeM fragments. Tests that fetch over HTTP start a YunServer through
 * AppTestSupport and stop it in a finally block. Shared state is reset around each test:
 * AdSettings values and yun.server before, and the default locale after. The static read helper
 * decodes a file as UTF-8 for content checks.
 */
package com.zhibao.zhibaocare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.app.common.debug.FileTracerConfig;
import com.cymevex.app.common.debug.LogcatTracer;
import com.cymevex.app.common.debug.MTLog;
import com.cymevex.app.common.debug.MythLogTracer;
import com.cymevex.app.common.debug.MythTracer;
import com.cymevex.app.common.debug.TraceLevel;
import com.cymevex.app.customview.CircleImageViewText;
import com.cymevex.app.ui.fragment.PeMDayFragment;
import com.cymevex.app.ui.fragment.PeMMonthFragment;
import com.cymevex.app.ui.fragment.PeMWeekFragment;
import com.cymevex.app.utils.DateUtil;
import com.cymevex.app.utils.DownloadImgUtils;
import com.cymevex.app.utils.MenuUtils;
import com.cymevex.app.utils.NetConnection;
import com.cymevex.app.utils.ToastUtils;
import com.cymevex.app.utils.ZipUtil;
import com.iflytek.cloud.a.AdConfig;
import com.iflytek.cloud.a.AdEntry;
import com.iflytek.cloud.a.AdManager;
import com.iflytek.cloud.a.AdSettings;
import com.iflytek.cloud.b.e.g;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import stubserver.YunServer;

/** Screenless code (issue 13): ad configuration, logging, zip and image utilities, the PeM fragments. */
@RunWith(Enclosed.class)
public class UtilitiesTest {

	/** ZipUtil's folder zip and unzip need no Android. */
	public static class Zip {
		/**
		 * The rule gives each test a fresh folder and deletes it afterwards, so archives and
		 * extracted files from one test never meet another's.
		 */
		@Rule
		public TemporaryFolder tmp = new TemporaryFolder();

		/**
		 * Builds photos/ with a.txt at the top and b.txt two folders down, so unpacking must
		 * recreate nested folders; the returned folder itself is what gets zipped, which is why
		 * later paths start with "photos/".
		 */
		private File folderWithNestedFiles() throws IOException {
			File src = tmp.newFolder("photos");
			// Files.write does not create parent folders, so 2015/may must exist before b.txt is
			// written into it.
			new File(src, "2015/may").mkdirs();
			Files.write(new File(src, "a.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
			Files.write(new File(src, "2015/may/b.txt").toPath(), "second".getBytes(StandardCharsets.UTF_8));
			return src;
		}

		@Test
		public void zipsAFolderAndUnzipsItWithItsSubfolders() throws IOException {
			File src = folderWithNestedFiles();
			File archive = new File(tmp.getRoot(), "photos.zip");
			assertTrue(ZipUtil.zip(src, archive));

			// Extracting into out gives out/photos/..., showing that the archive keeps the source
			// folder's own name as the first element of every entry path.
			File out = new File(tmp.getRoot(), "out");
			assertTrue(ZipUtil.unzip(archive, out));
			assertEquals("first", read(new File(out, "photos/a.txt")));
			assertEquals("second", read(new File(out, "photos/2015/may/b.txt")));
		}

		/** unjar made no parent folders, so an archive of a folder (no folder entries) failed. */
		@Test
		public void unjarsAFolderArchiveWithoutFolderEntries() throws IOException {
			// ZipUtil.zip writes the archive under a .jar name and unjar reads it back, so both
			// readers must accept the same entry layout.
			File archive = new File(tmp.getRoot(), "photos.jar");
			assertTrue(ZipUtil.zip(folderWithNestedFiles(), archive));

			File out = new File(tmp.getRoot(), "jar-out");
			assertTrue(ZipUtil.unjar(archive, out));
			// Checking only the deepest file is enough, because it can exist only if both 2015 and
			// may were created during extraction.
			assertEquals("second", read(new File(out, "photos/2015/may/b.txt")));
		}

		@Test
		public void refusesMissingSourcesAndEntriesOutsideTheTarget() throws IOException {
			// An empty source array, a source folder that does not exist and a missing archive
			// must each return false rather than throw.
			assertFalse(ZipUtil.zip(new File[0], new File(tmp.getRoot(), "none.zip")));
			assertFalse(ZipUtil.zip(new File(tmp.getRoot(), "missing"), new File(tmp.getRoot(), "m.zip")));
			assertFalse(ZipUtil.unzip(new File(tmp.getRoot(), "missing.zip"), tmp.newFolder("x")));

			// Built by hand with java.util.zip because ZipUtil names entries after real files;
			// this single entry's "../" would resolve to the temporary root, one level above
			// target.
			File evil = new File(tmp.getRoot(), "evil.zip");
			java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(new FileOutputStream(evil));
			zos.putNextEntry(new java.util.zip.ZipEntry("../escaped.txt"));
			zos.write(1);
			zos.close();
			File target = tmp.newFolder("target");
			// Both the false result and the absence of escaped.txt in the root are checked, so
			// writing the file and then reporting failure would still fail the test.
			assertFalse(ZipUtil.unzip(evil, target));
			assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
		}
	}

	/** Everything that needs the Android classes. */
	@RunWith(RobolectricTestRunner.class)
	public static class OnAndroid {
		@Rule
		public TemporaryFolder tmp = new TemporaryFolder();

		private Context context;
		private Locale locale;

		/**
		 * Setting ad_last_update to 0 and ad_config to an empty string means every AdConfig and
		 * AdManager in a test starts with an update due and no usable stored configuration,
		 * whatever an earlier test saved.
		 */
		@Before
		public void setUp() {
			context = RuntimeEnvironment.getApplication();
			locale = Locale.getDefault();
			AdSettings.getInstance(context).putLong("ad_last_update", 0L);
			AdSettings.getInstance(context).putString("ad_config", "");
		}

		/**
		 * The ad tests change the default locale, so the value saved in setUp is put back here;
		 * yun.server is cleared so its value does not carry into later tests in the same JVM.
		 */
		@After
		public void tearDown() {
			Locale.setDefault(locale);
			System.clearProperty("yun.server");
		}

		// ---- iFlytek ad configuration (AdConfig, AdConfigDownloadListener) ----

		private static final String CONFIG = "{\"ver\":\"7\",\"lang\":\"zh_CN\",\"ad\":["
				+ "{\"id\":\"a1\",\"url\":\"http://ad.example/1\",\"time\":5},"
				+ "{\"id\":\"a2\",\"url\":\"http://ad.example/2\",\"time\":3},"
				+ "{\"id\":\"old\",\"url\":\"http://ad.example/3\",\"time\":3,\"end\":1000},"
				+ "{\"id\":\"\",\"url\":\"http://ad.example/4\",\"time\":3}],"
				+ "\"err\":[{\"code\":10114}]}";

		/**
		 * CONFIG lists four ads, but only a1 and a2 may be chosen: "old" has an end time of 1000,
		 * long past, and the fourth has an empty id. With two candidates, the chance that sixty
		 * draws miss one is 2 × 0.5^60.
		 */
		@Test
		public void adConfigParsesValidAdsAndPicksOneForTheMatchingLanguage() throws Exception {
			AdConfig config = new AdConfig();
			assertEquals("-1", config.getVersion());
			config.parse(CONFIG);
			assertEquals("7", config.getVersion());

			// CONFIG declares lang zh_CN, so the default locale must match it before any ad is
			// offered.
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			Set<String> shown = new HashSet<String>();
			for (int i = 0; i < 60; i++) {
				shown.add(new org.json.JSONObject(config.getRandomAd(context).toString()).getString("id"));
			}
			assertEquals(new HashSet<String>(java.util.Arrays.asList("a1", "a2")), shown);

			// a removed ad is not picked again
			AdEntry ad = config.getRandomAd(context);
			// After one ad is removed a single candidate remains; it must differ from the removed
			// ad, and twenty further draws must all return it.
			config.removeAd(ad);
			String left = new org.json.JSONObject(config.getRandomAd(context).toString()).getString("id");
			assertFalse(ad.toString().contains("\"" + left + "\""));
			for (int i = 0; i < 20; i++) {
				assertTrue(config.getRandomAd(context).toString().contains("\"" + left + "\""));
			}

			// what it saves parses back to the same configuration, errors kept as they came
			AdConfig copy = new AdConfig();
			// Round trip: feeding toString back into parse must reproduce the identical text,
			// including the err list with code 10114.
			copy.parse(config.toString());
			assertEquals(config.toString(), copy.toString());
			assertTrue(copy.toString().contains("10114"));

			// a config without "ver" leaves the old one
			config.parse("{\"lang\":\"en_US\",\"ad\":[]}");
			// Because the second document has no "ver", the version parsed earlier, 7, must
			// survive.
			assertEquals("7", config.getVersion());
		}

		/**
		 * One hour after the last update nothing is due; under Locale.US no ad matches zh_CN, so
		 * getRandomAd returns an invalid entry and resets ad_last_update to 0, which makes
		 * isOutOfDate true straight away.
		 */
		@Test
		public void adConfigForAnotherLanguageShowsNoAdAndMakesTheUpdateDue() {
			AdConfig config = new AdConfig();
			config.parse(CONFIG);
			AdSettings.getInstance(context).putLong("ad_last_update", System.currentTimeMillis() - 60 * 60 * 1000L);
			assertFalse(config.isOutOfDate(context));

			Locale.setDefault(Locale.US);
			AdEntry none = config.getRandomAd(context);
			assertFalse(none.isValid());
			assertEquals(0L, AdSettings.getInstance(context).getLong("ad_last_update", -1L));
			assertTrue(config.isOutOfDate(context));
		}

		@Test
		public void updateIsDueADayAfterTheLastOne() {
			AdConfig config = new AdConfig();
			long now = System.currentTimeMillis();
			// Twenty-three and twenty-five hours bracket the one-day threshold without depending
			// on the exact millisecond it falls on.
			AdSettings.getInstance(context).putLong("ad_last_update", now - 23 * 60 * 60 * 1000L);
			assertFalse(config.isOutOfDate(context));
			AdSettings.getInstance(context).putLong("ad_last_update", now - 25 * 60 * 60 * 1000L);
			assertTrue(config.isOutOfDate(context));
		}

		@Test
		public void downloadCallbackUnzipsAndStoresTheNewConfigAndItsTime() throws Exception {
			AdManager manager = new AdManager(context);
			g.a callback = runningUpdate(manager);
			long before = System.currentTimeMillis();
			// The callback receives the body as gzip bytes and unzips it itself, so CONFIG is
			// compressed first; the g instance stands for the finished download.
			callback.a(new g(), gzip(CONFIG));

			// Success must clear loader so that another update can start, store a time no earlier
			// than before, and replace the in-memory config with version 7.
			assertNull(field(manager, "loader"));
			assertTrue(AdSettings.getInstance(context).getLong("ad_last_update", 0L) >= before);
			assertEquals("7", ((AdConfig) field(manager, "config")).getVersion());
			// the stored configuration is what a new manager starts from
			assertEquals("7", ((AdConfig) field(new AdManager(context), "config")).getVersion());
		}

		@Test
		public void downloadCallbackClearsTheRunningUpdateOnFailure() throws Exception {
			AdManager manager = new AdManager(context);
			g.a callback = runningUpdate(manager);
			callback.a(new IOException("offline"));
			assertNull(field(manager, "loader"));

			// The first failure already cleared loader, so a running update is set up again before
			// the second failure case.
			callback = runningUpdate(manager);
			callback.a(new g(), "not zipped".getBytes(StandardCharsets.UTF_8));
			assertNull(field(manager, "loader"));
			// The ungzipped body must leave the default version "-1" and the zero time written by
			// setUp, so nothing from the bad reply is kept.
			assertEquals("-1", ((AdConfig) field(manager, "config")).getVersion());
			assertEquals(0L, AdSettings.getInstance(context).getLong("ad_last_update", 0L));
		}

		/** Marks an update as running on the manager and returns its download callback (AdConfigDownloadListener). */
		private g.a runningUpdate(AdManager manager) throws Exception {
			// A non-null loader marks a download as in progress; clearing it is the observable
			// effect that the callback tests check.
			Field running = AdManager.class.getDeclaredField("loader");
			running.setAccessible(true);
			running.set(manager, new g());
			// AdConfigDownloadListener is not public, so it is loaded by name and its (AdManager,
			// Context) constructor is made accessible before use.
			Constructor<?> ctor = Class.forName("com.iflytek.cloud.a.AdConfigDownloadListener").getDeclaredConstructor(AdManager.class, Context.class);
			ctor.setAccessible(true);
			return (g.a) ctor.newInstance(manager, context);
		}

		/**
		 * getDeclaredField looks only at fields declared by the runtime class itself, so the name
		 * must belong to that exact class and not to a superclass.
		 */
		private static Object field(Object owner, String name) throws Exception {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		}

		/**
		 * close() finishes the gzip stream and writes its trailer, so the bytes are taken only
		 * after it.
		 */
		private static byte[] gzip(String text) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(bytes);
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.close();
			return bytes.toByteArray();
		}

		// ---- logging ----

		private static File logFile() throws Exception {
			// SERVICE_CONFIG is static, hence get(null); reading it makes the test look at the
			// same file the tracer writes.
			Field f = MythTracer.class.getDeclaredField("SERVICE_CONFIG");
			f.setAccessible(true);
			return ((FileTracerConfig) f.get(null)).getLogFile();
		}

		@Test
		public void mtLogGoesToLogcatAndTheLogFile() throws Exception {
			File log = logFile();
			// Flushing before the delete keeps buffered lines from earlier tests from being
			// written into the new file after it is removed.
			MTLog.flush();
			log.delete();
			MTLog.d("j13", "hello file");
			MTLog.e("j13", "it failed", new IllegalStateException("broken part"));
			MTLog.i("default tag");
			MTLog.flush();

			String text = read(log);
			// Each file line starts with the level letter and tag, then a bracketed part, then the
			// message; an error message ends in CRLF and is followed by the exception text.
			assertTrue(text, text.contains("D/j13 [") && text.contains("] hello file"));
			assertTrue(text, text.contains("E/j13 [") && text.contains("it failed\r\n")
					&& text.contains("IllegalStateException: broken part"));
			// MTLog.i called with only a message writes under the tag pptech.
			assertTrue(text, text.contains("I/pptech ["));
			// ShadowLog records logcat calls in order, so the debug line comes before the error
			// line for the same tag.
			List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("j13");
			assertEquals(Log.DEBUG, items.get(0).type);
			assertEquals("hello file", items.get(0).msg);
			assertEquals(Log.ERROR, items.get(1).type);
		}

		@Test
		public void tracerSettingsChooseLevelsForTheFileAndLogcat() throws Exception {
			// The file level is set to WARN_AND_ABOVE and logcat to ABOVE_WARN, so the info line
			// should reach neither, the warning only the file, and the error both.
			SharedPreferences prefs = context.getSharedPreferences("j13_debug", Context.MODE_PRIVATE);
			prefs.edit().putInt(MythTracer.PREF_FILE_LEVEL, TraceLevel.WARN_AND_ABOVE)
					.putBoolean(MythTracer.PREF_LOGCAT_ENABLED, true)
					.putInt(MythTracer.PREF_LOGCAT_LEVEL, TraceLevel.ABOVE_WARN).commit();
			File log = logFile();
			MythLogTracer.getInstance().flush();
			log.delete();
			try {
				// The new levels take effect only when onSharedPreferenceChanged is called; the
				// finally block passes null to restore the defaults so that later tests log
				// normally.
				MythLogTracer.getInstance().onSharedPreferenceChanged(prefs, null);
				MythLogTracer.i("j13t", "just info");
				MythLogTracer.w("j13t", "a warning");
				MythLogTracer.e("j13t", "an error", new RuntimeException("why"));
				MythLogTracer.getInstance().flush();
			} finally {
				MythLogTracer.getInstance().onSharedPreferenceChanged(null, null);
			}
			String text = read(log);
			assertFalse(text, text.contains("just info"));
			assertTrue(text, text.contains("W/j13t [") && text.contains("a warning"));
			assertTrue(text, text.contains("E/j13t [") && text.contains("RuntimeException: why"));
			List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("j13t");
			// Exactly one logcat entry, the error, shows that ABOVE_WARN excludes warnings.
			assertEquals(1, items.size());
			assertEquals(Log.ERROR, items.get(0).type);
			assertEquals("an error", items.get(0).msg);

			// after the defaults are back, logcat tracing is off again
			LogcatTracer.Instance.trace(TraceLevel.ERROR, Thread.currentThread(), 0L, "j13t", "off", null);
			// Tracing at ERROR straight through LogcatTracer after the reset adds no entry, so
			// with the defaults logcat tracing is off.
			assertEquals(1, ShadowLog.getLogsForTag("j13t").size());
		}

		// ---- images ----

		@Test
		public void downloadsAnImageToAFileFromTheServer() throws Exception {
			YunServer server = AppTestSupport.startServer();
			try {
				File file = new File(tmp.getRoot(), "ad.png");
				// j13.invalid uses a reserved suffix that never resolves in public DNS, so a
				// successful download shows the request reached the server started above.
				assertTrue(DownloadImgUtils.downloadImgByUrl("http://j13.invalid:8080/yun/img/j13_ad.png", file));
				Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(file.getPath());
				assertEquals(120, bitmap.getWidth());

				// A path the server does not serve makes the method return false rather than leave
				// a file behind.
				assertFalse(DownloadImgUtils.downloadImgByUrl("http://j13.invalid:8080/yun/none.png",
						new File(tmp.getRoot(), "none.png")));
			} finally {
				server.stop();
			}
		}

		@Test
		public void downloadsAnImageSampledToTheViewSize() throws Exception {
			YunServer server = AppTestSupport.startServer();
			try {
				ImageView view = new ImageView(context);
				view.setLayoutParams(new ViewGroup.LayoutParams(30, 40));
				// The image is 120 pixels square and the view is 30×40; a quarter-size result
				// gives 120 / 4 = 30, equal to the view's width.
				Bitmap bitmap = DownloadImgUtils.downloadImgByUrl("http://j13.invalid:8080/yun/img/j13_goods.png", view);
				assertNotNull(bitmap);
				assertEquals(120 / 4, bitmap.getWidth());
				assertEquals(120 / 4, bitmap.getHeight());
			} finally {
				server.stop();
			}
		}

		@Test
		public void zipsNamedFilesAndBytesAsFlatEntries() throws IOException {
			File a = tmp.newFile("a.txt");
			Files.write(a.toPath(), "one".getBytes(StandardCharsets.UTF_8));
			File b = new File(tmp.newFolder("sub"), "b.txt");
			Files.write(b.toPath(), "two".getBytes(StandardCharsets.UTF_8));
			File files = new File(tmp.getRoot(), "files.zip");
			// Named files are stored flat, so b.txt from sub/ is extracted to the top of out next
			// to a.txt.
			ZipUtil.zip(new String[] { a.getPath(), b.getPath() }, files.getPath());
			File bytes = new File(tmp.getRoot(), "bytes.zip");
			// Bytes zipped under the name "crash" come out as crash.log, as the check below shows.
			ZipUtil.zip("crash report".getBytes(StandardCharsets.UTF_8), bytes.getPath(), "crash");

			File out = tmp.newFolder("out");
			assertTrue(ZipUtil.unzip(files, out));
			assertTrue(ZipUtil.unzip(bytes, out));
			assertEquals("one", read(new File(out, "a.txt")));
			assertEquals("two", read(new File(out, "b.txt")));
			assertEquals("crash report", read(new File(out, "crash.log")));

			// a missing source fails the call instead of leaving a short archive behind
			assertThrows(IOException.class, () -> ZipUtil.zip(new String[] { a.getPath(), a.getPath() + ".gone" },
					new File(tmp.getRoot(), "short.zip").getPath()));
		}

		// ---- small helpers used by screens ----

		@Test
		public void networkCheckFollowsTheConnectionState() {
			// With both mobile and wifi disconnected the check is false; switching only wifi to
			// connected makes it true.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
			assertFalse(NetConnection.isNetworkAvailableDialog(context));
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			assertTrue(NetConnection.isNetworkAvailableDialog(context));
		}

		@Test
		public void toastTipShowsTextAndStringResources() {
			// Covers both overloads, text and string resource; ShadowToast reports the latest
			// toast shown.
			ToastUtils.showTip(context, "申请退款中，请稍候");
			assertEquals("申请退款中，请稍候", ShadowToast.getTextOfLatestToast());
			ToastUtils.showTip(context, R.string.confirm_exit);
			assertEquals(context.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
		}

		@Test
		public void menuShowsTheDeleteRowOnlyWhenAskedAndCancelHidesIt() {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			final List<Integer> clicked = new ArrayList<Integer>();
			// Labels and ids are paired by index, and the second row's id is the one that
			// showMenu(false) hides.
			MenuUtils menu = new MenuUtils(activity, new String[] { "拍照", "删除" }, new int[] { 268435474, 268435475 },
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clicked.add(v.getId());
						}
					});
			menu.showMenu(false);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(View.GONE, dialog.findViewById(268435475).getVisibility());
			dialog.findViewById(268435474).performClick();
			assertEquals(268435474, (int) clicked.get(0));
			menu.hideMenu();

			menu.showMenu(true);
			dialog = ShadowDialog.getLatestDialog();
			assertEquals(View.VISIBLE, dialog.findViewById(268435475).getVisibility());
			LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.main_layout);
			// The cancel row is added after the given rows, so it is the last child of main_layout
			// and carries R.string.cancel.
			View cancel = rows.getChildAt(rows.getChildCount() - 1);
			assertEquals(context.getString(R.string.cancel),
					((TextView) cancel.findViewById(R.id.popupwindow_title)).getText().toString());
			cancel.performClick();
			assertFalse(dialog.isShowing());
		}

		// ---- PeM fragments ----

		private static List<String> barLabels(Fragment fragment) {
			// The histogram's first child holds one view per bar, each with its label in time_tv.
			ViewGroup histogram = (ViewGroup) fragment.getView().findViewById(R.id.pedometer_his_view);
			ViewGroup bars = (ViewGroup) histogram.getChildAt(0);
			List<String> labels = new ArrayList<String>();
			for (int i = 0; i < bars.getChildCount(); i++) {
				labels.add(((TextView) bars.getChildAt(i).findViewById(R.id.time_tv)).getText().toString());
			}
			return labels;
		}

		/**
		 * Adds the fragment to a new activity's content, runs the pending transaction and idles
		 * the main looper so that posted layout work runs and views have real heights before they
		 * are read.
		 */
		private static Fragment open(Fragment fragment) {
			FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
			activity.getSupportFragmentManager().executePendingTransactions();
			shadowOf(Looper.getMainLooper()).idle();
			return fragment;
		}

		@Test
		public void pedometerFragmentsShowADayAWeekAndAMonthOfBars() {
			Fragment day = open(new PeMDayFragment());
			List<String> dayLabels = barLabels(day);
			assertEquals(24, dayLabels.size());
			View bar = ((ViewGroup) ((ViewGroup) day.getView().findViewById(R.id.pedometer_his_view)).getChildAt(0))
					.getChildAt(0).findViewById(R.id.v_histogram);
			int histogramHeight = day.getView().findViewById(R.id.pedometer_his_view).getHeight();
			// Bar height is value/100 × histogram height × 0.9; for example, a 200-pixel histogram
			// gives (int)(0.5 × 200 × 0.9) = 90.
			assertEquals((int) (50 / 100f * histogramHeight * 0.9), bar.getLayoutParams().height);

			List<String> week = barLabels(open(new PeMWeekFragment()));
			assertEquals(7, week.size());
			// Week labels are MM-dd from this week's Monday through six days later.
			long monday = DateUtil.dateToLong("yyyy-MM-dd", DateUtil.getMondayOfThisWeek());
			assertEquals(DateUtil.longToDate("MM-dd", monday), week.get(0));
			assertEquals(DateUtil.longToDate("MM-dd", monday + 6 * 24 * 3600 * 1000L), week.get(6));

			List<String> month = barLabels(open(new PeMMonthFragment()));
			assertEquals(24, month.size());
			// substring(5) drops the "yyyy-" part of the first day, leaving MM-dd; the 24th bar's
			// label ends in "-24", so the month view shows days 1 to 24.
			assertEquals(DateUtil.getFirDayOfThisMonth().substring(5), month.get(0));
			assertTrue(month.get(23).endsWith("-24"));
		}
	}

	/** CircleImageViewText drawn for real: a round picture inside a white ring, corners left clear. */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class RoundImage {
		@Test
		public void drawsTheImageClippedToACircle() {
			// Native graphics mode draws real pixels; FIT_XY makes the red fill cover the whole
			// view before clipping.
			CircleImageViewText view = new CircleImageViewText(RuntimeEnvironment.getApplication());
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setImageDrawable(new ColorDrawable(Color.RED));
			// The 103×83 size is not square, so any circle that fits is bounded by the 83-pixel
			// height; (90,40) lies near its right edge, within the white ring, and both tested
			// corners lie outside it.
			view.measure(View.MeasureSpec.makeMeasureSpec(103, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(83, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 103, 83);
			Bitmap out = Bitmap.createBitmap(103, 83, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(out));

			assertEquals(Color.RED, out.getPixel(50, 40));
			assertEquals(Color.WHITE, out.getPixel(90, 40));
			assertEquals(Color.TRANSPARENT, out.getPixel(2, 2));
			assertEquals(Color.TRANSPARENT, out.getPixel(100, 80));
		}
	}

	/**
	 * Reads the whole file and decodes it as UTF-8, matching how the tests wrote it.
	 */
	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
