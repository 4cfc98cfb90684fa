package vcf.to.contacts.Revenue;

import android.app.Activity;
import android.view.Menu;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import vcf.to.contacts.R;

/**
 * The ads of one screen, a banner in its ad layout and an interstitial, and the "remove ads"
 * purchase that takes them away.
 */
public class Revenue {

    static final String PRODUCT_REMOVE_ADS = "remove_ads";

    Activity activity = null;
    LinearLayout ad_layout = null;
    BillingClient billing = null;
    AdView banner = null;
    InterstitialAd interstitial = null;
    boolean ads_removed = false;

    public Revenue(Activity activity, LinearLayout ad_layout) {
        this.activity = activity;
        this.ad_layout = ad_layout;
        billing = new BillingClient(activity);
    }

    public void initializeAdmobSDK(boolean muted) {
        MobileAds.initialize(activity);
        MobileAds.setAppMuted(muted);
    }

    /**
     * Puts the banner into the ad layout and prepares the interstitial, unless ads were bought
     * away.
     */
    public void initialize() {
        ads_removed = billing.isPurchased(PRODUCT_REMOVE_ADS);
        if (ads_removed) {
            return;
        }
        banner = new AdView(activity);
        ad_layout.addView(banner);
        interstitial = new InterstitialAd(activity);
    }

    // Start and stop have nothing to pass on: a banner only pauses, resumes and is freed.
    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
        if (banner != null) {
            banner.pause();
        }
    }

    public void onResume() {
        if (banner != null) {
            banner.resume();
        }
    }

    public void onDestroy() {
        if (banner != null) {
            banner.destroy();
        }
    }

    public void manageMenuList(Menu menu) {
        menu.findItem(R.id.remove_ads).setVisible(!ads_removed);
    }

    /**
     * Asks the store for the purchase; only a paid answer takes the ads away.
     */
    public void removeAds() {
        billing.launchPurchase(activity, PRODUCT_REMOVE_ADS, new BillingClient.PurchaseListener() {
            @Override
            public void onPurchaseResult(boolean purchased) {
                if (purchased) {
                    ads_removed = true;
                    if (banner != null) {
                        ad_layout.removeView(banner);
                        banner.destroy();
                        banner = null;
                    }
                    interstitial = null;
                    activity.invalidateOptionsMenu();
                }
            }
        });
    }

    public void onShowInterstitial() {
        if (!ads_removed && interstitial != null) {
            interstitial.show();
        }
    }
}
