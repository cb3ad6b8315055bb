/*
 * Drives the goals screen and the scheduled goals job against the app's local database, with Host
 * giving a fresh process, a signed-in start and control of the main looper. Each test stores goals
 * for one plan through goal(), which leaves them Synced, so any UnSynced status seen afterwards
 * comes from the code under test. Screen tests reach GoalsActivity through the main drawer; job
 * tests advance the main looper until the application starts GoalsJobService, run it, and read
 * back the notifications it posted. setUp switches the default time zone to UTC and tearDown puts
 * the saved one back.
 */
package com.talratra.ionut.bizzy.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.activities.GoalsActivity;
import com.talratra.ionut.bizzy.components.GoalView;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.host.Host;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.firebase.GoalModel;
import com.talratra.ionut.bizzy.utils.DateUtils;
import com.talratra.ionut.bizzy.utils.EnumTypes.FirebaseStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoalsJobTest {

    /**
     * Captured when the test instance is built, before setUp changes the default, so tearDown can
     * restore the zone for the rest of the run.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context app;
    private DatabaseHandler db;
    private BusinessPlanModel plan;

    @Before
    public void setUp() {
        // whole days apart, with no daylight saving hour in between
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Runs before any goal is stored, because it clears the database singleton that db is then
        // taken from.
        app = Host.prepare();
        db = DatabaseHandler.getInstance(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void goalsScreenListsGoalsAndStoresUncheckAndNewDate() {
        GoalModel goal = goal("Market analysis", 5, true);
        // Drawer position 0 is expected to open GoalsActivity; the cast fails here if it opens
        // anything else.
        GoalsActivity goals = (GoalsActivity) fromDrawer(Host.startSignedIn(), 0);
        RecyclerView list = goals.findViewById(R.id.goals_recycler_view);
        // Exactly one goal was stored, so the list holds one row.
        assertEquals(1, list.getChildCount());
        GoalView row = list.getChildAt(0).findViewById(R.id.goal_view);
        assertEquals("Market analysis", row.checkBox.getText().toString());
        // The date field shows the stored string as is, in the dd/MM/yyyy form that date() builds.
        assertEquals(date(5), row.editText.getText().toString());
        assertTrue(row.checkBox.isChecked());

        // Unchecking disables the goal in the database straight away, with no looper idle, and
        // marks it UnSynced for the next upload.
        row.checkBox.performClick();
        assertFalse(stored(goal).isEnabled());
        assertEquals(FirebaseStatus.UnSynced, db.getGoalStatus(goal.getId()));

        // Reset to Synced so the last assertion proves that the date change by itself marks the
        // goal UnSynced again.
        db.setGoalStatus(goal, FirebaseStatus.Synced);
        row.editText.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Nine days from today in UTC, the same day that date(9) formats.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 9);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets anything the positive click posted to the main looper finish before the database is
        // read.
        Host.idle();
        GoalModel changed = stored(goal);
        assertEquals(date(9), changed.getDate());
        // Picking a new date turns the goal that was just unchecked back on.
        assertTrue(changed.isEnabled());
        assertEquals(FirebaseStatus.UnSynced, db.getGoalStatus(goal.getId()));
    }

    @Test
    public void goalsScreenWithoutGoalsShowsNoGoalsText() {
        // No goal is stored in this test, so the screen shows its empty text and hides the list.
        GoalsActivity goals = (GoalsActivity) fromDrawer(Host.startSignedIn(), 0);
        assertEquals(View.VISIBLE, goals.findViewById(R.id.goals_none_yet).getVisibility());
        assertEquals(View.GONE, goals.findViewById(R.id.goals_recycler_view).getVisibility());
    }

    @Test
    public void scheduledJobNotifiesAGoalCloseToItsDate() {
        // Two days ahead falls inside the three-day window, so it gets the coming-up message and
        // not the reached one.
        GoalModel goal = goal("Financial plan", 2, true);
        runScheduledJob();
        assertEquals(Arrays.asList("Goal coming up: 2 day(s) left until the goal date for \"Financial plan\" in Bakery."),
                shown());
        // The job records the shown notice under NotificationFor3Days and marks the goal UnSynced
        // so the record is uploaded.
        assertEquals(Boolean.TRUE, stored(goal).getNotificationsMap().get("NotificationFor3Days"));
        assertEquals(FirebaseStatus.UnSynced, db.getGoalStatus(goal.getId()));
    }

    @Test
    public void eachEnabledGoalDueWithinThreeDaysIsNotifiedOnlyOnce() {
        // Cases: due today, exactly at the three-day edge, one day past it, disabled, and due
        // today with the three-day notice already recorded.
        goal("Today", 0, true);
        goal("Three days", 3, true);
        GoalModel fourDays = goal("Four days", 4, true);
        GoalModel disabled = goal("Disabled", 1, false);
        GoalModel closeShownDue = goal("Close shown due", 0, true);
        closeShownDue.setNotifications("{\"NotificationFor3Days\":true}");
        // Stores the notifications map as if the three-day notice had been shown on an earlier
        // run.
        db.updateGoalNotifications(closeShownDue);

        runScheduledJob();
        List<String> shown = shown();
        // Three notices: Today and Close shown due reach their date and Three days sits at the
        // edge; Four days is outside the window and Disabled is skipped.
        assertEquals(3, shown.size());
        assertTrue(shown.contains("Goal reached: Today is the goal date for \"Today\" in Bakery."));
        assertTrue(shown.contains("Goal reached: Today is the goal date for \"Close shown due\" in Bakery."));
        assertTrue(shown.contains("Goal coming up: 3 day(s) left until the goal date for \"Three days\" in Bakery."));
        // A goal whose three-day notice was already shown still gets the separate
        // NotificationForEnded entry once its date arrives.
        assertEquals(Boolean.TRUE, stored(closeShownDue).getNotificationsMap().get("NotificationForEnded"));
        // Null notifications means the job wrote nothing for these two goals.
        assertNull(stored(fourDays).getNotifications());
        assertNull(stored(disabled).getNotifications());

        // the job recurs at its next window and shows nothing twice
        runScheduledJob();
        assertEquals(3, shown().size());
    }

    // stored as the plan editor stores a goal date: enabled, no notifications shown yet, then synced
    private GoalModel goal(String text, int daysAhead, boolean enabled) {
        // Created with the first goal of a test, so every goal shares one plan titled Bakery, the
        // name each notification message ends with.
        if (plan == null) {
            plan = new BusinessPlanModel();
            plan.setId(UUID.randomUUID().toString());
            plan.setTitle("Bakery");
            db.addBusinessPlan(plan);
        }
        GoalModel goal = new GoalModel();
        goal.setId(UUID.randomUUID().toString());
        goal.setPlanId(plan.getId());
        goal.setTitle(text);
        goal.setText(text);
        goal.setEnabled(true);
        goal.setDate(date(daysAhead));
        db.addGoal(goal);
        // The disabled flag is written through updateGoalEnabled after the add.
        if (!enabled) {
            goal.setEnabled(false);
            db.updateGoalEnabled(goal);
        }
        // Marked Synced last, so a later UnSynced can only come from the screen or the job.
        db.setGoalStatus(goal, FirebaseStatus.Synced);
        return goal;
    }

    private GoalModel stored(GoalModel goal) {
        // Reads the goal back by plan and title, so titles must differ within one test.
        return db.getGoalModelByTitle(goal.getPlanId(), goal.getTitle());
    }

    private static String date(int daysAhead) {
        // Day offsets from today as dd/MM/yyyy strings; with the zone fixed to UTC, 5 gives the
        // date five whole days on.
        return DateUtils.getAdjustedDateByDay("dd/MM/yyyy", daysAhead);
    }

    private static Activity fromDrawer(Activity activity, int position) {
        ListView drawer = activity.findViewById(R.id.nav_list_view);
        // Clicks the row as laid out, so it must already be a child of the list; Host.next then
        // opens whatever activity the click started.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        Host.idle();
        return Host.next();
    }

    // the application's schedule opens the job's window after five minutes; the job service runs
    private void runScheduledJob() {
        Host.idleFor(Duration.ofMinutes(5));
        // The next started service must be GoalsJobService, or the test fails here before anything
        // runs.
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GoalsJobService.class.getName(), job.getComponent().getClassName());
        // Runs the service once, with the intent it was started with.
        Robolectric.buildService(GoalsJobService.class, job).create().startCommand(0, 1);
    }

    // "title: message" of every notification shown
    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Each notification carries custom RemoteViews; inflating them into a throwaway parent
            // is how its title and message text are read.
            View view = notification.contentView.apply(app, new FrameLayout(app));
            shown.add(((TextView) view.findViewById(R.id.notification_title)).getText() + ": "
                    + ((TextView) view.findViewById(R.id.notification_message)).getText());
        }
        return shown;
    }
}
