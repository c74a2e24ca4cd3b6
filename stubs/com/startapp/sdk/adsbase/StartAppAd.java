// Stand-in for the Start.io (StartApp) SDK (com.startapp:inapp-sdk), which is not rebuilt here:
// no ad is ever served, every load reports failure to its listener.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

/** An interstitial that never loads. */
public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    /** Reports the failure on the main thread later, as a real load would answer. */
    public void loadAd(final AdEventListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppAd.this);
            }
        });
    }

    /** Nothing is loaded, so nothing is shown: false. */
    public boolean showAd() {
        return false;
    }
}
