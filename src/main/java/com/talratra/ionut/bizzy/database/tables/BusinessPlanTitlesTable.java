/*
 * Defines the BusinessPlanTitles SQLite table, which holds ordered title entries that can point to
 * a parent through ParentId, and exposes static hooks to create, upgrade and empty it. The column
 * keys match the strings the converter helper reads and writes.
 */
package com.talratra.ionut.bizzy.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.talratra.ionut.bizzy.utils.Logging;

public class BusinessPlanTitlesTable {

    public static final String TABLE_NAME = "BusinessPlanTitles";

    public static final String KEY_INFO = "InfoText";

    public static final String KEY_TEXT = "TitleText";

    public static final String KEY_ORDER_NUMBER = "OrderNumber";

    public static final String KEY_PARENT_ID = "ParentId";

    public static final String KEY_LAST_EDIT_DATE = "ModifiedDate";

    public static final String KEY_IS_FREE = "IsFree";

    /**
     * TitleText is NOT NULL, so an insert without a title is rejected; IsFree and Deleted default
     * to 0, and unlike the other tables there is no Status column.
     */
    private static final String CREATE_TABLE = "CREATE TABLE '" + TABLE_NAME + "' ("
            + "'Id' TEXT PRIMARY KEY, "
            + "'" + KEY_INFO + "' TEXT NULL, "
            + "'" + KEY_TEXT + "' TEXT NOT NULL, "
            + "'" + KEY_PARENT_ID + "' TEXT NULL, "
            + "'" + KEY_LAST_EDIT_DATE + "' TEXT NULL, "
            + "'" + KEY_IS_FREE + "' NUMERIC DEFAULT 0, "
            + "'" + KEY_ORDER_NUMBER + "' INTEGER NULL, "
            + "'Deleted' NUMERIC DEFAULT 0"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            // Case 1 has no break and falls through into case 2, so an old version of 1 or 2 drops
            // and recreates the table and loses its rows; any other version only logs.
            case 1:

            case 2:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                db.execSQL(CREATE_TABLE);
                break;
            default:
                Logging.info("BusinessPlanTitlesTable", "Has nothing to upgrade");
        }
    }

    /**
     * Removes every row through a null where clause while keeping the table.
     */
    public static void clear(SQLiteDatabase database) {
        database.delete(TABLE_NAME, null, null);
    }
}
