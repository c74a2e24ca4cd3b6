package ads;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import grant.amr.to.mp3.revenue.AdMobInAppBillingActivity;

/**
 This is a controller for banner and interstitial ads.
 It loads ads from Google Ads and falls back to StartApp if the Google banner fails to load.
*/

public final class AdBannerManager
{
	/**
	 * Shared lifecycle surface for AdMobHolder and StartAppHolder; adController holds whichever
	 * one is current.
	 */
	public interface AdBannerView
	{
		void onStart();

		/** Shows an interstitial ad if one is loaded. */
		void showInterstitial();

        /**
         * Called when either activity or fragment is resumed. That resumes execution of ad-view which is embedded in the layout.
         */
        void onResume();
        /**
         * Called when either activity or fragment is paused. That pauses ad-view which is embedded in the layout.
         */
		void onPause();

		void onStop();
        /** Called when either activity or fragment is destroyed. It destroys ad-view which is embedded in the layout. */
		void onDestroy();
	}

	public Activity activity = null;
	public LinearLayout container = null;
	/**
	 * AdMobHolder.onResume hides this view when ads are no longer active.
	 */
	public LinearLayout bannerView = null;	// for watchers
    /**
     * Null until loadBanner runs; it holds the AdMob holder and is replaced by a StartAppHolder if
     * the banner fails.
     */
    public AdBannerView adController = null;
    /**
     * When false, loadBanner skips MobileAds.initialize.
     */
    public boolean initializeAds = true;

    /**
     * Call this to initialize ads
     *
     * @param container_activity your activity (without the sub-fragment)
     * @param parent_container the container that ads should be loaded into
     */
    public AdBannerManager(Activity container_activity, LinearLayout parent_container)
	{
		activity = container_activity;
		container = parent_container;

		// Empties the container so it holds only the ads added later by this manager.
		if(parent_container != null)
			parent_container.removeAllViews(); // empty the container

		// StartApp is initialized here, before it is known whether AdMob will fail.
		StartAppSDK.init(activity,"YOUR_STARTAPP_APP_ID", false);
		StartAppAd.disableSplash();
	}

	/**
	 * Load ads to the banner container.
	 */
	public final void loadBanner()
	{
		// Each call makes a new holder and overwrites adController, even when ads are inactive.
		AdMobHolder gmsHolder = new AdMobHolder(activity, container);
		gmsHolder.controller = this;
		if(AdMobInAppBillingActivity.showAds(activity))
		{
			if(gmsHolder.controller.initializeAds)
				MobileAds.initialize(gmsHolder.activity, new AdInitListener());

			if(AdMobInAppBillingActivity.showAds(gmsHolder.activity))
			{
				gmsHolder.adView = new AdView(gmsHolder.activity);
				// SMART_BANNER fits the banner width to the screen.
				gmsHolder.adView.setAdSize(AdSize.SMART_BANNER);
				gmsHolder.adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
				if(gmsHolder.container != null)
					gmsHolder.container.addView(gmsHolder.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				// The listener is set before loadAd so that a load failure reaches the StartApp
				// fallback.
				gmsHolder.adView.setAdListener(new FallbackAdListener(gmsHolder));
				gmsHolder.adView.loadAd(adRequest);
			}
			// The interstitial starts loading at the same time as the banner.
			gmsHolder.loadInterstitial();
		}
		adController = gmsHolder;
	}

	/**
	 * Shows an interstitial ad.
	 */
	public final void showInterstitial()
	{
		// Does nothing before loadBanner has run.
		if(adController != null)
			this.adController.showInterstitial();
	}

	/**
	 * Utility method: Checks if the Google Play library is available on the current device.
	 *
	 * @param context to access bundles, resources, local data, etc
	 * @return true if Google Play library is available on the current device, otherwise, false.
	 */
	public static boolean isGooglePlayServicesAvailable2(Context context)
	{ return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;	}
}
