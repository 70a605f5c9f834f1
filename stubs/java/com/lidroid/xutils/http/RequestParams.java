/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here. Only the members the
 * app calls. It does the real work: images are loaded from a URL (HTTP GET on a background thread)
 * or a local path into the view, requests are sent for real, and callbacks run on the main thread.
 * URLs go to the server named by the system property yun.server (scheme://host:port replaced,
 * path kept; unset: as written).
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Form fields and files of a request, in the order added.
 */
public class RequestParams {
	final List<String[]> textParams = new ArrayList<String[]>();

	final List<Object[]> fileParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		textParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileParams.add(new Object[] { name, file });
	}
}
