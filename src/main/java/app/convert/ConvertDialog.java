/*
 * Builds and drives the conversion-settings dialog. It inflates a layout and wires the format and
 * quality radio buttons, so each choice updates the integer fields format and qualityMode. It
 * refills the bitrate, sample-rate and channel spinners from the EncodingOptions preset for the
 * chosen format. It shows the current selection from FileListState and restores the output folder
 * from preferences: plain file paths on legacy API levels, document-tree URI strings otherwise.
 * Button clicks go to separate listener classes that get this instance and read its public fields,
 * so showConvertDialog must run first to create the dialog that the other methods look views up
 * through.
 */
package app.convert;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FileUtils;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;
import app.io.PrefsHelper;
import app.state.FileListState;

import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.AmrPickerActivity;
import grant.amr.to.mp3.R;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;

public final class ConvertDialog {
    public Activity activity;
    public EncodingOptions presets;
    /**
     * Output folder for the conversion: a file-system path on legacy API levels, a tree URI string
     * otherwise. It stays null until a folder is found in preferences or picked.
     */
    public String selectedPath;

    /**
     * StoragePermissionListener checks which of these two hosts is non-null to choose whose file
     * picker opens a folder chooser.
     */
    public AmrActivity amrActivity = null;
    public AmrPickerActivity pickerActivity = null;
    /**
     * Null until showConvertDialog creates it, which is why the listeners guard their view lookups
     * with a null check.
     */
    public AlertDialog dialog = null;

    /**
     * Quality codes set by qualityListener: 1 same, 2 high, 3 average, 4 low, 5 custom.
     */
    public int qualityMode = 1; // same quality as the source
    /**
     * Format codes set by formatListener, for example 1 mp3, 2 wav, 9 aiff, 12 flac, 7 and 8 the
     * two AMR variants.
     */
    public int format = 1; // mp3

    public ConvertDialog(Activity activity) {
        this.activity = activity;
        // Presets are built once per instance and queried by format code in refreshSpinners.
        presets = new EncodingOptions(activity);
    }

