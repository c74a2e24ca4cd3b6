package ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerBase;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import app.share.FileActions;

import grant.amr.to.mp3.revenue.AdMobInAppBillingActivity;

/**
 * Moves the controller over to StartApp ads when the AdMob banner fails to load.
 */
public final class FallbackAdListener extends AdListener
{
	public final AdMobHolder owner;

	public FallbackAdListener(AdMobHolder owner)
	{
		this.owner = owner;
	}

	@Override public final void onAdClicked()
	{
		// Code to be executed when the user clicks on an ad.
	}

	@Override public final void onAdClosed()
	{
		// Code to be executed when the user is about to return
		// to the app after tapping on an ad.
	}

	@Override public final void onAdFailedToLoad(LoadAdError adError)
	{
		// Code to be executed when an ad request fails.

		// Initiate a fallback
		StartAppHolder fallback = new StartAppHolder(owner.activity, owner.container);
		fallback.controller = owner.controller;
		// showAds is checked again before each step, so a change in state partway through stops
		// the steps that follow.
		if(AdMobInAppBillingActivity.showAds(owner.activity))
		{
			StartAppSDK.init(fallback.activity, "YOUR_STARTAPP_APP_ID", false);
			StartAppSDK.setUserConsent(fallback.activity, "pas", System.currentTimeMillis(), false);
			StartAppAd.disableSplash();

			// Replace the container content with a StartApp banner
			if(AdMobInAppBillingActivity.showAds(fallback.activity))
			{
				BannerBase startAppBanner = new Banner(fallback.activity, FileActions.INSTANCE);
				// The banner still loads without a container, but it is never shown.
				if(fallback.container != null)
				{
					fallback.container.removeAllViews();
					fallback.container.addView(startAppBanner);
				}
				startAppBanner.loadAd();
			}

			// Preload an interstitial ad
			if(AdMobInAppBillingActivity.showAds(fallback.activity))
			{
				fallback.interstitialAd = new StartAppAd(fallback.activity);
				fallback.interstitialAd.loadAd(new StartAppInterstitialListener());
			}
		}
		// The controller always switches to the new holder, even when showAds was false and
		// nothing was loaded; owner.controller must be non-null.
		owner.controller.adController = fallback;
	}

	@Override public final void onAdLoaded()
	{
		// Code to be executed when an ad finishes loading.
	}

	@Override public final void onAdOpened()
	{
		// Code to be executed when an ad opens an overlay that
		// covers the screen.
	}

}
