/*
 * Logs whether the StartApp interstitial that FallbackAdListener preloads arrived or failed;
 * nothing else is done with the ad.
 */
package ads;

import android.util.Log;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public final class StartAppInterstitialListener implements AdEventListener
{
	@Override public final void onReceiveAd(Ad ad)
	{
		Log.d("StartApp", "interstitial - onReceiveAd");
	}

	@Override public final void onFailedToReceiveAd(Ad ad)
	{
		Log.d("StartApp", "interstitial - onFailedToReceiveAd");
	}
}
