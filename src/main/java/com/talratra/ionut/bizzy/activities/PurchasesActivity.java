/*
 * Runs a one-product upgrade screen for "com.bizzyplanner.bizzy.premium". onCreate binds the
 * billing service. Once it connects, the activity lists the products on offer and works out
 * whether the user already owns the upgrade, using billing data or the stored user. It then either
 * shows an explanatory dialog or starts the purchase, whose result comes back through
 * onActivityResult. A valid purchase adds the unlocked option to the user's list, sends it to
 * Firebase and calls MenuUtils.showHome. Error dialogs cannot be cancelled and their OK button
 * finishes the activity, and onDestroy unbinds the billing service.
 */
package com.talratra.ionut.bizzy.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.api.FirebaseDataTransfer;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferImpl;
import com.talratra.ionut.bizzy.api.FirebaseDataTransferListener;
import com.talratra.ionut.bizzy.billing.BillingServiceListener;
import com.talratra.ionut.bizzy.billing.BillingUtils;
import com.talratra.ionut.bizzy.billing.PurchaseInfoModel;
import com.talratra.ionut.bizzy.billing.PurchaseResponseModel;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.models.UserModel;
import com.talratra.ionut.bizzy.utils.EnumTypes;
import com.talratra.ionut.bizzy.utils.Logging;
import com.talratra.ionut.bizzy.utils.MenuUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PurchasesActivity extends AppCompatActivity {

    /**
     * Local database handle. The billing connection callback reads the stored user through it to
     * decide premium status.
     */
    private DatabaseHandler db;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchases);
        ButterKnife.bind(this);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Assigned before bindService is called, so the connection callback below finds it set.
        db = DatabaseHandler.getInstance(this);

        // All decisions wait for this listener: nothing is checked or offered until the service
        // reports connected.
        BillingUtils.bindService(this, new BillingServiceListener() {
            @Override
            public void onServiceDisconnected() {
                Logging.info("BillingService", "disconnected.");
            }

            @Override
            public void onServiceConnected(IInAppBillingService billingService) {
                Logging.info("BillingService", "connected.");

                // Every available product is logged. The same list is later searched for the
                // premium product id.
                List<PurchaseInfoModel> availablePurchases = BillingUtils.getAvailablePurchases(PurchasesActivity.this);
                for (PurchaseInfoModel model : availablePurchases) {
                    Logging.info("Purchases", model.toString());
                }

                // The upgrade counts as owned if billing reports it owned or the stored user is
                // already premium. For example, billing returning false for a premium stored user
                // still yields true.
                boolean ownedPurchase = BillingUtils.getOwnedPurchase(PurchasesActivity.this, "com.bizzyplanner.bizzy.premium");
                if (ownedPurchase || BillingUtils.isPremiumAccount(db.getUser())) {
                    ownedPurchase = true;
                }

                purchaseFullBusinessPlan(availablePurchases, ownedPurchase);
            }

            @Override
            public void onServiceFailedToConnect() {
                Logging.info("BillingService", "failed to connect.");
                // A failed connection ends the screen once the user taps OK.
                showDialogForError(R.string.dialog_message_billing_unavailable);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate, so the connection lives only as long as
        // this activity.
        BillingUtils.unbindService(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();  // close this activity and return to previous activity (if there is any)
                break;
            default:
                break;
        }
        // The home click still reaches the superclass handler after finish() has been requested.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only this request code is handled. A result code other than RESULT_OK, such as a
            // cancelled purchase, does nothing and leaves the screen open.
            case 4567:
                if (resultCode == RESULT_OK) {
                    PurchaseResponseModel purchaseResponseModel = BillingUtils.capturePurchaseResponse(data);
                    // The response must pass validation for this exact product id. Any other id
                    // goes to the invalid-purchase dialog.
                    if (BillingUtils.isValidPurchase(purchaseResponseModel, "com.bizzyplanner.bizzy.premium")) {
                        // Both Firebase callbacks of this call also invoke MenuUtils.showHome,
                        // whether the update succeeds or fails.
                        notifyFirebaseWithPurchase(EnumTypes.UserUnlockedOption.FullBusinessPlan);
                        try {
                            // Price, currency and names are fixed values, not read from the
                            // response; only the product id comes from it. Any exception from the
                            // analytics call is caught, so it cannot stop the flow from reaching
                            // MenuUtils.showHome.
                            Answers.getInstance().logPurchase(
                                    new PurchaseEvent().
                                            putItemPrice(BigDecimal.valueOf(0.99)).
                                            putCurrency(Currency.getInstance(Locale.UK)).
                                            putItemName("Premium account upgrade").
                                            putItemType("Upgrade").
                                            putItemId(purchaseResponseModel.getProductId()).
                                            putSuccess(true));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showDialogForError(R.string.dialog_message_purchase_invalid);
                        // Skips MenuUtils.showHome so the error dialog stays up. Its OK closes the
                        // screen.
                        break;
                    }
                    // Reached only after a valid purchase. It runs right away without waiting for
                    // the Firebase update started above.
                    MenuUtils.showHome(this);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Chooses one of three outcomes in this order: product not offered, already owned, or start
     * the purchase. Availability is tested first, so with an empty product list and ownedPurchase
     * true the user sees the unavailable message, not the purchased one.
     */
    private void purchaseFullBusinessPlan(List<PurchaseInfoModel> availablePurchases, boolean ownedPurchase) {
        boolean isPurchaseAvailable = false;
        for (PurchaseInfoModel purchaseInfoModel : availablePurchases) {
            // StringUtils.equals returns false for a null product id rather than throwing.
            if (StringUtils.equals(purchaseInfoModel.getProductId(), "com.bizzyplanner.bizzy.premium")) {
                isPurchaseAvailable = true;
                break;
            }
        }

        if (!isPurchaseAvailable) {
            showDialogForError(R.string.dialog_message_upgrade_unavailable);
        } else if (ownedPurchase) {
            showDialogForError(R.string.dialog_message_upgrade_purchased);
        } else {
            EnumTypes.PurchaseStatus purchaseItemStatus =
                    BillingUtils.requestPurchaseItem(this, "com.bizzyplanner.bizzy.premium");
            switch (purchaseItemStatus) {
                case Failed:
                    showDialogForError(R.string.dialog_message_upgrade_failed);
                    break;
                case ServiceError:
                    showDialogForError(R.string.dialog_message_upgrade_service_error);
                    break;
                case IntentError:
                    showDialogForError(R.string.dialog_message_upgrade_no_intent);
                    break;
                // Any other status shows no dialog and leaves the screen open.
                default:
                    // nothing to do
                    break;
            }
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, so OK is the only way out.
     * Because OK also finishes the activity, every error shown here ends this screen.
     */
    private void showDialogForError(int message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Adds the option code to the stored user's unlocked list only if it is not already there, so
     * a repeat purchase adds no duplicate code. The whole list is then sent to Firebase, and
     * success and failure both end at MenuUtils.showHome.
     */
    private void notifyFirebaseWithPurchase(EnumTypes.UserUnlockedOption option) {
        UserModel userModel = db.getUser();
        List<Integer> unlockedOptions = userModel.getUnlockedOptions();
        if (!unlockedOptions.contains(option.getCode())) {
            unlockedOptions.add(option.getCode());
        }

        FirebaseDataTransfer firebaseDataTransfer = new FirebaseDataTransferImpl(this);
        firebaseDataTransfer.updateUserAccount(unlockedOptions, new FirebaseDataTransferListener() {
            @Override
            public void onTransferComplete() {
                MenuUtils.showHome(PurchasesActivity.this);
            }

            @Override
            public void onTransferFailed(String errorMessage) {
                MenuUtils.showHome(PurchasesActivity.this);
            }
        });
    }
}
