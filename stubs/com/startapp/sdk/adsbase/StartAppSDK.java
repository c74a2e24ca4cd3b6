// Stand-in for the Start.io (StartApp) SDK (com.startapp:inapp-sdk), which is not rebuilt here:
// no ad is ever served, every load reports failure to its listener.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    /**
     * Does nothing here, unlike the real SDK's start-up.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
