/*
 * Holds the app's fixed settings as public static final fields, grouped by region: feature flags,
 * sync and notification timing, screen ids, Firebase node names and keys, validation limits,
 * intent extras and request codes, format strings, Crashlytics event names and menu codes. Nothing
 * here is computed or changed at run time, and other classes read the values directly. Two groups
 * are tied to shown code: the SCREEN_ID values become the codes of EnumTypes.LastScreen, and the
 * MENU_ITEM values are the codes that MenuUtils.MenuItemType stores and matches, so changing one
 * side changes lookups on the other.
 */
package com.talratra.ionut.bizzy.utils;

public class ConstantsHandler {

    //region App general config flags
    public static final boolean IS_IN_DEBUG_MODE = true;
    public static final boolean IS_CRASHLYTICS_ATTACHED = true;
    //endregion

    //region Service related
    public static final boolean IS_SYNC_WITH_NOTIFICATION = false;
    public static final boolean IS_SYNC_WITH_DIALOG = false;
    public static final int SYNC_FREQUENCY_HOURS = 1;
    public static final int GOAL_NOTIFICATION_CHECK_TIME_MINUTES = 10;
    /**
     * Used as an intent action and extra key, so whatever sends and receives the intent must use
     * these exact strings.
     */
    public static final String ACTION_RETRY_UPLOAD = "com.bizzy.services.action.RetryUpdateData";
    public static final String INTENT_EXTRA_IS_NOTIFICATION_RETRY = "com.bizzy.services.extras.NotificationRetry";
    //endregion

    //region General
    public static final int GOAL_NOTIFICATION_BEFORE_DAYS = 3;
    /**
     * These ids are the codes of EnumTypes.LastScreen; each must stay unique, because its reverse
     * lookup keys a SparseArray by code and a duplicate would make the later constant win.
     */
    public static final int SCREEN_ID_SPLASH = 100;
    public static final int SCREEN_ID_LOGIN = 200;
    public static final int SCREEN_ID_REGISTER = 300;
    public static final int SCREEN_ID_MAIN = 400;
    public static final int SPLASH_TIMEOUT = 2000;
    public static final String DATABASE_NAME = "bizzy.db";
    public static final String TAG_FRAGMENT_PLANS = "BusinessPlansFragment";
    public static final String INTENT_ACTION_GOAL_MANAGER = "com.talratra.ionut.bizzy.action.MANAGE_GOALS";
    /**
     * Accepts a local part of letters, digits, underscore, hyphen or plus in dot-separated
     * segments, then @, then dot-separated domain segments ending in a part of at least two
     * letters.
     */
    public static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    //endregion

    //region Data
    public static final String FIREBASE_REFERENCE_OVERVIEW = "Overview";
    public static final String FIREBASE_REFERENCE_USER_DETAILS = "Users";
    public static final String FIREBASE_REFERENCE_GOALS = "Goals";
    public static final String FIREBASE_REFERENCE_BUSINESS_PLANS = "BusinessPlans";
    public static final String FIREBASE_REFERENCE_USER_PREFIX = "UserId_";
    public static final String FIREBASE_REFERENCE_PLAN_PREFIX = "PlanId_";
    public static final String FIREBASE_REFERENCE_GOAL_DATE = "date";
    public static final String FIREBASE_REFERENCE_GOAL_ENABLED = "enabled";
    public static final String FIREBASE_REFERENCE_GOAL_NOTIFICATIONS = "notifications";
    public static final String FIREBASE_REFERENCE_LAST_EDIT_DATE = "lastEditDate";
    public static final String FIREBASE_REFERENCE_BUSINESS_PLAN_TITLE = "title";
    public static final String FIREBASE_REFERENCE_BUSINESS_PLAN_DESCRIPTION = "description";
    public static final String FIREBASE_REFERENCE_BUSINESS_PLAN_DETAILS = "details";
    public static final String KEY_ID = "Id";
    public static final String KEY_STATUS = "Status";
    public static final String KEY_DELETED = "Deleted";
    //endregion

    public static final int MAX_FREE_BUSINESS_PLANS = 4;

    //region Valid Data Constants
    public static final Integer PASSWORD_CHARS_MIN = 6;
    public static final Integer PASSWORD_CHARS_MAX = 20;
    /**
     * Plan titles are bounded to 5 through 50 characters, and descriptions have only an upper
     * bound of 255.
     */
    public static final Integer BUSINESS_PLAN_TITLE_CHARS_MIN = 5;
    public static final Integer BUSINESS_PLAN_TITLE_CHARS_MAX = 50;
    public static final Integer BUSINESS_PLAN_DESCRIPTION_CHARS_MAX = 255;
    //endregion

    //region DATABASE Constants
    public static final Integer DATABASE_VERSION = 3;
    //endregion

    //region Intent extras
    public static final String INTENT_DATA_AUTO_LOGIN = "com.bizzy.extras.data.autoLogin";
    public static final String INTENT_DATA_EMAIL = "com.bizzy.extras.data.email";
    public static final String INTENT_DATA_PASS = "com.bizzy.extras.data.pass";
    public static final String INTENT_DATA_BUSINESS_PLAN = "com.bizzy.extras.data.business.plan";
    //endregion

    //region FORMATS
    public static final String FORMAT_NUMBER = "%.0f";
    public static final String FORMAT_PERCENT = "%.0f%%";
    //endregion

    //region REQUEST CODES
    public static final int INTENT_CODE_STORAGE_PERMISSIONS_REQUEST = 666;
    public static final int INTENT_CODE_PERMISSIONS_SETTINGS = 667;
    public static final int INTENT_CODE_REGISTER = 123;
    public static final int INTENT_CODE_ACCOUNTS_PERMISSION = 234;
    public static final int INTENT_CODE_GOAL_MANAGER = 6578;
    //endregion

    //region Forecast Settings
    public static final int SALE_FORECAST_MONTHS = 12;
    public static final int SALE_FORECAST_YEARS = 3;
    //endregion

    //region Crashlytics events
    public static final String CRASHLYTICS_EVENT_USER_LOGIN = "UserLogin";
    public static final String CRASHLYTICS_EVENT_USER_REGISTER = "UserRegister";
    public static final String CRASHLYTICS_EVENT_PLAN_ADDED = "PlanAdded";
    public static final String CRASHLYTICS_EVENT_GOAL_ADDED = "GoalAdded";
    public static final String CRASHLYTICS_EVENT_PLAN_DELETED = "PlanDeleted";
    public static final String CRASHLYTICS_EVENT_EXPORTED_PLAN = "PlanExported";
    public static final String CRASHLYTICS_EVENT_EXPORT_PLAN_FAILED = "PlanExportFailed";
    //endregion

    //region Time and Menu constants
    public static final int UPDATE_BUSINESS_PLAN_SECTION_INTERVAL_MIN = 3;
    /**
     * These must stay compile-time String constants, because MenuItemType.getMenuItemsByCodes uses
     * them as switch case labels.
     */
    public static final String MENU_ITEM_HOME = "Home";
    public static final String MENU_ITEM_LOGOUT = "Logout";
    public static final String MENU_ITEM_CONTACT = "Contact";
    public static final String MENU_ITEM_GOALS = "Goals";
    public static final String MENU_ITEM_UPGRADE = "Upgrade";
    //endregion

    public static final String CODE_REMOVABLE = "IsRemovable";
    public static final String CODE_UNREMOVABLE = "IsNotRemovable";
}
