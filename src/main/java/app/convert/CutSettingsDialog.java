/*
 * Builds and shows a non-cancelable output-settings dialog for SplitActivity. It fills the
 * bitrate, sample-rate and channel spinners from EncodingOptions for the chosen format, tracks the
 * quality radio choice in qualityMode, and fills in the output folder label. dialog, selectedPath
 * and qualityMode are public state that the separate listener classes read and write, and
 * showDialog sets dialog before it looks up any view. On legacy API levels paths are plain
 * filesystem paths; otherwise they are document or tree URI strings from the Storage Access
 * Framework.
 */
package app.convert;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FileUtils;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;
import app.io.PrefsHelper;
import app.state.ActivityHolder;

import grant.amr.to.mp3.R;
import grant.amr.to.mp3.SplitActivity;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

public final class CutSettingsDialog {
    /**
     * The SplitActivity passed to the constructor; it is used to inflate the layout, read strings
     * and preferences, and resolve SAF URIs.
     */
    public Context context;
    public AlertDialog dialog = null;
    public EncodingOptions optionsProvider;
    /**
     * Output folder, as a plain path on legacy levels or a tree URI string otherwise; it stays
     * null until showDialog finds a usable folder or a picker listener sets one.
     */
    public String selectedPath;
    /**
     * Format code that showDialog replaces before any use; it picks the option set and the bitrate
     * label.
     */
    public int formatIndex = 3;
    /**
     * Quality code: 1 same, 2 high, 3 average, 4 low, 5 custom, the same numbering
     * FfmpegArgsBuilder branches on through settings.quality. It starts at 1 and is changed only
     * by qualityListener.
     */
    public int qualityMode = 1;
    public SplitActivity activity = null;

