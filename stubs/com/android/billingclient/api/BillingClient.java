// Stand-in for the app store's billing service, which is not rebuilt here. Every product answers
// unpaid: nothing in the app sets "purchased"; only test code may set it, to play a paid answer.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class BillingClient {

    public interface PurchaseListener {
        void onPurchaseResult(boolean purchased);
    }

    private static boolean purchased = false;

    public BillingClient(Context context) {
    }

    /**
     * Whether the product was bought before.
     */
    public boolean isPurchased(String product) {
        return purchased;
    }

    /**
     * The purchase flow: answers at once with the store's answer.
     */
    public void launchPurchase(Activity activity, String product, PurchaseListener listener) {
        listener.onPurchaseResult(purchased);
    }
}
