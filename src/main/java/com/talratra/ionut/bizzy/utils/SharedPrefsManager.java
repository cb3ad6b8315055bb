/*
 * Persists app state in two private SharedPreferences files through one lazily created instance.
 * The misc file holds onboarding flags for the navigation drawer and overview screen. The data
 * file holds date strings and boolean flags under keys the caller supplies. Each setter writes
 * with commit(), so the write has finished when the call returns, and missing keys read as false
 * or null. Each clear method empties one file and leaves the other intact.
 */
package com.talratra.ionut.bizzy.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint({ "CommitPrefEdits", "ApplySharedPref" })
public class SharedPrefsManager {

	private static final String MISC_PREF_FILE_NAME = "Misc_prefs";
	private static final int MISC_PREF_MODE = Context.MODE_PRIVATE;

	private static final String NAV_DRAWER_LEARNED = "NavDrawer";

	private static final String OVERVIEW_ADDED = "OverviewScreen added.";

	public static final String NEXT_SYNC_DATE = "AppDLDate";

	public static final String MAIN_ACTIVITY_RUNNING = "MainActivityRunning";

	private static final String DATA_PREF_FILE_NAME = "Data_prefs";
	private static final int DATA_PREF_MODE = Context.MODE_PRIVATE;

	private static SharedPrefsManager instance = null;

	private Context context = null;

	private SharedPrefsManager(Context context) {
		super();
		this.context = context;
	}

	// The first Context passed is kept for every later call, and any Context passed afterwards is
	// ignored.
	public static SharedPrefsManager getInstance(Context context) {
		if (instance == null)
			instance = new SharedPrefsManager(context);
		return instance;
	}

	public void setNavigationDrawerLearned() {
		context.getSharedPreferences(MISC_PREF_FILE_NAME, MISC_PREF_MODE)
				.edit().putBoolean(NAV_DRAWER_LEARNED, true).commit();
	}

	public boolean isNavigationDrawerLearned() {
		return context.getSharedPreferences(MISC_PREF_FILE_NAME,
				MISC_PREF_MODE).getBoolean(NAV_DRAWER_LEARNED, false);
	}

	// Returns null when no date has been stored for this key.
	public String getLastUpdateDate(String key) {
		SharedPreferences preferences = context.getSharedPreferences(
				DATA_PREF_FILE_NAME, DATA_PREF_MODE);
		return preferences.getString(key, null);
	}

	public void setLastUpdateDate(String key, String date) {
		SharedPreferences.Editor edit = context.getSharedPreferences(
				DATA_PREF_FILE_NAME, DATA_PREF_MODE).edit();
		edit.putString(key, date).commit();
	}

	public boolean isOverviewAdded() {
		return context.getSharedPreferences(MISC_PREF_FILE_NAME,
				MISC_PREF_MODE).getBoolean(OVERVIEW_ADDED, false);
	}

	// Unlike setNavigationDrawerLearned, this setter can reset the flag to false.
	public void setOverviewAdded(boolean flag) {
		context.getSharedPreferences(MISC_PREF_FILE_NAME, MISC_PREF_MODE)
				.edit().putBoolean(OVERVIEW_ADDED, flag).commit();
	}

	// Reads from the data file, not the misc file, so clearDataPrefs wipes these flags, and an
	// unset key reads as false.
	public boolean getFlag(String flag) {
		SharedPreferences preferences = context.getSharedPreferences(
				DATA_PREF_FILE_NAME, DATA_PREF_MODE);
		return preferences.getBoolean(flag, false);
	}

	public void setFlag(String flag, boolean value) {
		SharedPreferences.Editor edit = context.getSharedPreferences(
				DATA_PREF_FILE_NAME, DATA_PREF_MODE).edit();
		edit.putBoolean(flag, value).commit();
	}

	// Removes stored dates and flags together, while the misc onboarding flags survive.
	public void clearDataPrefs() {
		SharedPreferences.Editor edit = context.getSharedPreferences(
				DATA_PREF_FILE_NAME, DATA_PREF_MODE).edit();
		edit.clear().commit();
	}

	public void clearMiscPrefs() {
		SharedPreferences.Editor edit = context.getSharedPreferences(
				MISC_PREF_FILE_NAME, MISC_PREF_MODE).edit();
		edit.clear().commit();
	}
}
