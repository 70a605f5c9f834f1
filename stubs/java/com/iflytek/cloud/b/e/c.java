/*
 * Stand-in for the iFlytek MSC SDK internal class com.iflytek.cloud.b.e.c (compression helper),
 * with only the unzip call that com.iflytek.cloud.a.AdConfigDownloadListener makes.
 */
package com.iflytek.cloud.b.e;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

public class c {

	/**
	 * Unzips data: a gzip stream, or the first entry of a zip archive.
	 */
	public static byte[] b(byte[] data) throws IOException {
		InputStream in;
		if (data.length >= 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
			in = new GZIPInputStream(new ByteArrayInputStream(data));
		} else {
			ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data));
			if (zin.getNextEntry() == null) {
				zin.close();
				throw new IOException("no zip entry");
			}
			in = zin;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
