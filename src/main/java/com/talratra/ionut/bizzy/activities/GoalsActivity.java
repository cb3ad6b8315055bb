/*
 * Shows a goals fragment in a screen with a toolbar, a navigation drawer menu and a banner ad that
 * loads only for non-premium users. onCreate binds views, builds the drawer and its four-item
 * menu, places a new GoalsFragment in the container, then sets up the ad. A drawer click turns the
 * list position into a menu code, which navigateThroughMenu passes to a MenuUtils action. A
 * preference flag makes the drawer open by itself until the user has closed it once.
 */
package com.talratra.ionut.bizzy.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.adapters.NavigationDrawerListViewAdapter;
import com.talratra.ionut.bizzy.billing.BillingUtils;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.fragments.GoalsFragment;
import com.talratra.ionut.bizzy.models.MenuItemModel;
import com.talratra.ionut.bizzy.utils.AdUtils;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.MenuUtils;
import com.talratra.ionut.bizzy.utils.SharedPrefsManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoalsActivity extends AppCompatActivity {
    @BindView(R.id.nav_main_view)
    NavigationView mNavigationView;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.nav_list_view)
    ListView mDrawerListView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private SharedPrefsManager prefsManager = null;
    /**
     * Maps a drawer list position (0-based, in insertion order) to its menu item model;
     * initDrawerMenu rebuilds it.
     */
    private Map<Integer, MenuItemModel> menuItemsList = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_goals);

        prefsManager = SharedPrefsManager.getInstance(this);
        // Used only to read the user for the premium check that decides whether ads load.
        DatabaseHandler db = DatabaseHandler.getInstance(this);

        // Must run before any @BindView field is touched, so it precedes the toolbar and drawer
        // setup.
        ButterKnife.bind(this);

        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        initNavigationDrawer();
        initDrawerMenu();

        // Set after the drawer toggle has synced its indicator, so this icon is the one left on
        // the toolbar.
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_navigation));

        // Runs on every creation, including recreation; replace removes whatever fragment sits in
        // container_layout, so only the new GoalsFragment is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_layout, new GoalsFragment()).commit();

        final AdView adView = findViewById(R.id.banner_ad_view);
        // Hidden until an ad loads; for premium accounts no ad is requested, so the banner stays
        // gone.
        adView.setVisibility(View.GONE);

        if(!BillingUtils.isPremiumAccount(db.getUser())) {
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

                // The first close, by any means, sets the learned flag that stops the automatic
                // opening below.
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
            // Opens on each creation until the learned flag has been set.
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

        // Four codes are requested, with no goals entry, and navigateThroughMenu has no goals case
        // either; the order of the returned list sets the position keys.
        List<MenuUtils.MenuItemType> menuItems = MenuUtils.MenuItemType.getMenuItemsByCodes(ConstantsHandler.MENU_ITEM_HOME,
                ConstantsHandler.MENU_ITEM_UPGRADE, ConstantsHandler.MENU_ITEM_CONTACT, ConstantsHandler.MENU_ITEM_LOGOUT);
        int index = 0;

        for (MenuUtils.MenuItemType menuItemType : menuItems) {
            MenuItemModel menuItemModel = new MenuItemModel();

            menuItemModel.setImageResource(menuItemType.getImgRes());
            menuItemModel.setStringResource(menuItemType.getNameRes());
            menuItemModel.setItemCode(menuItemType.getCode());

            // For example, the first returned item gets key 0; LinkedHashMap keeps that order for
            // the adapter.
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
}
