/*
 * Exercises UpdateDataService, the sync between the local database and the server that
 * MainActivity starts on launch, inside the process Host controls. Each test signs in, takes the
 * service intent MainActivity queued, seeds the server with put() and the database directly, runs
 * the service with Host.startSync and Host.finishSync, then checks the broadcast states, the
 * database, the server and the main screen. Server paths are built from the stored user's id, so
 * uid() only works after sign-in. states() joins every broadcast of the process, including those
 * of earlier syncs, into one string that the tests match.
 */
package com.talratra.ionut.bizzy.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.activities.MainActivity;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferImpl;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferListener;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.host.Host;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.firebase.GoalModel;
import com.talratra.ionut.bizzy.utils.EnumTypes;
import com.talratra.ionut.bizzy.utils.SharedPrefsManager;
import com.talratra.ionut.bizzy.utils.plan.BusinessPlanUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    @Test
    public void mainStartsTheSyncAndListsWhatTheServerHolds() {
        Application app = Host.prepare();
        MainActivity main = Host.startSignedIn();
        // Starting signed in only queues the sync service; the test runs it by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateDataService.class.getName(), service.getComponent().getClassName());
        // Written after the start but before the sync runs, so only the sync can bring it into the
        // app.
        put("BusinessPlans/UserId_" + uid() + "/remote-1", plan("remote-1", "Food truck"));

        // startSync returns with the run still showing its updating text, which is the moment the
        // progress text is checked.
        Host.startSync(service);
        TextView progress = main.findViewById(R.id.progress_text);
        assertEquals(main.getString(R.string.message_updating_business_plan), progress.getText().toString());
        Host.finishSync();

        // After finishSync the progress text is hidden and the downloaded plan is listed.
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(Host.texts(main).contains("Food truck"));
        // The overview tree Host seeded on the server is now stored locally with the same number
        // of section titles.
        assertEquals(BusinessPlanUtils.getBusinessPlanOverviewModel().getTitles().size(),
                DatabaseHandler.getInstance(app).getBusinessPlanOverviewModel().getTitles().size());
        // the next sync is due in an hour, so the next start does not sync
        Robolectric.buildActivity(MainActivity.class).setup();
        // A null here means the second MainActivity queued no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void syncDownloadsServerChangesAndUploadsWhatIsUnSynced() {
        Application app = Host.prepare();
        Host.startSignedIn();
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        String plans = "BusinessPlans/UserId_" + uid() + "/";
        // Goals sit one level deeper, under the id of the plan they belong to.
        String goals = "Goals/UserId_" + uid() + "/PlanId_";
        // from another device: a plan and a goal added, a plan deleted that is still here
        put(plans + "remote-1", plan("remote-1", "Food truck"));
        put(goals + "remote-1/goal-1", goal("goal-1", "remote-1"));
        // gone-1 is stored here and marked deleted on the server, so the sync removes it here.
        BusinessPlanModel gone = plan("gone-1", "Old kiosk");
        db.addBusinessPlan(gone);
        gone.setDeleted(true);
        put(plans + "gone-1", gone);
        // here as synced, but missing on the server
        db.addBusinessPlan(plan("lost-1", "Lost stand"));
        // Synced status with no server copy; the later lost-1 check shows the sync uploads it
        // anyway.
        db.setBusinessPlanStatus(plan("lost-1", "Lost stand"), EnumTypes.FirebaseStatus.Synced);
        // here while offline: a plan and a goal added, a plan deleted
        put(plans + "stall-1", plan("stall-1", "Market stall"));
        // stall-1 exists on both sides before the offline delete below.
        db.addBusinessPlan(plan("stall-1", "Market stall"));
        db.addBusinessPlan(plan("bakery-1", "Bakery"));
        db.addGoal(goal("goal-2", "bakery-1"));
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored for the second run.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network is what the app treats as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        FirebaseDataTransferImpl transfer = new FirebaseDataTransferImpl(app);
        // Offline, these only change local state; ignore() drops their callbacks because the
        // outcomes are checked in the database and on the server.
        transfer.saveBusinessPlan(plan("bakery-1", "Bakery"), ignore());
        transfer.saveGoal(goal("goal-2", "bakery-1"), ignore());
        transfer.deleteBusinessPlan(plan("stall-1", "Market stall"), ignore());

        // offline the sync only reports it, and stores no next sync date
        Host.startSync(shadowOf(app).getNextStartedService());
        Host.finishSync();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast of the offline run is NoNetwork.
        assertEquals(EnumTypes.UpdateStatus.NoNetwork,
                sent.get(sent.size() - 1).getSerializableExtra(UpdateDataService.EXTRA_PARAM_UPDATE_STATUS));
        // A plan that is not stored comes back with a null id rather than as null.
        assertNull(db.getBusinessPlanModel("remote-1").getId());
        assertNull(SharedPrefsManager.getInstance(app).getLastUpdateDate("AppDLDate"));

        // so the next start syncs again
        shadowOf(network).setActiveNetworkInfo(online);
        // With no sync date stored, this new MainActivity queues the service again.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.startSync(shadowOf(app).getNextStartedService());
        Host.finishSync();
        // the run ends once, after the last of its seven transfers
        assertTrue(states(app), states(app).matches("NoNetwork Started( \\d+){6} 100 Success"));
        assertEquals("Food truck", db.getBusinessPlanModel("remote-1").getTitle());
        // Two goals: goal-1 from the server and goal-2 added here.
        assertEquals(2, db.getGoalModels().size());
        assertNull(db.getBusinessPlanModel("gone-1").getId());
        // stall-1 is gone on both sides once its offline delete reached the server.
        assertNull(db.getBusinessPlanModel("stall-1").getId());
        assertNull(Host.server(plans + "stall-1").getValue());
        // The server value prints as a map, so the check looks for its title entry.
        assertTrue(String.valueOf(Host.server(plans + "bakery-1").getValue()).contains("title=Bakery"));
        assertTrue(String.valueOf(Host.server(plans + "lost-1").getValue()).contains("title=Lost stand"));
        assertNotNull(Host.server(goals + "bakery-1/goal-2").getValue());
        // Uploaded rows end marked Synced.
        assertEquals(EnumTypes.FirebaseStatus.Synced, db.getBusinessPlanStatus("bakery-1"));
        assertEquals(EnumTypes.FirebaseStatus.Synced, db.getGoalStatus("goal-2"));
    }

    @Test
    public void aSyncThatFailsShowsTheStoredPlansAgain() {
        Application app = Host.prepare();
        MainActivity main = Host.startSignedIn();
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        db.addBusinessPlan(plan("bakery-1", "Bakery"));
        // UnSynced, so the sync has an upload to attempt after the network is gone.
        db.setBusinessPlanStatus(plan("bakery-1", "Bakery"), EnumTypes.FirebaseStatus.UnSynced);
        // deleted while offline, so kept marked deleted until a sync reaches the server
        db.addBusinessPlan(plan("kiosk-1", "Old kiosk"));
        db.markBusinessPlanDeleted(plan("kiosk-1", "Old kiosk"));
        // the network goes once the sync has started, before the plan is uploaded
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Drops the network on the Started broadcast, so the failure happens partway
                // through the run.
                if (intent.getSerializableExtra(UpdateDataService.EXTRA_PARAM_UPDATE_STATUS) == EnumTypes.UpdateStatus.Started) {
                    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
                }
            }
        }, new IntentFilter(UpdateDataService.ACTION_NOTIFY_STATE));

        // A failed run may never store a sync date, so finishSync ends after its bounded wait of
        // up to 100 steps of 100 ms.
        Host.runSync(shadowOf(app).getNextStartedService());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(EnumTypes.UpdateStatus.Failed,
                sent.get(sent.size() - 1).getSerializableExtra(UpdateDataService.EXTRA_PARAM_UPDATE_STATUS));
        // After the failure the list and the add menu are shown again from the local database.
        assertEquals(View.VISIBLE, main.findViewById(R.id.plans_recycler_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_menu).getVisibility());
        assertTrue(Host.texts(main).contains("Bakery"));
        // The plan marked deleted stays hidden although it is still stored.
        assertFalse(Host.texts(main).contains("Old kiosk"));
    }

    @Test
    public void aSyncAskedForAgainBeforeTheFirstEndsRunsOnce() {
        Application app = Host.prepare();
        MainActivity main = Host.startSignedIn();
        Intent service = shadowOf(app).getNextStartedService();
        put("BusinessPlans/UserId_" + uid() + "/remote-1", plan("remote-1", "Food truck"));

        // The same intent queued twice, with start ids 1 and 2, as a second request arriving
        // before the first ends.
        Host.startSync(service, service);
        Host.finishSync();
        // One Started and one Success across the whole process: the second request started no
        // second run.
        assertTrue(states(app), states(app).matches("Started 100 Success"));
        assertEquals(View.GONE, main.findViewById(R.id.progress_text).getVisibility());
        assertTrue(Host.texts(main).contains("Food truck"));
    }

    // each state the sync broadcast, its progress for InProgress
    private static String states(Application app) {
        StringBuilder states = new StringBuilder();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            Object state = sent.getSerializableExtra(UpdateDataService.EXTRA_PARAM_UPDATE_STATUS);
            // InProgress broadcasts contribute their progress number, 0 if missing, and other
            // states their enum name, so one run reads like Started 100 Success.
            states.append(state == EnumTypes.UpdateStatus.InProgress
                    ? sent.getIntExtra(UpdateDataService.EXTRA_PARAM_UPDATE_PROGRESS, 0) : state).append(' ');
        }
        // Drops the trailing space left after the last state.
        return states.toString().trim();
    }

    private static String uid() {
        // Reads the stored user, so it needs the sign-in from startSignedIn to have happened
        // first.
        return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getUser().getId();
    }

    private static BusinessPlanModel plan(String id, String title) {
        // Only id and title are set; every other field keeps its default.
        BusinessPlanModel plan = new BusinessPlanModel();
        plan.setId(id);
        plan.setTitle(title);
        return plan;
    }

    private static GoalModel goal(String id, String planId) {
        GoalModel goal = new GoalModel();
        goal.setId(id);
        goal.setPlanId(planId);
        return goal;
    }

    /**
     * Transfer outcomes are checked later in the database and on the server, so both callbacks do
     * nothing.
     */
    private static FirebaseDataTransferListener ignore() {
        return new FirebaseDataTransferListener() {
            @Override
            public void onTransferComplete() {
            }

            @Override
            public void onTransferFailed(String errorMessage) {
            }
        };
    }

    private static void put(String path, Object value) {
        // Nothing waits on the write through the null completion listener; the main looper is
        // idled afterwards, as Host.seedServer does.
        FirebaseDatabase.getInstance().getReference(path).setValue(value, null);
        Host.idle();
    }
}
