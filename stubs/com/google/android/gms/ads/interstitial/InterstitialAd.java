// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
// rebuilt here: no ad is ever served, every load reports failure to its listener.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    /** Reports the failure on the main thread later, as a real load would answer. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public abstract void show(Activity activity);
}
