// Stand-in for the app's wrapper around the store's billing service (Google Play Billing), which
// is not rebuilt here: it answers unpaid. Nothing is ever purchased or restored unless a test
// calls PurchaseManager.setPurchasedForTest.
package app.share;

/** Called on the main thread. */
public interface PurchaseListener {

    /** The connection to the store is up; owned products follow through onPurchase. */
    void onBillingReady();

    /** A product of the manager that is already owned (reported after onBillingReady). */
    void onPurchase(Purchase purchase);

    /** The purchase started by launchPurchase went through. */
    void onPurchaseCompleted(Purchase purchase);

    /** The purchase started by launchPurchase ended unpaid (cancelled or refused). */
    void onPurchaseFailed(Purchase purchase);
}
