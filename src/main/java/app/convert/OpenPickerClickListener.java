/*
 * Starts the choice of an output folder for a conversion dialog. After the 100 ms click feedback
 * it requests storage permission from the current activity and passes the result to a
 * StoragePermissionListener for the same owner.
 */
package app.convert;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.filepicker.StoragePermissionHelper;
import app.state.ActivityHolder;

public final class OpenPickerClickListener implements View.OnClickListener
{
	public final ConvertDialog owner;

	@Override
	public final void onClick(final View view) {
		view.setVisibility(View.INVISIBLE);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
				AppCompatActivity currentActivity;
				// If the dialog belongs to the main activity, the activity comes from the shared
				// holder; otherwise the picker activity is used.
				if (owner.amrActivity != null) {
					currentActivity = ActivityHolder.getInstance().activity;
				} else {
					currentActivity = owner.pickerActivity;
				}
				StoragePermissionHelper.requestStoragePermission(currentActivity, new StoragePermissionListener(owner));
			}
		}, 100L);
	}

	public OpenPickerClickListener(ConvertDialog owner) {
		this.owner = owner;
	}
}
