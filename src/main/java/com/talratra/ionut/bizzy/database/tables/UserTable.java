/*
 * Defines the Users SQLite table, keyed by a text Id, with static hooks to create, upgrade and
 * empty it. OptionsUnlocked holds the string the converter helper produces with AppUtils from the
 * user's unlocked options.
 */
package com.talratra.ionut.bizzy.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.talratra.ionut.bizzy.utils.Logging;

public class UserTable {

    public static final String TABLE_NAME = "Users";

    public static final String KEY_EMAIL = "Email";

    public static final String KEY_UNLOCKED_OPTIONS = "OptionsUnlocked";

    private static final String CREATE_TABLE = "CREATE TABLE '" + TABLE_NAME + "' ("
            + "'Id' TEXT PRIMARY KEY, "
            + "'" + KEY_EMAIL + "' TEXT NULL, "
            + "'Status' INTEGER DEFAULT 0, "
            + "'Deleted' NUMERIC DEFAULT 0, "
            + "'" + KEY_UNLOCKED_OPTIONS + "' TEXT NULL"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
    }

    /**
     * Only an old version of 1 rebuilds the table, dropping stored users; other versions are only
     * logged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                db.execSQL(CREATE_TABLE);
                break;
            default:
                Logging.info("UserTable", "Has nothing to upgrade");
        }
    }

    public static void clear(SQLiteDatabase database) {
        database.delete(TABLE_NAME, null, null);
    }
}
