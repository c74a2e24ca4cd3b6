// Stand-in for the app's wrapper around the store's billing service (Google Play Billing), which
// is not rebuilt here: it answers unpaid. Nothing is ever purchased or restored unless a test
// calls PurchaseManager.setPurchasedForTest.
package app.share;

/** A product that is owned or whose purchase was attempted. */
public final class Purchase {

    public final String productId;

    public Purchase(String productId) {
        this.productId = productId;
    }
}
