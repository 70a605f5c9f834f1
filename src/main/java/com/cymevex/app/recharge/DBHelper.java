/*
 * Returns a read-only handle to the location database, copying it from assets to the app's
 * database path on first use.
 */
package com.cymevex.app.recharge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 号码归属地数据库 mob_location.db（表 mob_location：_id 为号码前 7 位，location 为"省市 运营商"）。
 * 随应用放在 assets 中，第一次使用时复制到应用的数据库目录，再以只读方式打开。
 */
public class DBHelper {
	private static final String DB_NAME = "mob_location.db";

	public SQLiteDatabase openDatabase(Context context) {
		File dbFile = context.getDatabasePath(DB_NAME);
		// The copy runs only while the file is missing, so an existing copy is never replaced.
		if (!dbFile.exists()) {
			copyFromAssets(context, dbFile);
		}
		return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	private void copyFromAssets(Context context, File dbFile) {
		File dir = dbFile.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		// Writing to .tmp and then renaming means a copy that was cut short never sits under the
		// real name, where the exists check would accept it.
		File tmp = new File(dbFile.getPath() + ".tmp");
		try {
			InputStream in = context.getAssets().open(DB_NAME);
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(dbFile)) {
				throw new IOException("cannot move " + tmp + " to " + dbFile);
			}
		} catch (IOException e) {
			// The partial file is removed and the error rethrown unchecked, so no broken copy is
			// opened.
			tmp.delete();
			throw new RuntimeException("cannot copy " + DB_NAME + " from assets", e);
		}
	}
}
