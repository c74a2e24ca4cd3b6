// Stand-in for the Start.io (StartApp) SDK (com.startapp:inapp-sdk), which is not rebuilt here:
// no ad is ever served, every load reports failure to its listener.
package com.startapp.sdk.adsbase.adlisteners;

import com.startapp.sdk.adsbase.Ad;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
