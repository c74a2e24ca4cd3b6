package ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.startapp.sdk.adsbase.StartAppAd;

import grant.amr.to.mp3.revenue.AdMobInAppBillingActivity;

/**
 * StartApp implementation; the banner sits in the container itself, so the lifecycle callbacks
 * have nothing to do except removing the ads on resume once they are no longer active.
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
	 * fallback time; without it this does nothing.
	 */
	@Override public final void showInterstitial()
	{
		if(!AdMobInAppBillingActivity.showAds(activity)) return;
		if(interstitialAd != null) interstitialAd.showAd();
	}

	@Override public final void onStart() {}
	@Override public final void onStop() {}
	/**
	 * Removes the ads once they are no longer active, as AdMobHolder.onResume does for the banner
	 * this holder replaced.
	 */
	@Override public final void onResume()
	{
		if(!AdMobInAppBillingActivity.showAds(activity))
		{
			if(container != null) container.removeAllViews();
			activity.invalidateOptionsMenu();
			if(controller != null && controller.bannerView != null)
				controller.bannerView.setVisibility(View.GONE);
		}
	}
	@Override public final void onPause() {}
	@Override public final void onDestroy() {}
}
