/*
 * Builds a status-bar notification that uses the caller's RemoteViews for both its collapsed and
 * expanded layouts and opens MainActivity when tapped. A second helper fetches the system
 * NotificationManager, which callers use to post the result.
 */
package com.talratra.ionut.bizzy.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.activities.MainActivity;

public class NotificationUtils {

	public static Notification getNotificationWithRemoteView(Context context,
			RemoteViews contentView) {
		long when = System.currentTimeMillis();

		// Create the notification intent
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.setClass(context, MainActivity.class);
		// ACTION_MAIN with CATEGORY_LAUNCHER matches the launcher's own intent, so
		// RESET_TASK_IF_NEEDED and SINGLE_TOP bring an existing task forward rather than stacking
		// another MainActivity.
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
		// refresh it.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		return new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.ic_status_bar)
				.setCustomBigContentView(contentView).setContentIntent(contentIntent)
				.setContent(contentView).setWhen(when).build();
	}

	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

}