    /**
     * One listener is shared by all five quality radio buttons, and unchecked events are ignored,
     * so only the newly chosen button sets qualityMode. Only the customization button shows the
     * extra_options block; the four presets hide it.
     */
    public CompoundButton.OnCheckedChangeListener qualityListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            if (isChecked) {
                ((AppCompatRadioButton) arg0).setChecked(true);
                switch (arg0.getId()) {
                    case R.id.same_quality:
                        qualityMode = 1;
                        // When dialog is null, only qualityMode changes.
                        if (dialog != null) {
                            ((LinearLayout) dialog.findViewById(R.id.extra_options)).setVisibility(View.GONE);
                        }
                        break;
                    case R.id.high_quality:
                        qualityMode = 2;
                        if (dialog != null) {
                            ((LinearLayout) dialog.findViewById(R.id.extra_options)).setVisibility(View.GONE);
                        }
                        break;
                    case R.id.average_quality:
                        qualityMode = 3;
                        if (dialog != null) {
                            ((LinearLayout) dialog.findViewById(R.id.extra_options)).setVisibility(View.GONE);
                        }
                        break;
                    case R.id.low_quality:
                        qualityMode = 4;
                        if (dialog != null) {
                            ((LinearLayout) dialog.findViewById(R.id.extra_options)).setVisibility(View.GONE);
                        }
                        break;
                    case R.id.customization:
                        qualityMode = 5;
                        if (dialog != null) {
                            ((LinearLayout) dialog.findViewById(R.id.extra_options)).setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Only context and optionsProvider are set here; the dialog itself is built in showDialog.
     */
    public CutSettingsDialog(SplitActivity activity) {
        this.context = activity;
        this.optionsProvider = new EncodingOptions(activity);

    }

    /**
     * inputPaths is one input, given as a path on legacy levels or as a document URI otherwise;
     * inputPaths, startTime, endTime and formatIndex are passed as they are to SaveClickListener.
     * Each call inflates a new layout and replaces dialog.
     */
    public void showDialog(final String inputPaths, final String startTime, final String endTime, int formatIndex) {
        this.formatIndex = formatIndex;

        LinearLayout linearLayout = new LinearLayout(context);
        View.inflate(context, R.layout.dialog_cut_settings, linearLayout);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and outside taps cannot close this dialog.
        builder.setView(linearLayout).setCancelable(false).setOnDismissListener(new DismissListener(this));
        dialog = builder.create();
        // Views are looked up only after show(), because an AlertDialog installs its content view
        // when it is first shown; findViewById before that would return null.
        dialog.show();

        // Populate spinners
        EncodingOptions.OptionSet opts = optionsProvider.getOptions(this.formatIndex);
        // Each spinner gets the matching array from the option set for formatIndex, in array
        // order, so a spinner position indexes straight into that array.
        bindSpinner((Spinner) dialog.findViewById(R.id.bitrate), opts.bitrates);
        bindSpinner((Spinner) dialog.findViewById(R.id.frequency), opts.sampleRates);
        bindSpinner((Spinner) dialog.findViewById(R.id.channel), opts.channels);


        // Formats 9, 12 and 2 offer bit depths in the bitrate spinner, matching the "Bit" branches
        // in FfmpegArgsBuilder, so the label reads bit depth instead.
        if (this.formatIndex == 9 || this.formatIndex == 12 || this.formatIndex == 2) {
            ((TextView) dialog.findViewById(R.id.bitrate_text)).setText(context.getString(R.string.bit_depth));
        } else {
            String _bitrate = (context.getString(R.string.bitrate) + " (kbps/" + context.getString(R.string.per_channel) + ")");
            ((TextView) dialog.findViewById(R.id.bitrate_text)).setText(_bitrate);
        }

        // Set up quality listeners

        ((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).setOnCheckedChangeListener(qualityListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.low_quality)).setOnCheckedChangeListener(qualityListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.average_quality)).setOnCheckedChangeListener(qualityListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.high_quality)).setOnCheckedChangeListener(qualityListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.customization)).setOnCheckedChangeListener(qualityListener);

        // Show the input file name
        String inputPathsForName = null;

        // Legacy levels take the base name straight from the path. Later levels resolve the URI's
        // display name through DocumentFile, so a document named rec.amr shows as rec.
        if (ApiLevelCheck.isLegacyApi()) {
            inputPathsForName = FilenameUtils.getBaseName(inputPaths);
        } else {
            DocumentFile inputFile = DocumentFile.fromSingleUri(ActivityHolder.getInstance().activity, Uri.parse(inputPaths));
            inputPathsForName = FilenameUtils.getBaseName(inputFile.getName());
        }

        // String concatenation turns a null name into the text null instead of failing.
        String inputName = "" + inputPathsForName;
        ((TextView) dialog.findViewById(R.id.file_name)).setText(inputName);
        // Two steps in order: the music directory is used if it exists, then a saved folder that
        // is still a directory overrides it, so the last saved choice wins.
        if (ApiLevelCheck.isLegacyApi()) {
            // First, try the default folder
            String musicDir = FileUtils.musicDirectory;
            if ((new File(musicDir)).isDirectory()) {
                selectedPath = musicDir;
                ((TextView) dialog.findViewById(R.id.selected_picture_path)).setText(selectedPath);
            }

            // Second, try previously selected custom path
            String previouslySelectedPath = PrefsHelper.getStringPref(context, "CACHE_SELECTED_STORAGE_URI");
            if (previouslySelectedPath != null && (new File(previouslySelectedPath)).isDirectory()) {
                selectedPath = previouslySelectedPath;
                ((TextView) dialog.findViewById(R.id.selected_picture_path)).setText(selectedPath);
            }
        } else {
            String previouslySelectedTreeUri = PrefsHelper.getStringPref(context, "CACHE_SELECTED_STORAGE_URI");
            if (previouslySelectedTreeUri != null) {
                Uri treeUri = Uri.parse(previouslySelectedTreeUri);

                // A saved tree URI is reused only while a persisted permission remains and the
                // folder still exists; otherwise selectedPath and the label keep their earlier
                // values.
                if (StoragePermissionHelper.hasPersistedUriPermission(context, treeUri)) {
                    DocumentFile dir = DocumentFile.fromTreeUri(context, treeUri);
                    if (dir != null && dir.exists()) {
                        // selectedPath keeps the full tree URI, while the label shows only the
                        // folder name.
                        selectedPath = dir.getUri().toString();
                        ((TextView) dialog.findViewById(R.id.selected_picture_path)).setText(".../" + dir.getName() + "/");
                    }
                }
            }
        }

        // Select output directory listener
        ((TextView) dialog.findViewById(R.id.select_path)).setOnClickListener(new ShowOptionsClickListener(this));

        // Save listener
        ((TextView) dialog.findViewById(R.id.convert)).setOnClickListener(new SaveClickListener(this, inputPaths, startTime, endTime, formatIndex));

        // Cancel listener
        ((TextView) dialog.findViewById(R.id.cancel)).setOnClickListener(new CutCancelClickListener(this));
    }

    // Helper method for spinner binding
    public final void bindSpinner(Spinner spinner, String[] data) {
        // Uses the platform's simple spinner item and dropdown layouts for a plain text list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }
}
