/*
 * Queued service that synchronises app data with Firebase and reports its state through broadcasts
 * with action ACTION_NOTIFY_STATE. A run starts with three online steps in startSyncProcess: the
 * overview sync, run only when the prefs say it is not yet added, and the business plan and goal
 * downloads, which report how many items they expect. When all three have reported,
 * checkOnlineSyncStart calls syncLocalData, which counts the user, business plans and goals marked
 * UnSynced and starts their uploads. Every download or upload result goes to onSyncTaskEnded,
 * which raises the progress and, on the last task, saves the next sync date and broadcasts Success
 * or Failed.
 */
package com.talratra.ionut.bizzy.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.talratra.ionut.bizzy.api.FirebaseDataTransfer;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferImpl;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferListener;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferProgressListener;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.UserModel;
import com.talratra.ionut.bizzy.models.firebase.GoalModel;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.DateUtils;
import com.talratra.ionut.bizzy.utils.EnumTypes;
import com.talratra.ionut.bizzy.utils.Logging;
import com.talratra.ionut.bizzy.utils.NetworkUtils;
import com.talratra.ionut.bizzy.utils.SharedPrefsManager;

import java.util.ArrayList;
import java.util.List;

public class UpdateDataService extends IntentService {
    public static final String ACTION_NOTIFY_STATE = "com.talratra.ionut.bizzy.services.action.UpdateNotify";
    public static final String EXTRA_PARAM_SHOW_DIALOG = "com.talratra.ionut.bizzy.services.extra.showDialog";
    public static final String EXTRA_PARAM_SHOW_NOTIFICATION = "com.talratra.ionut.bizzy.services.extra.showNotification";
    public static final String EXTRA_PARAM_UPDATE_PROGRESS = "com.talratra.ionut.bizzy.services.extra.updateProgress";
    public static final String EXTRA_PARAM_UPDATE_DATE = "com.talratra.ionut.bizzy.services.extra.updateDate";
    public static final String EXTRA_PARAM_UPDATE_STATUS = "com.talratra.ionut.bizzy.services.extra.updateStatus";
    public static final String EXTRA_PARAM_DIALOG_MESSAGE = "com.talratra.ionut.bizzy.services.extra.updateDialogMessage";

    private static final int PROGRESS_MAX = 100;

    /**
     * Total tasks in the current run: downloads are added as each download step reports its
     * expected count, then uploads as syncLocalData counts them. It is the divisor for progress
     * and the target for nrFinishedTasks plus nrFailedTasks.
     */
    private int numberOfSyncTasks = 0;
    /**
     * Online steps still to report in this run. startSyncProcess sets it to 3, and
     * checkOnlineSyncStart takes it down by one per report.
     */
    private int numberOfOnlineSyncTasks = 0;
    /**
     * Percent sent to listeners, summed in steps of Math.round(100 / numberOfSyncTasks) and set to
     * PROGRESS_MAX once it gets within 2 of it.
     */
    private int syncProgress;
    private boolean isUpdateComplete = false;
    /**
     * Both flags are copied from the starting intent and echoed in every broadcast, so receivers
     * know whether a dialog or a notification belongs to this run.
     */
    private boolean isDialogShowing = false;
    private boolean isNotificationShowing = false;
    private int nrFinishedTasks;
    private int nrFailedTasks;
    private long updateTaskStartTime;

    private DatabaseHandler db = null;
    private SharedPrefsManager prefsManager = null;

