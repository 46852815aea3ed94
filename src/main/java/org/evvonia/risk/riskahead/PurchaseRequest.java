/*
 * Volley string request that reports a product to the server. It posts the user's uid and access
 * key from the subscriptions activity, plus the product id, type, price in micros and currency
 * code, all as form fields. Every value is a plain string passed through as given, and nothing is
 * parsed or checked here.
 */
package org.evvonia.risk.riskahead;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class PurchaseRequest extends StringRequest {
    final SubscriptionsActivity activity;
    final String productId;
    final String type;
    final String priceMicros;
    final String currencyCode;

    PurchaseRequest(SubscriptionsActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String productId, String type, String priceMicros, String currencyCode) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.productId = productId;
        this.type = type;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap params = new HashMap();
        params.put("uid", this.activity.userDetails.get("uid"));
        // The access key is sent under the parameter name token.
        params.put("token", this.activity.userDetails.get("accesskey"));
        params.put("productid", this.productId);
        params.put("type", this.type);
        params.put("pricemicros", this.priceMicros);
        params.put("currencycode", this.currencyCode);
        return params;
    }
}
