package org.evvonia.risk.riskahead;

import android.content.Context;
import android.content.Intent;

/**
 * Holds the subscriptions screen's binding to the store's billing service. BillingServiceConnection
 * hands the connected service to the activity, which then loads purchases and products.
 */
class BillingConnector {
    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    final SubscriptionsActivity activity;
    final BillingServiceConnection connection;
    boolean bound;

    BillingConnector(SubscriptionsActivity activity) {
        this.activity = activity;
        this.connection = new BillingServiceConnection(this);
    }

    /**
     * Google Play serves this action from the package com.android.vending. No store app exists
     * here: the billing stand-in of stubs/ (BillingStandInService, declared in this app's manifest)
     * serves it from the app's own package.
     */
    void bind() {
        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(activity.getPackageName());
        bound = activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    void unbind() {
        if (bound) {
            activity.unbindService(connection);
            bound = false;
        }
    }
}
