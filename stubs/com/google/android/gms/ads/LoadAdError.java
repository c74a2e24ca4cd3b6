// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
// rebuilt here: no ad is ever served, every load reports failure to its listener.
package com.google.android.gms.ads;

/** What a failed load reports; here always "no fill". */
public final class LoadAdError {

    public LoadAdError() {
    }

    @Override
    public String toString() {
        return "No ad to show (stand-in SDK)";
    }
}
