/*
 * Robolectric tests of the premium upgrade and what depends on it. The drawer's upgrade item asks
 * for confirmation and opens PurchasesActivity, where each billing outcome appears in a dialog
 * whose OK finishes the screen, as assertOutcome checks. Store overrides the billing binder to
 * give one scripted answer, and purchases registers it before the screen is built. Other tests
 * check that a free account requests a banner that stays hidden while a premium one requests none,
 * that the contact item opens an e-mail chooser, and that an unbindable billing service ends in an
 * unavailable message after a wait.
 */
package com.talratra.ionut.bizzy.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.BillingStandInService.BillingBinder;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.billing.BillingUtils;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.host.Host;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {

    private static final String PREMIUM = "com.bizzyplanner.bizzy.premium";

    @Test
    public void upgradeFromDrawerEndsInUpgradeFailed() {
        Host.prepare();
        // Position 1 of the drawer is the upgrade item. With the no-argument prepare, confirming
        // it opens PurchasesActivity, which ends in the upgrade-failed message.
        AlertDialog ask = drawer(Host.startSignedIn(), 1);
        assertEquals(text(R.string.dialog_message_upgrade_account), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Activity purchases = Host.next();
        assertEquals(PurchasesActivity.class, purchases.getClass());
        assertOutcome(purchases, R.string.dialog_message_upgrade_failed);
    }

    @Test
    public void freeAccountScreensRequestABannerThatStaysHidden() {
        Host.prepare();
        // A plan is needed because screens opens the first row of the plan list.
        addPlan();
        for (Activity screen : screens(Host.startSignedIn())) {
            AdView banner = screen.findViewById(R.id.banner_ad_view);
            // The class name labels which screen failed.
            assertTrue(screen.getClass().getSimpleName(), banner.getLastAdRequest() != null);
            assertEquals(View.GONE, banner.getVisibility());
        }
        assertTrue(MobileAds.isInitialized());
    }

    @Test
    public void contactOpensAnEmailChooserToSupport() {
        Host.prepare();
        MainActivity main = Host.startSignedIn();
        // Position 2 is contact, which shows no dialog, so only the started chooser is checked.
        drawer(main, 2);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void withNoBillingServiceToBindTheStoreIsUnavailable() {
        Host.freshProcess();
        // The bind action is made unbindable before PurchasesActivity starts, so the screen cannot
        // connect to billing.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(Host.BILLING_BIND_ACTION);
        Host.seedServer();
        Host.signIn("owner@example.com", "secret1");
        Activity purchases = Host.launch(PurchasesActivity.class);
        // No dialog after 14 seconds but one by 15 means the screen waits between those two times
        // before reporting billing as unavailable.
        Host.idleFor(Duration.ofSeconds(14));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Host.idleFor(Duration.ofSeconds(1));
        assertOutcome(purchases, R.string.dialog_message_billing_unavailable);
    }

    @Test
    public void eachPurchaseOutcomeShowsItsDialog() {
        Application app = Host.prepare();
        Host.signIn("owner@example.com", "secret1");
        // Each Store answer leads to its own message. With "sells" and a throwing intent sender,
        // the buy screen cannot be started.
        assertOutcome(purchases(app, new Store("unlisted"), false), R.string.dialog_message_upgrade_unavailable);
        assertOutcome(purchases(app, new Store("owned"), false), R.string.dialog_message_upgrade_purchased);
        assertOutcome(purchases(app, new Store("down"), false), R.string.dialog_message_upgrade_service_error);
        assertOutcome(purchases(app, new Store("sells"), true), R.string.dialog_message_upgrade_no_intent);

        // With "sells" and a working sender, the screen shows nothing until a result arrives. A
        // result with purchaseState "1" is rejected, and the stored user stays free.
        Activity unverified = purchases(app, new Store("sells"), false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(unverified).callOnActivityResult(BillingUtils.INTENT_CODE_PURCHASE_PREMIUM, Activity.RESULT_OK,
                purchaseData("1"));
        assertOutcome(unverified, R.string.dialog_message_purchase_invalid);
        assertFalse(BillingUtils.isPremiumAccount(DatabaseHandler.getInstance(app).getUser()));
    }

    @Test
    public void confirmedPurchaseMakesTheAccountPremiumWithoutAdsAndToldSo() {
        // Here prepare gets the selling Store, so the drawer path reaches a buy flow started with
        // the premium request code.
        Application app = Host.prepare(new Store("sells"));
        addPlan();
        drawer(Host.startSignedIn(), 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Activity purchases = Host.next();
        assertEquals(BillingUtils.INTENT_CODE_PURCHASE_PREMIUM, shadowOf(purchases).getLastIntentSenderRequest().requestCode);
        // A result with purchaseState "0" is accepted: the stored user becomes premium and the
        // screen finishes.
        shadowOf(purchases).callOnActivityResult(BillingUtils.INTENT_CODE_PURCHASE_PREMIUM, Activity.RESULT_OK,
                purchaseData("0"));
        Host.idle();
        assertTrue(BillingUtils.isPremiumAccount(DatabaseHandler.getInstance(app).getUser()));
        assertTrue(purchases.isFinishing());

        MainActivity main = (MainActivity) Host.next();
        for (Activity screen : screens(main)) {
            assertNull(screen.getClass().getSimpleName(), ((AdView) screen.findViewById(R.id.banner_ad_view)).getLastAdRequest());
        }
        // Clears the activities started while walking the screens, so the null check below
        // concerns only the upgrade item. For a premium account that item shows a message and
        // starts nothing.
        shadowOf(main).clearNextStartedActivities();
        assertEquals(text(R.string.dialog_message_upgraded_account), shadowOf(drawer(main, 1)).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // test-only billing answers: the product unlisted, owned, the store down, or selling it
    private static class Store extends BillingBinder {
        private final String answer;

        Store(String answer) {
            this.answer = answer;
        }

        @Override
        public Bundle getSkuDetails(int v, String p, String t, Bundle skus) {
            // Empties the requested product list before the base call, so no product comes back.
            if (answer.equals("unlisted")) {
                skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>());
            }
            return super.getSkuDetails(v, p, t, skus);
        }

        @Override
        public Bundle getPurchases(int v, String p, String t, String token) {
            Bundle owned = super.getPurchases(v, p, t, token);
            // Adds the premium product to the owned items in the base call's bundle.
            if (answer.equals("owned")) {
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList(PREMIUM)));
            }
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int v, String p, String sku, String t, String payload) {
            // Throws from the buy call, which the screen reports as a service error.
            if (answer.equals("down")) {
                throw new IllegalStateException("store gone");
            }
            Bundle buy = super.getBuyIntent(v, p, sku, t, payload);
            if (answer.equals("sells")) {
                // A zero response code and a PendingIntent make a buy intent the screen can
                // launch. Other answers return the base bundle unchanged.
                buy.putInt("RESPONSE_CODE", 0);
                buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                        new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            }
            return buy;
        }
    }

    private static Intent purchaseData(String purchaseState) {
        // Builds the purchase JSON for the premium product; only purchaseState differs between
        // calls.
        return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + PREMIUM + "\",\"purchaseState\":\""
                + purchaseState + "\",\"developerPayload\":\"premium_upgrade\"}");
    }

    private static Activity purchases(Application app, BillingBinder billing, boolean buyScreenFails) {
        // Billing is registered before the activity is built, and the sender failure is set before
        // setup runs the lifecycle, so both apply when the screen reaches billing.
        Host.registerBilling(app, billing);
        ActivityController<PurchasesActivity> purchases = Robolectric.buildActivity(PurchasesActivity.class);
        shadowOf(purchases.get()).setThrowIntentSenderException(buyScreenFails);
        purchases.setup();
        Host.idle();
        return purchases.get();
    }

    // the screen's dialog tells the outcome and its OK closes the screen
    private static void assertOutcome(Activity purchases, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(message), shadowOf(dialog).getMessage().toString());
        assertFalse(purchases.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(purchases.isFinishing());
        // Resets the dialog record, so a later getLatestAlertDialog cannot return this dialog; the
        // null check before a purchase result depends on that.
        ShadowAlertDialog.reset();
    }

    private static void addPlan() {
        BusinessPlanModel plan = new BusinessPlanModel();
        plan.setId("plan-1");
        plan.setTitle("Bakery");
        // Stored straight into the local database, so the plan list shows one row.
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).addBusinessPlan(plan);
    }

    // main, the plan opened from its list, goals opened from its drawer
    private static List<Activity> screens(MainActivity main) {
        RecyclerView plans = main.findViewById(R.id.plans_recycler_view);
        // Opens the plan editor through the first row's layout; position 0 of main's drawer then
        // opens goals.
        plans.getChildAt(0).findViewById(R.id.layout).performClick();
        Host.idle();
        Activity plan = Host.next();
        assertEquals(BusinessPlanEditActivity.class, plan.getClass());
        drawer(main, 0);
        Activity goals = Host.next();
        assertEquals(GoalsActivity.class, goals.getClass());
        return Arrays.asList(main, plan, goals);
    }

    private static AlertDialog drawer(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.nav_list_view);
        // Passes the item view, with position and id both set to the position. The returned dialog
        // is simply the latest one and is only meaningful for items that show a dialog.
        list.performItemClick(list.getChildAt(position), position, position);
        Host.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(int id) {
        // Resolves the resource, so messages are compared with the text the user sees.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
