/*
 * Deletes the current recording when the dialog's confirm button is pressed, shows the outcome in
 * a short toast, and then prepares a fresh recording. On legacy API levels it removes the file at
 * the recorder's filePath. Otherwise it deletes the document named by documentUri, which is the
 * copy RecordToggleListener made in the chosen folder when recording stopped. Both paths end in
 * resetRecorder, so the recorder dialog must still be open when this runs.
 */
package app.player;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import app.io.ApiLevelCheck;
import app.state.ActivityHolder;
import grant.amr.to.mp3.R;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;

public final class DeleteRecordingListener implements DialogInterface.OnClickListener {
	public final RecorderState recorder;
	public DeleteRecordingListener(RecorderState recorder) {
		this.recorder = recorder;
	}
	@RequiresApi(api = Build.VERSION_CODES.O)
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (ApiLevelCheck.isLegacyApi()) {
			String filePath = recorder.filePath;
			String fileName = FilenameUtils.getName(filePath);
			File file = new File(filePath);
			boolean deleted = false;
			// A missing file counts as a failure, and so does a delete() that returns false.
			if (file.exists()) {
				// Deleting the canonical file removes the target that the path resolves to. An
				// IOException while resolving it is only logged, which leaves deleted false and
				// leads to the failure toast.
				try { deleted = file.getCanonicalFile().delete(); }
				catch (IOException e) { e.printStackTrace(); }
			}
			if (deleted) {
				// The success text puts the name first, as in ''record.amr'' followed by the
				// success string. The failure text puts the failure string first and the quoted
				// name last.
				String msg = "''" + fileName + "'' " + ActivityHolder.getInstance().activity.getResources()
						.getString(R.string.prompt_delete_success);
				Toast.makeText(ActivityHolder.getInstance().activity, msg, Toast.LENGTH_SHORT).show();
			} else {
				String msg = ActivityHolder.getInstance().activity.getResources()
						.getString(R.string.prompt_delete_fail)
						+ " ''" + fileName + "''";
				Toast.makeText(ActivityHolder.getInstance().activity, msg, Toast.LENGTH_SHORT).show();
			}
			// Called whether or not the delete worked, so the dialog always returns to its
			// ready-to-record state with a new file name.
			recorder.resetRecorder();
		} else {
			// The copy in the chosen folder is deleted; the app-private file is replaced by the next
			// recording.
			Uri uri = Uri.parse(recorder.documentUri);
			DocumentFile docFile = DocumentFile.fromSingleUri(ActivityHolder.getInstance().activity, uri);
			String name = docFile.getName();
			// Only the boolean from delete() picks the toast, and no exception handling surrounds
			// the lookup or the delete.
			boolean deleted = docFile.delete();
			if (deleted) {
				String msg = "''" + name + "'' " + ActivityHolder.getInstance().activity.getResources()
						.getString(R.string.prompt_delete_success);
				Toast.makeText(ActivityHolder.getInstance().activity, msg, Toast.LENGTH_SHORT).show();
			} else {
				String msg = ActivityHolder.getInstance().activity.getResources()
						.getString(R.string.prompt_delete_fail)
						+ " ''" + name + "''";
				Toast.makeText(ActivityHolder.getInstance().activity, msg, Toast.LENGTH_SHORT).show();
			}
			recorder.resetRecorder();
		}
	}
}
