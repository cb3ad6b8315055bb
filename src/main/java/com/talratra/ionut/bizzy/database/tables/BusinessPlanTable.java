/*
 * Defines the BusinessPlans SQLite table: its name, column keys and creation SQL, plus static
 * hooks that create it, rebuild it on upgrade and empty it. onCreate and onUpgrade take the
 * database and version numbers in the form SQLiteOpenHelper passes to its own callbacks.
 */
package com.talratra.ionut.bizzy.database.tables;

import android.database.sqlite.SQLiteDatabase;

import com.talratra.ionut.bizzy.utils.Logging;

public class BusinessPlanTable {

    public static final String TABLE_NAME = "BusinessPlans";

    public static final String KEY_TITLE = "Title";

    public static final String KEY_DETAILS = "DetailsEncoded";

    public static final String KEY_GRAPH_FILE = "GraphFile";

    public static final String KEY_DESCRIPTION = "Description";

    /**
     * Id is a text primary key, so inserting an existing Id fails; Status and Deleted default to 0
     * when a row omits them.
     */
    private static final String CREATE_TABLE = "CREATE TABLE '" + TABLE_NAME + "' ("
            + "'Id' TEXT PRIMARY KEY, "
            + "'" + KEY_TITLE + "' TEXT NULL, "
            + "'" + KEY_DETAILS + "' TEXT NULL, "
            + "'" + KEY_GRAPH_FILE + "' TEXT NULL, "
            + "'" + KEY_DESCRIPTION + "' TEXT NULL, "
            + "'Status' INTEGER DEFAULT 0, "
            + "'Deleted' NUMERIC DEFAULT 0"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
    }

    /**
     * Only an old version of 1 drops and recreates the table, discarding every stored plan; any
     * other old version is logged and left as is.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                db.execSQL(CREATE_TABLE);
                break;
            default:
                Logging.info("BusinessPlanTable", "Has nothing to upgrade");
        }
    }

    /**
     * A null where clause deletes every row but keeps the table and its schema.
     */
    public static void clear(SQLiteDatabase database) {
        database.delete(TABLE_NAME, null, null);
    }
}
