/*
 * Turns the current file selection into queued conversion requests when the convert button is
 * pressed. After a 100 ms delay it checks the dialog state and, on legacy API levels, prunes media
 * records whose files are gone. It builds one request per selected path from the dialog's
 * spinners, appends them to the stored request list and makes sure the request service runs. It
 * then clears the shared selection and closes the dialog. Finally it either refreshes the main
 * activity and switches it to its outputs tab, or finishes the picker activity.
 */
package app.convert;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.database.MediaDatabase;
import app.io.ApiLevelCheck;
import app.io.MessageDialog;
import app.model.OutputItem;
import app.state.FileListState;
import app.state.FlagState;

import grant.amr.to.mp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class ConvertClickListener implements View.OnClickListener
{
	public final ConvertDialog owner;

	@Override
	public final void onClick(final View view) {
		view.setVisibility(View.INVISIBLE);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
				// With no dialog nothing is read or queued.
				if (owner.dialog == null) {
					return;
				}
				if (owner.selectedPath == null) {
					MessageDialog.showMessage(owner.activity, owner.activity.getString(R.string.prompt_select_directory));
					return;
				}
				if (ApiLevelCheck.isLegacyApi()) {
					MediaDatabase mediaDatabase = new MediaDatabase(owner.activity);
					for (OutputItem item : mediaDatabase.listMedia()) {
						if (!new File(item.path).exists()) {
							mediaDatabase.deleteMedia(item);
						}
					}
				}
				ArrayList<ConvertRequest> newRequests = new ArrayList<>();
				ArrayList<String> selectedPaths = new ArrayList<>();
				// The loop works on a copy of the shared selection. Null entries are skipped.
				selectedPaths.addAll(FileListState.getInstance().selectedPaths);
				for (int i = 0; i < selectedPaths.size(); i++) {
					String sourcePath = selectedPaths.get(i);
					if (sourcePath != null) {
						String bitrate = ((Spinner)owner.dialog.findViewById(R.id.bitrate)).getSelectedItem().toString();
						String sampleRate = ((Spinner)owner.dialog.findViewById(R.id.frequency)).getSelectedItem().toString();
						int channel = ((Spinner)owner.dialog.findViewById(R.id.channel)).getSelectedItemPosition();
						ConvertRequest request = new ConvertRequest();
						// The name field is read only when exactly one file is selected; with
						// several files fileName stays unset. A failed check returns before
						// anything is saved, so no part of the batch is queued.
						if (selectedPaths.size() == 1) {
							request.fileName = ((TextView)owner.dialog.findViewById(R.id.file_name)).getText().toString();
							if (request.fileName.isEmpty()) {
								MessageDialog.showMessage(owner.activity, owner.activity.getString(R.string.prompt_enter_name));
								return;
							}
							// The name may contain only word characters, whitespace and the
							// punctuation quoted between \Q and \E.
							if (!Pattern.compile("^[\\w\\s\\Q!\"#$%&'()*+,-.\\/:;<=>?@[]^_`{|}~\\E]+$").matcher(request.fileName).matches()) {
								MessageDialog.showMessage(owner.activity, owner.activity.getString(R.string.prompt_enter_valid_name));
								return;
							}
						}
						request.sourcePaths = sourcePath;
						request.destinationPaths = owner.selectedPath;
						request.bitrates = bitrate;
						request.sampleRates = sampleRate;
						// The channel is stored as the spinner position, so the second entry
						// becomes "1".
						request.channels = String.valueOf(channel);
						request.extensions = owner.format;
						request.quality = owner.qualityMode;
						request.requestType = 1;
						newRequests.add(request);
					}
				}
				FileListState selectionState = FileListState.getInstance();
				// The shared position advances by the number of new requests; for example 3 with 2
				// new requests becomes 5.
				int position = FileListState.getInstance().position;
				selectionState.position = position + newRequests.size();
				// The stored queue is loaded first so the new requests are appended to it rather
				// than replacing it. It is saved before the service check runs.
				ArrayList<ConvertRequest> requestBuffer = ConvertRequests.loadRequests(owner.activity);
				requestBuffer.addAll(newRequests);
				ConvertRequests.saveRequests(owner.activity, requestBuffer);
				ConvertRequests.ensureServiceRunning(owner.activity);
				FileListState.getInstance().selectedPaths.clear();
				if (owner.dialog != null && owner.dialog.isShowing()) {
					owner.dialog.dismiss();
				}
				if (owner.amrActivity != null) {
					owner.amrActivity.updateSelectionUi();
				}
				if (owner.amrActivity != null) {
					owner.amrActivity.showOutputsTab();
				}
				if (owner.pickerActivity != null) {
					// The shared flag holder is created on first use, before its flag is set.
					if (FlagState.instance == null) {
						FlagState.instance = new FlagState();
					}
					FlagState.instance.enabled = true;
					owner.pickerActivity.finish();
				}
			}
		}, 100L);
	}

	public ConvertClickListener(ConvertDialog owner) {
		this.owner = owner;
	}
}
