/*
 * Owns the one SQLite database, MY.db, holding T_BINDER, T_USER and T_PRO, which the three
 * providers share through getInstance. The constructor opens a writable connection at once, so on
 * first run SQLiteOpenHelper calls onCreate to build all three tables, and keeps that handle for
 * getDb. onUpgrade applies version steps in order.
 */
package com.cymevex.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymevex.app.framework.MyApplication;

public class DBOpenHelper extends SQLiteOpenHelper {

  // 若数据库版本有更新,修改DATABASE_VERSION的值
  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "MY" + ".db";

  public DBOpenHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    // Opening here runs onCreate or onUpgrade during construction; the table SQL fields below are
    // already set then, since instance initializers run before the constructor body.
    sqliteDb = getWritableDatabase();
  }

  /**
   * Its null initializer runs before the constructor body, so the handle assigned there stays.
   */
  private SQLiteDatabase sqliteDb = null;

  private final String T_USER = "create table T_USER ("
          + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
          + "USER_NAME varchar(100), "
          + "USER_PWD varchar(100), "
          + "USER_PHONE varchar(50), "
          + "HEAD_URL varchar(500), "
          + " USER_SEX integer,"
          + "USER_ID varchar(50), "
          +   "USER_NUMBER varchar(50), "
          +   "USER_THIRDPARTY_NUMBER varchar(50)"
          +")";
  private final String T_BINDER = "create table T_BINDER ("
          + "ID varchar(32) PRIMARY KEY,"
          + "BINDER_NAME varchar(100),"
          + "BINDER_PHONE varchar(20),"
          + "BINDER_ID varchar(32),"
          + "BIND_STATUS varchar(10),"
          + "HEAD_PHOTO varchar(100),"
          + "CREATE_TIME varchar(30),"
          + "DEFAULT_BIND varchar(10)"
          +")";
  private final String T_PRO = "create table T_PRO ("
          + "ID varchar(32) PRIMARY KEY,"
          + "PRO_NAME varchar(100),"
          + "PRO_URL varchar(100),"
          + "UER_ID varchar(32),"
          + "PRO_PRICE varchar(100),"
          + "PRO_PROID varchar(100),"
          + "PRO_PROIMAGEURL varchar(100),"
          + "PRO_PROCOUNT varchar(100),"
          + "PRO_FAVORIT varchar(10)"
          +")";
  private static DBOpenHelper instance = null;
  private static Object obj = new Object();

  /**
   * Built once; later calls return the same helper and ignore their context, and a null context
   * falls back to MyApplication.getInstance().
   */
  public static synchronized DBOpenHelper getInstance(Context context) {
    synchronized (obj) {
      if (instance == null)
        instance = new DBOpenHelper(context == null ? MyApplication.getInstance()
                : context);
      return instance;
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createTable(db);
  }

  private void createTable(SQLiteDatabase db) {
    db.execSQL(T_BINDER);
    db.execSQL(T_USER);
    db.execSQL(T_PRO);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Visits each version after oldVersion up to newVersion, e.g. 1 to 3 runs steps 2 then 3; a
    // version without a case does nothing.
    for (int i = oldVersion + 1; i <= newVersion; i++) {
      switch (i) {
        case 2:
          db.execSQL(T_USER);
          break;
      }
    }
  }

  public SQLiteDatabase getDb() {
    return sqliteDb;
  }

}
