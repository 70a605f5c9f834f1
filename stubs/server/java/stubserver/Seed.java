/*
 * Stand-in for the app's server ("yun"): reads the seed data file of the stand-in server.
 * The seed holds what only a device or a shop back office would create (elders' heart-rate,
 * step and GPS records, adverts, goods, categories, logistics steps, system messages, APK info).
 *
 * Format: one record a line, fields separated by '|', the first field names the kind; blank lines
 * and lines starting with '#' are skipped. A time field is either absolute ("2015-11-28 22:12:17")
 * or relative to the moment the server starts: "d-N HH:mm[:ss]" (N days before today at that hour),
 * "d-A..B HH:mm[:ss]" (the same record on every day from A to B days ago) or "m-N" (N minutes ago).
 * Relative times are turned into absolute "yyyy-MM-dd HH:mm:ss" text while loading.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Seed {

	static final String FILE = "yun-seed.txt";
	private static final Pattern REL = Pattern.compile("d-(\\d+)(?:\\.\\.(\\d+))? (\\d{1,2}):(\\d{2})(?::(\\d{2}))?|m-(\\d+)");

	private final Map<String, List<String[]>> rows = new LinkedHashMap<String, List<String[]>>();

	/** Rows of one kind, each without the kind field. */
	List<String[]> rows(String kind) {
		List<String[]> l = rows.get(kind);
		return l == null ? new ArrayList<String[]>() : l;
	}

	/** Loads the classpath resource /stubserver/yun-seed.txt, else stubs/server/data/yun-seed.txt. */
	static Seed load() {
		Seed seed = new Seed();
		InputStream in = YunServer.class.getResourceAsStream("/stubserver/" + FILE);
		try {
			if (in == null) {
				File f = new File("stubs/server/data/" + FILE);
				if (!f.isFile()) {
					System.out.println("[yun] no seed file " + FILE + ": starting without seed data");
					return seed;
				}
				in = new FileInputStream(f);
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			long now = System.currentTimeMillis();
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] f = line.split("\\|", -1);
				String[] rest = new String[f.length - 1];
				System.arraycopy(f, 1, rest, 0, rest.length);
				List<String[]> list = seed.rows.get(f[0]);
				if (list == null) seed.rows.put(f[0], list = new ArrayList<String[]>());
				list.addAll(expand(rest, now));
			}
			r.close();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed file " + FILE, e);
		}
		return seed;
	}

	/** Replaces relative times by absolute ones; a day range gives one row per day. */
	private static List<String[]> expand(String[] f, long now) {
		List<String[]> out = new ArrayList<String[]>();
		for (int i = 0; i < f.length; i++) {
			Matcher m = REL.matcher(f[i].trim());
			if (!m.matches()) continue;
			if (m.group(6) != null) {
				f[i] = format(now - Long.parseLong(m.group(6)) * 60000L);
				continue;
			}
			int a = Integer.parseInt(m.group(1));
			int b = m.group(2) == null ? a : Integer.parseInt(m.group(2));
			for (int d = Math.min(a, b); d <= Math.max(a, b); d++) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(now);
				c.add(Calendar.DAY_OF_MONTH, -d);
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
				c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
				c.set(Calendar.SECOND, m.group(5) == null ? 0 : Integer.parseInt(m.group(5)));
				c.set(Calendar.MILLISECOND, 0);
				String[] copy = f.clone();
				copy[i] = format(c.getTimeInMillis());
				out.addAll(expand(copy, now));
			}
			return out;
		}
		out.add(f);
		return out;
	}

	static String format(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
	}

	/** Milliseconds of an absolute "yyyy-MM-dd HH:mm[:ss]" time; -1 when it is no time. */
	static long millis(String text) {
		String t = text.trim();
		try {
			return new SimpleDateFormat(t.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(t).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}
}
