/*
 * Tests SubscriptionsActivity's product pages and purchase flow for a user "bobby" logged in at a
 * RestStandIn server. Each test binds the activity to a chosen billing binder: either the
 * BillingStandInService one, whose purchase does not complete, or PaidStore, whose buy request
 * yields a purchase intent. Results are checked in three places: the toast, the premium and no-ads
 * flags in LocationStore, and the subs list the server returns for the user.
 */
package org.evvonia.risk.riskahead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.BillingStandInService;

import org.evvonia.risk.riskahead.adapter.ScreenPagerAdapter;
import org.evvonia.risk.riskahead.helper.LocationStore;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import riskserver.RestStandIn;

/**
 * Issue 12: the subscriptions screen against the billing stand-in (unpaid) and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsActivityTest {
    /**
     * A new server is started before each test and stopped after it, so no user or subscription
     * carries over between tests.
     */
    private RestStandIn server;
    private JSONObject user;
    private LocationStore store;

    /** A store that answers paid: it lives among the tests only. */
    static class PaidStore extends BillingStandInService.Store {
        /**
         * Answers every buy request with response code 0 and a pending intent under BUY_INTENT
         * that carries the requested sku. This is what makes the activity send an intent-sender
         * request.
         */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        user = TestSupport.loginUser(server, "bobby", "bobby@example.org", "secret123");
        store = new LocationStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Robolectric runs no bound service itself: the app's binding is served the store's binder. */
    private static SubscriptionsActivity open(IBinder billing) {
        // Maps the BillingStandInService component to the given binder so the activity's
        // bindService connects to it; this must happen before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BillingStandInService.class), billing);
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        // Lets the service connection and other posted work run, so the pages are filled before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static IBinder standIn() {
        // Builds the service with Robolectric and returns the binder its onBind gives for a null
        // intent.
        return Robolectric.setupService(BillingStandInService.class).onBind(null);
    }

    private static View page(SubscriptionsActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager_subscriptions);
        return ((ScreenPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private JSONObject serverUser() throws Exception {
        // Asks the server for the user's record, authenticating as that same user with id and
        // accesskey, to see which subscriptions the server has stored.
        return TestSupport.post(server, "/api/v1/auth/users/get/", "uid", user.getString("id"),
                "token", user.getString("accesskey"), "userid", user.getString("id")).getJSONObject("user");
    }

    @Test
    public void productsShowAsPagesAndNoPurchaseIsFound() {
        SubscriptionsActivity activity = open(standIn());
        ViewPager pager = activity.findViewById(R.id.pager_subscriptions);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("No ads", text(page(activity, 0), R.id.txt_subs_title));
        assertEquals(string(R.string.lbl_membershiptype_addfree), text(page(activity, 0), R.id.btn_subs_membershiptype));

        // Turning to page 1 and idling the looper lets the pager settle before the second page is
        // read.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Premium", text(page(activity, 1), R.id.txt_subs_title));
        assertEquals(string(R.string.lbl_membershiptype_premium), text(page(activity, 1), R.id.btn_subs_membershiptype));
        assertTrue(activity.ownedProducts.isEmpty());
    }

    @Test
    public void unpaidPurchaseGrantsNothing() throws Exception {
        SubscriptionsActivity activity = open(standIn());
        // Page 1 is the Premium product; its purchase goes to the BillingStandInService binder,
        // which leaves the purchase not completed.
        page(activity, 1).findViewById(R.id.btn_sub_purchase).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(string(R.string.txt_purchase_notcompleted), ShadowToast.getTextOfLatestToast());
        assertFalse(store.getSubsPremium());
        assertEquals(0, serverUser().getJSONArray("subs").length());
    }

    @Test
    public void paidPurchaseIsReportedAndFlagsFollow() throws Exception {
        SubscriptionsActivity activity = open(new PaidStore());
        page(activity, 1).findViewById(R.id.btn_sub_purchase).performClick();
        // The click must end in an intent-sender request built from BUY_INTENT; Robolectric
        // records the request instead of showing a purchase screen.
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());

        // The store's purchase screen answers paid.
        activity.onActivityResult(SubscriptionsActivity.REQUEST_PURCHASE, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"pro_extra_functions_yearly\"}"));
        // The purchase is reported to the server, and the answer lands on the main looper, so the
        // test drives the looper until the premium flag is set.
        TestSupport.waitFor(() -> store.getSubsPremium());

        // Only the premium product was bought, so the no-ads flag must stay off.
        assertFalse(store.getSubsNoAds());
        assertEquals(string(R.string.txt_purchase_success), ShadowToast.getTextOfLatestToast());
        assertEquals("pro_extra_functions_yearly", serverUser().getJSONArray("subs").getJSONObject(0).getString("productId"));
    }
}
