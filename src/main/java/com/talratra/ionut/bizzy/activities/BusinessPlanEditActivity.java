/*
 * Hosts a business plan summary fragment in a screen with a toolbar, a navigation drawer menu and
 * a banner ad that loads only for non-premium users. On first creation the plan comes from a
 * serializable intent extra; on recreation the fragment is restored from the saved state bundle.
 * The fragment asks for storage access through onPermissionRequest. The activity checks
 * write-storage permission, requests it if missing, and reports the outcome back through
 * checkStoragePermissionsResponse. Dialogs either retry the request or send the user to the app's
 * settings page, and onActivityResult re-runs the check on return. The activity also opens
 * exported PDF files through a chooser intent.
 */
package com.talratra.ionut.bizzy.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.adapters.NavigationDrawerListViewAdapter;
import com.talratra.ionut.bizzy.billing.BillingUtils;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.fragments.BusinessPlanSummaryFragment;
import com.talratra.ionut.bizzy.interfaces.PermissionsRequestInterface;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.MenuItemModel;
import com.talratra.ionut.bizzy.utils.AdUtils;
import com.talratra.ionut.bizzy.utils.BusProvider;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.Logging;
import com.talratra.ionut.bizzy.utils.MenuUtils;
import com.talratra.ionut.bizzy.utils.SharedPrefsManager;
import com.squareup.otto.Bus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BusinessPlanEditActivity extends AppCompatActivity implements PermissionsRequestInterface, BusinessPlanSummaryFragment.BusinessPlanViewListener {
    /**
     * Bundle key under which mFragment is stored in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVE_STATE_FRAGMENT = "SavedBusinessPlanEditActivityFragment";

    @BindView(R.id.nav_main_view)
    NavigationView mNavigationView;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.nav_list_view)
    ListView mDrawerListView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private Bus bus = null;
    /**
     * Fragment shown in container_layout and the receiver of every permission outcome; those calls
     * cast it to BusinessPlanSummaryFragment, so whatever onPermissionRequest stores here must be
     * one.
     */
    private Fragment mFragment = null;
    private SharedPrefsManager prefsManager = null;
    /**
     * Maps a drawer list position (0-based, in insertion order) to its menu item model;
     * initDrawerMenu rebuilds it.
     */
    private Map<Integer, MenuItemModel> menuItemsList = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_business_plan_edit);

        bus = BusProvider.getInstance();
        bus.register(this);

        prefsManager = SharedPrefsManager.getInstance(this);
        // Used only to read the user for the premium check that decides whether ads load.
        DatabaseHandler db = DatabaseHandler.getInstance(this);

        // Must run before any @BindView field is touched, which is why it precedes the toolbar and
        // drawer setup.
        ButterKnife.bind(this);

        // Blank title is set before the toolbar becomes the action bar, so no text title appears
        // on it.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        initNavigationDrawer();
        initDrawerMenu();

        // Set after the drawer toggle has synced its indicator, so this icon is the one left on
        // the toolbar.
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_navigation));

        // On recreation the fragment manager hands back the instance saved under
        // SAVE_STATE_FRAGMENT; otherwise a new summary fragment is built from the plan in the
        // launching intent.
        if (savedInstanceState != null) {
            mFragment = getSupportFragmentManager().getFragment(savedInstanceState, SAVE_STATE_FRAGMENT);
        } else {
            BusinessPlanModel businessPlanModel = (BusinessPlanModel) getIntent().getSerializableExtra(ConstantsHandler.INTENT_DATA_BUSINESS_PLAN);

            mFragment = BusinessPlanSummaryFragment.newInstance(businessPlanModel);
        }

        // A restored fragment is already attached, so the replace transaction runs only for a
        // newly built one and the fragment is not added twice.
        if (!mFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_layout, mFragment).commit();
        }

        final AdView adView = findViewById(R.id.banner_ad_view);
        // Hidden until an ad actually loads; for premium accounts no ad is requested, so the
        // banner stays gone.
        adView.setVisibility(View.GONE);

        if (!BillingUtils.isPremiumAccount(db.getUser())) {
            MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));

            adView.loadAd(AdUtils.initAdRequest());

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // Shown only once loading succeeds, so a failed load leaves no empty banner
                    // space.
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores mFragment only when outState does not already hold a fragment under this key.
        if (getSupportFragmentManager().getFragment(outState, SAVE_STATE_FRAGMENT) == null) {
            getSupportFragmentManager().putFragment(outState, SAVE_STATE_FRAGMENT, mFragment);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request code is handled; any other code does nothing here.
        switch (requestCode) {
            case ConstantsHandler.INTENT_CODE_STORAGE_PERMISSIONS_REQUEST:
                boolean allPermissionsGranted = true;
                boolean permissionsDeniedWithNeverAsk = false;

                Logging.info("SplashScreen", "Response from permissions request.");

                int permissionsNr = permissions.length;
                int grantResultsNr = grantResults.length;

                // When grantResults is empty or its length differs from permissions, no branch
                // runs and the fragment gets no response for this request.
                if (grantResultsNr > 0 && permissionsNr == grantResultsNr) {
                    for (int i = 0; i < permissionsNr; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            allPermissionsGranted = false;

                            // shouldShowRequestPermissionRationale returns false after a denial
                            // with "never ask again" checked, so a false here marks that case.
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);

                            if (!showRationale) {
                                permissionsDeniedWithNeverAsk = true;
                            }
                        }
                    }

                    // For example, a single GRANTED result tells the fragment true. A DENIED
                    // result with rationale true opens a dialog that can ask again. A DENIED
                    // result with rationale false opens a dialog that leads to settings.
                    if (allPermissionsGranted) {
                        ((BusinessPlanSummaryFragment) mFragment).checkStoragePermissionsResponse(true);
                    } else {
                        showPermissionsNotGrantedDialog(permissionsDeniedWithNeverAsk);
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returning from the app settings screen
            case ConstantsHandler.INTENT_CODE_PERMISSIONS_SETTINGS:
                // resultCode is not used. Back from the settings page, the current permission
                // state decides the next step: if it is granted, the fragment gets true at once;
                // otherwise a fresh request is made.
                List<String> permissionsToRequest = getStoragePermissionsToRequest();

                checkForStoragePermissions(permissionsToRequest);
                break;
        }
    }

    /**
     * Initialize the drawer layout
     */
    private void initNavigationDrawer() {
        //show hamburger icon
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // Closing the drawer once, by any means, sets the learned flag, so it no longer
                // opens by itself on later creations.
                prefsManager.setNavigationDrawerLearned();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.addDrawerListener(drawerToggle);
        // Aligns the toggle's indicator with the drawer's current open or closed state.
        drawerToggle.syncState();

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the menu.
        if (!prefsManager.isNavigationDrawerLearned()) {
            // Opens on each creation until the first close records that the drawer has been
            // learned.
            mDrawerLayout.openDrawer(mNavigationView);
        }
    }

    /**
     * Initialize the drawer menu
     */
    private void initDrawerMenu() {
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The 0-based position passed here is also the key used in menuItemsList.
                selectItem(position);
            }
        });

        menuItemsList = new LinkedHashMap<>();

        // Five codes are requested; the order of the returned list sets the position keys used by
        // navigateThroughMenu.
        List<MenuUtils.MenuItemType> menuItems = MenuUtils.MenuItemType.getMenuItemsByCodes(ConstantsHandler.MENU_ITEM_HOME,
                ConstantsHandler.MENU_ITEM_GOALS, ConstantsHandler.MENU_ITEM_UPGRADE, ConstantsHandler.MENU_ITEM_CONTACT, ConstantsHandler.MENU_ITEM_LOGOUT);
        int index = 0;

        for (MenuUtils.MenuItemType menuItemType : menuItems) {
            MenuItemModel menuItemModel = new MenuItemModel();

            menuItemModel.setImageResource(menuItemType.getImgRes());
            menuItemModel.setStringResource(menuItemType.getNameRes());
            menuItemModel.setItemCode(menuItemType.getCode());

            // For example, the first returned item gets key 0 and the second key 1; LinkedHashMap
            // keeps that order for the adapter.
            menuItemsList.put(index++, menuItemModel);
        }

        NavigationDrawerListViewAdapter navigationDrawerListViewAdapter = new NavigationDrawerListViewAdapter(this, menuItemsList);

        mDrawerListView.setAdapter(navigationDrawerListViewAdapter);

        // The version label may be absent from the layout, in which case the null check skips it;
        // a lookup failure for this package only prints the stack trace.
        try {
            TextView versionLabel = findViewById(R.id.nav_version_text);

            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;

            if (versionLabel != null) {
                // For example, versionName "1.2" with versionCode 5 gives "Version: 1.2 (Code:
                // 5)".
                versionLabel.setText(String.format(Locale.getDefault(), "Version: %s (Code: %d)", versionName, versionCode));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Navigate to chosen item in the drawer layout
     *
     * @param position Position chosen
     */
    private void selectItem(int position) {
        if (mDrawerListView != null) {
            // Marks the clicked row as checked before dispatching; the drawer then closes whether
            // or not navigation ran.
            mDrawerListView.setItemChecked(position, true);

            navigateThroughMenu(position);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Check the menu item chosen and make the corresponding action
     *
     * @param position Position chosen in the drawer menu layout
     */
    private void navigateThroughMenu(int position) {
        // The position is expected to be a key from initDrawerMenu; an item code that matches no
        // case does nothing.
        MenuItemModel menuItem = menuItemsList.get(position);
        String menuItemTag = menuItem.getItemCode();

        switch (menuItemTag) {
            case ConstantsHandler.MENU_ITEM_HOME:
                MenuUtils.showHome(this);
                break;
            case ConstantsHandler.MENU_ITEM_GOALS:
                MenuUtils.showGoals(this);
                break;
            case ConstantsHandler.MENU_ITEM_UPGRADE:
                MenuUtils.showPurchasesActivity(this);
                break;
            case ConstantsHandler.MENU_ITEM_CONTACT:
                MenuUtils.sendEmail(this);
                break;
            case ConstantsHandler.MENU_ITEM_LOGOUT:
                MenuUtils.logOut(this);
                break;
        }
    }

    /*
     * Interface implementations *
     */

    /* PermissionsRequestInterface */

    @Override
    public void onPermissionRequest(Fragment fragment, int code) {
        // Remembers the requesting fragment so that later callbacks, possibly after dialogs and a
        // trip to settings, reply to it; the code argument is not used.
        mFragment = fragment;

        List<String> permissionsToRequest = getStoragePermissionsToRequest();

        checkForStoragePermissions(permissionsToRequest);
    }

    /**
     * Return a list of permissions to request (here only the storage one)
     *
     * @return List of permissions to request
     */
    private List<String> getStoragePermissionsToRequest() {
        // Only WRITE_EXTERNAL_STORAGE is checked, so the list holds at most one entry and is empty
        // when access is already granted.
        int permissionCheckStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<>();

        if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return permissions;
    }

    /**
     * Request permissions
     *
     * @param permissions Permissions to be requested
     */
    private void checkForStoragePermissions(List<String> permissions) {
        // Nothing is left to ask, so the fragment is told true synchronously.
        if (permissions.isEmpty()) {
            ((BusinessPlanSummaryFragment) mFragment).checkStoragePermissionsResponse(true);
        } else {
            // The outcome arrives in onRequestPermissionsResult under this request code.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),
                    ConstantsHandler.INTENT_CODE_STORAGE_PERMISSIONS_REQUEST);
        }
    }

    /**
     * Show an alert dialog to inform the user about the not granted storage permissions by the app
     *
     * @param permissionsDeniedWithNeverAsk If the permissions have been denied (go to settings to
     *                                      manually enter and manually grant permissions. No need
     *                                      of asking for the permissions to grant - they have been denied
     *                                      with 'Never ask again' option checked)
     */
    private void showPermissionsNotGrantedDialog(final boolean permissionsDeniedWithNeverAsk) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        // Not cancelable, so the flow ends only through Yes or No, and No always gives the
        // fragment false.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(R.string.message_dialog_permissions_denied);

        dialogBuilder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();

                if (permissionsDeniedWithNeverAsk) {
                    showPermissionsNeverAskAgainDialog();
                } else {
                    // Reads the permission state again rather than reusing the earlier list, then
                    // asks again if it is still missing.
                    checkForStoragePermissions(getStoragePermissionsToRequest());
                }
            }
        });

        dialogBuilder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();

                ((BusinessPlanSummaryFragment) mFragment).checkStoragePermissionsResponse(false);
            }
        });

        dialogBuilder.create().show();
    }

    /**
     * Show an alert dialog to inform the user about the not granted permissions by the app (storage
     * permission only for now). If the user granted 'never ask again' for one of the necessary
     * permissions, then it's useless to throw again the permissions request - they must be enabled
     * manually from the app settings.
     */
    private void showPermissionsNeverAskAgainDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(R.string.message_dialog_permissions_never_ask_again);

        dialogBuilder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();

                // Opens this app's page in system settings, where the permission can be granted by
                // hand; INTENT_CODE_PERMISSIONS_SETTINGS brings control back to onActivityResult.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI naming this app makes the settings screen open on this app's own
                // details page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);

                intent.setData(uri);

                startActivityForResult(intent, ConstantsHandler.INTENT_CODE_PERMISSIONS_SETTINGS);
            }
        });

        dialogBuilder.setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();

                ((BusinessPlanSummaryFragment) mFragment).checkStoragePermissionsResponse(false);
            }
        });

        dialogBuilder.create().show();
    }

    /* BusinessPlanViewListener */

    @Override
    public void openPDF(String filePath) {
        File file = new File(filePath);

        // A missing file shows a toast instead of launching a viewer.
        if (file.exists()) {
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(Uri.fromFile(file), "application/pdf");
            // The viewer activity started from this intent is not kept in the history stack once
            // the user leaves it.
            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            // The chooser lets the user pick a viewer; if none can handle PDFs, the catch below
            // shows a toast.
            Intent intent = Intent.createChooser(target, "Open File");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can open PDFs: ask the user to install one
                Toast.makeText(getApplicationContext(), "Please install an app that can handle PDF files.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "File does not exist. Something went wrong with the export?", Toast.LENGTH_LONG).show();
        }
    }

}
