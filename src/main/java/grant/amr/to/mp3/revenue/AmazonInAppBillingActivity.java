/*
 * Sells the single remove-ads product through IAPManager, and offers static helpers that other
 * classes use to read and refresh the purchase flag stored in preferences under the product SKU.
 * onCreate registers the activity as purchase listener; the purchase flow starts when prices
 * arrive and again from the button. A purchase or restore of the SKU writes 1 to the flag, and
 * showAd treats any other value as ads on.
 */
package grant.amr.to.mp3.revenue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.billing.PurchaseServiceListener;
import com.eggheadgames.inapppayments.IAPManager;

import grant.amr.to.mp3.R;
import grant.amr.to.mp3.utility.PreferenceUtility;

import java.util.ArrayList;
import java.util.Map;

public class AmazonInAppBillingActivity extends AppCompatActivity implements PurchaseServiceListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setSubtitle(getString(R.string.remove_ads));

        ArrayList<String> SKUS = new ArrayList<>();
        SKUS.add(Keys.IN_APP_PRODUCT_KEY);
        IAPManager.build(this, SKUS);
        IAPManager.addPurchaseListener(this);
        IAPManager.init(null, true);

        Button removeAds = (Button) findViewById(R.id.remove_ads);
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button is hidden for 50 ms and then shown again before the purchase starts,
                // giving a visible press.
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        removeAds();
                    }
                }, 50);
            }
        });

        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        finish();
                    }
                }, 50);
            }
        });
    }

    private void removeAds() {
        IAPManager.buy(this, Keys.IN_APP_PRODUCT_KEY, 0);
    }

    /**
     * Only a stored value of 1 turns ads off; an unset flag reads as the default 0, so ads show.
     */
    public static boolean showAd(Context context) {
        if (PreferenceUtility.getIntegerPrefrence(context, Keys.IN_APP_PRODUCT_KEY, 0) == 1)
            return false;
        return true;
    }

    /**
     * Resets the flag to 0, then rebuilds IAPManager with a fresh listener; only onProductRestored
     * for the product sets it back to 1, so the flag is 1 only after a restore reports the
     * product.
     */
    public static void VerifyAdPurchase(final Activity context) {
        PreferenceUtility.saveIntegerPrefrence(context, Keys.IN_APP_PRODUCT_KEY, 0);
        ArrayList<String> SKUS = new ArrayList<>();
        SKUS.add(Keys.IN_APP_PRODUCT_KEY);
        IAPManager.build(context, SKUS);
        IAPManager.addPurchaseListener(new PurchaseServiceListener() {
            @Override
            public void onPricesUpdated(Map<String, String> iapKeyPrices) {
            }

            @Override
            public void onProductPurchased(String s) {
            }

            @Override
            public void onProductRestored(String s) {
                if (s.equals(Keys.IN_APP_PRODUCT_KEY)) {
                    PreferenceUtility.saveIntegerPrefrence(context, Keys.IN_APP_PRODUCT_KEY, 1);
                }
            }
        });
        IAPManager.init(null, true);
    }

    /**
     * Starts the purchase as soon as prices load, so opening this screen begins buying without a
     * button press.
     */
    @Override
    public void onPricesUpdated(Map<String, String> iapKeyPrices) {
        removeAds();
    }

    @Override
    public void onProductPurchased(String productSKU) {
        // Other SKUs are ignored; a match stores the flag and closes the screen.
        if (productSKU.equals(Keys.IN_APP_PRODUCT_KEY)) {
            PreferenceUtility.saveIntegerPrefrence(AmazonInAppBillingActivity.this, Keys.IN_APP_PRODUCT_KEY, 1);
            finish();
        }
    }

    @Override
    public void onProductRestored(String productSKU) {
        if (productSKU.equals(Keys.IN_APP_PRODUCT_KEY)) {
            PreferenceUtility.saveIntegerPrefrence(AmazonInAppBillingActivity.this, Keys.IN_APP_PRODUCT_KEY, 1);
        }
    }
}
