/*
 * Names the parts of the bind-account content provider contract: authority and content URI,
 * directory and single-item MIME types, and the T_BINDER table's column names. Implementing
 * BaseColumns also brings in _ID and _COUNT, separate from the ID column below.
 */
package com.cymevex.app.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class BindColumns implements BaseColumns {

	public static final String AUTHORITY = "com.cymevex.app.db.BindProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/bind");

	/**
	 * Joins vnd.android.cursor.dir (many rows) or vnd.android.cursor.item (one row) with the same
	 * vnd.pptech.child.bind subtype.
	 */
	public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.pptech.child.bind";
	public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/vnd.pptech.child.bind";

	/** 数据库表名 */
	public static final String TABLE_NAME = "T_BINDER";

	/** 关联账号ID 字段 */
	public static final String BINDER_ID = "BINDER_ID";

	/** 关联账号登录名 字段 */
	public static final String BINDER_NAME = "BINDER_NAME";

	/** 关联账号手机号码 字段 */
	public static final String BINDER_PHONE = "BINDER_PHONE";

	/** 关联账号创建时间 字段 */
	public static final String CREATE_TIME = "CREATE_TIME";

	/** 关联账号绑定状态 字段 */
	public static final String BIND_STATUS = "BIND_STATUS";

	/** 是否是默认绑定账号 字段 */
	public static final String DEFAULT_BIND = "DEFAULT_BIND";

	/** 关联账号列表 字段 */
	public static final String ID = "ID";

}
