/*
 * Describes the navigation menu entries and performs the actions behind them: opening home, goals
 * and the upgrade flow, composing an email, and logging out. MenuItemType pairs each entry with an
 * icon, a title resource and a ConstantsHandler code, and getMenuItemsByCodes turns a list of
 * codes into entries. The action methods are static and take the current Activity, which they use
 * to start the next screen or to show dialogs and toasts. Home and logout finish that Activity and
 * clear the task, while goals and purchases stack on top of it.
 */
package com.talratra.ionut.bizzy.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.activities.GoalsActivity;
import com.talratra.ionut.bizzy.activities.MainActivity;
import com.talratra.ionut.bizzy.activities.PurchasesActivity;
import com.talratra.ionut.bizzy.activities.RegisterOrLoginActivity;
import com.talratra.ionut.bizzy.billing.BillingUtils;
import com.talratra.ionut.bizzy.database.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class MenuUtils {
    public enum MenuItemType {
        /**
         * Declaration order here does not set menu order; the list comes back in the order of the
         * codes passed in.
         */
        Home(R.drawable.ic_home_black, R.string.menu_item_home_title, ConstantsHandler.MENU_ITEM_HOME),
        Goals(R.drawable.ic_goals_black, R.string.menu_item_goals_title, ConstantsHandler.MENU_ITEM_GOALS),
        Upgrade(R.drawable.ic_upgrade_black, R.string.menu_item_update_title, ConstantsHandler.MENU_ITEM_UPGRADE),
        Contact(R.drawable.ic_contact_black, R.string.menu_item_contact_title, ConstantsHandler.MENU_ITEM_CONTACT),
        Logout(R.drawable.ic_logout_black, R.string.menu_item_logout_title, ConstantsHandler.MENU_ITEM_LOGOUT);
        private final int imgRes;
        private final int nameRes;
        private final String code;

        MenuItemType(int imgRes, int nameRes, String code) {
            this.imgRes = imgRes;
            this.nameRes = nameRes;
            this.code = code;
        }

        /**
         * Keeps the caller's order, adds a duplicate entry for a repeated code, and skips unknown
         * codes; a null or empty array gives an empty list. For example, ("Logout", "Home", "x")
         * gives [Logout, Home].
         */
        public static List<MenuItemType> getMenuItemsByCodes(String... codes) {
            List<MenuItemType> menuItems = new ArrayList<>();
            if (!ArrayUtils.isEmpty(codes)) {
                for (String code : codes) {
                    // Switching on a String throws NullPointerException for a null element, so
                    // every code passed must be non-null.
                    switch (code) {
                        case ConstantsHandler.MENU_ITEM_HOME:
                            menuItems.add(Home);
                            break;
                        case ConstantsHandler.MENU_ITEM_LOGOUT:
                            menuItems.add(Logout);
                            break;
                        case ConstantsHandler.MENU_ITEM_CONTACT:
                            menuItems.add(Contact);
                            break;
                        case ConstantsHandler.MENU_ITEM_GOALS:
                            menuItems.add(Goals);
                            break;
                        case ConstantsHandler.MENU_ITEM_UPGRADE:
                            menuItems.add(Upgrade);
                            break;
                    }
                }
            }
            return menuItems;
        }

        public int getNameRes() {
            return nameRes;
        }

        public String getCode() {
            return code;
        }

        public int getImgRes() {
            return imgRes;
        }
    }

    public static void sendEmail(final Activity activity) {
        Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        mailIntent.setType("message/rfc822");
        // EXTRA_EMAIL expects a String array, even for one recipient, here the address from the
        // email_address resource.
        mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.email_address)});

        try {
            activity.startActivity(Intent.createChooser(mailIntent, "Select your preferred email app..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void showHome(final Activity activity) {
        Intent intentHome = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so MainActivity becomes the only screen
        // and Back leaves the app.
        intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.finish();
        activity.startActivity(intentHome);
    }

    /**
     * The sign-out and both data wipes run before the login screen is started, so nothing from the
     * signed-out user remains in the local database or the data prefs when it opens.
     */
    public static void logOut(final Activity activity) {
        //Sign out of Firebase
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        firebaseAuth.signOut();

        //Clear local user data
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(activity);
        databaseHandler.clearAllUserData();

        //Clear Data Prefs
        SharedPrefsManager prefsManager = SharedPrefsManager.getInstance(activity);
        prefsManager.clearDataPrefs();

        //Return to Login
        Intent intentLogout = new Intent(activity, RegisterOrLoginActivity.class);
        intentLogout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.finish();
        activity.startActivity(intentLogout);
    }

    public static void showGoals(final Activity activity) {
        // No flags are set, so the goals screen stacks on top and Back returns to the caller.
        Intent intentGoals = new Intent(activity, GoalsActivity.class);
        activity.startActivity(intentGoals);
    }

    public static void showPurchasesActivity(final Activity activity) {
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(activity);
        // Premium status comes from the locally stored user. Premium accounts only see an
        // information dialog, while other accounts get a yes/no prompt whose Yes opens
        // PurchasesActivity.
        if (BillingUtils.isPremiumAccount(databaseHandler.getUser())) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage(R.string.dialog_message_upgraded_account);
            dialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage(R.string.dialog_message_upgrade_account);
            dialogBuilder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent intentPurchases = new Intent(activity, PurchasesActivity.class);
                    activity.startActivity(intentPurchases);
                }
            });
            dialogBuilder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }
    }
}
