/*
 * Holds static configuration: ad network identifiers, the debug switch Amazon uses for SDK logging
 * and test ads, and the product SKU.
 */
package grant.amr.to.mp3.revenue;

public class Keys {

    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    public static final String ADMOB_BANNER_AD_ID = "YOUR_ADMOB_BANNER_AD_ID";
    public static final String ADMOB_FULLSCREEN_AD_ID = "YOUR_ADMOB_FULLSCREEN_AD_ID";

    public static final String AMAZON_APP_KEY = "YOUR_AMAZON_APP_KEY";

    public static boolean DEBUG = false;
    public static String PLAY_LICENSE_KEY = "YOUR_PLAY_LICENSE_KEY";
    public static String PLAY_ID = "YOUR_PLAY_ID";
    /**
     * The SKU doubles as the preference key under which the purchase flag, 1 meaning bought, is
     * stored.
     */
    public static String IN_APP_PRODUCT_KEY = "remove_ads.2016";
}
