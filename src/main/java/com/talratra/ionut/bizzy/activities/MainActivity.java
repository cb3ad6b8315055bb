/*
 * Hosts the app's main screen: it puts the business plans fragment in the container, builds a side
 * drawer whose rows open goals, purchases, a contact email or logout, and shows a banner ad to
 * non-premium users. On creation it starts UpdateDataService when the launch intent carries the
 * retry extra, or when the stored next-sync date is missing or older than today. The service
 * reports back through ACTION_NOTIFY_STATE broadcasts, which UpdateDataBroadcastReceiver passes to
 * manageUpdateDataByStatus. That method drives an optional progress dialog and an optional custom
 * notification under one fixed id, and posts sync events on the shared Otto bus. The receiver is
 * registered in onCreate before the service starts, so early status broadcasts reach it, and it is
 * unregistered in onDestroy.
 */
package com.talratra.ionut.bizzy.activities;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RemoteViews;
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
import com.talratra.ionut.bizzy.fragments.BusinessPlansFragment;
import com.talratra.ionut.bizzy.models.MenuItemModel;
import com.talratra.ionut.bizzy.models.event.DataSyncEvent;
import com.talratra.ionut.bizzy.models.event.DataSyncStartedEvent;
import com.talratra.ionut.bizzy.services.UpdateDataService;
import com.talratra.ionut.bizzy.utils.AdUtils;
import com.talratra.ionut.bizzy.utils.BusProvider;
import com.talratra.ionut.bizzy.utils.ConstantsHandler;
import com.talratra.ionut.bizzy.utils.DateUtils;
import com.talratra.ionut.bizzy.utils.EnumTypes;
import com.talratra.ionut.bizzy.utils.Logging;
import com.talratra.ionut.bizzy.utils.MenuUtils;
import com.talratra.ionut.bizzy.utils.NetworkUtils;
import com.talratra.ionut.bizzy.utils.NotificationUtils;
import com.talratra.ionut.bizzy.utils.SharedPrefsManager;
import com.squareup.otto.Bus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends AppCompatActivity {

	/**
	 * Upper bound for both the dialog and the notification progress bars, so progress extras act
	 * as percentages: a progress of 42 shows "42%" and "42/100".
	 */
	private static final int PROGRESS_DIALOG_MAX = 100;
	/**
	 * One fixed id, so each status update replaces or cancels the same notification instead of
	 * stacking new ones.
	 */
	private static final int NOTIFICATION_ID_UPDATE = 16834;

	private Bus bus = null;
	private DatabaseHandler db = null;
	private SharedPrefsManager prefsManager = null;
	/**
	 * Created only on a Started status with the dialog extra set. Later statuses check that it is
	 * non-null and showing before they touch it.
	 */
	private ProgressDialog downloadingDialog = null;
	/**
	 * Keyed by list position 0..n-1 in insertion order, so navigateThroughMenu can map a clicked
	 * row straight to its item code.
	 */
	private Map<Integer, MenuItemModel> menuItemsList;
	/**
	 * Null until the first registration. The null check in registerUpdateDataBroadcastReceiver
	 * keeps a second call from registering another receiver.
	 */
	private UpdateDataBroadcastReceiver updateDataBroadcastReceiver = null;
	@BindView(R.id.nav_main_view) NavigationView mNavigationView;
	@BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
	@BindView(R.id.nav_list_view) ListView mDrawerListView;
	@BindView(R.id.toolbar) Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_main);

		db = DatabaseHandler.getInstance(this);
		prefsManager = SharedPrefsManager.getInstance(this);
		// Views must be bound before the code below uses mToolbar, mDrawerLayout or
		// mDrawerListView, or those fields are still null.
		ButterKnife.bind(this);

		// init bus service
		bus = BusProvider.getInstance();
		// The same bus instance is used later to post DataSyncStartedEvent and DataSyncEvent to
		// whatever objects are registered on it.
		bus.register(this);

		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);

		// create side navigation and its drawer menu
		initNavigationDrawer();
		initDrawerMenu();

		mToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_navigation));

		// replace removes any fragment the container already holds, so only one plans fragment
		// ends up in it.
		getSupportFragmentManager().beginTransaction().replace(R.id.container_layout,
				new BusinessPlansFragment(), ConstantsHandler.TAG_FRAGMENT_PLANS).commit();

		// init update data service
		registerUpdateDataBroadcastReceiver(UpdateDataService.ACTION_NOTIFY_STATE);
		// Stays false if the extra is absent or reading it throws, so the normal date check then
		// runs.
		boolean isRetryUpdate = false;
		try {
			isRetryUpdate = getIntent().getBooleanExtra(ConstantsHandler.INTENT_EXTRA_IS_NOTIFICATION_RETRY, false);
		} catch(Exception e) {
		}
		finally {
			// A retry launch skips the date check and syncs at once. Both branches start the
			// service silently, with no dialog and no notification.
			if(isRetryUpdate) {
				registerUpdateDataService(false, false);
			} else {
				String nextSyncDate = prefsManager.getLastUpdateDate(SharedPrefsManager.NEXT_SYNC_DATE);
				String currentDate = DateUtils.getAdjustedDateByDay(DateUtils.DATE_FORMAT_DB, 0);
				// Syncs when no next-sync date has been stored yet, or when today, in the database
				// date format, counts as newer than the stored date according to
				// DateUtils.isDateNewer.
				if (nextSyncDate == null || DateUtils.isDateNewer(currentDate, nextSyncDate, DateUtils.DATE_FORMAT_DB)) {
					registerUpdateDataService(false, false);
				}
			}
		}

		// Cleared again in onDestroy, so other code reading this flag can tell whether this screen
		// is alive.
		prefsManager.setFlag(SharedPrefsManager.MAIN_ACTIVITY_RUNNING, true);

		AdView adView = findViewById(R.id.banner_ad_view);
		// Hidden until onAdLoaded fires, so premium users and failed loads never show an empty
		// banner slot.
		adView.setVisibility(View.GONE);
		// The ad SDK is initialised and a request is made only for accounts that BillingUtils does
		// not treat as premium.
		if(!BillingUtils.isPremiumAccount(db.getUser())) {
			MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));
			adView.loadAd(AdUtils.initAdRequest());
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the single registration made in onCreate.
		unregisterReceiver(updateDataBroadcastReceiver);
		prefsManager.setFlag(SharedPrefsManager.MAIN_ACTIVITY_RUNNING, false);
	}

	@Override
	public void onBackPressed() {
		if(mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			// exit app ? [Yes][No] when there is nothing left on the back stack
			if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setMessage(R.string.dialog_message_exit_app);
				dialogBuilder.setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						MainActivity.this.finish();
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
			} else {
				// Lets the default handling pop the top back-stack entry. The exit dialog only
				// appears when the stack is empty.
				super.onBackPressed();
			}
		}

	}

	private void initNavigationDrawer() {
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
				this,
				mDrawerLayout,
				mToolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);

				// Set the flag value indicating that the user has learned about the navigation drawer
				prefsManager.setNavigationDrawerLearned();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		mDrawerLayout.addDrawerListener(drawerToggle);
		// Brings the toggle icon in line with the drawer's current state. onCreate then replaces
		// the toolbar's navigation icon with a custom drawable.
		drawerToggle.syncState();

		// If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer
		if (!prefsManager.isNavigationDrawerLearned()) {
			// Closing the drawer marks it as learned in onDrawerClosed, so this auto-open repeats
			// on each launch until the user first closes it.
			mDrawerLayout.openDrawer(mNavigationView);
		}
	}

	private void initDrawerMenu() {
		// click listener for side navigation drawer list view items
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		menuItemsList = new LinkedHashMap<>();
		// The loop keeps the returned order, so row i in the list view maps to the i-th returned
		// menu type and its code.
		List<MenuUtils.MenuItemType> menuItems = MenuUtils.MenuItemType.getMenuItemsByCodes(
				ConstantsHandler.MENU_ITEM_GOALS,
				ConstantsHandler.MENU_ITEM_UPGRADE,
				ConstantsHandler.MENU_ITEM_CONTACT,
				ConstantsHandler.MENU_ITEM_LOGOUT);
		int index = 0;
		for(MenuUtils.MenuItemType menuItemType : menuItems) {
			MenuItemModel menuItemModel = new MenuItemModel();
			menuItemModel.setImageResource(menuItemType.getImgRes());
			menuItemModel.setStringResource(menuItemType.getNameRes());
			menuItemModel.setItemCode(menuItemType.getCode());
			menuItemsList.put(index++, menuItemModel);
		}
		NavigationDrawerListViewAdapter navigationDrawerListViewAdapter = new NavigationDrawerListViewAdapter(this, menuItemsList);
		mDrawerListView.setAdapter(navigationDrawerListViewAdapter);
		// also set the version of the app
		try {
			TextView versionLabel = findViewById(R.id.nav_version_text);
			// Flag 0 requests no extra package details; only the version name and code are needed.
			// A NameNotFoundException is only printed, and the label then keeps its layout text.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pInfo.versionName;
			int versionCode = pInfo.versionCode;
			if(versionLabel != null) {
				// The label reads "Version: <name> (Code: <number>)", with digits formatted for
				// the default locale.
				versionLabel.setText(String.format(Locale.getDefault(), "Version: %s (Code: %d)", versionName, versionCode));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void selectItem(int position) {
		if(mDrawerListView != null) {
			// Marks the row as checked so the list shows the selection.
			mDrawerListView.setItemChecked(position, true);

			// Navigation runs only when the list view exists. The drawer below is closed in either
			// case.
			navigateThroughMenu(position);
		}
		if(mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
	}

	private void navigateThroughMenu(int position) {
		// position comes from the list click and matches a key put in initDrawerMenu.
		MenuItemModel menuItem = menuItemsList.get(position);
		String menuItemTag = menuItem.getItemCode();

		// A code that matches none of the cases does nothing beyond closing the drawer.
		switch (menuItemTag) {
			case ConstantsHandler.MENU_ITEM_GOALS :
				MenuUtils.showGoals(this);
				break;
			case ConstantsHandler.MENU_ITEM_UPGRADE :
				MenuUtils.showPurchasesActivity(this);
				break;
			case ConstantsHandler.MENU_ITEM_CONTACT :
				MenuUtils.sendEmail(this);
				break;
			case ConstantsHandler.MENU_ITEM_LOGOUT :
				MenuUtils.logOut(this);
				break;
		}
	}

	/**
	 * manageUpdateDataByStatus reads these same two keys from each status broadcast to decide
	 * whether to drive the dialog and the notification. Every current caller passes false for
	 * both.
	 */
	private synchronized void registerUpdateDataService(boolean isWithDialog, boolean isWithNotification) {
		Intent service = new Intent(this, UpdateDataService.class);
		service.putExtra(UpdateDataService.EXTRA_PARAM_SHOW_DIALOG, isWithDialog);
		service.putExtra(UpdateDataService.EXTRA_PARAM_SHOW_NOTIFICATION, isWithNotification);

		this.startService(service);
	}

	/**
	 * Each given action is added to one filter. In onCreate, only ACTION_NOTIFY_STATE is passed.
	 */
	private synchronized void registerUpdateDataBroadcastReceiver(final String... actions) {
		if(updateDataBroadcastReceiver == null) {
			IntentFilter pushFilter = new IntentFilter();
			for (String action : actions) {
				pushFilter.addAction(action);
			}
			// A filter that lists CATEGORY_DEFAULT still matches broadcasts that carry no
			// category, as well as those that carry only DEFAULT.
			pushFilter.addCategory(Intent.CATEGORY_DEFAULT);
			updateDataBroadcastReceiver = new UpdateDataBroadcastReceiver();
			registerReceiver(updateDataBroadcastReceiver, pushFilter);
		}
	}

	/**
	 * Reacts to one service status. Missing dialog or notification extras default to false, so
	 * such a broadcast only affects the bus events. NoNetwork posts no bus event at all.
	 */
	private void manageUpdateDataByStatus(EnumTypes.UpdateStatus updateStatus, Intent intent) {
		boolean isWithDialog = intent.getBooleanExtra(UpdateDataService.EXTRA_PARAM_SHOW_DIALOG, false);
		boolean isWithNotification = intent.getBooleanExtra(UpdateDataService.EXTRA_PARAM_SHOW_NOTIFICATION, false);
		switch (updateStatus) {
			// With the dialog flag set, shows the no-internet dialog and closes any progress
			// dialog still open. With the notification flag set, cancels the update notification.
			case NoNetwork :
				if(isWithDialog) {
					NetworkUtils.showNoInternetConnectionDialog(this);
					if(downloadingDialog != null && downloadingDialog.isShowing()) {
						downloadingDialog.dismiss();
					}
				}
				if(isWithNotification) {
					NotificationUtils.getNotificationManager(this).cancel(NOTIFICATION_ID_UPDATE);
				}
				break;
			case Started :
				if(isWithDialog) {
					// A new dialog is built on each Started status. Cancelable lets the user
					// dismiss it, after which later statuses find it not showing and leave it
					// alone.
					downloadingDialog = new ProgressDialog(this);
					downloadingDialog.setTitle(getString(R.string.dialog_title_wait));
					downloadingDialog.setMessage(getString(R.string.dialog_message_connecting));
					downloadingDialog.setMax(PROGRESS_DIALOG_MAX);
					downloadingDialog.setProgress(0);
					downloadingDialog.setCancelable(true);
					downloadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					downloadingDialog.show();
				}
				if(isWithNotification) {
					addUpdateDataNotification();
				}
				try {
					// Any exception from posting is printed and swallowed, so status handling
					// carries on.
					bus.post(new DataSyncStartedEvent());
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			case InProgress :
				// A missing or zero progress changes nothing. A progress of 37 sets the dialog bar
				// to 37 of 100 and the notification to "37%" and "37/100".
				int progress = intent.getIntExtra(UpdateDataService.EXTRA_PARAM_UPDATE_PROGRESS, 0);
				if(progress > 0 && isWithDialog && downloadingDialog != null && downloadingDialog.isShowing()) {
					downloadingDialog.setProgress(progress);
					String dialogMessage = intent.getStringExtra(UpdateDataService.EXTRA_PARAM_DIALOG_MESSAGE);
					if(StringUtils.isNotBlank(dialogMessage)) {
						downloadingDialog.setMessage(dialogMessage);
					}
				}
				if(progress > 0 && isWithNotification) {
					// The layout is rebuilt from scratch on each update. Posting it under the same
					// id replaces the earlier notification.
					RemoteViews remoteViewsInProgress = new RemoteViews(getPackageName(), R.layout.notification_layout_update_data);
					remoteViewsInProgress.setTextViewText(R.id.notification_title, getString(R.string.dialog_title_wait));
					String dialogMessage = intent.getStringExtra(UpdateDataService.EXTRA_PARAM_DIALOG_MESSAGE);
					if(StringUtils.isBlank(dialogMessage)) {
						remoteViewsInProgress.setTextViewText(R.id.notification_message, getString(R.string.dialog_message_connecting));
					} else {
						remoteViewsInProgress.setTextViewText(R.id.notification_message, dialogMessage);
					}
					remoteViewsInProgress.setProgressBar(R.id.notification_progress_bar, PROGRESS_DIALOG_MAX, progress, false);
					remoteViewsInProgress.setTextViewText(R.id.notification_progress_percentage, String.valueOf(progress) + "%");
					remoteViewsInProgress.setTextViewText(R.id.notification_progress_numbers, String.valueOf(progress) + "/" + String.valueOf(PROGRESS_DIALOG_MAX));
					remoteViewsInProgress.setViewVisibility(R.id.notification_progress_view, View.VISIBLE);
					// Retry actions stay hidden while the download runs.
					remoteViewsInProgress.setViewVisibility(R.id.notification_actions, View.GONE);
					Notification notificationInProgress = NotificationUtils.getNotificationWithRemoteView(this, remoteViewsInProgress);
					NotificationUtils.getNotificationManager(this).notify(NOTIFICATION_ID_UPDATE, notificationInProgress);
				}
				break;
			case Success :
				// On success, the dialog and notification are removed, then a DataSyncEvent
				// carries the plans freshly read from the database.
				if(isWithDialog && downloadingDialog != null && downloadingDialog.isShowing()) {
					downloadingDialog.dismiss();
				}
				if(isWithNotification) {
					NotificationUtils.getNotificationManager(this).cancel(NOTIFICATION_ID_UPDATE);
				}
				try {
					bus.post(new DataSyncEvent(db.getBusinessPlanModels()));
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			case Failed :
				if(isWithDialog && downloadingDialog != null && downloadingDialog.isShowing()) {
					downloadingDialog.dismiss();
				}
				if(isWithNotification) {
					RemoteViews remoteViewsFailed = new RemoteViews(getPackageName(), R.layout.notification_layout_update_data);
					remoteViewsFailed.setTextViewText(R.id.notification_title, getString(R.string.dialog_title_download_incomplete));
					remoteViewsFailed.setTextViewText(R.id.notification_message, getString(R.string.dialog_message_download_incomplete));
					// A max of 0 empties the bar. The progress view is hidden and the actions row
					// with the retry button is shown instead.
					remoteViewsFailed.setProgressBar(R.id.notification_progress_bar, 0, 0, false);
					remoteViewsFailed.setViewVisibility(R.id.notification_actions, View.VISIBLE);
					remoteViewsFailed.setTextViewText(R.id.notification_progress_percentage, "100%");
					remoteViewsFailed.setTextViewText(R.id.notification_progress_numbers, "100/100");
					remoteViewsFailed.setViewVisibility(R.id.notification_progress_view, View.GONE);

					// Carries the same retry extra that onCreate looks for in its launch intent.
					Intent retryIntent = new Intent(ConstantsHandler.ACTION_RETRY_UPLOAD);
					retryIntent.putExtra(ConstantsHandler.INTENT_EXTRA_IS_NOTIFICATION_RETRY, true);
					retryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The request code is the current time cast to int, so this PendingIntent is
					// kept apart from ones made with other request codes. FLAG_UPDATE_CURRENT
					// refreshes the extras if one matches.
					PendingIntent pendingIntentRetry =
							PendingIntent.getBroadcast(this, (int)System.currentTimeMillis(), retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViewsFailed.setOnClickPendingIntent(R.id.notification_retry, pendingIntentRetry);
					Notification notificationFailed = NotificationUtils.getNotificationWithRemoteView(this, remoteViewsFailed);
					NotificationUtils.getNotificationManager(this).notify(NOTIFICATION_ID_UPDATE, notificationFailed);
				}
				// Posted even on failure, so subscribers refresh with whatever plans the database
				// holds.
				bus.post(new DataSyncEvent(db.getBusinessPlanModels()));
				break;
		}
	}

	/**
	 * Posts the starting state of the update notification at 0%. InProgress statuses later replace
	 * it under the same id.
	 */
	private void addUpdateDataNotification() {
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout_update_data);
		contentView.setTextViewText(R.id.notification_title, getString(R.string.dialog_title_wait));
		contentView.setTextViewText(R.id.notification_message, getString(R.string.dialog_message_connecting));
		contentView.setProgressBar(R.id.notification_progress_bar, PROGRESS_DIALOG_MAX, 0, false);
		contentView.setTextViewText(R.id.notification_progress_percentage, "0%");
		contentView.setTextViewText(R.id.notification_progress_numbers, "0/" + String.valueOf(PROGRESS_DIALOG_MAX));
		contentView.setViewVisibility(R.id.notification_progress_view, View.VISIBLE);
		contentView.setViewVisibility(R.id.notification_actions, View.GONE);
		Notification notification = NotificationUtils.getNotificationWithRemoteView(this, contentView);
		NotificationUtils.getNotificationManager(this).notify(NOTIFICATION_ID_UPDATE, notification);
	}

	// BROADCAST RECEIVERS
	public class UpdateDataBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Only ACTION_NOTIFY_STATE broadcasts with a readable status extra reach
		 * manageUpdateDataByStatus. Other actions and missing statuses are only logged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Null context or intent is ignored.
			if(context != null && intent != null) {
				switch (intent.getAction()) {
					case UpdateDataService.ACTION_NOTIFY_STATE :
						EnumTypes.UpdateStatus updateStatus = null;
						try {
							// The cast sits inside the try, so an extra of the wrong type leaves
							// the status null and gets logged instead of crashing the receiver.
							updateStatus = (EnumTypes.UpdateStatus)intent.
									getSerializableExtra(UpdateDataService.EXTRA_PARAM_UPDATE_STATUS);
						} catch (Exception e) {}
						if(updateStatus == null) {
							Logging.info("UpdateService", "Must broadcast status extra!");
						} else {
							Logging.info("UpdateServiceReceiver", "Received status from the intent service: " + updateStatus.name());
							manageUpdateDataByStatus(updateStatus, intent);
						}
						break;
					default:
						Logging.info("UpdateServiceReceiver", "Not the right action! Received action: " + intent.getAction());
				}
			}
		}
	}

	public class NotificationBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Starts a silent sync for any broadcast it receives, without checking the action.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			registerUpdateDataService(false, false);
		}
	}
}
