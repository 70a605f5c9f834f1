/*
 * Copies a single file or a whole directory tree, and deletes one, by recursing through directory
 * listings.
 */
package com.cymevex.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制与删除
 */
public class FileUtil {

	/**
	 * 复制文件，目录则连同其内容一起复制
	 */
	public static void copyFiles(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			// Each directory level is created on the way down, and a null listing is skipped
			// rather than treated as an error.
			dst.mkdirs();
			File[] children = src.listFiles();
			if (children != null) {
				for (File child : children) {
					copyFiles(child, new File(dst, child.getName()));
				}
			}
			return;
		}
		File parent = dst.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// The nested finally blocks close the output and then the input even when a read or write
		// throws; an existing dst is overwritten.
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 删除文件，目录则连同其内容一起删除
	 */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		// Children are deleted first because File.delete removes only empty directories; its
		// result is not checked.
		file.delete();
	}
}
