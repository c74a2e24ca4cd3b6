/*
 * Receives the callback that MobileAds.initialize fires when setup finishes, and ignores the
 * status.
 */
package ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdInitListener implements OnInitializationCompleteListener
{
	@Override public final void onInitializationComplete(InitializationStatus status){}
}
