/*
 * Converts between the app's four model types and rows of the Users, Goals, BusinessPlans and
 * BusinessPlanTitles SQLite tables. Each model has a pair of static methods: one packs the model's
 * fields into ContentValues for an insert or update, the other builds a new model from the current
 * row of a Cursor. Booleans are written as 1 or 0 and read back as true only when the stored
 * integer equals 1. Column names here are literal strings that must match the KEY constants and
 * CREATE TABLE text in the table classes, so renaming a column there needs the same change here.
 */
package com.talratra.ionut.bizzy.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.BusinessPlanTitleModel;
import com.talratra.ionut.bizzy.models.UserModel;
import com.talratra.ionut.bizzy.models.firebase.GoalModel;
import com.talratra.ionut.bizzy.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Stateless and package-private, so only code in the database package can call these converters;
 * none of them writes a Status column, so rows inserted with their values take that column's
 * default of 0.
 */
class DatabaseMethodsHelper {
    /**
     * Id is included, so the values carry the primary key; because TitleText is NOT NULL in the
     * table, a model whose text is null cannot be inserted with these values.
     */
    static ContentValues getBusinessPlanTitleModelContentValues(BusinessPlanTitleModel businessPlanTitleModel) {
        ContentValues values = new ContentValues();
        values.put("Id", businessPlanTitleModel.getId());
        values.put("InfoText", businessPlanTitleModel.getInfo());
        values.put("TitleText", businessPlanTitleModel.getText());
        values.put("Deleted", businessPlanTitleModel.isDeleted() ? 1 : 0);
        values.put("OrderNumber", businessPlanTitleModel.getOrder());
        values.put("ParentId", businessPlanTitleModel.getParentId());
        values.put("IsFree", businessPlanTitleModel.isFree() ? 1 : 0);
        values.put("ModifiedDate", businessPlanTitleModel.getLastEditDate());
        return values;
    }

    /**
     * Reads only the row the cursor is on, so the caller must move the cursor onto a row first; a
     * stored IsFree or Deleted of anything other than 1, such as 2, comes back as false.
     */
    static BusinessPlanTitleModel getBusinessPlanTitleModelFromCursor(Cursor cursor) {
        BusinessPlanTitleModel businessPlanTitleModel = new BusinessPlanTitleModel();
        businessPlanTitleModel.setId(cursor.getString(cursor.getColumnIndex("Id")));
        businessPlanTitleModel.setInfo(cursor.getString(cursor.getColumnIndex("InfoText")));
        businessPlanTitleModel.setText(cursor.getString(cursor.getColumnIndex("TitleText")));
        businessPlanTitleModel.setDeleted(cursor.getInt(cursor.getColumnIndex("Deleted")) == 1);
        businessPlanTitleModel.setFree(cursor.getInt(cursor.getColumnIndex("IsFree")) == 1);
        businessPlanTitleModel.setOrder(cursor.getInt(cursor.getColumnIndex("OrderNumber")));
        businessPlanTitleModel.setParentId(cursor.getString(cursor.getColumnIndex("ParentId")));
        businessPlanTitleModel.setLastEditDate(cursor.getString(cursor.getColumnIndex("ModifiedDate")));
        return businessPlanTitleModel;
    }

