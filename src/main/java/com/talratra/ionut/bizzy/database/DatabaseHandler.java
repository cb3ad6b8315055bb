/*
 * A single SQLite helper for the app's local store of the user, goals, business plans and business
 * plan titles. Table creation and upgrades are delegated to each table class, and rows are
 * converted to ContentValues and back by DatabaseMethodsHelper. Reads share one pattern: query,
 * map rows starting from the first, close the cursor, and return an empty model, empty list or
 * null when nothing matches. Most inserts and updates catch and log failures instead of throwing,
 * so callers get no error back. Users, goals and business plans also carry a Status code, which is
 * read and written through getStatus and setStatus.
 */
package com.talratra.ionut.bizzy.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.talratra.ionut.bizzy.database.tables.BusinessPlanTable;
import com.talratra.ionut.bizzy.database.tables.BusinessPlanTitlesTable;
import com.talratra.ionut.bizzy.database.tables.GoalTable;
import com.talratra.ionut.bizzy.database.tables.UserTable;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.BusinessPlanOverviewModel;
import com.talratra.ionut.bizzy.models.BusinessPlanTitleModel;
import com.talratra.ionut.bizzy.models.UserModel;
import com.talratra.ionut.bizzy.models.firebase.GoalModel;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.EnumTypes;
import com.talratra.ionut.bizzy.utils.Logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public final class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DB_TAG = "DB";

    /**
     * Created by the first getInstance call and held in this static field. The context from that
     * first call is the one the helper keeps, and later contexts are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static DatabaseHandler sInstance = null;

    private DatabaseHandler(Context context) {
        super(context, ConstantsHandler.DATABASE_NAME, null, ConstantsHandler.DATABASE_VERSION);
    }

    public static DatabaseHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHandler(context);
        }
        return sInstance;
    }

    /**
     * Opens the writable database, which on first use also creates or upgrades it. If opening
     * fails, the exception goes to Crashlytics and null is returned, so callers must check for
     * null.
     */
    public SQLiteDatabase createDatabase() {
        SQLiteDatabase database;
        try {
            database = this.getWritableDatabase();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            database = null;
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLiteOpenHelper calls this when no database exists yet. Each table class issues its own
        // schema, in this order.
        UserTable.onCreate(database);
        GoalTable.onCreate(database);
        BusinessPlanTable.onCreate(database);
        BusinessPlanTitlesTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        // Each table class handles its own migration from the stored version to the current
        // DATABASE_VERSION.
        UserTable.onUpgrade(database, oldVersion, newVersion);
        GoalTable.onUpgrade(database, oldVersion, newVersion);
        BusinessPlanTable.onUpgrade(database, oldVersion, newVersion);
        BusinessPlanTitlesTable.onUpgrade(database, oldVersion, newVersion);
    }

    public void clearAllUserData() {
        // Clears the user, goal and business plan rows. BusinessPlanTitles rows are kept.
        SQLiteDatabase database = this.getWritableDatabase();

        UserTable.clear(database);
        GoalTable.clear(database);
        BusinessPlanTable.clear(database);
    }

    /*******************
     * User table methods
     ****************/
    public void setUser(UserModel user) {
        if (user == null) {
            Logging.info(DB_TAG, "Could not insert user, null object.");
        } else {
            SQLiteDatabase database = this.getWritableDatabase();

            // make sure only one user is saved
            UserTable.clear(database);

            try {
                database.insert("Users", null, DatabaseMethodsHelper.getUserModelContentValues(user));
                Logging.info(DB_TAG, "Set new user: " + user.getEmail());
            } catch (Exception exception) {
                Logging.error(DB_TAG, "Could not insert user. Error: " + exception.getMessage());
                Crashlytics.logException(exception);
            }
        }
    }

    public UserModel getUser() {
        SQLiteDatabase database = this.getReadableDatabase();

        // Every row is fetched but only the first is mapped. setUser keeps this table to a single
        // row.
        Cursor cursor = database.query("Users", null, null, null, null, null, null);

        UserModel user = null;

        if (cursor != null && cursor.moveToFirst()) {
            try {
                // A mapping failure is reported to Crashlytics and null is returned, the same
                // result as an empty table.
                user = DatabaseMethodsHelper.getUserModelFromCursor(cursor);
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return user;
    }

    public void setUserStatus(UserModel user, EnumTypes.FirebaseStatus status) {
        // user must be non-null, because its id is read before setStatus does its own null checks.
        setStatus("Users", user.getId(), status);
    }

    public EnumTypes.FirebaseStatus getUserStatus(String id) {
        return getStatus("Users", id);
    }

    /*******************
     * Goal table methods
     ****************/
    public void addGoal(GoalModel goalModel) {
        if (goalModel == null) {
            Logging.info(DB_TAG, "Could not insert goal, null object.");
        } else {
            SQLiteDatabase database = getWritableDatabase();

            try {
                // Unlike addOverviewTitle, there is no existence check before inserting.
                database.insert("Goals", null, DatabaseMethodsHelper.getGoalModelContentValues(goalModel));
            } catch (Exception exception) {
                Logging.error(DB_TAG, "Could not insert goal. Error: " + exception.getMessage());
                Crashlytics.logException(exception);
            }
        }
    }

    public void updateGoalDate(GoalModel goalModel) {
        if (goalModel == null) {
            Logging.info(DB_TAG, "Could not update goal, null object.");
        } else {
            // Goes through updateGoalField, which ignores blank ids and writes one column of the
            // row with that Id.
            updateGoalField(goalModel.getId(), "GoalDate", goalModel.getDate());
        }
    }

    public void updateGoalNotifications(GoalModel goalModel) {
        if (goalModel == null) {
            Logging.info(DB_TAG, "Could not update goal, null object.");
        } else {
            updateGoalField(goalModel.getId(), "Notifications", goalModel.getNotifications());
        }
    }

    public void updateGoalEnabled(GoalModel goalModel) {
        if (goalModel == null) {
            Logging.info(DB_TAG, "Could not update goal, null object.");
        } else {
            // Booleans are stored as the strings "1" or "0", the same values
            // getGoalModels(boolean) filters on.
            updateGoalField(goalModel.getId(), "IsEnabled", goalModel.isEnabled() ? "1" : "0");
        }
    }

    private void updateGoalField(String id, String column, String value) {
        // Blank covers null, empty and whitespace-only ids, and no update is issued for any of
        // them.
        if (StringUtils.isBlank(id)) {
            Logging.info(DB_TAG, "Could not update goal, no ID.");
        } else {
            SQLiteDatabase database = getWritableDatabase();

            // The id is passed as a bound argument, so it is matched as a value and never spliced
            // into the SQL text.
            String where = "Id=?";
            String[] whereArgs = new String[]{id};

            ContentValues contentValues = new ContentValues();
            contentValues.put(column, value);

            try {
                database.update("Goals", contentValues, where, whereArgs);
            } catch (Exception exception) {
                Logging.error(DB_TAG, "Could not update goal. Error: " + exception.getMessage());
                Crashlytics.logException(exception);
            }
        }
    }

    public GoalModel getGoalModelByTitle(String businessPlanId, String title) {
        GoalModel goalModel;
        // A blank plan id or title yields an empty GoalModel rather than null, and so does a query
        // with no match.
        if (StringUtils.isAnyBlank(businessPlanId, title)) {
            goalModel = new GoalModel();
        } else {
            SQLiteDatabase database = this.getReadableDatabase();

            String whereClause = "BusinessPlanId=? AND GoalTitle=?";
            String[] whereArgs = new String[]{businessPlanId, title};

            Cursor cursor = database.query("Goals", null, whereClause, whereArgs, null, null, null);

            goalModel = new GoalModel();

            if (cursor != null && cursor.moveToFirst()) {
                try {
                    // If several goals share this plan id and title, the first row returned wins.
                    // A mapping failure leaves the empty model in place.
                    goalModel = DatabaseMethodsHelper.getGoalModelFromCursor(cursor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null) {
                cursor.close();
            }

        }

        return goalModel;
    }

    public List<GoalModel> getGoalModels(boolean getEnabled) {
        // For example, getGoalModels(true) binds "1" as the IsEnabled argument.
        return getGoalModels("IsEnabled=?", new String[]{getEnabled ? "1" : "0"});
    }

    public List<GoalModel> getGoalModels() {
        // A null where clause and null args select every goal.
        return getGoalModels(null, null);
    }

    private List<GoalModel> getGoalModels(String whereClause, String[] whereArgs) {
        SQLiteDatabase database = this.getReadableDatabase();

        Cursor cursor = database.query("Goals", null, whereClause, whereArgs, null, null, null);

        List<GoalModel> goalModels = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            // A do/while is used because moveToFirst already placed the cursor on the first row. A
            // row that fails to map is skipped, and the remaining rows are still read.
            do {
                try {
                    goalModels.add(DatabaseMethodsHelper.getGoalModelFromCursor(cursor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

        }

        if (cursor != null) {
            cursor.close();
        }
        return goalModels;
    }

    /**
     * A hard delete that returns a readable message rather than the raw count.
     */
    public String deleteGoal(String id) {
        String message;

        // A blank id returns an empty message without touching the database.
        if (StringUtils.isBlank(id)) {
            message = "";
        } else {
            SQLiteDatabase database = getWritableDatabase();

            String whereClause = "Id=?";
            String[] whereArgs = new String[]{id};

            int count = database.delete("Goals", whereClause, whereArgs);

            // count is the number of rows removed. For example, one match gives "Deleted 1
            // goals.", formatted with the device locale.
            message = String.format(Locale.getDefault(), "Deleted %d goals.", count);
        }

        return message;
    }

    public void setGoalStatus(GoalModel model, EnumTypes.FirebaseStatus status) {
        setStatus("Goals", model.getId(), status);
    }

    public EnumTypes.FirebaseStatus getGoalStatus(String id) {
        return getStatus("Goals", id);
    }

    /*******************
     * Business plan titles table methods
     ****************/
    public void addBusinessPlanOverview(BusinessPlanOverviewModel businessPlanOverviewModel) {
        if (businessPlanOverviewModel == null) {
            Logging.info(DB_TAG, "Could not insert business plan overview titles list, null object.");
        } else {
            SQLiteDatabase database = getWritableDatabase();

            // getTitles must return a list both here and on each parent, because iterating a null
            // list throws a NullPointerException.
            List<BusinessPlanTitleModel> businessPlanTitleModels = businessPlanOverviewModel.getTitles();

            // Walks exactly two levels: each top-level title is upserted, then its children. Every
            // title is stamped with the overview's last edit date, and deeper levels are not
            // visited.
            for (BusinessPlanTitleModel businessPlanTitleModelParent : businessPlanTitleModels) {
                businessPlanTitleModelParent.setLastEditDate(businessPlanOverviewModel.getLastEditDate());
                addOverviewTitle(database, businessPlanTitleModelParent);

                List<BusinessPlanTitleModel> businessPlanTitleModelsChild = businessPlanTitleModelParent.getTitles();

                for (BusinessPlanTitleModel businessPlanTitleModelChild : businessPlanTitleModelsChild) {
                    businessPlanTitleModelChild.setLastEditDate(businessPlanOverviewModel.getLastEditDate());
                    addOverviewTitle(database, businessPlanTitleModelChild);
                }
            }
        }
    }

    private void addOverviewTitle(SQLiteDatabase database, BusinessPlanTitleModel businessPlanTitleModel) {
        String whereClause = "Id=?";
        String[] whereArgs = new String[]{businessPlanTitleModel.getId()};

        // Upsert: a row with this Id is updated if one exists, otherwise a new row is inserted.
        int count = getEntriesCount(database, "BusinessPlanTitles", whereClause, whereArgs);

        try {
            if (count > 0) {
                // The whole mapped model overwrites the existing row's columns.
                database.update("BusinessPlanTitles", DatabaseMethodsHelper.getBusinessPlanTitleModelContentValues(businessPlanTitleModel), whereClause, whereArgs);
            } else {
                database.insert("BusinessPlanTitles", null, DatabaseMethodsHelper.getBusinessPlanTitleModelContentValues(businessPlanTitleModel));
            }
        } catch (Exception exception) {
            // Failures are only logged, so one bad title does not stop the titles after it.
            Logging.error(DB_TAG, "Could not insert business plan overview title. Error: " + exception.getMessage());
        }
    }

    public BusinessPlanOverviewModel getBusinessPlanOverviewModel() {
        BusinessPlanOverviewModel businessPlanOverviewModel = new BusinessPlanOverviewModel();
        // Top-level titles are the rows whose ParentId is "Main". The children of each are the
        // rows whose ParentId equals its Id.
        List<BusinessPlanTitleModel> businessPlanTitleModels = getBusinessPlanTitleModelsByParentId("Main");

        for (BusinessPlanTitleModel businessPlanTitleModel : businessPlanTitleModels) {
            // This costs one extra query per top-level title, so n top-level titles mean n+1
            // queries in total.
            List<BusinessPlanTitleModel> titles = getBusinessPlanTitleModelsByParentId(businessPlanTitleModel.getId());
            // Overwritten on each pass, so the overview ends up with the last top-level title's
            // date. For example, titles dated d1 then d2 give d2. With no titles, the model keeps
            // its default.
            businessPlanOverviewModel.setLastEditDate(businessPlanTitleModel.getLastEditDate());
            businessPlanTitleModel.setTitles(titles);
        }

        businessPlanOverviewModel.setTitles(businessPlanTitleModels);

        return businessPlanOverviewModel;
    }

    private List<BusinessPlanTitleModel> getBusinessPlanTitleModelsByParentId(String parentId) {
        List<BusinessPlanTitleModel> businessPlanTitleModels;
        // A blank parent id returns an empty list without querying.
        if (StringUtils.isBlank(parentId)) {
            businessPlanTitleModels = new ArrayList<>();
        } else {
            SQLiteDatabase database = this.getReadableDatabase();

            String where = "ParentId=?";
            String[] whereArgs = new String[]{parentId};

            // Siblings come back in ascending OrderNumber, whatever order they were inserted in.
            String orderBy = "OrderNumber ASC";

            Cursor cursor = database.query("BusinessPlanTitles", null, where, whereArgs, null, null, orderBy);

            businessPlanTitleModels = new ArrayList<>();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        businessPlanTitleModels.add(DatabaseMethodsHelper.getBusinessPlanTitleModelFromCursor(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return businessPlanTitleModels;
    }

    /*******************
     * Business plan table methods
     ****************/
    public void addBusinessPlan(BusinessPlanModel businessPlanModel) {
        if (businessPlanModel == null) {
            Logging.info(DB_TAG, "Could not insert business plan, null object.");
        } else {
            SQLiteDatabase database = getWritableDatabase();

            try {
                database.insert("BusinessPlans", null, DatabaseMethodsHelper.getBusinessPlanModelContentValues(businessPlanModel));
            } catch (Exception exception) {
                Logging.error(DB_TAG, "Could not insert business plan. Error: " + exception.getMessage());
            }
        }
    }

    public BusinessPlanModel getBusinessPlanModel(String id) {
        SQLiteDatabase database = getReadableDatabase();

        String where = "Id=?";
        String[] whereArgs = new String[]{id};

        Cursor cursor = database.query("BusinessPlans", null, where, whereArgs, null, null, null);

        // Returns an empty BusinessPlanModel, not null, when no row matches or mapping fails.
        BusinessPlanModel businessPlanModel = new BusinessPlanModel();

        if (cursor != null && cursor.moveToFirst()) {
            try {
                businessPlanModel = DatabaseMethodsHelper.getBusinessPlanModelFromCursor(cursor);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return businessPlanModel;
    }

    public List<BusinessPlanModel> getBusinessPlanModels() {
        // No where clause is used, so rows flagged by markBusinessPlanDeleted are returned too.
        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor = database.query("BusinessPlans", null, null, null, null, null, null);

        List<BusinessPlanModel> businessPlanModels = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    businessPlanModels.add(DatabaseMethodsHelper.getBusinessPlanModelFromCursor(cursor));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return businessPlanModels;
    }

    public void updateBusinessPlanTitleAndDescription(BusinessPlanModel businessPlanModel) {
        if (businessPlanModel == null) {
            Logging.info(DB_TAG, "Could not update business plan, null object.");
        } else {
            SQLiteDatabase database = getWritableDatabase();

            String where = "Id=?";
            String[] whereArgs = new String[]{businessPlanModel.getId()};

            // Only Title and Description change, and the other columns of the row keep their
            // values.
            ContentValues contentValues = new ContentValues();
            contentValues.put("Title", businessPlanModel.getTitle());
            contentValues.put("Description", businessPlanModel.getDescription());

            try {
                database.update("BusinessPlans", contentValues, where, whereArgs);
            } catch (Exception exception) {
                Logging.error(DB_TAG, "Could not update business plan. Error: " + exception.getMessage());
            }
        }
    }

    public void updateBusinessPlanDetails(BusinessPlanModel businessPlanModel) {
        if (businessPlanModel == null) {
            Logging.info(DB_TAG, "Could not update business plan details, null object.");
        } else {
            // The details value is written to the DetailsEncoded column exactly as given, with no
            // transformation here.
            updateBusinessPlanValue(businessPlanModel.getId(), "DetailsEncoded", businessPlanModel.getDetails());
        }
    }

    public void updateBusinessPlanGraphFile(BusinessPlanModel businessPlanModel) {
        if (businessPlanModel == null) {
            Logging.info(DB_TAG, "Could not update business plan details, null object.");
        } else {
            updateBusinessPlanValue(businessPlanModel.getId(), "GraphFile", businessPlanModel.getGraphFile());
        }
    }

    private void updateBusinessPlanValue(String id, String column, String value) {
        // Shared by the details and graph-file updates. It writes one column of the BusinessPlans
        // row with the given Id.
        SQLiteDatabase database = getWritableDatabase();

        String where = "Id=?";
        String[] whereArgs = new String[]{id};

        ContentValues contentValues = new ContentValues();
        contentValues.put(column, value);

        try {
            database.update("BusinessPlans", contentValues, where, whereArgs);
        } catch (Exception exception) {
            Logging.error(DB_TAG, "Could not update business plan value. Error: " + exception.getMessage());
        }
    }

    public void setBusinessPlanStatus(BusinessPlanModel businessPlanModel, EnumTypes.FirebaseStatus status) {
        setStatus("BusinessPlans", businessPlanModel.getId(), status);
    }

    public EnumTypes.FirebaseStatus getBusinessPlanStatus(String id) {
        return getStatus("BusinessPlans", id);
    }

    public void markBusinessPlanDeleted(BusinessPlanModel businessPlanModel) {
        // Soft delete: the row stays and only its Deleted column is set, whereas
        // deleteBusinessPlan removes the row.
        markAsDeleted("BusinessPlans", businessPlanModel.getId());
    }

    /**
     * Returns "" for a blank id. Otherwise it returns a message such as "Deleted 0 business
     * plans." when no row had that Id.
     */
    public String deleteBusinessPlan(String id) {
        String message;
        if (StringUtils.isBlank(id)) {
            message = "";
        } else {
            SQLiteDatabase database = getWritableDatabase();

            String whereClause = "Id=?";
            String[] whereArgs = new String[]{id};

            int count = database.delete("BusinessPlans", whereClause, whereArgs);

            message = String.format(Locale.getDefault(), "Deleted %d business plans.", count);
        }

        return message;
    }

    /*******************
     * General methods
     ****************/
    private void markAsDeleted(String table, String id) {
        // Only null is rejected here. An empty id simply matches no row.
        if (table == null || id == null) {
            Logging.info(DB_TAG, "Could not mark entry as deleted, null object.");
        } else {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            // A Boolean in ContentValues is stored by SQLite as 1.
            contentValues.put("Deleted", true);

            String where = "Id=?";
            String[] whereArgs = new String[]{id};

            try {
                database.update(table, contentValues, where, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private EnumTypes.FirebaseStatus getStatus(String table, String id) {
        // Default is returned for a blank id or table, a missing row, or a failed read.
        EnumTypes.FirebaseStatus recordStatus = EnumTypes.FirebaseStatus.Default;

        if (!StringUtils.isAnyBlank(id, table)) {
            SQLiteDatabase database = this.getReadableDatabase();

            String where = "Id=?";
            String[] whereArgs = new String[]{id};

            Cursor cursor = database.query(table, null, where, whereArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                try {
                    int columnIndex = cursor.getColumnIndex("Status");
                    int statusCode = cursor.getInt(columnIndex);
                    // The stored integer is mapped back to an enum through
                    // getFirebaseStatusByCode, the reverse of getCode in setStatus.
                    recordStatus = EnumTypes.FirebaseStatus.getFirebaseStatusByCode(statusCode);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return recordStatus;
    }

    private void setStatus(String table, String id, EnumTypes.FirebaseStatus status) {
        // All three arguments must be non-null. Unlike getStatus, a blank id is not rejected here.
        if (status == null || table == null || id == null) {
            Logging.info(DB_TAG, "Could not set status, null object.");
        } else {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            // The enum's numeric code is stored rather than its name, so getStatus can map it
            // back.
            contentValues.put("Status", status.getCode());

            String where = "Id=?";
            String[] whereArgs = new String[]{id};

            try {
                database.update(table, contentValues, where, whereArgs);
            } catch (Exception exception) {
                Logging.error(DB_TAG, "Could not update status. Error: " + exception.getMessage());
                Crashlytics.logException(exception);
            }
        }
    }

    private int getEntriesCount(SQLiteDatabase database, String table, String where, String[] whereArgs) {
        int count = 0;
        // Fetches every matching row only to read the cursor's row count, which gives 0 when
        // nothing matches.
        Cursor c = database.query(table, null, where, whereArgs, null, null, null);

        if (c != null && c.moveToFirst()) {
            count = c.getCount();
        }

        if (c != null) {
            c.close();
        }

        return count;
    }
}
