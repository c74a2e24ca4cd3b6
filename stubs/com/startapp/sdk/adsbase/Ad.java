// Stand-in for the Start.io (StartApp) SDK (com.startapp:inapp-sdk), which is not rebuilt here:
// no ad is ever served, every load reports failure to its listener.
package com.startapp.sdk.adsbase;

/** An ad handed to AdEventListener; the callers read nothing from it. */
public abstract class Ad {
}
