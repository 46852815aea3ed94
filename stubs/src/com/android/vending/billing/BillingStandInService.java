// Stand-in for the Google Play store's billing service (bound with the action
// com.android.vending.billing.InAppBillingService.BIND), which no machine here has: it lists the
// app's two subscription products and answers unpaid, so no purchase is ever made or found.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class BillingStandInService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Store();
    }

    /** The store's answers. Response codes as Google Play's: 0 OK, 1 user canceled. */
    public static class Store extends IInAppBillingService.Stub {

        static final String[][] PRODUCTS = {
                {"pro_no_ads_yearly", "No ads", "One year without advertisements.", "1.99", "1990000"},
                {"pro_extra_functions_yearly", "Premium", "One year of extra functions: larger notification radius and a chosen notification location.", "4.99", "4990000"}};

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            for (String[] p : PRODUCTS) {
                if (asked != null && asked.contains(p[0])) {
                    details.add("{\"productId\":\"" + p[0] + "\",\"type\":\"subs\",\"title\":\"" + p[1] + "\",\"description\":\"" + p[2]
                            + "\",\"price\":\"EUR " + p[3] + "\",\"price_amount_micros\":" + p[4] + ",\"price_currency_code\":\"EUR\"}");
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        /** Unpaid: the buyer cancels, no buy intent is given. */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 1);
            return answer;
        }

        /** Unpaid: nothing is owned. */
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return answer;
        }
    }
}
