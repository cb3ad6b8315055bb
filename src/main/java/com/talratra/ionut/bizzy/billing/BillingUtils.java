/*
 * Static helpers over the Play Store in-app billing service, API version 3. bindService must run
 * first: it stores the connection and service interface in static fields that the query, purchase
 * and ownership methods share. A purchase goes through requestPurchaseItem, which launches the
 * store's buy flow for an activity result. The returned intent is then read with
 * capturePurchaseResponse and checked with isValidPurchase. isPremiumAccount reads only the user's
 * cached unlocked options and makes no service call.
 */
package com.talratra.ionut.bizzy.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.talratra.ionut.bizzy.models.UserModel;
import com.talratra.ionut.bizzy.utils.EnumTypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BillingUtils {

	/**
	 * These bundle keys and the "inapp" item type are names from the billing service protocol and
	 * must match it exactly.
	 */
	private static final String TAG_BUY_INTENT = "BUY_INTENT";
	public static final String PREMIUM_ACCOUNT_PRODUCT_ID = "com.bizzyplanner.bizzy.premium";
	private static final String TAG_RESPONSE = "RESPONSE_CODE";
	private static final String TAG_DETAILS = "DETAILS_LIST";
	private static final String TAG_ITEMS = "ITEM_ID_LIST";
	private static final String TAG_DETAILS_TYPE = "inapp";
	private static final String TAG_PURCHASED_ITEMS = "INAPP_PURCHASE_ITEM_LIST";
	private static final String TAG_PURCHASE_RESPONSE = "INAPP_PURCHASE_DATA";
	/**
	 * Sent as the developer payload with every buy request, and required back in the purchase
	 * response by isValidPurchase.
	 */
	private static final String PAYLOAD = "premium_upgrade";
	/**
	 * Request code for startIntentSenderForResult; the calling activity's onActivityResult must
	 * compare against it.
	 */
	public static final int INTENT_CODE_PURCHASE_PREMIUM = 4567;
	/**
	 * Set by the timeout runnable; once true, later connect and disconnect events are not
	 * forwarded, so the listener hears only the failure.
	 */
	private static boolean serviceFailedToConnect;
	private static ServiceConnection mServiceConn;
	/**
	 * Null until connected and after a disconnect. A null service shows up as an exception that
	 * each caller catches, giving an empty list, ServiceError or false.
	 */
	private static IInAppBillingService mService;

	public static void bindService(final Activity activity, final BillingServiceListener listener) {
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		serviceFailedToConnect = false;

		// report a failure if the service does not connect within 15 seconds
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				serviceFailedToConnect = true;
				listener.onServiceFailedToConnect();
			}
		};
		handler.postDelayed(runnable, 15000);

		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Cancels the pending 15 s timeout, so a disconnect is never also reported as a
				// connect failure.
				handler.removeCallbacks(runnable);
				mService = null;
				if (!serviceFailedToConnect) {
					listener.onServiceDisconnected();
				}
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Cancels the timeout; if it has already fired, the connection is stored but the
				// listener is not told.
				handler.removeCallbacks(runnable);
				mService = IInAppBillingService.Stub.asInterface(service);
				if (!serviceFailedToConnect) {
					listener.onServiceConnected(mService);
				}
			}
		};

		activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public static void unbindService(Activity activity) {
		if (mServiceConn != null) {
			try {
				// Android throws if this connection is not currently bound, for example on a
				// second unbind, so the exception is caught and only printed.
				activity.unbindService(mServiceConn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static List<PurchaseInfoModel> getAvailablePurchases(Activity activity) {
		List<String> skuList = new ArrayList<String>();
		skuList.add(PREMIUM_ACCOUNT_PRODUCT_ID);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(TAG_ITEMS, (ArrayList<String>) skuList);

		try {
			Bundle skuDetails = mService.getSkuDetails(3, activity.getPackageName(), TAG_DETAILS_TYPE, querySkus);

			int response = skuDetails.getInt(TAG_RESPONSE);
			List<PurchaseInfoModel> availablePurchaseModels = new ArrayList<>();
			// A response code of 0 means OK; any other code gives an empty list, just like having
			// no products.
			if (response == 0) {
				ArrayList<String> responseList
						= skuDetails.getStringArrayList(TAG_DETAILS);

				if (responseList != null && !responseList.isEmpty()) {
					for (String thisResponse : responseList) {
						// Each entry is a JSON object describing one product, parsed into its own
						// model.
						PurchaseInfoModel purchaseInfoModel = new Gson().fromJson(thisResponse, PurchaseInfoModel.class);
						availablePurchaseModels.add(purchaseInfoModel);
					}
				}
			}
			return availablePurchaseModels;
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * Successful means only that the store's buy screen was launched; the purchase result comes
	 * later through onActivityResult.
	 */
	public static EnumTypes.PurchaseStatus requestPurchaseItem(Activity activity, String purchaseId) {
		Bundle buyIntentBundle;

		try {
			buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), purchaseId, TAG_DETAILS_TYPE, PAYLOAD);
		} catch (Exception e) {
			e.printStackTrace();
			//error to request purchase from the billing service
			return EnumTypes.PurchaseStatus.ServiceError;
		}

		try {
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(TAG_BUY_INTENT);
			if (pendingIntent != null && pendingIntent.getIntentSender() != null) {
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), INTENT_CODE_PURCHASE_PREMIUM, new Intent(), 0, 0, 0);
				//successful
				return EnumTypes.PurchaseStatus.Successful;
			} else {
				//no buy intent was returned
				return EnumTypes.PurchaseStatus.Failed;
			}
		} catch (Exception e) {
			//error to start the purchase intent
			e.printStackTrace();
			return EnumTypes.PurchaseStatus.IntentError;
		}
	}

	public static PurchaseResponseModel capturePurchaseResponse(Intent data) {
		String purchaseJsonData = data.getStringExtra(TAG_PURCHASE_RESPONSE);
		return new Gson().fromJson(purchaseJsonData, PurchaseResponseModel.class);
	}

	public static boolean isValidPurchase(PurchaseResponseModel purchaseResponseModel, String productId) {
		// StringUtils.equals is null-safe. A purchase is valid only when the product id matches,
		// the state is "0" (purchased) and the payload is "premium_upgrade"; a state of "1" gives
		// false.
		return StringUtils.equals(purchaseResponseModel.getProductId(), productId) && StringUtils.equals(purchaseResponseModel.getPurchaseState(), "0") && StringUtils.equals(purchaseResponseModel.getDeveloperPayload(), PAYLOAD);
	}

	public static boolean getOwnedPurchase(Activity activity, String purchaseId) {
		try {
			// A null continuation token asks for the first page of owned items, so only that page
			// is checked.
			Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(), TAG_DETAILS_TYPE, null);
			int response = ownedItems.getInt(TAG_RESPONSE);
			boolean isOwnedProduct = false;

			if (response == 0) {
				ArrayList<String> ownedSkus =
						ownedItems.getStringArrayList(TAG_PURCHASED_ITEMS);

				if (ownedSkus != null && ownedSkus.contains(purchaseId)) {
					isOwnedProduct = true;
				}
			}
			return isOwnedProduct;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isPremiumAccount(UserModel userModel) {
		boolean isPremiumAccount = false;
		// Null users and users with no options are reported as not premium without looking
		// anything up.
		if (userModel != null && !userModel.getUnlockedOptions().isEmpty()) {
			try {
				for (Integer cachedUnlockedOption : userModel.getUnlockedOptions()) {
					EnumTypes.UserUnlockedOption userUnlockedOption
							= EnumTypes.UserUnlockedOption.getUserUnlockedOptionByCode(cachedUnlockedOption);

					// Premium means at least one cached option maps to FullBusinessPlan; the loop
					// stops at the first match.
					if (userUnlockedOption == EnumTypes.UserUnlockedOption.FullBusinessPlan) {
						isPremiumAccount = true;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isPremiumAccount;
	}
}
