// Stand-in for the app's wrapper around the store's billing service (Google Play Billing), which
// is not rebuilt here: it answers unpaid. Nothing is ever purchased or restored unless a test
// calls PurchaseManager.setPurchasedForTest.
package app.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connects to the (stand-in) store for the given products. Callbacks come later on the main
 * thread, so listeners added right after construction get them: onBillingReady, then onPurchase
 * for each owned product, then the ad-free state to the state callbacks.
 */
public final class PurchaseManager {

    /** Products a test has marked bought; shared by every manager. */
    private static final Set<String> purchasedForTest = Collections.synchronizedSet(new HashSet<String>());

    /** Test only: the product counts as bought from now on (owned at connect, a launch completes). */
    public static void setPurchasedForTest(String productId) {
        purchasedForTest.add(productId);
    }

    /** Test only: forgets every setPurchasedForTest. */
    public static void clearPurchasesForTest() {
        purchasedForTest.clear();
    }

    /** Where callers register for the manager's callbacks. */
    public static final class Listeners {
        public final List<BooleanCallback> stateCallbacks = new CopyOnWriteArrayList<>();
        public final List<PurchaseListener> purchaseListeners = new CopyOnWriteArrayList<>();
    }

    private final Listeners listeners = new Listeners();
    private final List<String> productIds = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param productIds products bought once (the first is the one launchPurchase buys)
     * @param consumableIds products bought again and again
     * @param subscriptionIds subscriptions
     */
    public PurchaseManager(Context context, List<String> productIds, List<String> consumableIds,
                           List<String> subscriptionIds) {
        this.productIds.addAll(productIds);
        this.productIds.addAll(consumableIds);
        this.productIds.addAll(subscriptionIds);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    public Listeners getListeners() {
        return listeners;
    }

    /**
     * Starts buying the first product; the answer comes later through onPurchaseCompleted if a
     * test marked it bought, otherwise through onPurchaseFailed.
     */
    public void launchPurchase(Activity activity) {
        if (productIds.isEmpty()) {
            return;
        }
        final Purchase purchase = new Purchase(productIds.get(0));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean bought = purchasedForTest.contains(purchase.productId);
                for (PurchaseListener listener : listeners.purchaseListeners) {
                    if (bought) {
                        listener.onPurchaseCompleted(purchase);
                    } else {
                        listener.onPurchaseFailed(purchase);
                    }
                }
                if (bought) {
                    for (BooleanCallback callback : listeners.stateCallbacks) {
                        callback.onValue(true);
                    }
                }
            }
        });
    }

    private void connect() {
        for (PurchaseListener listener : listeners.purchaseListeners) {
            listener.onBillingReady();
        }
        boolean owned = false;
        for (String productId : productIds) {
            if (purchasedForTest.contains(productId)) {
                owned = true;
                Purchase purchase = new Purchase(productId);
                for (PurchaseListener listener : listeners.purchaseListeners) {
                    listener.onPurchase(purchase);
                }
            }
        }
        for (BooleanCallback callback : listeners.stateCallbacks) {
            callback.onValue(owned);
        }
    }
}
