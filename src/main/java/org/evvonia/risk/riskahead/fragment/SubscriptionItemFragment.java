/*
 * Shows one purchasable subscription. The view starts with every part hidden, and bindSubscription
 * fills the parts from a product JSON object and reveals them. bindSubscription must be called
 * after onCreateView, which assigns each view field and the owning SubscriptionsActivity; the
 * purchase button hands the product id back to that activity.
 */
package org.evvonia.risk.riskahead.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.crashlytics.android.Crashlytics;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.SubscriptionsActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionItemFragment extends Fragment {

    private static final String logTag = SubscriptionItemFragment.class.getSimpleName();

    private SubscriptionsActivity subscriptionsActivity;
    private TextView titleView;
    private TextView descriptionView;
    private BootstrapButton purchaseButton;
    private ImageView imageView;
    private BootstrapButton membershipButton;

    /**
     * Reads productId, price, title and description first, so a missing key throws before any view
     * changes and the item stays hidden. The productId chooses the image, button colours and
     * membership label: an id containing "no_ads" gets the PRIMARY brand, one containing
     * "extra_function" gets the WARNING brand, and any other id keeps the layout's defaults.
     */
    public void bindSubscription(JSONObject info) {
        try {
            final String productId = info.getString("productId");
            final String price = info.getString("price");
            String title = info.getString("title");
            String description = info.getString("description");

            if (productId.contains("no_ads")) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.noads));
                membershipButton.setBootstrapBrand(DefaultBootstrapBrand.PRIMARY);
                purchaseButton.setBootstrapBrand(DefaultBootstrapBrand.PRIMARY);
                membershipButton.setText(getResources().getString(R.string.lbl_membershiptype_addfree));
            } else if (productId.contains("extra_function")) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.premium));
                membershipButton.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
                purchaseButton.setBootstrapBrand(DefaultBootstrapBrand.WARNING);
                membershipButton.setText(getResources().getString(R.string.lbl_membershiptype_premium));
            }

            titleView.setText(title);
            descriptionView.setText(description);

            // The purchase button's text is the price string as given, not a fixed label.
            purchaseButton.setText(price);

            // The lambda captures the final productId, so each item's button buys its own product.
            purchaseButton.setOnClickListener((View v) -> {
                Log.d(logTag, "PURCHASE: " + productId);
                subscriptionsActivity.purchaseSubscription(productId);
            });

            // Revealed only after every step above has succeeded.
            titleView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.VISIBLE);
            purchaseButton.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            membershipButton.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, logTag, "JSONException caught");
            Crashlytics.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscriptionitem, container, false);
        subscriptionsActivity = (SubscriptionsActivity) getActivity();
        titleView = rootView.findViewById(R.id.txt_subs_title);
        descriptionView = rootView.findViewById(R.id.txt_subs_desc);
        purchaseButton = rootView.findViewById(R.id.btn_sub_purchase);
        imageView = rootView.findViewById(R.id.img_subs);
        membershipButton = rootView.findViewById(R.id.btn_subs_membershiptype);

        // Hidden until bindSubscription has data, so an unbound item shows nothing.
        titleView.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
        purchaseButton.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        membershipButton.setVisibility(View.GONE);

        return rootView;
    }
}
