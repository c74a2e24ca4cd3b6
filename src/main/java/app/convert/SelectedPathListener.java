/*
 * Applies a folder chosen in the legacy directory picker to a conversion dialog. It stores the
 * folder as the output path, shows it if the dialog is still open and caches it in preferences.
 */
package app.convert;

import android.widget.TextView;

import app.filepicker.LegacyFilePicker;
import app.io.PrefsHelper;

import grant.amr.to.mp3.R;

public final class SelectedPathListener implements LegacyFilePicker.PathCallback
{
	public final ConvertDialog owner;

	@Override
	public final void onPathSelected(String path) {
		owner.selectedPath = path;
		if (owner.dialog != null) {
			((TextView)owner.dialog.findViewById(R.id.selected_picture_path)).setText(owner.selectedPath);
		}
		// The same preference key holds the cached folder that the settings dialogs restore on
		// their next show.
		PrefsHelper.putStringPref(owner.activity, "CACHE_SELECTED_STORAGE_URI", owner.selectedPath);
	}

	public SelectedPathListener(ConvertDialog owner) {
		this.owner = owner;
	}
}
