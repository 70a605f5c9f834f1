package com.cymevex.app.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class ProductionColumns implements BaseColumns {
    /**
     * Must match ProductionProvider's manifest authority. The table is T_PRO, and the key is the
     * varchar ID column.
     */
    public static final String AUTHORITY = "com.cymevex.app.db.ProductionProvider";
    public static final String TABLE_NAME = "T_PRO";
    public static final String ID = "ID"; // _ID
    public static final String PRO_NAME = "PRO_NAME"; // 商品名称
    public static final String PRO_PRICE = "PRO_PRICE"; // 价格
    public static final String PRO_URL = "PRO_URL"; // 图片地址
    public static final String PRO_PROCOUNT = "PRO_PROCOUNT"; // 商品数量
    /**
     * The column is spelled UER_ID, as in the create statement, so the spelling must stay
     * consistent in both places.
     */
    public static final String UER_ID = "UER_ID"; // 用户ID
    public static final String PRO_PROID = "PRO_PROID"; // 接口商品id
    public static final String PRO_FAVORIT = "PRO_FAVORIT"; // 是否收藏商品
    public static final String PRO_PROIMAGEURL = "PRO_PROIMAGEURL"; // 大图地址


    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.children.side.pro";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.children.side.pro";
    /**
     * The "pro" path is matched by ProductionProvider, with "pro/#" for a single row by its
     * rowid.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/pro");

}
