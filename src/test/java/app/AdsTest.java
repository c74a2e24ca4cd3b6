package app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.io.AdFreePrefs;
import app.share.PurchaseManager;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.startapp.sdk.ads.banner.Banner;
import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.AmrPickerActivity;
import grant.amr.to.mp3.FuseActivity;
import grant.amr.to.mp3.R;
import grant.amr.to.mp3.revenue.AdMobInAppBillingActivity;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banner area and its fallback, and the remove-ads purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsTest.PlayServices.class)
public class AdsTest {

    /** The device's Google Play services: present or not (Robolectric has none). */
    @Implements(GoogleApiAvailabilityLight.class)
    public static class PlayServices {
        /**
         * Static because Robolectric creates the shadow itself; tests set it, and start() resets
         * it to absent.
         */
        static boolean present;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // 0 means success; 1 means the services are missing.
            return present ? 0 : 1;
        }
    }

    ActivityController<AmrActivity> main;

    @Before
    public void start() throws Exception {
        // The static survives between tests, so each test starts without Play services.
        PlayServices.present = false;
        // Each test gets a new empty media folder.
        Host.mediaFolder(Files.createTempDirectory("amr").toFile());
        Host.grantStorage();
        main = Robolectric.buildActivity(AmrActivity.class).setup();
        Host.settle();
    }

    @After
    public void clearPurchase() {
        // Purchases are cleared so the next test starts without one.
        PurchaseManager.clearPurchasesForTest();
    }

    static boolean bannerShown(Activity screen) {
        LinearLayout box = screen.findViewById(R.id.ad_layout);
        // A banner counts only when the space is visible and holds exactly one child, a StartApp
        // Banner.
        return screen.findViewById(R.id.ad_space).getVisibility() == View.VISIBLE
                && box.getChildCount() == 1 && box.getChildAt(0) instanceof Banner;
    }

    boolean removeAdsShown() {
        return ((Toolbar) main.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.remove_ads).isVisible();
    }

    /** Menu "Remove ads"; returns the billing screen it opened, started, or null. */
    ActivityController<AdMobInAppBillingActivity> tapRemoveAds() {
        shadowOf(main.get()).clickMenuItem(R.id.remove_ads);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // Null means the menu item started no screen.
        if (next == null) return null;
        assertEquals(AdMobInAppBillingActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is paused and stopped as on a real screen switch, so back() can restart
        // it.
        main.pause().stop();
        ActivityController<AdMobInAppBillingActivity> billing = Robolectric.buildActivity(AdMobInAppBillingActivity.class, next).setup();
        // Runs main-thread work posted up to 200 ms ahead before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return billing;
    }

    void back(ActivityController<AdMobInAppBillingActivity> billing) {
        billing.pause().stop().destroy();
        // The main screen returns through restart, start and resume, as after pressing back.
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerAreaFallsBackWhenTheLoadFails() {
        // The AdMob banner's load fails (the stand-in always does): a StartApp banner takes its
        // place, on the main screen and the others.
        assertTrue(bannerShown(main.get()));
        for (Class<? extends Activity> screen : java.util.Arrays.asList(AmrPickerActivity.class, FuseActivity.class)) {
            Activity other = Robolectric.buildActivity(screen).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.getSimpleName(), bannerShown(other));
        }

        // A banner that fails while the ads are off, and the ads on again at the store's answer:
        // leaving the screen asks for an interstitial, and none has loaded.
        ActivityController<AmrPickerActivity> picker = Robolectric.buildActivity(AmrPickerActivity.class).create();
        // Set between create and start, so the screen starts with the ads off.
        AdFreePrefs.setAdFree(picker.get(), 1);
        picker.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdMobInAppBillingActivity.showAds(picker.get()));
        // Nothing is asserted; the back press must simply not fail while no interstitial has
        // loaded.
        picker.get().onBackPressed();
    }

    @Test
    public void removeAdsPurchase() {
        assertTrue(removeAdsShown());

        // Without Play services the menu item opens nothing.
        assertNull(tapRemoveAds());

        // With them it opens the purchase, which the store answers unpaid: ads stay.
        PlayServices.present = true;
        ActivityController<AdMobInAppBillingActivity> billing = tapRemoveAds();
        // Unpaid, the purchase screen stays open.
        assertFalse(billing.get().isFinishing());
        back(billing);
        assertTrue(AdMobInAppBillingActivity.showAds(main.get()));
        assertTrue(bannerShown(main.get()));
        assertTrue(removeAdsShown());

        // Once the purchase goes through, the purchase screen closes and, back on the main
        // screen, the banner and the menu item are gone; a screen opened later shows none.
        PurchaseManager.setPurchasedForTest("remove_ads.2016");
        billing = tapRemoveAds();
        // Paid, the purchase screen finishes at once.
        assertTrue(billing.get().isFinishing());
        back(billing);
        assertFalse(AdMobInAppBillingActivity.showAds(main.get()));
        assertEquals(0, ((LinearLayout) main.get().findViewById(R.id.ad_layout)).getChildCount());
        assertEquals(View.GONE, main.get().findViewById(R.id.ad_space).getVisibility());
        assertFalse(removeAdsShown());
        Activity picker = Robolectric.buildActivity(AmrPickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((LinearLayout) picker.findViewById(R.id.ad_layout)).getChildCount());
    }
}
