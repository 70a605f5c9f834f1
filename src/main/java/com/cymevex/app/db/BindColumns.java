/*
 * Holds the names the binder table is reached by: the T_BINDER table and its columns, the provider
 * authority, and the MIME types that BindProvider.getType returns for the whole table and for one
 * row.
 */
package com.cymevex.app.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 绑定者表
 */
public class BindColumns implements BaseColumns {
    public static final String AUTHORITY = "com.cymevex.app.db.BindProvider";
    public static final String TABLE_NAME = "T_BINDER";
    public static final String ID = "ID"; // _ID
    public static final String BINDER_NAME = "BINDER_NAME"; // 被绑定者名称
    public static final String BINDER_PHONE = "BINDER_PHONE"; // 被绑定者手机号
    public static final String BINDER_ID = "BINDER_ID"; // 被绑定者id
    public static final String BIND_STATUS = "BIND_STATUS"; // 绑定状态
    public static final String CREATE_TIME = "CREATE_TIME"; // 创建时间
    public static final String DEFAULT_BIND = "DEFAULT_BIND"; // 默认绑定


    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.children.side.bind";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.children.side.bind";
    /**
     * Table URI; BindProvider matches it and, with a numeric segment appended, a single row.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bind");

}
