/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here. Only the members the
 * app calls. It does the real work: images are loaded from a URL (HTTP GET on a background thread)
 * or a local path into the view, requests are sent for real, and callbacks run on the main thread.
 * URLs go to the server named by the system property yun.server (scheme://host:port replaced,
 * path kept; unset: as written).
 */
package com.lidroid.xutils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites scheme://host:port of a URL to the server that yun.server names, keeping the path.
 */
final class ServerUrl {
	private static final Pattern ORIGIN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*");

	private ServerUrl() {
	}

	static String rewrite(String url) {
		String server = System.getProperty("yun.server");
		if (url == null || server == null || server.trim().length() == 0) {
			return url;
		}
		server = server.trim();
		// Trailing slashes are cut because the rest of the URL that is kept begins with its own
		// slash, ? or #, or is empty.
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		Matcher m = ORIGIN.matcher(url);
		if (!m.find()) {
			return url;
		}
		return server + url.substring(m.end());
	}
}
