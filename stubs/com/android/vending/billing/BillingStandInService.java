// Stand-in for the Google Play billing service: lists the requested products and answers that nothing is bought.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BillingStandInService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return new BillingBinder();
    }

    // Answers as for an account that has bought nothing; a purchase is never started.
    public static class BillingBinder extends IInAppBillingService.Stub {

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> productIds = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (productIds != null) {
                // Every requested id gets a product at the same fixed price. Google Play lists
                // only products configured for the app and omits unknown ids.
                for (String productId : productIds) {
                    details.add(getProductDetails(productId, type));
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            // Google Play answers code 0 with a BUY_INTENT for a purchasable product. This answers
            // code 1, user canceled, with no intent.
            result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return result;
        }

        // a product listed at the price the app reports for its upgrade (0.99 GBP)
        private static String getProductDetails(String productId, String type) {
            try {
                JSONObject product = new JSONObject();
                product.put("productId", productId);
                product.put("type", type);
                product.put("price", "\u00a30.99");
                product.put("price_amount_micros", 990000L);
                product.put("price_currency_code", "GBP");
                product.put("title", productId);
                product.put("description", "");
                return product.toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
