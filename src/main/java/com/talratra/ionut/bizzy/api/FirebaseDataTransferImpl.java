/*
 * Keeps the app's local database and Firebase Realtime Database in step for business plans, goals,
 * the business plan overview and the user record. Upload methods check connectivity, write to a
 * per-user path, and then flag the local row Synced on success or UnSynced when offline or on a
 * Firebase error; the syncXFromApp methods later push rows by reading those flags. Download
 * methods read a subtree once, pack it with a shared DataTransferProgressModel and a listener into
 * an insert model, and hand that to an AsyncTask that merges it into the local database and
 * reports progress. Results come back asynchronously through listener callbacks, or, for the goal
 * field updates, only as the stored status.
 */
package com.talratra.ionut.bizzy.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.BusinessPlanOverviewModel;
import com.talratra.ionut.bizzy.models.UserModel;
import com.talratra.ionut.bizzy.models.firebase.BusinessPlanSyncModel;
import com.talratra.ionut.bizzy.models.firebase.GoalModel;
import com.talratra.ionut.bizzy.utils.AppUtils;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.DateUtils;
import com.talratra.ionut.bizzy.utils.EnumTypes;
import com.talratra.ionut.bizzy.utils.Logging;
import com.talratra.ionut.bizzy.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Each method rebuilds the plan and goal paths from the same child chain: the user prefix plus the
 * local user id, then the plan or goal id. A change to the remote layout has to be repeated in
 * every method.
 */
public class FirebaseDataTransferImpl implements FirebaseDataTransfer {

    /**
     * Local store; every status flag, insert and delete in this class goes through it.
     */
    private DatabaseHandler db;
    /**
     * Default Firebase Realtime Database instance; all remote reads and writes start from one of
     * its root references.
     */
    private FirebaseDatabase firebaseDatabase;
    /**
     * After construction, used only for the connectivity checks.
     */
    private Context context;

    /**
     * The shared DatabaseHandler is obtained from the context, and Firebase from its default
     * instance, once per object.
     */
    public FirebaseDataTransferImpl(Context context) {
        this.context = context;
        db = DatabaseHandler.getInstance(context);
        firebaseDatabase = FirebaseDatabase.getInstance();
    }

