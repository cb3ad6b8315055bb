/*
 * Application entry point that sets up process-wide services once per app process. It starts
 * Crashlytics, then creates or opens the local SQLite database only to confirm it exists, and
 * enables Stetho inspection. It then resets the Firebase job dispatcher and schedules a recurring,
 * permanent GoalsJobService job that checks for goal notifications in the background.
 */
package com.talratra.ionut.bizzy.application;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.services.GoalsJobService;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.Logging;

import io.fabric.sdk.android.Fabric;

import java.io.FileNotFoundException;
import java.util.Locale;

public class BizzyApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		//enable crash analytics
		Fabric fabric = new Fabric.Builder(this)
				.kits(new Crashlytics())
				.debuggable(true)           // Enable crashlytics debuggable service
				.build();
		// Fabric must be initialised before any Crashlytics call, including the logException in
		// the database failure branch below.
		Fabric.with(fabric);

		//initialize database
		DatabaseHandler databaseHandler = DatabaseHandler.getInstance(this);
		// A null result is treated as "database unavailable" in the check below.
		SQLiteDatabase sqLiteDatabase = databaseHandler.createDatabase();

		//enable app debugging
		Stetho.initializeWithDefaults(this);

		if (sqLiteDatabase != null) {
			Logging.debug("Application", String.format(Locale.getDefault(), "Created or opened database: [%s] Version: [%s].", ConstantsHandler.DATABASE_NAME, ConstantsHandler.DATABASE_VERSION));
			// The database was opened only to verify it and is closed right away; later code gets
			// its own connection through DatabaseHandler.
			sqLiteDatabase.close();
		} else {
			Logging.debug("Application", "Could not load database.");
			// Records a non-fatal report in Crashlytics; the app keeps starting without the
			// database.
			Crashlytics.logException(new FileNotFoundException("Database does not exist."));
		}

		//schedule recurring background goals job
		FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
		// Clears every job this dispatcher has scheduled, so each app start leaves exactly one
		// fresh goals job and no duplicates.
		dispatcher.cancelAll();

		// The execution window is in seconds: the job runs no sooner than 300 s (5 × 60) and no
		// later than the minute constant multiplied by 60.
		Job goalsJob = dispatcher.newJobBuilder()
				.setService(GoalsJobService.class) // the JobService that will be called
				.setTag(GoalsJobService.TAG ) // uniquely identifies the job
				.setRecurring(true)
				.setLifetime(Lifetime.FOREVER)
				.setTrigger(Trigger.executionWindow(5 * 60, ConstantsHandler.GOAL_NOTIFICATION_CHECK_TIME_MINUTES * 60))
				.setReplaceCurrent(false)
				.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
				.build();

		// mustSchedule throws instead of returning an error code if the job cannot be scheduled,
		// which would surface during app start.
		dispatcher.mustSchedule(goalsJob);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Loads the secondary dex files before onCreate runs any code that may live in them.
		MultiDex.install(this);
	}
}
