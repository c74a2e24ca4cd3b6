/*
 * Queues one merge-style conversion of several source files when the settings dialog's confirm
 * button is pressed. The button is hidden for 100 ms, then the work runs. It checks that an output
 * directory was chosen and that a file name is set and valid, and on legacy API levels it first
 * removes stored media rows whose files are gone. It builds one ConvertRequest with every input
 * path, appends it to the saved request queue and makes sure the conversion service runs. Then it
 * clears the shared selection, closes the dialog and its activity, and brings AmrActivity forward
 * on its outputs tab.
 */
package app.convert;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.database.MediaDatabase;
import app.io.ApiLevelCheck;
import app.io.MessageDialog;
import app.model.OutputItem;
import app.state.ActivityHolder;
import app.state.FileListState;

import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public final class FuseConvertClickListener implements View.OnClickListener {
    public final FuseSettingsDialog dialog;

    /**
     * Source paths; the whole list goes into one request, not one request per file.
     */
    public final ArrayList files;

    /**
     * Passed back to dialog.show so the dialog reopens on the same files after a failed name
     * check.
     */
    public final int position;

    public FuseConvertClickListener(FuseSettingsDialog dialog, ArrayList files, int position) {
        this.dialog = dialog;
        this.files = files;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {
        // Hiding the button and showing it again after the delay gives press feedback; the
        // Runnable runs on the view's UI thread.
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                view.setVisibility(View.VISIBLE);
                FuseSettingsDialog dialog2 = FuseConvertClickListener.this.dialog;
                // With no underlying Dialog there are no spinners or text field to read, so the
                // click does nothing.
                if (dialog2.dialog == null) {
                    return;
                }

                if (dialog2.selectedPath == null) {
                    Context context = dialog2.context;
                    MessageDialog.showMessage(context, context.getString(R.string.prompt_select_directory));
                } else {
                    // This cleanup runs before the name is checked, so stale rows are dropped even
                    // when the request is later rejected.
                    if (ApiLevelCheck.isLegacyApi()) {
                        // Drop stored entries whose files no longer exist
                        MediaDatabase db = new MediaDatabase(dialog2.context);
                        Iterator<OutputItem> conversionFile = db.listMedia().iterator();
                        while (conversionFile.hasNext()) {
                            OutputItem item = conversionFile.next();
                            File file = new File(item.path);
                            if (!file.exists()) {
                                db.deleteMedia(item);
                            }
                        }
                    }

                    final ArrayList<ConvertRequest> requestList = new ArrayList<ConvertRequest>();
                    String bitrate = ((Spinner) dialog2.dialog.findViewById(R.id.bitrate)).getSelectedItem().toString();
                    String sampleRate = ((Spinner) dialog2.dialog.findViewById(R.id.frequency)).getSelectedItem().toString();
                    // The channel setting is the spinner index (0-based), stored as text; bitrate
                    // and sample rate are the displayed labels.
                    int channel = ((Spinner) dialog2.dialog.findViewById(R.id.channel)).getSelectedItemPosition();
                    ConvertRequest request = new ConvertRequest();

                    String name = ((TextView) dialog2.dialog.findViewById(R.id.file_name)).getText().toString();

                    request.fileName = name;

                    // An empty name reopens the dialog with the same arguments and shows a prompt;
                    // nothing is queued.
                    if (name.isEmpty()) {
                        dialog2.show(files, position);
                        MessageDialog.showMessage(dialog2.context, dialog2.context.getString(R.string.prompt_enter_name));

                    } else if (!Pattern.compile("^[\\w\\s\\Q!\"#$%&'()*+,-.\\/:;<=>?@[]^_`{|}~\\E]+$").matcher(name).matches()) {
                        dialog2.show(files, position);
                        MessageDialog.showMessage(dialog2.context, dialog2.context.getString(R.string.prompt_enter_valid_name));
                    } else {


                        // All inputs travel in one request as a single string, so whoever reads
                        // sourcePaths must split on the same "##@@##" token.
                        request.sourcePaths = TextUtils.join("##@@##", files);
                        request.destinationPaths = dialog2.selectedPath;
                        request.bitrates = bitrate;
                        request.sampleRates = sampleRate;
                        request.channels = String.valueOf(channel);
                        request.extensions = dialog2.format;

                        request.quality = dialog2.quality;

                        request.requestType = 2;

                        requestList.add(request);
                        // The shared position moves forward by the number of requests added, which
                        // is always 1 here.
                        FileListState.getInstance().position = FileListState.getInstance().position + requestList.size();

                        // Load, append, save: requests already queued are kept and the new one
                        // goes at the end.
                        ArrayList<ConvertRequest> requests = ConvertRequests.loadRequests(dialog2.context);
                        requests.addAll(requestList);
                        ConvertRequests.saveRequests(dialog2.context, requests);

                        // Called after saving, so the stored queue already holds the new request.
                        ConvertRequests.ensureServiceRunning(dialog2.context);

                        // Clear selected paths and navigate to recorder
                        FileListState.getInstance().selectedPaths.clear();
                        if (dialog2.dialog != null && dialog2.dialog.isShowing()) {
                            dialog2.dialog.dismiss();
                        }
                        if (dialog2.activity != null) {
                            dialog2.activity.finish();
                        }
                        Intent intent = new Intent(dialog2.context, AmrActivity.class);
                        // These flags clear any activities above an existing AmrActivity and reuse
                        // it instead of stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                        if (dialog2.activity != null) {
                            dialog2.activity.startActivity(intent);
                        }
                        // The outputs tab is selected on the held activity instance, separately
                        // from the intent above.
                        if (ActivityHolder.getInstance().activity != null) {
                            ActivityHolder.getInstance().activity.showOutputsTab();
                        }

                    }
                }
            }
        }, 100L);
    }
}