    /**
     * Uploads a whole plan to BUSINESS_PLANS/USER_PREFIX+userId/planId with setValue, replacing
     * any node already there. The Crashlytics event is logged before the connectivity check, so
     * offline attempts are counted too. Offline, the plan is flagged UnSynced and the listener
     * gets onTransferFailed with an empty message; Firebase errors pass databaseError.getMessage()
     * instead.
     */
    @Override
    public void saveBusinessPlan(final BusinessPlanModel businessPlanModel, final FirebaseDataTransferListener listener) {

        AppUtils.setCrashlyticsCustomEvent(ConstantsHandler.CRASHLYTICS_EVENT_PLAN_ADDED);
        if (!NetworkUtils.isConnectingToInternet(context)) {
            db.setBusinessPlanStatus(businessPlanModel, EnumTypes.FirebaseStatus.UnSynced);
            listener.onTransferFailed("");
            return;
        }

        // The local user is dereferenced without a check, so a user must already be stored
        // locally; its id selects the per-user node.
        final UserModel user = db.getUser();
        // Only the id, title, deleted flag, details and description are copied into the object
        // that gets uploaded.
        BusinessPlanSyncModel syncModel = getBusinessPlanSyncModel(businessPlanModel);
        firebaseDatabase
                .getReference(ConstantsHandler.FIREBASE_REFERENCE_BUSINESS_PLANS)
                .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + user.getId())
                .child(businessPlanModel.getId())
                .setValue(syncModel, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // A null error means the server accepted the write; only then is the row
                        // flagged Synced.
                        if (databaseError == null) {
                            db.setBusinessPlanStatus(businessPlanModel, EnumTypes.FirebaseStatus.Synced);
                            listener.onTransferComplete();
                        } else {
                            db.setBusinessPlanStatus(businessPlanModel, EnumTypes.FirebaseStatus.UnSynced);
                            listener.onTransferFailed(databaseError.getMessage());
                        }
                    }
                });
    }

    /**
     * Writes only the details child of the plan node, so the title, description and deleted flag
     * stay as they are on the server. Unlike saveBusinessPlan, it logs no Crashlytics event. The
     * whole plan is still flagged Synced or UnSynced from this one write.
     */
    @Override
    public void updateBusinessPlanDetails(final BusinessPlanModel businessPlanModel, final FirebaseDataTransferListener listener) {

        if (!NetworkUtils.isConnectingToInternet(context)) {
            db.setBusinessPlanStatus(businessPlanModel, EnumTypes.FirebaseStatus.UnSynced);
            listener.onTransferFailed("");
            return;
        }

        final UserModel user = db.getUser();
        firebaseDatabase
                .getReference(ConstantsHandler.FIREBASE_REFERENCE_BUSINESS_PLANS)
                .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + user.getId())
                .child(businessPlanModel.getId())
                .child(ConstantsHandler.FIREBASE_REFERENCE_BUSINESS_PLAN_DETAILS)
                .setValue(businessPlanModel.getDetails(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            db.setBusinessPlanStatus(businessPlanModel, EnumTypes.FirebaseStatus.Synced);
                            listener.onTransferComplete();
                        } else {
                            db.setBusinessPlanStatus(businessPlanModel, EnumTypes.FirebaseStatus.UnSynced);
                            listener.onTransferFailed(databaseError.getMessage());
                        }
                    }
                });
    }

    /**
     * Updates the title and the description as two separate child writes. If the title succeeds
     * but the description fails, the remote title has already changed while the plan is flagged
     * UnSynced. A later syncBusinessPlanFromApp rewrites the whole plan and brings both fields
     * back in line.
     */
    @Override
    public void updateBusinessPlanTitle(final BusinessPlanModel businessPlanModel, final FirebaseDataTransferListener listener) {

        if (!NetworkUtils.isConnectingToInternet(context)) {
            db.setBusinessPlanStatus(businessPlanModel, EnumTypes.FirebaseStatus.UnSynced);
            listener.onTransferFailed("");
            return;
        }

        final UserModel user = db.getUser();
        firebaseDatabase
                .getReference(ConstantsHandler.FIREBASE_REFERENCE_BUSINESS_PLANS)
                .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + user.getId())
                .child(businessPlanModel.getId())
                .child(ConstantsHandler.FIREBASE_REFERENCE_BUSINESS_PLAN_TITLE)
                .setValue(businessPlanModel.getTitle(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            db.setBusinessPlanStatus(businessPlanModel, EnumTypes.FirebaseStatus.UnSynced);
                            listener.onTransferFailed(databaseError.getMessage());
                            return;
                        }
                        // The description write starts only from the title's completion callback.
                        // The two writes therefore happen in order, a failed title skips the
                        // description, and success is reported only after both have completed.
                        firebaseDatabase
                                .getReference(ConstantsHandler.FIREBASE_REFERENCE_BUSINESS_PLANS)
                                .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + user.getId())
                                .child(businessPlanModel.getId())
                                .child(ConstantsHandler.FIREBASE_REFERENCE_BUSINESS_PLAN_DESCRIPTION)
                                .setValue(businessPlanModel.getDescription(), new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        if (databaseError == null) {
                                            db.setBusinessPlanStatus(businessPlanModel, EnumTypes.FirebaseStatus.Synced);
                                            listener.onTransferComplete();
                                        } else {
                                            db.setBusinessPlanStatus(businessPlanModel, EnumTypes.FirebaseStatus.UnSynced);
                                            listener.onTransferFailed(databaseError.getMessage());
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Deletes a plan remotely and then locally. When the remote delete cannot happen, it keeps
     * enough local state to retry.
     */
    @Override
    public void deleteBusinessPlan(final BusinessPlanModel businessPlanModel, final FirebaseDataTransferListener listener) {

        AppUtils.setCrashlyticsCustomEvent(ConstantsHandler.CRASHLYTICS_EVENT_PLAN_DELETED);
        if (!NetworkUtils.isConnectingToInternet(context)) {
            // Offline, the row is soft-deleted and flagged UnSynced rather than removed, so the
            // pending remote delete is not lost.
            db.markBusinessPlanDeleted(businessPlanModel);
            db.setBusinessPlanStatus(businessPlanModel, EnumTypes.FirebaseStatus.UnSynced);
            listener.onTransferFailed("");
            return;
        }

        final UserModel user = db.getUser();
        firebaseDatabase
                .getReference(ConstantsHandler.FIREBASE_REFERENCE_BUSINESS_PLANS)
                .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + user.getId())
                .child(businessPlanModel.getId())
                .removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            // The local row is hard-deleted only after the server has removed the
                            // node.
                            db.deleteBusinessPlan(businessPlanModel.getId());
                            listener.onTransferComplete();
                        } else {
                            // The online path has not changed the status yet, so this reads the
                            // status the plan had before the delete. A Synced plan exists
                            // remotely, so it is kept soft-deleted and UnSynced for a retry. Any
                            // other status means the last upload was not confirmed, so the local
                            // row is removed outright. Example: a plan saved while offline
                            // (UnSynced) whose delete then fails is simply dropped locally.
                            EnumTypes.FirebaseStatus previousStatus = db.getBusinessPlanStatus(businessPlanModel.getId());
                            if (previousStatus == EnumTypes.FirebaseStatus.Synced) {
                                db.setBusinessPlanStatus(businessPlanModel, EnumTypes.FirebaseStatus.UnSynced);
                                db.markBusinessPlanDeleted(businessPlanModel);
                            } else {
                                db.deleteBusinessPlan(businessPlanModel.getId());
                            }
                            listener.onTransferFailed(databaseError.getMessage());
                        }
                    }
                });
    }

    /**
     * Get business overview from firebase and update local database
     */
    @Override
    public void syncOverviewFromAPI(final FirebaseDataTransferListener listener) {

        // Offline, the call fails with "No internet." and local data is left untouched.
        if (!NetworkUtils.isConnectingToInternet(context)) {
            listener.onTransferFailed("No internet.");
            return;
        }

        final BusinessPlanOverviewModel overview = db.getBusinessPlanOverviewModel();
        // A full download starts straight away when there is no local overview or it has no
        // titles. Otherwise only the remote LAST_EDIT_DATE child is read first, so an unchanged
        // overview costs one small read.
        if (overview != null && overview.getTitles() != null && !overview.getTitles().isEmpty()) {

            firebaseDatabase
                    .getReference(ConstantsHandler.FIREBASE_REFERENCE_OVERVIEW)
                    .child(ConstantsHandler.FIREBASE_REFERENCE_LAST_EDIT_DATE)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            String lastEditDate = dataSnapshot.getValue(String.class);
                            // The full overview is fetched only when DateUtils.isDateNewer, using
                            // DATE_FORMAT_DB, judges the remote date newer than the local one.
                            // Otherwise the local copy stands and the call completes.
                            if (DateUtils.isDateNewer(lastEditDate, overview.getLastEditDate(), DateUtils.DATE_FORMAT_DB)) {
                                insertOrUpdateOverview(listener);
                            } else {
                                listener.onTransferComplete();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // If the date check is cancelled, the full download is still
                            // attempted. That download reports its own failure if it is cancelled
                            // too.
                            insertOrUpdateOverview(listener);
                        }
                    });
        } else {
            insertOrUpdateOverview(listener);
        }
    }

    /**
     * Reads the whole OVERVIEW node once, deserializes it into BusinessPlanOverviewModel and hands
     * it to addBusinessPlanOverview. A missing node fails with "No data.", and a cancelled read
     * fails with the Firebase message. No connectivity check is made here; syncOverviewFromAPI
     * makes it before calling.
     */
    private void insertOrUpdateOverview(final FirebaseDataTransferListener listener) {

        firebaseDatabase.getReference(ConstantsHandler.FIREBASE_REFERENCE_OVERVIEW)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Firebase gives a non-null snapshot with a null value when the node does
                        // not exist, which is why both are tested.
                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            BusinessPlanOverviewModel overview = dataSnapshot.getValue(BusinessPlanOverviewModel.class);
                            db.addBusinessPlanOverview(overview);
                            listener.onTransferComplete();
                        } else {
                            listener.onTransferFailed("No data.");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        listener.onTransferFailed(databaseError.getMessage());
                    }
                });
    }

    /**
     * Uploads the whole goal to GOALS/USER_PREFIX+userId/PLAN_PREFIX+planId/goalId, so goals are
     * grouped under the plan they belong to. Status handling matches saveBusinessPlan: UnSynced
     * when offline or on error, Synced on success.
     */
    @Override
    public void saveGoal(final GoalModel goalModel, final FirebaseDataTransferListener listener) {

        if (!NetworkUtils.isConnectingToInternet(context)) {
            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.UnSynced);
            listener.onTransferFailed("");
            return;
        }

        final UserModel userModel = db.getUser();
        firebaseDatabase.getReference(ConstantsHandler.FIREBASE_REFERENCE_GOALS)
                .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + userModel.getId())
                .child(ConstantsHandler.FIREBASE_REFERENCE_PLAN_PREFIX + goalModel.getPlanId())
                .child(goalModel.getId())
                .setValue(goalModel, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.Synced);
                            listener.onTransferComplete();
                        } else {
                            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.UnSynced);
                            listener.onTransferFailed(databaseError.getMessage());
                        }
                    }
                });
    }

    /**
     * Writes only the goal's date child. There is no listener, so offline or on error the goal is
     * only flagged UnSynced, and callers learn the outcome only through the stored status.
     */
    public void updateGoalDate(final GoalModel goalModel) {

        if (!NetworkUtils.isConnectingToInternet(context)) {
            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.UnSynced);
            return;
        }

        final UserModel userModel = db.getUser();
        firebaseDatabase.getReference(ConstantsHandler.FIREBASE_REFERENCE_GOALS)
                .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + userModel.getId())
                .child(ConstantsHandler.FIREBASE_REFERENCE_PLAN_PREFIX + goalModel.getPlanId())
                .child(goalModel.getId())
                .child(ConstantsHandler.FIREBASE_REFERENCE_GOAL_DATE)
                .setValue(goalModel.getDate(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.Synced);
                        } else {
                            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.UnSynced);
                        }
                    }
                });
    }

    /**
     * Follows the same pattern as updateGoalDate for the enabled flag alone; other goal fields on
     * the server are left untouched.
     */
    public void updateGoalEnabled(final GoalModel goalModel) {

        if (!NetworkUtils.isConnectingToInternet(context)) {
            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.UnSynced);
            return;
        }

        final UserModel userModel = db.getUser();
        firebaseDatabase.getReference(ConstantsHandler.FIREBASE_REFERENCE_GOALS)
                .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + userModel.getId())
                .child(ConstantsHandler.FIREBASE_REFERENCE_PLAN_PREFIX + goalModel.getPlanId())
                .child(goalModel.getId())
                .child(ConstantsHandler.FIREBASE_REFERENCE_GOAL_ENABLED)
                .setValue(goalModel.isEnabled(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.Synced);
                        } else {
                            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.UnSynced);
                        }
                    }
                });
    }

    /**
     * Follows the same pattern for the notifications child alone, writing the value from
     * getNotifications as it is.
     */
    public void updateGoalNotifications(final GoalModel goalModel) {

        if (!NetworkUtils.isConnectingToInternet(context)) {
            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.UnSynced);
            return;
        }

        final UserModel userModel = db.getUser();
        firebaseDatabase.getReference(ConstantsHandler.FIREBASE_REFERENCE_GOALS)
                .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + userModel.getId())
                .child(ConstantsHandler.FIREBASE_REFERENCE_PLAN_PREFIX + goalModel.getPlanId())
                .child(goalModel.getId())
                .child(ConstantsHandler.FIREBASE_REFERENCE_GOAL_NOTIFICATIONS)
                .setValue(goalModel.getNotifications(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.Synced);
                        } else {
                            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.UnSynced);
                        }
                    }
                });
    }

    /**
     * Pushes one goal's local state to the server. A goal flagged deleted is removed remotely and
     * then hard-deleted locally; any other goal is rewritten in full and flagged Synced. On a
     * Firebase error in either branch, the local status is left unchanged and only the listener is
     * told.
     */
    @Override
    public void syncGoalFromApp(final GoalModel goalModel, final FirebaseDataTransferListener listener) {

        if (!NetworkUtils.isConnectingToInternet(context)) {
            db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.UnSynced);
            listener.onTransferFailed("");
            return;
        }

        final UserModel user = db.getUser();
        if (goalModel.isDeleted()) {
            firebaseDatabase
                    .getReference(ConstantsHandler.FIREBASE_REFERENCE_GOALS)
                    .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + user.getId())
                    .child(ConstantsHandler.FIREBASE_REFERENCE_PLAN_PREFIX + goalModel.getPlanId())
                    .child(goalModel.getId())
                    .removeValue(new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                // The local delete follows the server delete, so a failed remote
                                // delete leaves the local goal as it was.
                                db.deleteGoal(goalModel.getId());
                                listener.onTransferComplete();
                            } else {
                                listener.onTransferFailed(databaseError.getMessage());
                            }
                        }
                    });
        } else {
            firebaseDatabase.getReference(ConstantsHandler.FIREBASE_REFERENCE_GOALS)
                    .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + user.getId())
                    .child(ConstantsHandler.FIREBASE_REFERENCE_PLAN_PREFIX + goalModel.getPlanId())
                    .child(goalModel.getId())
                    .setValue(goalModel, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                db.setGoalStatus(goalModel, EnumTypes.FirebaseStatus.Synced);
                                listener.onTransferComplete();
                            } else {
                                listener.onTransferFailed(databaseError.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Downloads all of the user's goals and merges them into the local database on a background
     * task. No connectivity check is made; a failed read arrives through onCancelled. An empty
     * node and a cancelled read are both reported as onTransferStarted(0), because the progress
     * model starts with zero total items, and no progress calls follow.
     */
    @Override
    public void syncGoalsFromAPI(final FirebaseDataTransferProgressListener listener) {

        final UserModel user = db.getUser();
        final DataTransferProgressModel progressModel = new DataTransferProgressModel();
        firebaseDatabase.getReference(ConstantsHandler.FIREBASE_REFERENCE_GOALS)
                .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + user.getId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            // The anonymous subclass keeps the nested generic type available at
                            // runtime. Firebase needs it to deserialize plan-keyed maps of
                            // goal-keyed GoalModels.
                            GenericTypeIndicator<HashMap<String, HashMap<String, GoalModel>>> typeOfMap =
                                    new GenericTypeIndicator<HashMap<String, HashMap<String, GoalModel>>>() {
                                    };
                            HashMap<String, HashMap<String, GoalModel>> goalsFromAPI = dataSnapshot.getValue(typeOfMap);
                            GoalInsertModel goalInsertModel = new GoalInsertModel();
                            goalInsertModel.setProgressModel(progressModel);
                            goalInsertModel.setListener(listener);
                            // Flattens the per-plan maps into one map keyed by goal id. Because
                            // putAll is used, a goal id present under two plans keeps the value
                            // from the plan iterated last.
                            for (HashMap<String, GoalModel> map : goalsFromAPI.values()) {
                                goalInsertModel.addGoalsFromAPI(map);
                            }
                            // Started from the Firebase callback, which the Android SDK delivers
                            // on the main thread, where AsyncTask.execute has to be called.
                            new GoalsInsertTask().execute(goalInsertModel);
                        } else {
                            listener.onTransferStarted(progressModel.getTotalItems());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        listener.onTransferStarted(progressModel.getTotalItems());
                    }
                });
    }

    /**
     * Load the user from firebase, or add it if it does not exist yet
     */
    @Override
    public void syncUserDataFromApp(final UserModel userModel, final FirebaseDataTransferListener listener) {

        // Offline, the passed user is flagged UnSynced and the call fails with an empty message.
        if (!NetworkUtils.isConnectingToInternet(context)) {
            db.setUserStatus(userModel, EnumTypes.FirebaseStatus.UnSynced);
            listener.onTransferFailed("");
            return;
        }

        firebaseDatabase.getReference(ConstantsHandler.FIREBASE_REFERENCE_USER_DETAILS)
                .child(userModel.getId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Logging.info("FirebaseDB",
                                "Trying to get user retrieved " + (dataSnapshot != null ? "existing user." : "non-existent user."));
                        // When a remote record exists, it overwrites the local user and is flagged
                        // Synced; the fields of the passed userModel are not uploaded in this
                        // branch. The passed user is written through saveNewUserData only when
                        // there is no remote record.
                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            UserModel remoteUser = dataSnapshot.getValue(UserModel.class);
                            db.setUser(remoteUser);
                            db.setUserStatus(remoteUser, EnumTypes.FirebaseStatus.Synced);
                            listener.onTransferComplete();
                        } else {
                            saveNewUserData(userModel, listener);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled lookup leaves the passed user flagged UnSynced, so its
                        // stored status still marks it as not on the server.
                        Logging.warn("FirebaseDB", "Cancelled process. Error: " + databaseError.getDetails());
                        db.setUserStatus(userModel, EnumTypes.FirebaseStatus.UnSynced);
                        listener.onTransferFailed(databaseError.getMessage());
                    }
                });
    }

    /**
     * Works the same way for plans as syncGoalFromApp does for goals. A plan flagged deleted is
     * removed on the server and then locally; any other plan is uploaded in its reduced sync form
     * and flagged Synced. Firebase errors reach the listener without changing the stored status.
     */
    @Override
    public void syncBusinessPlanFromApp(final BusinessPlanModel plan, final FirebaseDataTransferListener listener) {

        if (!NetworkUtils.isConnectingToInternet(context)) {
            db.setBusinessPlanStatus(plan, EnumTypes.FirebaseStatus.UnSynced);
            listener.onTransferFailed("");
            return;
        }

        final UserModel user = db.getUser();
        if (plan.isDeleted()) {
            firebaseDatabase
                    .getReference(ConstantsHandler.FIREBASE_REFERENCE_BUSINESS_PLANS)
                    .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + user.getId())
                    .child(plan.getId())
                    .removeValue(new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                db.deleteBusinessPlan(plan.getId());
                                listener.onTransferComplete();
                            } else {
                                listener.onTransferFailed(databaseError.getMessage());
                            }
                        }
                    });
        } else {
            BusinessPlanSyncModel syncModel = getBusinessPlanSyncModel(plan);
            firebaseDatabase
                    .getReference(ConstantsHandler.FIREBASE_REFERENCE_BUSINESS_PLANS)
                    .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + user.getId())
                    .child(plan.getId())
                    .setValue(syncModel, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                db.setBusinessPlanStatus(plan, EnumTypes.FirebaseStatus.Synced);
                                listener.onTransferComplete();
                            } else {
                                listener.onTransferFailed(databaseError.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Downloads all of the user's plans as a map keyed by plan id and merges them locally through
     * BusinessPlansInsertTask. As with goals, an empty node or a cancelled read yields
     * onTransferStarted(0) and nothing more, and no connectivity check is made.
     */
    @Override
    public void syncBusinessPlansFromAPI(final FirebaseDataTransferProgressListener listener) {

        final UserModel user = db.getUser();
        final DataTransferProgressModel progressModel = new DataTransferProgressModel();
        firebaseDatabase.getReference(ConstantsHandler.FIREBASE_REFERENCE_BUSINESS_PLANS)
                .child(ConstantsHandler.FIREBASE_REFERENCE_USER_PREFIX + user.getId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            // Lets Firebase deserialize the node as a map from plan id to
                            // BusinessPlanModel instead of losing the value type to erasure.
                            GenericTypeIndicator<HashMap<String, BusinessPlanModel>> typeOfMap =
                                    new GenericTypeIndicator<HashMap<String, BusinessPlanModel>>() {
                                    };
                            HashMap<String, BusinessPlanModel> businessPlansFromAPI = dataSnapshot.getValue(typeOfMap);
                            BusinessPlansInsertModel businessPlanInsertModel = new BusinessPlansInsertModel();
                            businessPlanInsertModel.setBusinessPlansFromAPI(businessPlansFromAPI);
                            businessPlanInsertModel.setProgressModel(progressModel);
                            businessPlanInsertModel.setListener(listener);
                            new BusinessPlansInsertTask().execute(businessPlanInsertModel);
                        } else {
                            listener.onTransferStarted(progressModel.getTotalItems());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        listener.onTransferStarted(progressModel.getTotalItems());
                    }
                });
    }

    /**
     * Get user details from Firebase, creating the user if it does not exist yet
     */
    @Override
    public void loginUser(final FirebaseUser user, final boolean ownedPurchase, final FirebaseDataTransferListener listener) {

        // The lookup is keyed by the Firebase Auth uid. This method makes no connectivity check
        // and relies on onCancelled for failures.
        firebaseDatabase.getReference(ConstantsHandler.FIREBASE_REFERENCE_USER_DETAILS)
                .child(user.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        Logging.info("FirebaseDB",
                                "Trying to get user retrieved " + (dataSnapshot != null ? "existing user." : "non-existent user."));
                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            UserModel userModel = dataSnapshot.getValue(UserModel.class);
                            // A blank id or email in the stored record is filled from the
                            // signed-in account, so the local copy is not left without them.
                            if (StringUtils.isBlank(userModel.getId())) {
                                userModel.setId(user.getUid());
                            }
                            if (StringUtils.isBlank(userModel.getEmail())) {
                                userModel.setEmail(user.getEmail());
                            }

                            //update local database based on available purchase
                            List<Integer> unlockedOptions = userModel.getUnlockedOptions();
                            // The purchase unlock is added at most once, and only to the local
                            // copy; this branch does not write it back to Firebase. Example: with
                            // an empty remote unlockedOptions and ownedPurchase true, the local
                            // list holds the FullBusinessPlan code while the server still has an
                            // empty list. contains is called on the deserialized list directly, so
                            // the stored record has to carry one.
                            if (ownedPurchase && !unlockedOptions.contains(EnumTypes.UserUnlockedOption.FullBusinessPlan.getCode())) {
                                unlockedOptions.add(EnumTypes.UserUnlockedOption.FullBusinessPlan.getCode());
                                userModel.setUnlockedOptions(unlockedOptions);
                            }

                            db.setUser(userModel);
                            db.setUserStatus(userModel, EnumTypes.FirebaseStatus.Synced);
                            listener.onTransferComplete();
                        } else {
                            // When there is no remote record, a default user is built and stored
                            // locally, then uploaded with saveNewUserData.
                            UserModel userModel = saveNewUser(user, ownedPurchase);
                            saveNewUserData(userModel, listener);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Logging.warn("FirebaseDB", "Cancelled process. Error: " + databaseError.getDetails());
                        // Even when the lookup is cancelled, a default local user is created and
                        // flagged UnSynced, so a user record exists locally. Any remote record
                        // that may exist is not read on this path.
                        UserModel userModel = saveNewUser(user, ownedPurchase);
                        db.setUserStatus(userModel, EnumTypes.FirebaseStatus.UnSynced);
                        listener.onTransferFailed(databaseError.getMessage());
                    }
                });
    }

    /**
     * Writes the full UserModel to USER_DETAILS/userId and sets its local status from the result.
     * Both loginUser (for a new user) and syncUserDataFromApp (when no remote record was found)
     * use it. On the loginUser path, this connectivity check is the only one made.
     */
    private void saveNewUserData(final UserModel userModel, final FirebaseDataTransferListener listener) {
        if (!NetworkUtils.isConnectingToInternet(context)) {
            db.setUserStatus(userModel, EnumTypes.FirebaseStatus.UnSynced);
            listener.onTransferFailed("");
            return;
        }

        firebaseDatabase.getReference(ConstantsHandler.FIREBASE_REFERENCE_USER_DETAILS)
                .child(userModel.getId())
                .setValue(userModel, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            // The status is written before the listener is called, so listeners
                            // see the Synced flag already stored.
                            db.setUserStatus(userModel, EnumTypes.FirebaseStatus.Synced);
                            listener.onTransferComplete();
                        } else {
                            Logging.error("FirebaseDB", "Error adding user: " + databaseError.getDetails());
                            db.setUserStatus(userModel, EnumTypes.FirebaseStatus.UnSynced);
                            listener.onTransferFailed(databaseError.getMessage());
                        }
                    }
                });
    }

    /**
     * Replaces the local user's unlocked options and writes the whole user to the "Users" node
     * under the user's id. The local user is stored only inside the completion callback, and it is
     * stored whether or not the write succeeded. The sync status is not touched, and no
     * connectivity check is made.
     */
    @Override
    public void updateUserAccount(List<Integer> unlockedOptions, final FirebaseDataTransferListener listener) {

        final UserModel user = db.getUser();
        user.setUnlockedOptions(unlockedOptions);

        firebaseDatabase.getReference("Users")
                .child(user.getId())
                .setValue(user, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        db.setUser(user);
                        if (databaseError != null) {
                            listener.onTransferFailed(databaseError.getMessage());
                        } else {
                            listener.onTransferComplete();
                        }
                    }
                });
    }

    /**
     * Builds a default user from the signed-in account: not deleted, uid as id, and the account
     * email. The unlocked list holds the FullBusinessPlan code only when ownedPurchase is true and
     * is empty otherwise. The user is stored locally before it is returned, so callers can flag
     * its status right away.
     */
    @NonNull
    private UserModel saveNewUser(FirebaseUser user, boolean ownedPurchase) {

        UserModel userModel = new UserModel();
        userModel.setDeleted(false);
        userModel.setId(user.getUid());
        userModel.setEmail(user.getEmail());
        ArrayList<Integer> unlockedOptions = new ArrayList<>();
        if (ownedPurchase) {
            unlockedOptions.add(EnumTypes.UserUnlockedOption.FullBusinessPlan.getCode());
        }
        userModel.setUnlockedOptions(unlockedOptions);
        db.setUser(userModel);
        return userModel;
    }

    /**
     * Copies the five fields that plan uploads send. Both full plan uploads in this class go
     * through here, so any field meant to reach the server has to be copied here too.
     */
    @NonNull
    private BusinessPlanSyncModel getBusinessPlanSyncModel(BusinessPlanModel businessPlanModel) {
        BusinessPlanSyncModel syncModel = new BusinessPlanSyncModel();
        syncModel.setId(businessPlanModel.getId());
        syncModel.setTitle(businessPlanModel.getTitle());
        syncModel.setDeleted(businessPlanModel.isDeleted());
        syncModel.setDetails(businessPlanModel.getDetails());
        syncModel.setDescription(businessPlanModel.getDescription());
        return syncModel;
    }

    /**
     * Async Task Objects
     */

    private class DataTransferProgressModel {

        /**
         * Counters shared between a download callback and its insert task. totalItems stays 0
         * until the task sets it, which is why the empty and cancelled paths report
         * onTransferStarted(0).
         */
        private Integer totalItems;
        private Integer processedItems;

        public DataTransferProgressModel() {
            totalItems = 0;
            processedItems = 0;
        }

        /**
         * Incremented under the instance's lock; only the insert tasks call it.
         */
        void incrementProcessedItems() {
            synchronized (this) {
                processedItems++;
            }
        }

        Integer getProcessedItems() {
            return processedItems;
        }

        Integer getTotalItems() {
            return totalItems;
        }

        /**
         * Set once per download by the insert task, before any item is processed.
         */
        void setTotalItems(Integer totalItems) {
            this.totalItems = totalItems;
        }
    }

    /**
     * Bundles everything one BusinessPlansInsertTask run needs into its single AsyncTask argument:
     * the fetched plans by id, the progress listener and the shared progress model.
     */
    private class BusinessPlansInsertModel {

        private HashMap<String, BusinessPlanModel> businessPlansFromAPI;
        private FirebaseDataTransferProgressListener listener;
        private DataTransferProgressModel progressModel;

        DataTransferProgressModel getProgressModel() {
            return progressModel;
        }

        void setProgressModel(DataTransferProgressModel progressModel) {
            this.progressModel = progressModel;
        }

        FirebaseDataTransferProgressListener getListener() {
            return listener;
        }

        void setListener(FirebaseDataTransferProgressListener listener) {
            this.listener = listener;
        }

        HashMap<String, BusinessPlanModel> getBusinessPlansFromAPI() {
            return businessPlansFromAPI;
        }

        void setBusinessPlansFromAPI(HashMap<String, BusinessPlanModel> businessPlansFromAPI) {
            this.businessPlansFromAPI = businessPlansFromAPI;
        }
    }

    /**
     * Merges downloaded plans into the local database in doInBackground and forwards progress to
     * the listener on the main thread.
     */
    private class BusinessPlansInsertTask extends AsyncTask<BusinessPlansInsertModel, Integer, String> {

        /**
         * Saved in doInBackground so onProgressUpdate can reach the listener; progress is
         * published only after this is set.
         */
        private BusinessPlansInsertModel insertModel;

        @Override
        protected String doInBackground(BusinessPlansInsertModel... insertModels) {

            // An empty argument array does nothing and publishes no progress, so the listener gets
            // no call at all.
            if (!ArrayUtils.isEmpty(insertModels)) {
                insertModel = insertModels[0];
                List<BusinessPlanModel> currentBusinessPlans = db.getBusinessPlanModels();
                // The map keys are dropped here; the merge compares each plan's own getId.
                List<BusinessPlanModel> businessPlanFromAPI = new ArrayList<>(insertModel.getBusinessPlansFromAPI().values());
                List<BusinessPlanModel> businessPlansToSync = new ArrayList<>();

                // A remote plan is queued unless a local plan has the same id and the remote one
                // is not flagged deleted. New remote plans are therefore added, remote deletions
                // are always applied, and a plan present on both sides keeps its local version.
                // Example: with remote {A, B deleted} and local {A, C}, A is skipped and B is
                // queued for deletion.
                for (BusinessPlanModel businessPlanToCheck : businessPlanFromAPI) {
                    boolean canAdd = true;
                    for (BusinessPlanModel businessPlanExisting : currentBusinessPlans) {
                        if (StringUtils.equals(businessPlanToCheck.getId(), businessPlanExisting.getId()) && !businessPlanToCheck.isDeleted()) {
                            canAdd = false;
                            break;
                        }
                    }
                    if (canAdd) {
                        businessPlansToSync.add(businessPlanToCheck);
                    }
                }

                // Local plans with no remote counterpart, such as C in the example above, are
                // flagged UnSynced so an upload sync can push them.
                for (BusinessPlanModel businessPlanToCheck : currentBusinessPlans) {
                    if (!containsBusinessPlan(businessPlanFromAPI, businessPlanToCheck)) {
                        db.setBusinessPlanStatus(businessPlanToCheck, EnumTypes.FirebaseStatus.UnSynced);
                    }
                }

                // The total counts only queued plans, not every downloaded one, so an up-to-date
                // download reports onTransferStarted(0).
                int size = businessPlansToSync.size();
                insertModel.getProgressModel().setTotalItems(size);
                // A first value of -1 marks the start message and carries the queue size in the
                // second value; later calls carry the running count. Example: three queued plans
                // publish (-1, 3), then 1, 2 and 3.
                publishProgress(-1, size);

                if (size > 0) {
                    for (BusinessPlanModel businessPlanToSync : businessPlansToSync) {
                        // Queued plans flagged deleted remove the local row; the rest are inserted
                        // through addBusinessPlan.
                        if (businessPlanToSync.isDeleted()) {
                            db.deleteBusinessPlan(businessPlanToSync.getId());
                        } else {
                            db.addBusinessPlan(businessPlanToSync);
                        }
                        insertModel.getProgressModel().incrementProcessedItems();
                        publishProgress(insertModel.getProgressModel().getProcessedItems());
                    }
                }
            }
            return null;
        }

        /**
         * Linear scan by id using StringUtils.equals, which treats two null ids as equal.
         */
        private boolean containsBusinessPlan(List<BusinessPlanModel> businessPlanModels, BusinessPlanModel businessPlanModel) {
            for (BusinessPlanModel model : businessPlanModels) {
                if (StringUtils.equals(model.getId(), businessPlanModel.getId())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // onProgressUpdate runs on the main thread, so the Handler binds to the main looper.
            // Every message waits the same 100 ms, so listener calls keep the order in which they
            // were published.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Runnable captures this call's values array, so each posted message keeps
                    // its own numbers.
                    Integer progress = values[0];
                    // Comparing the boxed value with the literal -1 unboxes it, so this is a value
                    // comparison rather than a reference one.
                    if (progress == -1) {
                        Integer size = values[1];
                        insertModel.getListener().onTransferStarted(size);

                    } else {
                        insertModel.getListener().onTransferProgress(progress, true);
                    }
                }
            }, 100);
        }
    }

    /**
     * Plays the same role for goals as BusinessPlansInsertModel does for plans, except the goals
     * arrive as one map per plan and are merged into goalsFromAPI.
     */
    private class GoalInsertModel {

        private HashMap<String, GoalModel> goalsFromAPI;
        private FirebaseDataTransferProgressListener listener;
        private DataTransferProgressModel progressModel;

        /**
         * Starts with an empty map so addGoalsFromAPI can be called once per plan; setGoalsFromAPI
         * replaces the map instead of merging into it.
         */
        public GoalInsertModel() {
            goalsFromAPI = new HashMap<>();
        }

        DataTransferProgressModel getProgressModel() {
            return progressModel;
        }

        void setProgressModel(DataTransferProgressModel progressModel) {
            this.progressModel = progressModel;
        }

        FirebaseDataTransferProgressListener getListener() {
            return listener;
        }

        void setListener(FirebaseDataTransferProgressListener listener) {
            this.listener = listener;
        }

        HashMap<String, GoalModel> getGoalsFromAPI() {
            return goalsFromAPI;
        }

        void setGoalsFromAPI(HashMap<String, GoalModel> goalsFromAPI) {
            this.goalsFromAPI = goalsFromAPI;
        }

        void addGoalsFromAPI(HashMap<String, GoalModel> goalsFromAPI) {
            this.goalsFromAPI.putAll(goalsFromAPI);
        }
    }

    /**
     * Goal counterpart of BusinessPlansInsertTask with the same merge rules. Remote goals that are
     * absent locally or flagged deleted are applied, goals present on both sides keep the local
     * version, and local goals missing remotely are flagged UnSynced.
     */
    private class GoalsInsertTask extends AsyncTask<GoalInsertModel, Integer, String> {

        private GoalInsertModel insertModel;

        @Override
        protected String doInBackground(GoalInsertModel... insertModels) {

            if (!ArrayUtils.isEmpty(insertModels)) {
                insertModel = insertModels[0];
                List<GoalModel> currentGoals = db.getGoalModels();
                List<GoalModel> goalsFromAPI = new ArrayList<>(insertModel.getGoalsFromAPI().values());
                List<GoalModel> goalsToSync = new ArrayList<>();

                // Example: with remote {G1, G2 deleted} and local {G1, G3}, G1 is skipped and G2
                // is queued and deleted locally. G3 is then flagged UnSynced, and the listener
                // sees onTransferStarted(1) followed by onTransferProgress(1, true).
                for (GoalModel goalToCheck : goalsFromAPI) {
                    boolean canAdd = true;
                    for (GoalModel goalExisting : currentGoals) {
                        if (StringUtils.equals(goalToCheck.getId(), goalExisting.getId()) && !goalToCheck.isDeleted()) {
                            canAdd = false;
                            break;
                        }
                    }
                    if (canAdd) {
                        goalsToSync.add(goalToCheck);
                    }
                }

                // Local goals missing from the download are flagged UnSynced so an upload sync can
                // push them.
                for (GoalModel goalToCheck : currentGoals) {
                    if (!containsGoal(goalsFromAPI, goalToCheck)) {
                        db.setGoalStatus(goalToCheck, EnumTypes.FirebaseStatus.UnSynced);
                    }
                }

                // As with plans, only queued goals are counted, so a download with nothing new
                // reports a total of 0.
                int size = goalsToSync.size();
                insertModel.getProgressModel().setTotalItems(size);
                // Uses the same start message as the plan task: -1 with the total first, then the
                // processed count after each goal.
                publishProgress(-1, size);

                if (size > 0) {
                    for (GoalModel goalToSync : goalsToSync) {
                        if (goalToSync.isDeleted()) {
                            db.deleteGoal(goalToSync.getId());
                        } else {
                            db.addGoal(goalToSync);
                        }
                        insertModel.getProgressModel().incrementProcessedItems();
                        publishProgress(insertModel.getProgressModel().getProcessedItems());
                    }
                }
            }
            return null;
        }

        private boolean containsGoal(List<GoalModel> goalModels, GoalModel goalModel) {
            for (GoalModel model : goalModels) {
                if (StringUtils.equals(model.getId(), goalModel.getId())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // Delivers listener calls on the main looper with the same 100 ms delay and ordering
            // as BusinessPlansInsertTask.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Integer progress = values[0];
                    if (progress == -1) {
                        Integer size = values[1];
                        insertModel.getListener().onTransferStarted(size);

                    } else {
                        insertModel.getListener().onTransferProgress(progress, true);
                    }
                }
            }, 100);
        }
    }
}