    public UpdateDataService() {
        super(UpdateDataService.class.getName());
        this.db = DatabaseHandler.getInstance(UpdateDataService.this);
        this.prefsManager = SharedPrefsManager.getInstance(UpdateDataService.this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This branch runs before the extras are read, so its broadcast carries the dialog and
        // notification flags kept from the previous run, or false if there was none.
        if (!NetworkUtils.isConnectingToInternet(UpdateDataService.this)) {
            Logging.error("Sync Data", "No network connection, could not sync application data.");

            broadcastUpdateNoInternetActive();
            stopSelf();
        } else if (intent == null) stopSelf();
        // An intent queued while an earlier run still waits for its transfers would reset the
        // counters that run shares; that run's final state answers this intent as well.
        else if (!isSyncRunFinished()) stopSelf();
        else {
            isDialogShowing = intent.getBooleanExtra(EXTRA_PARAM_SHOW_DIALOG, false);
            isNotificationShowing = intent.getBooleanExtra(EXTRA_PARAM_SHOW_NOTIFICATION, false);

            // numberOfOnlineSyncTasks is not reset here; startSyncProcess sets it before any step
            // can report.
            numberOfSyncTasks = 0;
            syncProgress = 0;
            nrFinishedTasks = 0;
            nrFailedTasks = 0;

            broadcastUpdateStarted();
            startSyncProcess();
        }
    }

    private void startSyncProcess() {
        // used to calculate total update time
        updateTaskStartTime = System.nanoTime();
        final FirebaseDataTransfer firebaseDataTransfer = new FirebaseDataTransferImpl(UpdateDataService.this);
        // This is set before any step starts, because the else branch below reports at once. With
        // the overview already added, the count goes from 3 to 2 immediately, and each download
        // step's onTransferStarted takes off one more.
        numberOfOnlineSyncTasks = 3;

        // local data is synced only after all three online sync calls have reported back
        if (!prefsManager.isOverviewAdded()) {
            firebaseDataTransfer.syncOverviewFromAPI(new FirebaseDataTransferListener() {
                @Override
                public void onTransferComplete() {
                    Logging.info("FirebaseDB", "Synchronized business plans overview model.");

                    checkOnlineSyncStart(firebaseDataTransfer);
                }

                @Override
                public void onTransferFailed(String errorMessage) {
                    // A failed overview sync still counts as a reported online step, so the run
                    // goes on to the local uploads instead of waiting.
                    Logging.info("FirebaseDB", "Failed to sync business plans overview. Error: " + errorMessage);

                    checkOnlineSyncStart(firebaseDataTransfer);
                }
            });
        } else checkOnlineSyncStart(firebaseDataTransfer);

        // get business plans data from Firebase
        firebaseDataTransfer.syncBusinessPlansFromAPI(new FirebaseDataTransferProgressListener() {
            @Override
            public void onTransferStarted(int expectedDownloads) {
                // The expected count is added before this step counts as reported, so by the time
                // numberOfOnlineSyncTasks reaches 0 the total includes every expected download.
                numberOfSyncTasks += expectedDownloads;
                if(expectedDownloads > 0)
                    Logging.info("FirebaseDB", "Trying to sync " + expectedDownloads + " business plans from Firebase to app.");
                else
                    Logging.info("FirebaseDB", "No business plan to sync from Firebase to app.");

                checkOnlineSyncStart(firebaseDataTransfer);
            }

            @Override
            public void onTransferProgress(int downloadedItems, boolean downloadResult) {
                // Each downloaded item, whether it succeeded or not, ends one counted task;
                // downloadedItems is not used.
                onSyncTaskEnded(downloadResult);
            }
        });

        // get goals data from Firebase
        firebaseDataTransfer.syncGoalsFromAPI(new FirebaseDataTransferProgressListener() {
            @Override
            public void onTransferStarted(int expectedDownloads) {
                numberOfSyncTasks += expectedDownloads;
                if(expectedDownloads > 0)
                    Logging.info("FirebaseDB", "Trying to sync " + expectedDownloads + " goals from Firebase to app.");
                else
                    Logging.info("FirebaseDB", "No goals to sync from Firebase to app.");

                checkOnlineSyncStart(firebaseDataTransfer);
            }

            @Override
            public void onTransferProgress(int downloadedItems, boolean downloadResult) {
                onSyncTaskEnded(downloadResult);
            }
        });
    }

    /**
     * Only the report that brings the count to exactly 0 starts syncLocalData.
     */
    private void checkOnlineSyncStart(FirebaseDataTransfer firebaseDataTransfer) {
        numberOfOnlineSyncTasks--;

        if(numberOfOnlineSyncTasks == 0)
            syncLocalData(firebaseDataTransfer);
    }

    /**
     * True once every online step has reported and every counted task has finished or failed, and
     * before any run has started.
     */
    private boolean isSyncRunFinished() {
        // For example, with 2 downloads and 1 upload counted after the online steps,
        // numberOfSyncTasks is 3, and the run is finished after 3 results in any mix of success
        // and failure.
        return numberOfOnlineSyncTasks == 0 && nrFinishedTasks + nrFailedTasks == numberOfSyncTasks;
    }

    /**
     * Every UnSynced item is counted before any upload starts, so a fast upload callback cannot
     * make finished plus failed reach a total that is still growing.
     */
    private void syncLocalData(FirebaseDataTransfer firebaseDataTransfer){
        List<GoalModel> goalModelsToSync = new ArrayList<>();
        List<BusinessPlanModel> businessPlanModelsToSync = new ArrayList<>();

        UserModel userModel = db.getUser();
        EnumTypes.FirebaseStatus userStatus = db.getUserStatus(userModel.getId());

        // The user upload counts as one task, so the total matches the number of callbacks that
        // will call onSyncTaskEnded.
        if(userStatus == EnumTypes.FirebaseStatus.UnSynced) {
            numberOfSyncTasks++;
        }

        // get business plans sync status from local table
        List<BusinessPlanModel> businessPlanModels = db.getBusinessPlanModels();
        for(BusinessPlanModel businessPlanModel : businessPlanModels) {
            EnumTypes.FirebaseStatus status = db.getBusinessPlanStatus(businessPlanModel.getId());

            if(status == EnumTypes.FirebaseStatus.UnSynced) {
                numberOfSyncTasks++;

                businessPlanModelsToSync.add(businessPlanModel);
            }
        }

        // get goals sync status from local table
        List<GoalModel> goalModels = db.getGoalModels();
        for(GoalModel goalModel : goalModels) {

            EnumTypes.FirebaseStatus status = db.getGoalStatus(goalModel.getId());
            if(status == EnumTypes.FirebaseStatus.UnSynced) {
                numberOfSyncTasks++;

                goalModelsToSync.add(goalModel);
            }
        }

        // no data left to sync, finish the update
        if(isSyncRunFinished()) {
            // With nothing to upload and every download done, one fake successful task is counted.
            // It ends the run, and with nothing synced at all it keeps the division above off zero:
            // 1 finished of 1 ends the run as Success with progress 100.
            numberOfSyncTasks++;
            onSyncTaskEnded(true);
        } else {
            // Uploads start in the order user, business plans, goals, and each item gets its own
            // listener that reports to onSyncTaskEnded.
            if(userStatus == EnumTypes.FirebaseStatus.UnSynced) {
                Logging.info("FirebaseDB", "Trying to sync user model from the app to Firebase.");
                syncUser(firebaseDataTransfer, userModel);
            }

            if(!businessPlanModelsToSync.isEmpty()) {
                Logging.info("FirebaseDB", "Trying to sync " + businessPlanModelsToSync.size() + " business plans from the app to Firebase.");
                syncBusinessPlans(firebaseDataTransfer, businessPlanModelsToSync);
            }

            if(!goalModelsToSync.isEmpty()) {
                Logging.info("FirebaseDB", "Trying to sync " + goalModelsToSync.size() + " goals from the app to Firebase.");
                syncGoals(firebaseDataTransfer, goalModelsToSync);
            }
        }
    }

    /**
     * The user upload reports one result, success or failure, which matches the single task
     * syncLocalData counted for the user.
     */
    private void syncUser(FirebaseDataTransfer firebaseDataTransfer, UserModel userModel) {
        firebaseDataTransfer.syncUserDataFromApp(userModel, new FirebaseDataTransferListener() {
            @Override
            public void onTransferComplete() {
                onSyncTaskEnded(true);
            }

            @Override
            public void onTransferFailed(String errorMessage) {
                onSyncTaskEnded(false);
            }
        });
    }

    /**
     * One upload runs per plan, and each ends one of the tasks counted for plans in syncLocalData;
     * a failure counts as ended and is not retried.
     */
    private void syncBusinessPlans(FirebaseDataTransfer firebaseDataTransfer, List<BusinessPlanModel> businessPlanModelsToSync) {
        for(BusinessPlanModel businessPlanModel : businessPlanModelsToSync) {
            firebaseDataTransfer.syncBusinessPlanFromApp(businessPlanModel, new FirebaseDataTransferListener() {
                @Override
                public void onTransferComplete() {
                    onSyncTaskEnded(true);
                }

                @Override
                public void onTransferFailed(String errorMessage) {
                    onSyncTaskEnded(false);
                }
            });
        }
    }

    /**
     * Goals use the same one-task-per-item counting as syncBusinessPlans.
     */
    private void syncGoals(FirebaseDataTransfer firebaseDataTransfer, List<GoalModel> goalModelsToSync) {
        for(GoalModel goalModel : goalModelsToSync) {
            firebaseDataTransfer.syncGoalFromApp(goalModel, new FirebaseDataTransferListener() {
                @Override
                public void onTransferComplete() {
                    onSyncTaskEnded(true);
                }

                @Override
                public void onTransferFailed(String errorMessage) {
                    onSyncTaskEnded(false);
                }
            });
        }
    }

    /**
     * The Runnable is posted to a Handler on the calling thread's Looper and reads the shared
     * counters only when it runs. isLastTask is the one value fixed at call time.
     */
    private synchronized void onSyncTaskEnded(boolean success){
        if(success)
            nrFinishedTasks++;
        else
            nrFailedTasks++;
        // Decided here, under the lock: only the task that completes the total, once every online
        // step has reported and syncLocalData has counted the uploads, ends the run.
        final boolean isLastTask = isSyncRunFinished();

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // This uses the total as it stands when the Runnable runs, which can still grow
                // while steps report. With 6 tasks, each step adds round(16.67) = 17, giving 17,
                // 34, 51, 68, 85 and then 102, which the next line sets to 100. With 3 tasks the
                // steps are 33, 66 and 99, and 99 is raised to 100.
                syncProgress += Math.round(100d / numberOfSyncTasks);

                // to avoid the problem with rounding the result
                if(syncProgress >= PROGRESS_MAX - 2) syncProgress = PROGRESS_MAX;

                broadcastUpdateInProgress(syncProgress);

                Logging.info("UpdateService", "Progress downloading: " + syncProgress);

                // the update process is finished when there are total numberOfSyncTasks
                // not necessarily successful updates
                if(isLastTask) {
                    // save next automatic update date
                    String updateDate = DateUtils.getAdjustedDateByHour(DateUtils.DATE_FORMAT_DB, ConstantsHandler.SYNC_FREQUENCY_HOURS);
                    // The next automatic sync time is now plus SYNC_FREQUENCY_HOURS in
                    // DATE_FORMAT_DB. It is saved whether the run succeeds or fails, and it is
                    // sent in the final broadcast.
                    prefsManager.setLastUpdateDate(SharedPrefsManager.NEXT_SYNC_DATE, updateDate);

                    // finish sync process and broadcast the final state
                    if(nrFinishedTasks == numberOfSyncTasks) {
                        isUpdateComplete = true;
                        broadcastUpdateFinalState(EnumTypes.UpdateStatus.Success, updateDate);
                    } else if (nrFailedTasks > 0 && nrFailedTasks + nrFinishedTasks == numberOfSyncTasks) {
                        isUpdateComplete = false;
                        broadcastUpdateFinalState(EnumTypes.UpdateStatus.Failed, updateDate);
                    }

                    Logging.info("UpdateService", "Finished in " + DateUtils.getElapsedTime(updateTaskStartTime));
                }
            }
        });
    }

    /**
     * All four broadcasts share ACTION_NOTIFY_STATE and are told apart by the UpdateStatus extra;
     * Started carries no progress or date.
     */
    private void broadcastUpdateStarted() {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(ACTION_NOTIFY_STATE);
        broadcastIntent.putExtra(EXTRA_PARAM_SHOW_DIALOG, isDialogShowing);
        broadcastIntent.putExtra(EXTRA_PARAM_SHOW_NOTIFICATION, isNotificationShowing);
        broadcastIntent.putExtra(EXTRA_PARAM_UPDATE_STATUS, EnumTypes.UpdateStatus.Started);

        sendBroadcast(broadcastIntent);
    }

    private void broadcastUpdateInProgress(int progress) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(ACTION_NOTIFY_STATE);
        broadcastIntent.putExtra(EXTRA_PARAM_UPDATE_PROGRESS, progress);
        broadcastIntent.putExtra(EXTRA_PARAM_SHOW_DIALOG, isDialogShowing);
        broadcastIntent.putExtra(EXTRA_PARAM_SHOW_NOTIFICATION, isNotificationShowing);
        broadcastIntent.putExtra(EXTRA_PARAM_UPDATE_STATUS, EnumTypes.UpdateStatus.InProgress);

        sendBroadcast(broadcastIntent);
    }

    private void broadcastUpdateNoInternetActive() {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(ACTION_NOTIFY_STATE);
        broadcastIntent.putExtra(EXTRA_PARAM_SHOW_DIALOG, isDialogShowing);
        broadcastIntent.putExtra(EXTRA_PARAM_SHOW_NOTIFICATION, isNotificationShowing);
        broadcastIntent.putExtra(EXTRA_PARAM_UPDATE_STATUS, EnumTypes.UpdateStatus.NoNetwork);

        sendBroadcast(broadcastIntent);
    }

    /**
     * Only this broadcast carries EXTRA_PARAM_UPDATE_DATE, which holds the next sync time saved
     * just before it is sent.
     */
    private void broadcastUpdateFinalState(EnumTypes.UpdateStatus updateStatus, String updateDate) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(ACTION_NOTIFY_STATE);
        broadcastIntent.putExtra(EXTRA_PARAM_UPDATE_DATE, updateDate);
        broadcastIntent.putExtra(EXTRA_PARAM_UPDATE_STATUS, updateStatus);
        broadcastIntent.putExtra(EXTRA_PARAM_SHOW_DIALOG, isDialogShowing);
        broadcastIntent.putExtra(EXTRA_PARAM_SHOW_NOTIFICATION, isNotificationShowing);

        sendBroadcast(broadcastIntent);
    }
}
