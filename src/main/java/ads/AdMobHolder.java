package ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.share.PurchaseManager;

import grant.amr.to.mp3.revenue.AdMobInAppBillingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AdMob implementation of the banner view, holding the banner AdView and the latest loaded
 * interstitial.
 */
public final class AdMobHolder implements AdBannerManager.AdBannerView
{
	public AdBannerManager controller = null;
	public AdView adView = null;
	public Activity activity = null;
	public LinearLayout container = null;
	public InterstitialAd interstitialAd = null;

	public AdMobHolder(Activity activity, LinearLayout container)
	{
		this.activity = activity;
		this.container = container;
	}

	/**
	 * Does nothing until an interstitial has loaded, or while ads are inactive.
	 */
	@Override public final void showInterstitial()
	{
		if(!AdMobInAppBillingActivity.showAds(activity)) return;
		if(interstitialAd != null)
		{
			interstitialAd.show(activity);
			// An interstitial shows once, so the field is cleared and the next load starts right
			// after showing; its callback fills the field again.
			interstitialAd = null;
			loadInterstitial();
		}
	}

	public final void loadInterstitial()
	{
		if(!AdMobInAppBillingActivity.showAds(activity)) return;
		AdRequest adRequest = new AdRequest.Builder().build();
		String adUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

		// Callbacks arrive later and asynchronously; interstitialAd keeps its old value until one
		// fires.
		InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback()
		{
			@Override
			public final void onAdLoaded(@NonNull InterstitialAd ad)
			{
				interstitialAd = ad;
			}

			@Override
			public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
			{
				// After a failure, showInterstitial does nothing until a later load succeeds.
				interstitialAd = null;
			}
		});
	}

	/**
	 * Called when either activity or fragment is destroyed. It destroys ad-view which is embedded in the layout.
	 */
	@Override public final void onDestroy()
	{
		if(adView != null) adView.destroy();
	}

	/**
	 * Called when either activity or fragment is paused. That pauses ad-view which is embedded in the layout.
	 */
	@Override public final void onPause()
	{
		if(adView != null) adView.pause();
	}

	@Override public final void onStart(){}
	@Override public final void onStop(){}

	/**
	 * Called when either activity or fragment is resumed. That resumes execution of ad-view which is
	 * embedded in the layout.
	 *
	 * Refreshes the ad-free state and removes the ads when they are no longer active.
	 */
	@Override public final void onResume()
	{
		if(adView != null) adView.resume();

		// Query the purchases so the ad-free state gets refreshed.
		MutableLiveData<Boolean> adFreeData = new MutableLiveData<>();
		adFreeData.setValue(Boolean.FALSE);
		List<String> productIds = Collections.singletonList("remove_ads.2016");
		// A new PurchaseManager is built on every resume; its state callback writes into
		// adFreeData, which starts as false.
		PurchaseManager purchaseManager = new PurchaseManager(activity, productIds, new ArrayList<>(), new ArrayList<>());
		purchaseManager.getListeners().stateCallbacks.add(new ForwardingCallback(adFreeData, 1));
		purchaseManager.getListeners().purchaseListeners.add(new BillingListener(activity));

		// Once ads are inactive, the container is emptied and the controller's banner view is
		// hidden.
		if(!AdMobInAppBillingActivity.showAds(activity))
		{
			if(container != null)
			{
				container.removeAllViews();
				container.invalidate();
			}

			// Request action bar menu to be rebuilt
			activity.invalidateOptionsMenu();

			// Hide the banner view if present
			if(controller != null)
			{
				View view1 = controller.bannerView;
				if(view1 != null) view1.setVisibility(View.GONE);
			}
		}
	}
}
