/*
 * Drives the business plan editor through its screens under Robolectric, the way a user would, and
 * checks what each action leaves on screen, in SQLite and at the server paths Host exposes. Every
 * test begins with openNewPlan, which fills the shared fields main, db, edit and planId; all the
 * helpers below read those fields, so none of them works before it runs. Views are found by the
 * text they show and tapped through click, which climbs to the nearest ancestor with a click
 * listener and then idles the looper so posted work has finished before the next assertion. Stored
 * section values are read back through BusinessPlanUtils from the plan's details string, and that
 * string is compared with the server copy.
 */
package com.talratra.ionut.bizzy.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.activities.BusinessPlanEditActivity;
import com.talratra.ionut.bizzy.activities.MainActivity;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.host.Host;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.BusinessPlanTitleModel;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.utils.EnumTypes.FirebaseStatus;
import com.talratra.ionut.bizzy.utils.plan.BusinessPlanUtils;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// a tall screen lays out the whole section tree, as a user scrolls to it
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class EditPlanJobTest {

    /**
     * The signed-in home screen; tests tap the plan card on it again to reopen the editor.
     */
    MainActivity main;
    DatabaseHandler db;
    /**
     * Reassigned whenever a test reopens the plan through Host.next(), so the helpers always work
     * on the current editor and not a finished one.
     */
    BusinessPlanEditActivity edit;
    /**
     * Read from the serialized BusinessPlanModel extra of the editor's intent; it keys every
     * SQLite lookup and every server path built below.
     */
    String planId;

    @Test
    public void openingAPlanShowsItsTitleAndSectionsAndLocksPaidOnesForAFreeAccount() throws Exception {
        openNewPlan(false);
        // Group indices are zero-based: group 0 is "1. Executive Summary", so expand(1) below
        // reveals the "2.x" rows.
        assertTrue(Host.texts(edit).containsAll(asList("Coffee Cart", "1. Executive Summary", "6. Sales Forecast", "12. References")));
        expand(1);
        click(edit, "1. Executive Summary");
        // For a free account the locked section only raises a toast, and the summary fragment
        // stays in the container.
        assertEquals("Upgrade to premium to edit this section.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof BusinessPlanSummaryFragment);
        click(edit, "2.1. Mission Statement");
        assertTrue(shown() instanceof BasicEditFragment);
        assertEquals("2.1. Mission Statement", get(R.id.title_text));
    }

    /**
     * Collapsing group 1 frees its child row views, and expanding group 3 can reuse them; the test
     * expects a tap on the reused "4.1" row to leave the summary in place.
     */
    @Test
    public void aGreyRowReusedFromAnOpenOneOpensNothing() throws Exception {
        openNewPlan(false);
        expand(1);
        ((ExpandableListView) edit.findViewById(R.id.plan_summary_expandable_list)).collapseGroup(1);
        expand(3);
        click(edit, "4.1. Industry Analysis");
        assertTrue(shown() instanceof BusinessPlanSummaryFragment);
    }

    @Test
    public void aReopenedPlanShowsWhatWasSavedAndSavingAnotherSectionKeepsIt() throws Exception {
        openNewPlan(false);
        expand(1);
        section("2.3. Objectives");
        set(R.id.edit_text, "Ten carts.");
        click(edit, "Save");
        // Back returns to the main list, and tapping the card starts a new editor that has to
        // rebuild its state from what was stored.
        edit.onBackPressed();
        click(main, "Coffee Cart");
        edit = (BusinessPlanEditActivity) Host.next();
        expand(1);
        section("2.3. Objectives");
        assertEquals("Ten carts.", get(R.id.edit_text));
        // Saving the unchanged Objectives section and then a different section must still leave
        // "Ten carts." stored, so one save may not drop the other sections' values.
        click(edit, "Save");
        section("2. Company Overview");
        set(R.id.edit_text, "Coffee by the park.");
        click(edit, "Save");
        assertEquals("Ten carts.", stored("Objectives").getText());
    }

    @Test
    public void textTypedInASectionIsSavedBySaveAndByTheAutomaticSave() throws Exception {
        openNewPlan(false);
        click(edit, "2. Company Overview");
        View info = edit.findViewById(R.id.title_info_layout);
        // The info panel shows on the first visit; "Got it" hides it and the info button shows it
        // again.
        assertEquals("the first visit shows the info", View.VISIBLE, info.getVisibility());
        click(edit, "Got it");
        assertEquals(View.GONE, info.getVisibility());
        edit.findViewById(R.id.title_info_button).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        click(edit, "Got it");

        set(R.id.edit_text, "We sell coffee.");
        // Three minutes of virtual time pass with no tap on Save; the stored text proves that a
        // timed save ran.
        Host.idleFor(Duration.ofMinutes(3));
        assertEquals("We sell coffee.", stored("Company Overview").getText());
        // The date label is built from the last edit date of the stored section value.
        assertEquals("Last saved: " + stored("Company Overview").getLastEditDate(), get(R.id.title_date));
        // The server copy of details has to match the local string exactly, so the automatic save
        // also pushed to the server.
        assertEquals(details(), Host.server(plan() + "/details").getValue());

        set(R.id.edit_text, "We sell good coffee.");
        click(edit, "Save");
        assertTrue(shown() instanceof BusinessPlanSummaryFragment);
        assertEquals("We sell good coffee.", stored("Company Overview").getText());
        assertEquals(details(), Host.server(plan() + "/details").getValue());
        click(edit, "2. Company Overview");
        assertEquals("We sell good coffee.", get(R.id.edit_text));
        // Next moves to the following section in list order, here from "2." to its first
        // subsection "2.1.".
        click(edit, "Next");
        assertEquals("2.1. Mission Statement", get(R.id.title_text));
    }

    @Test
    public void aGoalDateIsStoredForTheSectionAndAChangedOneWaitsForTheSync() throws Exception {
        openNewPlan(false);
        section("2. Company Overview");
        String date = pickGoalDate(10);
        click(edit, "Save");
        // The goal record is looked up by plan id and the section title without its number.
        var goal = db.getGoalModelByTitle(planId, "Company Overview");
        assertEquals(date, goal.getDate());
        assertTrue(goal.isEnabled());
        // Server goal path: user id, then plan id, then the goal id.
        String onServer = "Goals/UserId_" + db.getUser().getId() + "/PlanId_" + planId + "/" + goal.getId() + "/date";
        assertEquals(date, Host.server(onServer).getValue());

        section("2. Company Overview");
        assertEquals(date, get(R.id.edit_date));
        // A second, later date replaces the first locally, but the goal is marked UnSynced and the
        // server keeps the first date; the size check shows no second goal was added.
        String later = pickGoalDate(20);
        click(edit, "Save");
        assertEquals(later, db.getGoalModelByTitle(planId, "Company Overview").getDate());
        assertEquals(FirebaseStatus.UnSynced, db.getGoalStatus(goal.getId()));
        assertEquals(date, Host.server(onServer).getValue());
        assertEquals(1, db.getGoalModels().size());
    }

    @Test
    public void theSalesForecastComputesMonthAndYearAndIsSavedWithThePlan() throws Exception {
        openNewPlan(true);
        section("6. Sales Forecast");
        enter(1, R.id.units_sold, "100");
        enter(1, R.id.sell_price, "50");
        enter(1, R.id.cost_per_unit, "30");
        enter(1, R.id.ramp_rate, "10");
        // Worked numbers: 100 units × $50 = $5,000 revenue; (50 − 30) × 100 = $2,000 gross profit;
        // 2,000 / 5,000 = 40%.
        assertEquals(asList("$5,000", "$2,000", "40%"), asList(cell(1, R.id.revenue), cell(1, R.id.gross_profit), cell(1, R.id.gross_profit_percent)));
        // 100 × (1 + 10%) = 110.
        assertEquals("the next month grows by the ramp rate", "110", cell(2, R.id.units_sold));
        // Row 0 is the year 1 header holding the totals: 100 + 110 × 11 = 1,310 units, and 1,310 ×
        // $50 = $65,500, so months 3 to 12 keep 110 rather than growing again; the profit is 1,310
        // × $20 = $26,200.
        assertEquals("Total revenue:\n$65,500", cell(0, R.id.title_total_revenue));
        assertEquals("Total gross profit:\n$26,200", cell(0, R.id.title_total_profit));

        click(edit, "Save");
        String saved = stored("Sales Forecast").getText();
        // The saved section text is a serialized form of the table, whose fields include Revenue
        // and TotalGrossProfit.
        assertTrue(saved, saved.contains("\"Revenue\":5000.0") && saved.contains("\"TotalGrossProfit\":26200.0"));
        assertEquals(details(), Host.server(plan() + "/details").getValue());
        click(edit, "6. Sales Forecast");
        // Reopening the section rebuilds the table from that saved text.
        assertEquals("$5,000", cell(1, R.id.revenue));
    }

    @Test
    public void salesValuesCarryAcrossMonthsAndYearsAndRejectWhatIsNotANumber() throws Exception {
        openNewPlan(true);
        section("6. Sales Forecast");
        enter(12, R.id.units_sold, "100");
        enter(12, R.id.ramp_rate, "10");
        // Row 12 is December of year 1, row 13 the year 2 header, and row 14 January of year 2:
        // 100 × 1.1 = 110.
        assertEquals("December's rate reaches January of year 2", "110", cell(14, R.id.units_sold));
        enter(14, R.id.units_sold, "125");
        // 125 / 100 − 1 = 25%, written back to December, the month before.
        assertEquals("a new count sets the month before's rate", "25%", cell(12, R.id.ramp_rate));
        enter(14, R.id.cost_per_unit, "30");
        // With no price, revenue is $0, gross profit is 0 − 125 × $30 = −$3,750, and the percent
        // stays 0% instead of dividing by zero.
        assertEquals("no price, no percent", asList("$0", "-$3,750", "0%"),
                asList(cell(14, R.id.revenue), cell(14, R.id.gross_profit), cell(14, R.id.gross_profit_percent)));

        // "12a" is not a number, so the dialog shows the error and the cell keeps its previous
        // 125.
        AlertDialog dialog = enter(14, R.id.units_sold, "12a");
        assertTrue("the dialog stays open to show its error", dialog.isShowing());
        assertNotNull(Host.find(dialog.getWindow().getDecorView(), "Please enter a valid number."));
        assertEquals("125", cell(14, R.id.units_sold));
    }

    @Test
    public void editingTheTitleKeepsTheAddChecksAndUpdatesItEverywhereAndDeletingAsksFirst() throws Exception {
        openNewPlan(false);
        click(edit, "Edit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // field returns the text before typing, so this checks that the dialog opened prefilled
        // with the current title.
        assertEquals("Coffee Cart", field(dialog, R.id.text_input_edit_title, "Tea"));
        // Each case gives a title, a description and the expected error: a 3-character title under
        // the 5 minimum, a 51-character title over the 50 maximum, and a 256-character description
        // over the 255 maximum.
        for (String[] bad : new String[][]{{"Tea", "", "The title must have at least 5 characters."},
                {"x".repeat(51), "", "The title can have at most 50 characters."},
                {"Tea Shop", "x".repeat(256), "The description can have at most 255 characters."}}) {
            field(dialog, R.id.text_input_edit_title, bad[0]);
            field(dialog, R.id.text_input_edit_description, bad[1]);
            press(dialog, "Done");
            assertNotNull(bad[2], Host.find(dialog.getWindow().getDecorView(), bad[2]));
        }
        assertTrue(dialog.isShowing());
        // While any error shows, nothing reaches the server.
        assertEquals("Coffee Cart", Host.server(plan() + "/title").getValue());
        // The loop left the title at "Tea Shop", which is valid, so fixing the description alone
        // lets Done close the dialog.
        field(dialog, R.id.text_input_edit_description, "By the park");
        press(dialog, "Done");
        assertFalse(dialog.isShowing());
        assertTrue(Host.texts(edit).contains("Tea Shop"));
        var stored = db.getBusinessPlanModel(planId);
        assertEquals(asList("Tea Shop", "By the park"), asList(stored.getTitle(), stored.getDescription()));
        assertEquals(asList("Tea Shop", "By the park"), asList(Host.server(plan() + "/title").getValue(), Host.server(plan() + "/description").getValue()));
        // The home list shows the new title and description as well.
        assertTrue(Host.texts(main).containsAll(asList("Tea Shop", "By the park")));

        click(edit, "Delete");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete the business plan \"Tea Shop\"?", shadowOf(ask).getMessage().toString());
        // "No" keeps the plan; only "Yes" removes it locally and at the server and finishes the
        // editor into MainActivity.
        press(ask, "No");
        assertEquals(1, db.getBusinessPlanModels().size());
        click(edit, "Delete");
        press(ShadowAlertDialog.getLatestAlertDialog(), "Yes");
        assertTrue(edit.isFinishing());
        Activity home = Host.next();
        assertTrue(home instanceof MainActivity);
        assertTrue(db.getBusinessPlanModels().isEmpty());
        assertNull(Host.server(plan()).getValue());
        assertFalse(Host.texts(home).contains("Tea Shop"));
    }

    @Test
    public void savingKeepsToItsSectionNeverErasesAndWaitsForTheNetwork() throws Exception {
        openNewPlan(true);
        section("4. Industry and Marketplace Analysis");
        set(R.id.edit_text, "Coffee is growing.");
        click(edit, "Save");
        // Text saved on a parent section lands in its first subsection; the second subsection
        // stays null.
        assertEquals("the parent writes into its first subsection", "Coffee is growing.", stored("Industry Analysis").getText());
        assertNull(stored("Marketplace Analysis").getText());

        section("1. Executive Summary");
        set(R.id.edit_text, "Summary.");
        click(edit, "Save");
        click(edit, "1. Executive Summary");
        set(R.id.edit_text, " ");
        click(edit, "Save");
        // Text that is only whitespace leaves the earlier value in place.
        assertEquals("blank text never erases", "Summary.", stored("Executive Summary").getText());

        // With no active network, the save updates SQLite and marks the plan UnSynced, and the
        // server keeps the details captured just before.
        shadowOf(edit.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String online = details();
        click(edit, "1. Executive Summary");
        set(R.id.edit_text, "Offline summary.");
        click(edit, "Save");
        assertEquals("Offline summary.", stored("Executive Summary").getText());
        assertEquals(FirebaseStatus.UnSynced, db.getBusinessPlanStatus(planId));
        assertEquals(online, Host.server(plan() + "/details").getValue());
    }

    @Test
    public void nextSkipsLockedSectionsUntilThePlanOpensForAPremiumUser() throws Exception {
        openNewPlan(false);
        expand(2);
        section("3.4. Stage of Development");
        click(edit, "Next");
        // For a free account Next skips the locked section 4 and goes straight to section 5.
        assertEquals("5. Marketing and Sales Strategy", get(R.id.title_text));

        // Premium is set before the editor is finished and reopened, so the new editor sees the
        // upgraded account and Next stops at section 4.
        Host.premium();
        edit.finish();
        click(main, "Coffee Cart");
        edit = (BusinessPlanEditActivity) Host.next();
        expand(2);
        click(edit, "3.4. Stage of Development");
        click(edit, "Next");
        assertEquals("4. Industry and Marketplace Analysis", get(R.id.title_text));
    }

    // the app's start: signed in, the overview synced into SQLite, a plan added in the main list and opened
    void openNewPlan(boolean premium) throws Exception {
        // The next started service is the sync that fills SQLite; it runs before premium is set
        // and before the plan is added.
        Host.prepare();
        main = Host.startSignedIn();
        db = DatabaseHandler.getInstance(main);
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Host.runSync(sync);
        if (premium) {
            Host.premium();
        }
        edit = Host.addPlan(main, "Coffee Cart");
        // The extra key has to match the one the editor is started with, or the cast yields no id.
        planId = ((BusinessPlanModel) edit.getIntent().getSerializableExtra("com.bizzy.extras.data.business.plan")).getId();
    }

    // opens a section; its info shows on the first visit and "Got it" closes it
    void section(String text) {
        click(edit, text);
        if (Host.find(edit.getWindow().getDecorView(), "Got it") != null) {
            click(edit, "Got it");
        }
    }

    /**
     * Returns whatever fragment sits in the editor's container, so tests can check which screen is
     * showing.
     */
    Object shown() {
        return edit.getSupportFragmentManager().findFragmentById(R.id.container_layout);
    }

    void expand(int group) {
        ((ExpandableListView) edit.findViewById(R.id.plan_summary_expandable_list)).expandGroup(group);
        // Idling lets the list lay out the new child rows so they can be found by text.
        Host.idle();
    }

    void set(int id, String value) {
        ((EditText) edit.findViewById(id)).setText(value);
    }

    String get(int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    /**
     * Types the value and returns the previous text.
     */
    static String field(AlertDialog dialog, int id, String value) {
        EditText text = dialog.findViewById(id);
        String before = text.getText().toString();
        text.setText(value);
        return before;
    }

    /**
     * Picks today plus daysAhead in the date dialog and returns it as a zero-padded
     * day/month/four-digit-year string separated by slashes, the same form the date field must
     * show.
     */
    String pickGoalDate(int daysAhead) {
        edit.findViewById(R.id.date_calendar).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(picker, "OK");
        String date = String.format("%1$td/%1$tm/%1$tY", day);
        assertEquals(date, get(R.id.edit_date));
        return date;
    }

    // a row of the sales table by its place: year 1 is row 0, its January row 1
    View row(int flat) {
        // setSelection scrolls the flat position into view; the child index is then relative to
        // the first visible row, since only laid-out rows exist as children.
        ExpandableListView list = edit.findViewById(R.id.sales_expandable_list_view);
        list.setSelection(flat);
        Host.idle();
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    String cell(int flat, int id) {
        return ((TextView) row(flat).findViewById(id)).getText().toString();
    }

    /**
     * Opening the cell's dialog, typing into its text input and pressing Add; the dialog is
     * returned so callers can check whether it stayed open.
     */
    AlertDialog enter(int flat, int id, String value) {
        row(flat).findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        field(dialog, R.id.text_input_edit_title, value);
        press(dialog, "Add");
        return dialog;
    }

    /**
     * Builds a title model holding only the section name, parses the plan's saved details, and
     * picks out that section's value.
     */
    BusinessPlanDetailsBase stored(String section) {
        BusinessPlanTitleModel title = new BusinessPlanTitleModel();
        title.setText(section);
        return BusinessPlanUtils.getValueFromPlan(BusinessPlanUtils.getSavedBusinessPlanValues(db.getBusinessPlanModel(planId)), title);
    }

    String details() {
        return db.getBusinessPlanModel(planId).getDetails();
    }

    String plan() {
        // Server path of the plan: user id, then plan id.
        return "BusinessPlans/UserId_" + db.getUser().getId() + "/" + planId;
    }

    static void press(android.app.Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    // a tap on a text reaches the view that listens, as on the plan cards
    static void click(View root, String text) {
        // Fails with the missing text rather than a null pointer when no view shows it.
        View view = Host.find(root, text);
        assertNotNull("no view shows " + text, view);
        View target = view;
        // Walks up until a view with a click listener is found; if none is found, the view itself
        // is clicked.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target.hasOnClickListeners() ? target : view).performClick();
        // Idling after each tap runs the work the listener posted before the test checks the
        // result.
        Host.idle();
    }
}
