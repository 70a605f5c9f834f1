/*
 * Wraps the shared database from DBOpenHelper's singleton in static helpers: a batch writer that
 * runs its statements in one transaction, a query that flattens rows into string maps, a phone
 * lookup in T_BINDER, and a pass-through structured query. Errors in the writer and the list query
 * are printed and returned as false, or as an empty or partly filled list, rather than thrown.
 */
package com.cymevex.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymevex.app.framework.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 直接执行 SQL 访问本地库 MY.db（与各 ContentProvider 同一个库）
 */
public class Access {

	private static SQLiteDatabase getDb() {
		return DBOpenHelper.getInstance(MyApplication.getInstance()).getDb();
	}

	/** 32 位无连字符的 UUID */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 执行增删改语句，多条时在一个事务里执行
	 * 
	 * @return 全部执行成功为 true（影响 0 行也算成功）
	 */
	public static boolean cudDB(String... sqls) {
		SQLiteDatabase db = getDb();
		// A failing statement skips setTransactionSuccessful, so endTransaction rolls back the
		// whole batch, including the statements that ran before it.
		db.beginTransaction();
		try {
			for (String sql : sqls) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 查询，每行为 列名→字符串值（NULL 为空串，调用处直接比较、截取这些值）；没有结果时为空列表
	 */
	public static List<Map<String, String>> getListMap(String sql) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery(sql, null);
			String[] names = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					// Every value is read as a string, whatever the column type.
					row.put(names[i], cursor.isNull(i) ? "" : cursor.getString(i));
				}
				list.add(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 该手机号是否已在绑定列表中
	 */
	public static boolean isBindForPhone(String phone) {
		Cursor cursor = getDb().rawQuery("select ID from T_BINDER where BINDER_PHONE = ?",
				new String[] { phone == null ? "" : phone });
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns an open cursor, which the caller must close.
	 */
	public static Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return getDb().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
}
