/*
 * Chooses an ad network at runtime and forwards activity lifecycle calls to it. initialize picks
 * AdMob when Google Play services report SUCCESS and Amazon otherwise, links the chosen handler
 * back to this object and keeps it in adHandler. The lifecycle methods only delegate, so
 * initialize must run before any of them. The static helpers make the same Play services check to
 * decide which billing activity's flag to read or which purchase screen to open.
 */
package grant.amr.to.mp3.revenue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import grant.amr.to.mp3.R;

public class Revenue {
    Activity context = null;
    LinearLayout adLayout = null;
    Revenue.AdAgent adAgent = Revenue.AdAgent.ADMOB;
    AdHandler adHandler = null;
    AdMob adMob = null;
    Amazon amazon = null;
    /**
     * Read by the handlers during initialize, so showBannerAds(false) only takes effect if called
     * before initialize.
     */
    boolean showBannerAds = true;

    public Revenue(Activity context) {
        this.context = context;
    }

    public Revenue(Activity context, LinearLayout adLayout) {
        this.context = context;
        this.adLayout = adLayout;
        if (adLayout != null)
            this.adLayout.removeAllViews();
    }

    public void showBannerAds(boolean show) {
        this.showBannerAds = show;
    }

    public boolean getShowBannerAds() {
        return showBannerAds;
    }

    public void initialize() {
        if (isGooglePlayServicesAvailable(context)) {
            adMob = new AdMob(context, adLayout);
            // setRevenue precedes initialize because the handler reads showBannerAds while
            // building its views.
            adMob.setRevenue(this);
            adHandler = adMob.initialize();
            adAgent = AdAgent.ADMOB;
        } else {
            amazon = new Amazon(context, adLayout);
            amazon.setRevenue(this);
            adHandler = amazon.initialize();
            adAgent = AdAgent.AMAZON;
        }
    }

    public void setAdHandler(AdHandler adHandler) {
        this.adHandler = adHandler;
    }

    public AdHandler getAdHandler() {
        return adHandler;
    }

    public void setAdAgent(Revenue.AdAgent adAgent) {
        this.adAgent = adAgent;
    }

    public Revenue.AdAgent getAdAgent() {
        return adAgent;
    }

    /**
     * The menu must contain the remove_ads item; it is hidden once the active network's purchase
     * flag says ads are off.
     */
    public void manageMenuList(Menu menu) {
        if (isGooglePlayServicesAvailable(context)) {
            if (!AdMobInAppBillingActivity.showAd(context)) {
                menu.findItem(R.id.remove_ads).setVisible(false);
            }
        } else {
            if (!AmazonInAppBillingActivity.showAd(context)) {
                menu.findItem(R.id.remove_ads).setVisible(false);
            }
        }
    }

    public static boolean showAds(Context context) {
        if (isGooglePlayServicesAvailable(context)) {
            if (!AdMobInAppBillingActivity.showAd(context)) return false;
        } else {
            if (!AmazonInAppBillingActivity.showAd(context)) return false;
        }
        return true;
    }

    public void removeAds() {
        if (isGooglePlayServicesAvailable(context)) {
            context.startActivity(new Intent(context, AdMobInAppBillingActivity.class));
        } else {
            context.startActivity(new Intent(context, AmazonInAppBillingActivity.class));
        }
    }

    public static void removeAds(Context context) {
        if (isGooglePlayServicesAvailable(context)) {
            context.startActivity(new Intent(context, AdMobInAppBillingActivity.class));
        } else {
            context.startActivity(new Intent(context, AmazonInAppBillingActivity.class));
        }
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS, including ones where the user could update or enable the
        // services, counts as unavailable and sends the app down the Amazon path.
        if (status != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    /**
     * adHandler is null until initialize runs, so these delegates throw NullPointerException if
     * called earlier.
     */
    public void onStart() {
        adHandler.onStart();
    }

    public void onResume() {
        adHandler.onResume();
    }

    public void onPause() {
        adHandler.onPause();
    }

    public void onStop() {
        adHandler.onStop();
    }

    public void onDestroy() {
        adHandler.onDestroy();
    }

    public void onBackPressed() {
        adHandler.onBackPressed();
    }

    public void onShowInterstitial() {
        adHandler.onShowInterstitial();
    }

    /**
     * Lifecycle and display hooks each network adapter implements; Revenue forwards to it without
     * knowing which one is active.
     */
    public interface AdHandler {
        void onShowInterstitial();

        void onStart();

        void onStop();

        void onResume();

        void onPause();

        void onDestroy();

        void onBackPressed();
    }

    public enum AdAgent {
        ADMOB, AMAZON
    }
}
