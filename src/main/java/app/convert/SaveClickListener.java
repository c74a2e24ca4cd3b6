/*
 * Saves the cut settings dialog as one queued conversion. After a 100 ms delay it checks that a
 * directory was chosen and that the file name is present and valid, reopening the dialog with a
 * message otherwise. It then builds a ConvertRequest from the dialog's spinners and the values
 * captured here, appends it to the stored request list and makes sure the conversion service runs.
 * Finally it dismisses the dialog, finishes the holder's activity and brings AmrActivity forward
 * on its outputs tab.
 */
package app.convert;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.database.MediaDatabase;
import app.io.ApiLevelCheck;
import app.io.MessageDialog;
import app.state.ActivityHolder;
import app.state.FileListState;
import app.model.OutputItem;
import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/*
 * Cut settings dialog save click listener
 */
public final class SaveClickListener implements View.OnClickListener {

    public final CutSettingsDialog holder;

    /**
     * The input path, cut bounds and format id are fixed at construction. They go into the
     * request, and back into showDialog when validation reopens the dialog.
     */
    public final String inputPath;

    public final String startTime;

    public final String endTime;

    public final int formatId;

    public SaveClickListener(final CutSettingsDialog holder,
                             final String inputPath,
                             final String startTime,
                             final String endTime,
                             final int formatId) {
        this.holder = holder;
        this.inputPath = inputPath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.formatId = formatId;
    }

    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);

                // A null dialog means it was already dismissed (DismissListener clears it), so the
                // click does nothing.
                if (holder.dialog != null) {
                    if (holder.selectedPath == null) {
                        MessageDialog.showMessage(holder.context, holder.context.getString(R.string.prompt_select_directory));
                    } else {

                        // On legacy API levels, stored output entries whose file no longer exists
                        // on disk are deleted from MediaDatabase before queuing.
                        if (ApiLevelCheck.isLegacyApi()) {
                            MediaDatabase mediaDatabase = new MediaDatabase(holder.context);
                            List<OutputItem> outputItems = mediaDatabase.listMedia();
                            for (OutputItem outputItem : outputItems) {
                                File outputFile = new File(outputItem.path);
                                if (!outputFile.exists()) {
                                    mediaDatabase.deleteMedia(outputItem);
                                }
                            }
                        }

                        ArrayList<ConvertRequest> convertRequests = new ArrayList<ConvertRequest>();
                        String bitrate = ((Spinner) holder.dialog.findViewById(R.id.bitrate)).getSelectedItem().toString();
                        String frequency = ((Spinner) holder.dialog.findViewById(R.id.frequency)).getSelectedItem().toString();
                        // The channel is kept as a spinner position, and ConversionCommand turns
                        // it into a channel count.
                        int channelPosition = ((Spinner) holder.dialog.findViewById(R.id.channel)).getSelectedItemPosition();

                        ConvertRequest convertRequest = new ConvertRequest();
                        String fileName = ((TextView) holder.dialog.findViewById(R.id.file_name)).getText().toString();

                        convertRequest.fileName = fileName;
                        if (fileName.isEmpty()) {
                            // An empty name reopens the dialog with the same input and shows a
                            // prompt, and nothing is queued.
                            holder.showDialog(inputPath, startTime, endTime, formatId);
                            MessageDialog.showMessage(holder.context, holder.context.getString(R.string.prompt_enter_name));
                        } else if (!Pattern.compile("^[\\w\\s\\Q!\"#$%&'()*+,-.\\/:;<=>?@[]^_`{|}~\\E]+$").matcher(fileName).matches()) {
                            holder.showDialog(inputPath, startTime, endTime, formatId);
                            MessageDialog.showMessage(holder.context, holder.context.getString(R.string.prompt_enter_valid_name));
                        } else {
                            convertRequest.sourcePaths = inputPath;
                            convertRequest.destinationPaths = holder.selectedPath;
                            convertRequest.cutStart = startTime;
                            convertRequest.cutEnd = endTime;
                            convertRequest.bitrates = bitrate;
                            convertRequest.sampleRates = frequency;
                            convertRequest.channels = String.valueOf(channelPosition);
                            convertRequest.extensions = formatId;
                            convertRequest.quality = holder.qualityMode;
                            convertRequest.requestType = 3;

                            convertRequests.add(convertRequest);

                            FileListState fileListState = FileListState.getInstance();
                            // position is advanced by the number of requests queued here, which is
                            // one.
                            fileListState.position = fileListState.position + convertRequests.size();

                            Context context = holder.context;
                            // Existing requests are loaded and kept, and the new one is appended
                            // at the end. The list is saved before ensureServiceRunning is called,
                            // so the new request is already stored by then.
                            ArrayList<ConvertRequest> currentRequests = ConvertRequests.loadRequests(context);
                            currentRequests.addAll(convertRequests);
                            ConvertRequests.saveRequests(context, currentRequests);

                            ConvertRequests.ensureServiceRunning(holder.context);

                            FileListState.getInstance().selectedPaths.clear();

                            if (holder.dialog != null && holder.dialog.isShowing()) {
                                holder.dialog.dismiss();
                            }

                            // The holder's activity is finished and then used to start
                            // AmrActivity. With CLEAR_TOP and SINGLE_TOP, an existing AmrActivity
                            // instance in the task receives the intent rather than a new one being
                            // created.
                            if (holder.activity != null) {
                                holder.activity.finish();
                            }

                            Intent intent = new Intent(holder.context, AmrActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            if (holder.activity != null) {
                                holder.activity.startActivity(intent);
                            }

                            // The outputs tab is switched on whichever activity ActivityHolder
                            // holds, if there is one.
                            if (ActivityHolder.getInstance().activity != null)
                                ActivityHolder.getInstance().activity.showOutputsTab();
                        }
                    }
                }
            }
        }, 100L);
    }
}
