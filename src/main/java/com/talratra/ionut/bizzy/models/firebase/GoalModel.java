package com.talratra.ionut.bizzy.models.firebase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * A dated goal set on one section of a plan. It is kept in the Goals table and on Firebase under
 * Goals/UserId_x/PlanId_y/{goalId}, mapped through its bean properties; the app also writes date,
 * enabled and notifications directly, so the field and property names must not change.
 */
public class GoalModel {

    private String id;

    private String planId;

    // Text of the section title the goal was set on.
    private String title;

    private String text;

    // Format "dd/MM/yyyy".
    private String date;

    private boolean enabled;

    private boolean deleted;

    /**
     * Which goal notifications were already shown, as the Gson JSON of a map from notification tag
     * to flag. Null or blank means none. getNotificationsMap and setNotificationsMap read and write
     * this same value.
     */
    private String notifications;

    public GoalModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getNotifications() {
        return notifications;
    }

    /**
     * Null clears all notification flags.
     */
    public void setNotifications(String notifications) {
        this.notifications = notifications;
    }

    /**
     * Never returns null: with no stored flags an empty map is returned. The map is a new copy
     * decoded from the notifications text, so changes to it are kept only after passing it to
     * setNotificationsMap.
     */
    public HashMap<String, Boolean> getNotificationsMap() {
        HashMap<String, Boolean> notificationsMap = null;
        if (StringUtils.isNotBlank(notifications)) {
            Type type = new TypeToken<HashMap<String, Boolean>>() {}.getType();
            notificationsMap = new Gson().fromJson(notifications, type);
        }
        return notificationsMap != null ? notificationsMap : new HashMap<String, Boolean>();
    }

    /**
     * Stores the map as the notifications text; null clears it.
     */
    public void setNotificationsMap(HashMap<String, Boolean> notificationsMap) {
        this.notifications = notificationsMap != null ? new Gson().toJson(notificationsMap) : null;
    }
}
