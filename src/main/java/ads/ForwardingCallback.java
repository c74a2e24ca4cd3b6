/*
 * Passes a boolean result to a target chosen by kind: 0 writes the activity's adFreeState, any
 * other kind writes the target itself.
 */
package ads;

import androidx.lifecycle.MutableLiveData;

import app.share.BooleanCallback;

import grant.amr.to.mp3.revenue.AdMobInAppBillingActivity;

public final class ForwardingCallback implements BooleanCallback
{
	public final int kind;
	public final Object target;

	public ForwardingCallback(Object target, int kind)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override public final void onValue(boolean value)
	{
		switch(kind)
		{
			case 0:
				((AdMobInAppBillingActivity)target).adFreeState.setValue(value);
				break;
			// AdMobHolder.onResume uses kind 1, so the target must be a MutableLiveData<Boolean>
			// or the cast throws.
			default:
				((MutableLiveData<Boolean>)target).setValue(value);
				break;
		}
	}
}
