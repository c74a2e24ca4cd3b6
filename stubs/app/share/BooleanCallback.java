// Stand-in for the app's wrapper around the store's billing service (Google Play Billing), which
// is not rebuilt here: it answers unpaid. Nothing is ever purchased or restored unless a test
// calls PurchaseManager.setPurchasedForTest.
package app.share;

/** Gets the manager's ad-free state: true when one of its products is owned. */
public interface BooleanCallback {

    void onValue(boolean value);
}
