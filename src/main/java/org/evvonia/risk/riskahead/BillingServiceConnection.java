/*
 * Receives bind callbacks for the in-app billing service and stores the resulting interface on the
 * activity held by the given connector, so that activity can call billing through it. Once
 * connected it loads purchases and then products. On disconnect the stored interface is cleared to
 * null.
 */
package org.evvonia.risk.riskahead;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

class BillingServiceConnection implements ServiceConnection {



    final BillingConnector host;

    BillingServiceConnection(BillingConnector host) {
        this.host = host;
    }

    @Override
    // android.content.ServiceConnection
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.host.activity.billingService = IInAppBillingService.Stub.asInterface(service);
        Log.d(SubscriptionsActivity.TAG, "Connected to InApp Billing Service");
        this.host.activity.loadPurchases();
        this.host.activity.loadProducts();
    }

    @Override
    // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName name) {
        this.host.activity.billingService = null;
        Log.d(SubscriptionsActivity.TAG, "Disconnected from InApp Billing Service");
    }
}
