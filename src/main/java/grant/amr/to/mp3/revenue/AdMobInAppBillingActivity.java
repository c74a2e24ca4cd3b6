/*
 * Runs a full-screen screen that offers one product, "remove_ads.2016". It builds a
 * PurchaseManager for that single id and registers a listener that starts the purchase once
 * billing is ready and records the ad-free flag through AdFreePrefs on purchase events. Two
 * buttons either relaunch the purchase or close the screen. The static showAds check reads the
 * flag straight from the package-named preferences and does not need this screen to have run.
 */
package grant.amr.to.mp3.revenue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.MutableLiveData;

import ads.ForwardingCallback;

import app.share.Purchase;
import app.share.PurchaseListener;
import app.share.PurchaseManager;

import grant.amr.to.mp3.R;

import app.io.AdFreePrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdMobInAppBillingActivity extends AppCompatActivity {
	public static final int NO_RESULT = 0;

	/**
	 * Returns true unless the stored int is exactly 1. A missing key falls back to NO_RESULT (0),
	 * so a fresh install shows ads, and a stored 2 also shows ads.
	 */
	public static boolean showAds(final Activity activity) {
		return activity.getSharedPreferences(activity.getPackageName(), MODE_PRIVATE)
				.getInt("remove_ads.2016", NO_RESULT) != 1;
	}

	public AdMobInAppBillingActivity self;
	public MutableLiveData<Boolean> adFreeState = new MutableLiveData<>();
	public PurchaseManager billing = null;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This call comes before setContentView because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_in_app_billing);
		self = this;

		adFreeState.setValue(Boolean.FALSE);
		final List<String> skuFamily = Collections.singletonList("remove_ads.2016");

		billing = new PurchaseManager(self, skuFamily, new ArrayList<>(), new ArrayList<>());

		ForwardingCallback updateListener = new ForwardingCallback(this, 0);
		billing.getListeners().stateCallbacks.add(updateListener);

		PurchaseListener billingListener = new PurchaseListener() {
			@Override
			public void onBillingReady() {
				if (null != billing) {
					billing.launchPurchase(self);
				}
			}

			@Override
			public void onPurchase(@NonNull Purchase productAvailable) {
				// A matching product id sets the flag to 1, and any other id resets it to 0.
				if (productAvailable.productId.equals("remove_ads.2016")) {
					AdFreePrefs.setAdFree(self, 1);
				} else {
					AdFreePrefs.setAdFree(self, 0);
				}
			}

			@Override
			public void onPurchaseCompleted(@NonNull Purchase productPurchased) {
				if (productPurchased.productId.equals("remove_ads.2016")) {
					AdFreePrefs.setAdFree(self, 1);
					// Only a completed purchase of this product closes the screen; other ids leave
					// it open.
					finish();
				}
			}

			@Override
			public void onPurchaseFailed(@NonNull Purchase purchase) {
			}
		};
		billing.getListeners().purchaseListeners.add(billingListener);

		final AppCompatButton remove_ads = (AppCompatButton) findViewById(R.id.remove_ads);
		remove_ads.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Hide the button, then restore it after a short delay
				view.setVisibility(View.INVISIBLE);
				// After 50 ms the button is shown again and the purchase flow is relaunched,
				// guarded against a null manager.
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.VISIBLE);
						if (null != billing) {
							billing.launchPurchase(self);
						}
					}
				}, 50L);
			}
		});

		final AppCompatButton cancel = (AppCompatButton) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Hide the button, then restore it after a short delay
				view.setVisibility(View.INVISIBLE);
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.VISIBLE);
						// The screen closes only after the 50 ms delay, once the button is visible
						// again.
						finish();
					}
				}, 50L);
			}
		});
	}
}
