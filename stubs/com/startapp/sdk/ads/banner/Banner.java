// Stand-in for the Start.io (StartApp) SDK (com.startapp:inapp-sdk), which is not rebuilt here:
// no ad is ever served, every load reports failure to its listener.
package com.startapp.sdk.ads.banner;

import android.content.Context;

public class Banner extends BannerBase {

    public Banner(Context context, BannerListener listener) {
        super(context, listener);
    }
}
