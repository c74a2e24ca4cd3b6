// Stand-in for the Start.io (StartApp) SDK (com.startapp:inapp-sdk), which is not rebuilt here:
// no ad is ever served, every load reports failure to its listener.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner view that stays empty. */
public abstract class BannerBase extends FrameLayout {

    private final BannerListener listener;

    protected BannerBase(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Reports the failure on the main thread later, as a real load would answer. */
    public void loadAd() {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(BannerBase.this);
            }
        });
    }
}
