/*
 * Tests the home screen's plan list under Robolectric: adding a plan through the floating menu
 * dialog and opening it, removing it online and offline, the dialog's length checks, the
 * navigation drawer, the exit question on Back, and logging out. Each test starts from
 * Host.prepare and Host.startSignedIn, then acts on views and dialogs, with the click helper
 * idling after every button so listener work has finished. row finds a plan card by scanning the
 * RecyclerView's laid-out children for its title, and started pops the next activity intent
 * recorded by the shadow, so each call consumes one.
 */
package com.talratra.ionut.bizzy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.activities.BusinessPlanEditActivity;
import com.talratra.ionut.bizzy.activities.GoalsActivity;
import com.talratra.ionut.bizzy.activities.MainActivity;
import com.talratra.ionut.bizzy.activities.PurchasesActivity;
import com.talratra.ionut.bizzy.activities.RegisterOrLoginActivity;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.host.Host;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.utils.SharedPrefsManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlansJobTest {

    @Test
    public void addOpenAndRemoveAPlan() {
        Host.prepare();
        MainActivity main = Host.startSignedIn();
        // The empty-list label shows before any plan exists, hides once one is added, and shows
        // again after removal.
        TextView none = main.findViewById(R.id.plans_none_yet);
        assertTrue(Host.texts(main).contains(main.getString(R.string.label_no_business_plans)));

        AlertDialog dialog = openAddDialog(main);
        add(dialog, "Coffee shop", "Beans and cups");
        assertFalse(dialog.isShowing());
        List<BusinessPlanModel> stored = DatabaseHandler.getInstance(main).getBusinessPlanModels();
        assertEquals(1, stored.size());
        BusinessPlanModel plan = stored.get(0);
        assertEquals("Beans and cups", plan.getDescription());
        String onServer = "BusinessPlans/UserId_" + DatabaseHandler.getInstance(main).getUser().getId() + "/" + plan.getId();
        // The text form of the server value must include the title entry.
        assertTrue(String.valueOf(Host.server(onServer).getValue()).contains("title=Coffee shop"));
        assertEquals(View.GONE, none.getVisibility());
        // Adding a plan opens the editor for it at once; tapping its card later opens it again.
        assertOpens(plan);

        row(main, "Coffee shop").performClick();
        assertOpens(plan);

        // The remove menu item switches the cards into removal mode, which shows each card's
        // remove button.
        main.findViewById(R.id.fab_menu_item_remove).performClick();
        Host.idle();
        View remove = row(main, "Coffee shop").findViewById(R.id.remove_button);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        Host.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete the business plan \"Coffee shop\"?", shadowOf(confirm).getMessage().toString());
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        assertTrue(DatabaseHandler.getInstance(main).getBusinessPlanModels().isEmpty());
        assertNull(Host.server(onServer).getValue());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.plans_recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    @Test
    public void aPlanRemovedOfflineLeavesTheListAndWaitsForTheSync() {
        Application app = Host.prepare();
        MainActivity main = Host.startSignedIn();
        Host.addPlan(main, "Coffee shop");
        // The network is cut only after the plan was added, so the removal below is the offline
        // step.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        main.findViewById(R.id.fab_menu_item_remove).performClick();
        Host.idle();
        row(main, "Coffee shop").findViewById(R.id.remove_button).performClick();
        Host.idle();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.plans_recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_menu).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.plans_none_yet).getVisibility());
        // Offline, the plan leaves the list and the screen returns to its idle state, but the
        // local record stays, marked deleted for a later sync.
        assertTrue(DatabaseHandler.getInstance(app).getBusinessPlanModels().get(0).isDeleted());
    }

    @Test
    public void addDialogChecksTitleAndDescriptionLengths() {
        Host.prepare();
        MainActivity main = Host.startSignedIn();
        AlertDialog dialog = openAddDialog(main);
        TextInputLayout title = dialog.findViewById(R.id.text_input_layout_title);
        TextInputLayout description = dialog.findViewById(R.id.text_input_layout_description);

        // "Plan" has 4 characters, one under the minimum; 51 is one over the title maximum; a
        // 50-character title is valid, so its error clears while the 256-character description
        // fails.
        add(dialog, "Plan", "");
        assertEquals(main.getString(R.string.dialog_error_text_business_plan_title_min), String.valueOf(title.getError()));
        add(dialog, StringUtils.repeat('t', 51), "");
        assertEquals(main.getString(R.string.dialog_error_text_business_plan_title_max), String.valueOf(title.getError()));
        add(dialog, StringUtils.repeat('t', 50), StringUtils.repeat('d', 256));
        assertFalse(title.isErrorEnabled());
        assertEquals(main.getString(R.string.dialog_error_text_business_plan_description), String.valueOf(description.getError()));
        assertTrue(dialog.isShowing());
        // The dialog stays open and nothing is stored while any error shows.
        assertTrue(DatabaseHandler.getInstance(main).getBusinessPlanModels().isEmpty());

        // the same dialog, mended, adds the plan at the limits
        add(dialog, "Plans", StringUtils.repeat('d', 255));
        // "Plans" has 5 characters, the minimum, and the description has 255, the maximum.
        assertFalse(dialog.isShowing());
        List<BusinessPlanModel> stored = DatabaseHandler.getInstance(main).getBusinessPlanModels();
        assertEquals(1, stored.size());
        assertEquals(255, stored.get(0).getDescription().length());
        assertNotNull(row(main, "Plans"));
    }

    @Test
    public void drawerOpensEachItemAndBackAsksBeforeLeaving() {
        // a user who has met the drawer before: it starts closed, so Back reaches the exit question
        SharedPrefsManager.getInstance(Host.prepare()).setNavigationDrawerLearned();
        MainActivity main = Host.startSignedIn();
        ListView drawer = main.findViewById(R.id.nav_list_view);
        // The drawer has exactly four entries.
        assertEquals(4, drawer.getAdapter().getCount());

        shadowOf(drawer).clickFirstItemContainingText("Goals");
        // Goals starts GoalsActivity; Upgrade first asks in a dialog, and only its positive button
        // starts PurchasesActivity.
        assertEquals(GoalsActivity.class.getName(), started(main).getComponent().getClassName());
        shadowOf(drawer).clickFirstItemContainingText("Upgrade");
        Host.idle();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(PurchasesActivity.class.getName(), started(main).getComponent().getClassName());
        shadowOf(drawer).clickFirstItemContainingText("Contact");
        // Contact starts a wrapping intent; the mail intent inside it carries the configured
        // address as its first recipient.
        Intent mail = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        main.onBackPressed();
        Host.idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_message_exit_app), shadowOf(exit).getMessage().toString());
        // The negative answer keeps the activity running; the positive one below finishes it.
        click(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        Host.idle();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        // back in the app later, the user logs out
        main = (MainActivity) Host.startFromSplash();
        shadowOf((ListView) main.findViewById(R.id.nav_list_view)).clickFirstItemContainingText("Log out");
        assertEquals(RegisterOrLoginActivity.class.getName(), started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private static Intent started(MainActivity main) {
        // Each call removes one intent from the shadow's queue, so calls must follow the order the
        // activities were started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling after the press lets the button's work run before the caller checks the result.
        dialog.getButton(button).performClick();
        Host.idle();
    }

    private static AlertDialog openAddDialog(MainActivity main) {
        main.findViewById(R.id.fab_menu_item_add).performClick();
        Host.idle();
        // The add dialog is the latest one shown after the floating add item is tapped.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void add(AlertDialog dialog, String title, String description) {
        ((TextView) dialog.findViewById(R.id.text_input_edit_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.text_input_edit_description)).setText(description);
        // The positive button submits the dialog; when a field is invalid the dialog stays open
        // with its error.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    // the editor opens, as the system opens the started activity, and shows the plan
    private static void assertOpens(BusinessPlanModel plan) {
        // Host.next() returns the editor that the last started intent opened.
        BusinessPlanEditActivity editor = (BusinessPlanEditActivity) Host.next();
        assertTrue(Host.texts(editor).contains(plan.getTitle()));
    }

    private static View row(MainActivity main, String title) {
        RecyclerView list = main.findViewById(R.id.plans_recycler_view);
        // Idle first so the list has laid out its cards; only attached children are scanned, and
        // null comes back when none shows the title.
        Host.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.title)).getText().toString())) {
                return child;
            }
        }
        return null;
    }
}
