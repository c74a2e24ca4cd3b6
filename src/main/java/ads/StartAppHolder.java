package ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.startapp.sdk.adsbase.StartAppAd;

import grant.amr.to.mp3.revenue.AdMobInAppBillingActivity;

/**
 * StartApp implementation; the banner sits in the container itself, so the lifecycle callbacks
 * have nothing to do.
 */
public final class StartAppHolder implements AdBannerManager.AdBannerView
{
	public AdBannerManager controller = null;
	public StartAppAd interstitialAd = null;
	public Activity activity;
	public LinearLayout container;

    public StartAppHolder(Activity activity, LinearLayout container)
	{
		this.activity = activity;
		this.container = container;
	}

	/**
	 * interstitialAd is set only by FallbackAdListener, and only when the activity was active at
	 * fallback time.
	 */
	@Override public final void showInterstitial()
	{
		if(!AdMobInAppBillingActivity.showAds(activity)) return;
		interstitialAd.showAd();
	}

	@Override public final void onStart() {}
	@Override public final void onStop() {}
	@Override public final void onResume() {}
	@Override public final void onPause() {}
	@Override public final void onDestroy() {}
}
