/*
 * Stores the ad-free flag from billing events: a remove-ads purchase sets it to 1, any other
 * purchase or billing becoming ready sets it to 0.
 */
package ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.io.AdFreePrefs;
import app.share.Purchase;
import app.share.PurchaseListener;

public final class BillingListener implements PurchaseListener
{
	public final Activity activity;

	public BillingListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override public final void onPurchase(@NonNull Purchase purchase)
	{
		// Only an exact product id match counts; any other product clears the flag.
		if(purchase.productId.equals("remove_ads.2016"))
			AdFreePrefs.setAdFree(activity, 1);
		else
			AdFreePrefs.setAdFree(activity, 0);
	}

	@Override public final void onPurchaseCompleted(@NonNull Purchase purchase)
	{}

	@Override public final void onPurchaseFailed(@NonNull Purchase purchase)
	{}

	@Override public final void onBillingReady()
	{
		AdFreePrefs.setAdFree(activity, 0);
	}
}