    /**
     * The argument is not used here except to be passed on to CancelClickListener.
     */
    public void showConvertDialog(int i) {

        // Resets to mp3 and same quality on each opening so they match the default radio choices.
        format = 1;
        qualityMode = 1;

        LinearLayout settingsView = new LinearLayout(activity);
        // The layout is inflated into a bare LinearLayout wrapper, which becomes the dialog's
        // custom view.
        View.inflate(activity, R.layout.dialog_convert_settings, settingsView);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // With cancelable off, back presses and outside taps do not close the dialog, so closing
        // is left to the button listeners wired below.
        builder.setView(settingsView)
                .setCancelable(false)
                .setOnDismissListener(new DismissClearListener(this));
        dialog = builder.create();

        // The dialog is already created at this point, so on a destroyed activity the method
        // leaves dialog set but never shown and with no listeners attached.
        if (activity.isDestroyed()) {
            return;
        }

        // Views are looked up only after show(), because the dialog installs its content view when
        // it is first shown; refreshSpinners then fills the spinners for the reset format 1.
        dialog.show();
        refreshSpinners();

        ((AppCompatRadioButton) dialog.findViewById(R.id.aac)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.ac3)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.aiff)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.amr_nb)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.amr_wb)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.m4a)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.m4b)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.m4r)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.mp2)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.mp3)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.oga)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.ogg)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.wav)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.opus)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.flac)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.wma)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.wv)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.wv)).setOnCheckedChangeListener(formatListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.gp)).setOnCheckedChangeListener(formatListener);

        ((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).setOnCheckedChangeListener(qualityListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.low_quality)).setOnCheckedChangeListener(qualityListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.average_quality)).setOnCheckedChangeListener(qualityListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.high_quality)).setOnCheckedChangeListener(qualityListener);
        ((AppCompatRadioButton) dialog.findViewById(R.id.customization)).setOnCheckedChangeListener(qualityListener);

        // The selected paths are copied into a local list before reading its size and first entry.
        ArrayList<String> paths = new ArrayList<>();
        paths.addAll(FileListState.getInstance().selectedPaths);
        // With one selection its base name is shown and the edit link is hidden. With
        // several, the count is shown instead and edit stays visible.
        if (paths.size() == 1) {
            // On legacy API levels the entry is a file path, so /sdcard/rec/call.amr shows as
            // call. Otherwise it is a content URI, and the display name comes from DocumentFile
            // before the extension is stripped.
            if (ApiLevelCheck.isLegacyApi()) {
                String name = FilenameUtils.getBaseName(paths.get(0));
                ((TextView) dialog.findViewById(R.id.file_name)).setText(name);
            } else {
                DocumentFile document = DocumentFile.fromSingleUri(activity, Uri.parse(paths.get(0)));
                String name = FilenameUtils.getBaseName(document.getName());
                ((TextView) dialog.findViewById(R.id.file_name)).setText(name);
            }
            ((TextView) dialog.findViewById(R.id.edit)).setVisibility(View.GONE);
        } else {
            ((TextView) dialog.findViewById(R.id.file_name_display)).setText(paths.size() + " " + activity.getString(R.string.selections));
            ((TextView) dialog.findViewById(R.id.file_name)).setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.edit)).setVisibility(View.VISIBLE);
        }
        ((TextView) dialog.findViewById(R.id.edit)).setOnClickListener(new DismissOnClickListener(this));

        // On legacy API levels the music directory is the default, and a cached path overrides it
        // only if it is still a directory. If neither exists, selectedPath keeps the value it
        // already had.
        if (ApiLevelCheck.isLegacyApi()) {
            String defaultFolder = FileUtils.musicDirectory;
            if (new File(defaultFolder).isDirectory()) {
                selectedPath = defaultFolder;
                ((TextView) dialog.findViewById(R.id.selected_picture_path)).setText(selectedPath);
            }
            String path = PrefsHelper.getStringPref(activity, "CACHE_SELECTED_STORAGE_URI");
            if (path != null && new File(path).isDirectory()) {
                selectedPath = path;
                ((TextView) dialog.findViewById(R.id.selected_picture_path)).setText(selectedPath);
            }
        } else {
            // A cached tree URI is reused only while its persisted permission is still held and
            // the folder still exists; the label shows just the folder name as .../Name/.
            String uri = PrefsHelper.getStringPref(activity, "CACHE_SELECTED_STORAGE_URI");
            if (uri != null) {
                Uri documentUri = Uri.parse(uri);
                if (StoragePermissionHelper.hasPersistedUriPermission(activity, documentUri)) {
                    DocumentFile document = DocumentFile.fromTreeUri(activity, documentUri);
                    if (document != null && document.exists()) {
                        selectedPath = document.getUri().toString();
                        ((TextView) dialog.findViewById(R.id.selected_picture_path)).setText(".../" + document.getName() + "/");
                    }
                }
            }
        }
        ((TextView) dialog.findViewById(R.id.select_path)).setOnClickListener(new OpenPickerClickListener(this));

        ((TextView) dialog.findViewById(R.id.convert)).setOnClickListener(new ConvertClickListener(this));
        ((TextView) dialog.findViewById(R.id.cancel)).setOnClickListener(new CancelClickListener(this, i));
    }

    /**
     * Maps the checked quality button to qualityMode. Calls for unchecking are ignored, so only
     * the newly checked button acts. Only the customization choice makes the extra_options panel
     * visible; every other choice hides it.
     */
    public CompoundButton.OnCheckedChangeListener qualityListener = (buttonView, isChecked) -> {
        if (isChecked) {
            ((AppCompatRadioButton) buttonView).setChecked(true);

            int id = buttonView.getId();

            if (id == R.id.same_quality) {
                qualityMode = 1;
                if (dialog != null) {
                    ((LinearLayout) dialog.findViewById(R.id.extra_options)).setVisibility(View.GONE);
                }
            } else if (id == R.id.low_quality) {
                qualityMode = 4;
                if (dialog != null) {
                    ((LinearLayout) dialog.findViewById(R.id.extra_options)).setVisibility(View.GONE);
                }
            } else if (id == R.id.average_quality) {
                qualityMode = 3;
                if (dialog != null) {
                    ((LinearLayout) dialog.findViewById(R.id.extra_options)).setVisibility(View.GONE);
                }
            } else if (id == R.id.high_quality) {
                qualityMode = 2;
                if (dialog != null) {
                    ((LinearLayout) dialog.findViewById(R.id.extra_options)).setVisibility(View.GONE);
                }
            } else if (id == R.id.customization) {
                qualityMode = 5;
                if (dialog != null) {
                    ((LinearLayout) dialog.findViewById(R.id.extra_options)).setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Wraps the string array in an ArrayAdapter with the platform's simple spinner layouts and
     * replaces whatever adapter the spinner had.
     */
    public void fillSpinner(Spinner spinner, String[] arr) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, arr);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Reloads all three spinners from the preset for the current format, then switches the first
     * spinner's label between bit depth and bitrate per channel.
     */
    public void refreshSpinners() {
        EncodingOptions.OptionSet opt = presets.getOptions(format);
        if (dialog != null) {
            fillSpinner((Spinner) dialog.findViewById(R.id.bitrate), opt.bitrates);
            fillSpinner((Spinner) dialog.findViewById(R.id.frequency), opt.sampleRates);
            fillSpinner((Spinner) dialog.findViewById(R.id.channel), opt.channels);
        }

        // aiff, flac and wav take a bit depth instead of a bitrate
        if (format == 9 || format == 12 || format == 2) {
            ((TextView) dialog.findViewById(R.id.bitrate_text)).setText(activity.getString(R.string.bit_depth));
        } else {
            ((TextView) dialog.findViewById(R.id.bitrate_text)).setText(activity.getString(R.string.bitrate) + " (kbps/" + activity.getString(R.string.per_channel) + ")");
        }
    }

    /**
     * The format buttons sit in two RadioGroups, format_1 and format_2. A check in one would not
     * clear the other, so both are cleared and the clicked button is checked again, leaving one
     * format selected across both groups. The unchecking calls this causes fail the isChecked test
     * and do nothing.
     */
    public CompoundButton.OnCheckedChangeListener formatListener = (buttonView, isChecked) -> {
        if (isChecked) {
            // Clear selection from other radio group
            if (dialog != null) {
                ((RadioGroup) dialog.findViewById(R.id.format_1)).clearCheck();
                ((RadioGroup) dialog.findViewById(R.id.format_2)).clearCheck();
            }
            ((AppCompatRadioButton) buttonView).setChecked(true);
            // Every quality button is shown again first, so a same_quality button hidden by a
            // previous AMR or gp choice comes back for other formats.
            if (dialog != null) {
                ((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).setVisibility(View.VISIBLE);
                ((AppCompatRadioButton) dialog.findViewById(R.id.low_quality)).setVisibility(View.VISIBLE);
                ((AppCompatRadioButton) dialog.findViewById(R.id.average_quality)).setVisibility(View.VISIBLE);
                ((AppCompatRadioButton) dialog.findViewById(R.id.high_quality)).setVisibility(View.VISIBLE);
                ((AppCompatRadioButton) dialog.findViewById(R.id.customization)).setVisibility(View.VISIBLE);
            }

            int id = buttonView.getId();

            // Maps the button id to its format code; refreshSpinners at the end reloads the
            // presets for it.
            if (id == R.id.mp3) {
                format = 1;
            } else if (id == R.id.ogg) {
                format = 13;
            } else if (id == R.id.oga) {
                format = 19;
            } else if (id == R.id.m4a) {
                format = 3;
            } else if (id == R.id.m4b) {
                format = 4;
            } else if (id == R.id.m4r) {
                format = 5;
            } else if (id == R.id.wav) {
                format = 2;
            } else if (id == R.id.amr_nb) {
                format = 7;
                // AMR-NB does not offer same quality. If that choice was active it moves to
                // low_quality, which fires qualityListener and sets qualityMode 4, and then the
                // same_quality button is hidden.
                if (((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).isChecked()) {
                    ((AppCompatRadioButton) dialog.findViewById(R.id.low_quality)).setChecked(true);
                }
                ((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).setVisibility(View.GONE);
            } else if (id == R.id.amr_wb) {
                format = 8;
                if (((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).isChecked()) {
                    ((AppCompatRadioButton) dialog.findViewById(R.id.low_quality)).setChecked(true);
                }
                ((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).setVisibility(View.GONE);
            } else if (id == R.id.mp2) {
                format = 17;
            } else if (id == R.id.aiff) {
                format = 9;
            } else if (id == R.id.gp) {
                format = 18;
                if (((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).isChecked()) {
                    ((AppCompatRadioButton) dialog.findViewById(R.id.low_quality)).setChecked(true);
                }
                ((AppCompatRadioButton) dialog.findViewById(R.id.same_quality)).setVisibility(View.GONE);
            } else if (id == R.id.aac) {
                format = 10;
            } else if (id == R.id.ac3) {
                format = 11;
            } else if (id == R.id.flac) {
                format = 12;
            } else if (id == R.id.opus) {
                format = 14;
            } else if (id == R.id.wma) {
                format = 15;
            } else if (id == R.id.wv) {
                format = 16;
            }
            refreshSpinners();
        }
    };
}