    static ContentValues getUserModelContentValues(UserModel userModel) {
        ContentValues values = new ContentValues();
        values.put("Email", userModel.getEmail());
        values.put("Id", userModel.getId());
        values.put("Deleted", userModel.isDeleted() ? 1 : 0);
        // If encoding fails, including the Serializable cast failing, the stack trace is printed
        // and OptionsUnlocked is left out of the values, so an insert stores NULL there and an
        // update keeps the old column value.
        try {
            String encodedFormula = AppUtils.encodeToString((Serializable) userModel.getUnlockedOptions());
            values.put("OptionsUnlocked", encodedFormula);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    static UserModel getUserModelFromCursor(Cursor cursor) {
        UserModel userModel = new UserModel();
        userModel.setEmail(cursor.getString(cursor.getColumnIndex("Email")));
        userModel.setId(cursor.getString(cursor.getColumnIndex("Id")));
        userModel.setDeleted(cursor.getInt(cursor.getColumnIndex("Deleted")) == 1);
        // A failing decode is caught the same way, leaving the unlocked options as a new UserModel
        // holds them; the cast to List<Integer> checks only that the decoded object is a List, not
        // its element types.
        try {
            String cursorEntity = cursor.getString(cursor.getColumnIndex("OptionsUnlocked"));
            List<Integer> list = (List<Integer>) AppUtils.decodeFromString(cursorEntity);
            userModel.setUnlockedOptions(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userModel;
    }

    /**
     * IsEnabled is always written here, so the column default of 1 never applies to rows inserted
     * with these values.
     */
    static ContentValues getGoalModelContentValues(GoalModel goalModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("GoalText", goalModel.getText());
        contentValues.put("GoalDate", goalModel.getDate());
        contentValues.put("GoalTitle", goalModel.getTitle());
        contentValues.put("Id", goalModel.getId());
        contentValues.put("IsEnabled", goalModel.isEnabled() ? 1 : 0);
        contentValues.put("BusinessPlanId", goalModel.getPlanId());
        contentValues.put("Notifications", goalModel.getNotifications());
        contentValues.put("Deleted", goalModel.isDeleted() ? 1 : 0);
        return contentValues;
    }

    /**
     * Builds a new model from the cursor's current row, mapping each Goals column back to the
     * field that the converter above wrote it from.
     */
    static GoalModel getGoalModelFromCursor(Cursor cursor) {
        GoalModel goalModel = new GoalModel();
        goalModel.setText(cursor.getString(cursor.getColumnIndex("GoalText")));
        goalModel.setDate(cursor.getString(cursor.getColumnIndex("GoalDate")));
        goalModel.setTitle(cursor.getString(cursor.getColumnIndex("GoalTitle")));
        goalModel.setId(cursor.getString(cursor.getColumnIndex("Id")));
        goalModel.setEnabled(cursor.getInt(cursor.getColumnIndex("IsEnabled")) == 1);
        goalModel.setPlanId(cursor.getString(cursor.getColumnIndex("BusinessPlanId")));
        goalModel.setDeleted(cursor.getInt(cursor.getColumnIndex("Deleted")) == 1);
        goalModel.setNotifications(cursor.getString(cursor.getColumnIndex("Notifications")));
        return goalModel;
    }

    /**
     * DetailsEncoded receives the model's details string as it is; no encoding happens here,
     * unlike the user's unlocked options.
     */
    static ContentValues getBusinessPlanModelContentValues(BusinessPlanModel businessPlanModel) {
        ContentValues values = new ContentValues();
        values.put("Id", businessPlanModel.getId());
        values.put("Title", businessPlanModel.getTitle());
        values.put("DetailsEncoded", businessPlanModel.getDetails());
        values.put("GraphFile", businessPlanModel.getGraphFile());
        values.put("Deleted", businessPlanModel.isDeleted() ? 1 : 0);
        values.put("Description", businessPlanModel.getDescription());
        return values;
    }

    /**
     * The inverse of the converter above, reading the same six columns back from the cursor's
     * current row.
     */
    static BusinessPlanModel getBusinessPlanModelFromCursor(Cursor cursor) {
        BusinessPlanModel businessPlanModel = new BusinessPlanModel();
        businessPlanModel.setId(cursor.getString(cursor.getColumnIndex("Id")));
        businessPlanModel.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
        businessPlanModel.setDetails(cursor.getString(cursor.getColumnIndex("DetailsEncoded")));
        businessPlanModel.setDeleted(cursor.getInt(cursor.getColumnIndex("Deleted")) == 1);
        businessPlanModel.setGraphFile(cursor.getString(cursor.getColumnIndex("GraphFile")));
        businessPlanModel.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
        return businessPlanModel;
    }
}
