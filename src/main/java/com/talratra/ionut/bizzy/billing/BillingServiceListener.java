/*
 * Outcome callbacks for binding to the billing service: the connect timed out, the service
 * interface is ready, or the connection was lost.
 */
package com.talratra.ionut.bizzy.billing;

import com.android.vending.billing.IInAppBillingService;

public interface BillingServiceListener {
	void onServiceFailedToConnect();

	void onServiceConnected(IInAppBillingService inAppBillingService);

	void onServiceDisconnected();
}
