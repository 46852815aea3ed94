package org.evvonia.risk.riskahead;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.evvonia.risk.riskahead.adapter.ScreenPagerAdapter;
import org.evvonia.risk.riskahead.fragment.SubscriptionItemFragment;
import org.evvonia.risk.riskahead.helper.AppController;
import org.evvonia.risk.riskahead.helper.BaseActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's subscription products, one page each, and their purchase. A purchase the store
 * reports paid is sent to the server; the user's subscription flags are then read back from the
 * server's user record.
 */
public class SubscriptionsActivity extends BaseActivity {

    static final String TAG = "SubscriptionsActivity";
    static final String[] PRODUCT_IDS = {"pro_no_ads_yearly", "pro_extra_functions_yearly"};
    static final int REQUEST_PURCHASE = 1001;

    public IInAppBillingService billingService;
    BillingConnector billingConnector;
    ViewPager viewPager;
    ScreenPagerAdapter pagerAdapter;
    final List<JSONObject> products = new ArrayList<>();
    final List<String> ownedProducts = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_subscriptions;
    }

    @Override
    protected String getScreenTitle() {
        return getResources().getString(R.string.navigation_subscriptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifySessionAndNetwork();

        viewPager = findViewById(R.id.pager_subscriptions);
        // A page's views exist only once the pager has made them, which may be after the products
        // arrive: each page is filled as its view is made.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                bindPages();
            }
        }, false);
        billingConnector = new BillingConnector(this);
        billingConnector.bind();
    }

    @Override
    protected void onDestroy() {
        billingConnector.unbind();
        super.onDestroy();
    }

    /**
     * Asks the store which subscriptions the user owns. The server holds what they grant, so owned
     * ones make the user's flags be read again from there.
     */
    void loadPurchases() {
        ownedProducts.clear();
        try {
            Bundle owned = billingService.getPurchases(3, getPackageName(), "subs", null);
            if (owned.getInt("RESPONSE_CODE") == 0) {
                ownedProducts.addAll(owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
            }
        } catch (RemoteException e) {
            Crashlytics.logException(e);
        }
        Log.d(TAG, "Purchases found: " + ownedProducts);
        if (!ownedProducts.isEmpty()) {
            requestUserFlags();
        }
    }

    /**
     * Asks the store for the details of the subscription products and shows one page each.
     */
    void loadProducts() {
        products.clear();
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList(PRODUCT_IDS)));
        try {
            Bundle details = billingService.getSkuDetails(3, getPackageName(), "subs", query);
            if (details.getInt("RESPONSE_CODE") == 0) {
                for (String product : details.getStringArrayList("DETAILS_LIST")) {
                    products.add(new JSONObject(product));
                }
            }
        } catch (RemoteException | JSONException e) {
            Crashlytics.logException(e);
        }

        pagerAdapter = new ScreenPagerAdapter(getSupportFragmentManager(), products.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        bindPages();
    }

    /** Fills each page whose views the pager has made. */
    private void bindPages() {
        for (int i = 0; i < products.size(); i++) {
            SubscriptionItemFragment page = (SubscriptionItemFragment) pagerAdapter.getItem(i);
            if (page.getView() != null) {
                page.bindSubscription(products.get(i));
            }
        }
    }

    void onPageChanged(int position) {
        Log.d(TAG, "Subscription page: " + position);
    }

    public void purchaseSubscription(String productId) {
        try {
            Bundle buy = billingService.getBuyIntent(3, getPackageName(), productId, "subs", userDetails.get("uid"));
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            if (buy.getInt("RESPONSE_CODE") == 0 && buyIntent != null) {
                startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_PURCHASE, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Crashlytics.logException(e);
        }
        showToast(getString(R.string.txt_purchase_notcompleted));
    }

    /**
     * The store's answer to a buy intent: INAPP_PURCHASE_DATA holds the paid purchase.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PURCHASE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == 0 && data.getStringExtra("INAPP_PURCHASE_DATA") != null) {
            try {
                String productId = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId");
                for (JSONObject product : products) {
                    if (product.getString("productId").equals(productId)) {
                        reportPurchase(product);
                        return;
                    }
                }
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
        }
        showToast(getString(R.string.txt_purchase_notcompleted));
    }

    private void reportPurchase(JSONObject product) throws JSONException {
        showProgress();
        PurchaseRequest purchaseRequest = new PurchaseRequest(this, Request.Method.POST, "https://www.service-host.example/api/v1/auth/subscriptions/purchase/",
                (Response.Listener<String>) (String response) -> {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        if (!jObj.getBoolean("error")) {
                            requestSubscription(jObj.getJSONObject("msg").getString("id"));
                            return;
                        }
                        Crashlytics.log(Log.ERROR, TAG, "Error reporting purchase (Server returned error): " + jObj.getString("error_msg"));
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                    hideProgress();
                    showToast(getString(R.string.txt_errormsg_purchase));
                }, this::onRequestError,
                product.getString("productId"), product.getString("type"), product.getString("price_amount_micros"), product.getString("price_currency_code"));
        AppController.getInstance().addToRequestQueue(purchaseRequest, "purchasesubscription");
    }

    /**
     * Reads back the subscription the server stored for the purchase before the user's flags.
     */
    private void requestSubscription(String subId) {
        SubscriptionRequest subscriptionRequest = new SubscriptionRequest(this, Request.Method.POST, "https://www.service-host.example/api/v1/auth/subscriptions/get/",
                (Response.Listener<String>) (String response) -> {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        if (!jObj.getBoolean("error")) {
                            Log.d(TAG, "Subscription stored: " + jObj.getJSONObject("msg").getString("productId"));
                            hideProgress();
                            showToast(getString(R.string.txt_purchase_success));
                            requestUserFlags();
                            return;
                        }
                        Crashlytics.log(Log.ERROR, TAG, "Error getting subscription (Server returned error): " + jObj.getString("error_msg"));
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                    hideProgress();
                    showToast(getString(R.string.txt_errormsg_purchase));
                }, this::onRequestError, subId);
        AppController.getInstance().addToRequestQueue(subscriptionRequest, "getsubscription");
    }

    /**
     * The flags follow the user's subscriptions on the server: "extra_functions" is premium,
     * "no_ads" is ad-free.
     */
    private void requestUserFlags() {
        UserRequest userRequest = new UserRequest(this, Request.Method.POST, "https://www.service-host.example/api/v1/auth/users/get/",
                (Response.Listener<String>) (String response) -> {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        if (!jObj.getBoolean("error")) {
                            JSONArray subs = jObj.getJSONObject("user").getJSONArray("subs");
                            boolean premium = false;
                            boolean ads = false;
                            for (int i = 0; i < subs.length(); i++) {
                                premium |= subs.getJSONObject(i).getString("productId").contains("extra_functions");
                                ads |= subs.getJSONObject(i).getString("productId").contains("no_ads");
                            }
                            session.setSubsPremium(premium);
                            session.setSubsNoAds(ads);
                            return;
                        }
                        Crashlytics.log(Log.ERROR, TAG, "Error getting user (Server returned error): " + jObj.getString("error_msg"));
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                    }
                    showCouldNotRetrieveError();
                }, this::onRequestError, userDetails.get("uid"));
        AppController.getInstance().addToRequestQueue(userRequest, "getuser");
    }

    private void onRequestError(VolleyError error) {
        Crashlytics.log(Log.ERROR, TAG, "Subscription request failed: " + error.getMessage());
        hideProgress();
        showCouldNotRetrieveError();
    }
}
