/*
 * Names the T_USER table, its columns, the provider authority and the MIME types UserProvider
 * reports; the row key is the _ID column inherited from BaseColumns, which T_USER declares as
 * INTEGER PRIMARY KEY AUTOINCREMENT.
 */
package com.cymevex.app.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 用户表
 */

public class UserColumns implements BaseColumns {

    public static final String AUTHORITY = "com.cymevex.app.db.UserProvider";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.children.side.user";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.children.side.user";
    /**
     * Table URI; with a numeric segment appended it addresses one row by its _id, e.g. .../user/3.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user");
    public static final String TABLE_NAME = "T_USER";
    public static final String USER_NAME = "USER_NAME"; // 名称
    public static final String USER_PWD = "USER_PWD"; // 用户密码
    public static final String USER_PHONE = "USER_PHONE"; // 手机号
    public static final String HEAD_URL = "HEAD_URL"; // 头像地址
    public static final String USER_ID = "USER_ID"; // 用户ID
    public static final String USER_SEX = "USER_SEX"; // 用户性别
    public static final String USER_NUMBER = "USER_NUMBER"; // 用户编号
    public static final String USER_THIRDPARTY_NUMBER = "USER_THIRDPARTY_NUMBER"; // 用户第三方编号
}
