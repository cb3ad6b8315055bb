/*
 * Scheduled job that compares every goal the database returns with today's date and posts a local
 * notification when a goal is due today or within ConstantsHandler.GOAL_NOTIFICATION_BEFORE_DAYS
 * days. onStartJob passes each goal to handleGoal, which measures the days left.
 * sendGoalNotification then picks the "reached" or "close" text, and notifyOnceAndUpdateGoal shows
 * it. That last step records the kind shown, saves the goal and marks it UnSynced. The db field is
 * set in onStartJob and read by the other methods, so they run only inside a started job.
 */
package com.talratra.ionut.bizzy.services;

import android.app.Notification;
import android.widget.RemoteViews;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.firebase.GoalModel;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.DateUtils;
import com.talratra.ionut.bizzy.utils.EnumTypes;
import com.talratra.ionut.bizzy.utils.Logging;
import com.talratra.ionut.bizzy.utils.NotificationUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class GoalsJobService extends JobService {
    public static final String TAG = "com.bizzyplanner.app.GoalsJobService";

    private static final String NOTIFICATION_3_DAYS = "NotificationFor3Days";
    private static final String NOTIFICATION_GOAL_ENDED = "NotificationForEnded";

    private DatabaseHandler db = null;

    @Override
    public boolean onStartJob(JobParameters job) {
        // Only a job scheduled under TAG does any work; a job with any other tag ends at once with
        // nothing done.
        if(StringUtils.equals(TAG, job.getTag())) {
            Logging.info("GoalsManager", "Service started " + job.getTag());

            db = DatabaseHandler.getInstance(GoalsJobService.this);

            List<GoalModel> goalModels = db.getGoalModels(true);

            Logging.info("GoalsManager", "There are " + goalModels.size() + " goals enabled to check.");

            // Today's date uses the same DATE_FORMAT_PICKER pattern as the goal dates, because
            // getDifferenceBetweenDatesInDays is given one format for both strings.
            String currentDate = DateUtils.getAdjustedDateByDay(DateUtils.DATE_FORMAT_PICKER, 0);

            Logging.info("GoalsManager", "Right now it's " + currentDate);

            // Every goal is handled synchronously inside this call, which is why onStartJob
            // returns false: for a JobService, false means no work is still running.
            for(GoalModel goalModel : goalModels) {
                handleGoal(goalModel, currentDate);
            }

            // Work finished
            return false;
        } else
            return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false asks the dispatcher not to retry a stopped job; since onStartJob
        // finishes its work before returning, nothing is left running here.
        return false;
    }

    private void handleGoal(GoalModel goalModel, String currentDate) {
        Logging.info("GoalsManager", "Goal for '" + goalModel.getTitle() + "' set on " + goalModel.getDate());
        long daysToGoal = DateUtils.getDifferenceBetweenDatesInDays(currentDate, goalModel.getDate(), DateUtils.DATE_FORMAT_PICKER);
        // A result of -1 is skipped; any other value up to GOAL_NOTIFICATION_BEFORE_DAYS goes on,
        // with 0 giving the "reached" notification and the rest the "close" one.
        if ( daysToGoal != -1 && daysToGoal <= ConstantsHandler.GOAL_NOTIFICATION_BEFORE_DAYS ) {
            BusinessPlanModel businessPlanModel = db.getBusinessPlanModel(goalModel.getPlanId());

            sendGoalNotification(businessPlanModel, goalModel, daysToGoal);
        }
    }

    /**
     * For example, daysToGoal 0 gives the reached message with the goal text and plan title.
     * daysToGoal 2 gives the close message formatted with 2, the goal text and the plan title, so
     * the string resource takes its placeholders in that order.
     */
    private void sendGoalNotification(BusinessPlanModel businessPlanModel, GoalModel goalModel, long daysToGoal) {
        if(daysToGoal == 0) {
            // send goal ended notification
            String title = getString(R.string.notification_title_goal_reached);
            String message = String.format(Locale.getDefault(), getString(R.string.notification_message_goal_reached),
                    goalModel.getText(), businessPlanModel.getTitle());

            notifyOnceAndUpdateGoal(goalModel, title, message, NOTIFICATION_GOAL_ENDED);
        } else {
            // send goal close to its end notification
            String title = getString(R.string.notification_title_goal_close);
            String message = String.format(Locale.getDefault(), getString(R.string.notification_message_goal_close),
                    daysToGoal, goalModel.getText(),businessPlanModel.getTitle());

            notifyOnceAndUpdateGoal(goalModel, title, message, NOTIFICATION_3_DAYS);
        }
    }

    /**
     * Each tag is shown at most once per goal. The entry is set true and stored here, so a goal
     * checked on several days inside the window gets only the first "close" notification and a
     * single "reached" one. The map is saved before the notification is built and posted.
     */
    private void notifyOnceAndUpdateGoal(GoalModel goalModel, String title, String message, String notificationGoalTag) {
        HashMap<String, Boolean> notificationsForGoal = goalModel.getNotificationsMap();

        if (!notificationsForGoal.containsKey(notificationGoalTag) || notificationsForGoal.get(notificationGoalTag) == null
                || !notificationsForGoal.get(notificationGoalTag)) {

            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout_goal);
            contentView.setTextViewText(R.id.notification_title, title);
            contentView.setTextViewText(R.id.notification_message, message);

            notificationsForGoal.put(notificationGoalTag, true);
            goalModel.setNotificationsMap(notificationsForGoal);

            db.updateGoalNotifications(goalModel);
            // Marking the goal UnSynced makes UpdateDataService count it and upload it in its next
            // run.
            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.UnSynced);

            Notification notification = NotificationUtils.getNotificationWithRemoteView(GoalsJobService.this, contentView);

            NotificationUtils.getNotificationManager(GoalsJobService.this)
                    .notify(goalModel.hashCode(), notification);
        }
    }
}
