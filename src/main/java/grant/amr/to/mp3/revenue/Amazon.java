/*
 * Shows Amazon banner and interstitial ads unless the remove-ads purchase flag is set, and keeps
 * reloading them on timers. Revenue creates it, calls setRevenue, then initialize, which builds
 * the views and listeners and starts the first loads. The banner reloads one minute after each
 * load or fifteen seconds after a failure; the interstitial reloads fifteen seconds after a
 * failure or right after it is dismissed. All delayed reloads go through one Handler, whose
 * pending work onDestroy clears, and onStart and onResume re-run the purchase check.
 */
package grant.amr.to.mp3.revenue;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;

public class Amazon implements Revenue.AdHandler {

    /**
     * Delays in milliseconds for the reload timers: fifteen seconds after a failed load, one
     * minute between successful banner loads.
     */
    private static final long FIFTEEN_SECONDS = 15000;
    private static final long ONE_MINUTE = 60000;
    Activity context = null;
    LinearLayout adLayout = null;
    Revenue revenue = null;
    private AdLayout adView;
    private InterstitialAd interstitialAd;
    /**
     * Bound to the constructing thread's Looper, so reload runnables run on that thread; both
     * listeners share it so onDestroy can cancel them together.
     */
    private final Handler handler = new Handler();

    public Amazon(Activity context, LinearLayout adLayout) {
        this.context = context;
        this.adLayout = adLayout;
    }

    /**
     * setRevenue must be called first, since initiateAmazonAd reads revenue.getShowBannerAds().
     * With ads off the object is still returned, but it has no views and every later call returns
     * early.
     */
    public Revenue.AdHandler initialize() {
        if (!AmazonInAppBillingActivity.showAd(context)) return this;
        initiateAmazonAd();
        createBannerAd();
        createInterstitialAd();
        return this;
    }

    public void setRevenue(Revenue revenue) {
        this.revenue = revenue;
    }

    public void initiateAmazonAd() {
        if (!AmazonInAppBillingActivity.showAd(context)) return;

        // By enabling logging, we will receive logging about any errors that occur.
        AdRegistration.enableLogging(Keys.DEBUG);

        // With testing on, we will receive a test ad, this will not count as an impression
        AdRegistration.enableTesting(Keys.DEBUG);

        // The banner is not created when banner ads are turned off
        if (revenue.getShowBannerAds()) {
            adView = new AdLayout(context);
            adView.enableAutoShow();
            adView.setListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad, AdProperties adProperties) {
                    // Each successful load schedules the next one, so the banner refreshes roughly
                    // every minute.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createBannerAd();
                        }
                    }, ONE_MINUTE);
                }

                @Override
                public void onAdFailedToLoad(Ad ad, AdError adError) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createBannerAd();
                        }
                    }, FIFTEEN_SECONDS);
                }

                @Override
                public void onAdExpanded(Ad ad) {

                }

                @Override
                public void onAdCollapsed(Ad ad) {

                }

                @Override
                public void onAdDismissed(Ad ad) {

                }
            });

            adLayout.removeAllViews();
            adLayout.addView(adView);
        }

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {

            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createInterstitialAd();
                    }
                }, FIFTEEN_SECONDS);
            }

            @Override
            public void onAdExpanded(Ad ad) {

            }

            @Override
            public void onAdCollapsed(Ad ad) {

            }

            // Loading the next interstitial right after dismissal keeps one ready for the next
            // displayInterstitial call.
            @Override
            public void onAdDismissed(Ad ad) {
                createInterstitialAd();
            }
        });

        // The key is set after the views exist; if the SDK rejects it, the stack trace is printed
        // and the method returns.
        try {
            AdRegistration.setAppKey(Keys.AMAZON_APP_KEY);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
    }

    public void createBannerAd() {
        if (!AmazonInAppBillingActivity.showAd(context)) return;
        // The banner is not created when banner ads are turned off
        if (adView == null) return;
        adView.loadAd();
    }

    public void createInterstitialAd() {
        if (!AmazonInAppBillingActivity.showAd(context)) return;
        if (interstitialAd == null) return;
        interstitialAd.loadAd();
    }

    public void displayInterstitial() {
        if (!AmazonInAppBillingActivity.showAd(context)) return;
        if (interstitialAd == null) return;
        interstitialAd.showAd();
    }

    /**
     * VerifyAdPurchase writes 0 to the flag and sets it to 1 only when a restore callback for the
     * product arrives, so the check below sees the flag as it stands at that moment. When ads are
     * off, the banner container is emptied and the options menu is rebuilt so the remove-ads item
     * can be hidden.
     */
    public void validateAmazonPurchase() {
        AmazonInAppBillingActivity.VerifyAdPurchase(context);
        if (!AmazonInAppBillingActivity.showAd(context)) {
            adLayout.removeAllViews();
            adLayout.invalidate();
            context.invalidateOptionsMenu();
        }
    }

    @Override
    public void onShowInterstitial() {
        displayInterstitial();
    }

    @Override
    public void onStart() {
        validateAmazonPurchase();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {
        validateAmazonPurchase();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Drops pending reload runnables so none fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (adView != null) adView.destroy();
    }

    @Override
    public void onBackPressed() {

    }
}
