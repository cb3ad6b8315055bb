/*
 * Defines the Goals SQLite table, which stores goals tied to a business plan by its Id, and
 * exposes static hooks to create, upgrade and empty it. The column keys match the strings the
 * converter helper uses for goal rows.
 */
package com.talratra.ionut.bizzy.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.talratra.ionut.bizzy.utils.Logging;

public class GoalTable {

    public static final String TABLE_NAME = "Goals";

    public static final String KEY_TEXT = "GoalText";

    public static final String KEY_TITLE = "GoalTitle";

    public static final String KEY_DATE = "GoalDate";

    public static final String KEY_NOTIFICATIONS = "Notifications";

    public static final String KEY_BUSINESS_PLAN_ID = "BusinessPlanId";

    public static final String KEY_ENABLED = "IsEnabled";

    /**
     * IsEnabled defaults to 1 and Status and Deleted to 0; BusinessPlanId is a plain text column
     * with no foreign key, so deleting a plan row leaves its goals in place.
     */
    private static final String CREATE_TABLE = "CREATE TABLE '" + TABLE_NAME + "' ("
            + "'Id' TEXT PRIMARY KEY, "
            + "'" + KEY_TEXT + "' TEXT NULL, "
            + "'" + KEY_TITLE + "' TEXT NULL, "
            + "'" + KEY_DATE + "' TEXT NULL, "
            + "'" + KEY_NOTIFICATIONS + "' TEXT NULL, "
            + "'" + KEY_BUSINESS_PLAN_ID + "' TEXT NULL, "
            + "'" + KEY_ENABLED + "' INTEGER DEFAULT 1, "
            + "'Status' INTEGER DEFAULT 0, "
            + "'Deleted' NUMERIC DEFAULT 0"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
    }

    /**
     * An old version of 1 drops and recreates the table, losing all goals; every other old version
     * is logged and the table kept.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                db.execSQL(CREATE_TABLE);
                break;
            default:
                Logging.info("GoalTable", "Has nothing to upgrade");
        }
    }

    /**
     * Empties the table through a null where clause; the schema stays.
     */
    public static void clear(SQLiteDatabase database) {
        database.delete(TABLE_NAME, null, null);
    }
}
