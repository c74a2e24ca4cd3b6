/*
 * Builds and runs the settings dialog shown before items in a list are merged. show inflates the
 * layout and fills the bitrate, sample-rate and channel spinners for the current format. It wires
 * the radio buttons to the format and quality listeners and preselects an output folder from
 * preferences. The two listeners keep the format and quality codes in fields that the attached
 * click listeners read, and formatListener refills the spinners on each change. The dialog field
 * is set by show and is null-checked in several listener steps.
 */
package app.convert;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FileUtils;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;
import app.io.PrefsHelper;

import grant.amr.to.mp3.FuseActivity;
import grant.amr.to.mp3.R;

import java.io.File;
import java.util.ArrayList;

public final class FuseSettingsDialog
{

	public FuseActivity activity;
	public Context context;
	public AlertDialog dialog;
	/**
	 * Format code, set by formatListener from the checked radio button. It defaults to 7, the code
	 * formatListener gives the AMR-NB button.
	 */
	public int format;
	/**
	 * Quality code: 4 low, 1 same, 3 average, 2 high, 5 custom, as set by qualityListener. It
	 * defaults to 4.
	 */
	public int quality;
	/**
	 * Output folder: a file path on legacy API levels, otherwise a tree URI string. It stays null
	 * until a folder is chosen or restored.
	 */
	public String selectedPath;
	public EncodingOptions optionsProvider;
	public FuseSettingsDialog(FuseActivity activity)
	{
		this.format = 7;
		this.dialog = null;
		this.quality = 4;
		this.context = activity;
		this.optionsProvider = new EncodingOptions(activity);
	}

	/**
	 * list supplies the item count shown and is passed with requestType to the convert click
	 * listener.
	 */
	public final void show(final ArrayList list, int requestType)
	{
		LinearLayout linearLayout = new LinearLayout(context);
		View.inflate(context, R.layout.dialog_fuse_settings, linearLayout);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Because the dialog is not cancelable, back presses and outside taps do not close it.
		builder.setView(linearLayout).setCancelable(false).setOnDismissListener(new DialogDismissListener(this));
		dialog = builder.create();
		// The dialog is shown before any findViewById call, because AlertDialog installs its
		// content view only when it is shown; earlier lookups would fail.
		dialog.show();
		// refreshSpinners reads the dialog field, so it can run only once the dialog exists.
		this.refreshSpinners();
		((AppCompatRadioButton)dialog.findViewById(R.id.amr_nb)).setOnCheckedChangeListener(formatListener);
		((AppCompatRadioButton)dialog.findViewById(R.id.amr_wb)).setOnCheckedChangeListener(formatListener);
		((AppCompatRadioButton)dialog.findViewById(R.id.same_quality)).setOnCheckedChangeListener(qualityListener);
		((AppCompatRadioButton)dialog.findViewById(R.id.low_quality)).setOnCheckedChangeListener(qualityListener);
		((AppCompatRadioButton)dialog.findViewById(R.id.average_quality)).setOnCheckedChangeListener(qualityListener);
		((AppCompatRadioButton)dialog.findViewById(R.id.high_quality)).setOnCheckedChangeListener(qualityListener);
		((AppCompatRadioButton)dialog.findViewById(R.id.customization)).setOnCheckedChangeListener(qualityListener);
		((TextView)dialog.findViewById(R.id.file_size_display)).setText(new StringBuilder().append(list.size()).append(" ").append(context.getString(R.string.items)).toString());
		((TextView)dialog.findViewById(R.id.edit)).setVisibility(View.VISIBLE);
		// The music directory is the default when it exists. A cached folder from preferences
		// overrides it if that folder is still a directory.
		if (ApiLevelCheck.isLegacyApi()) {
			String directoryPath = FileUtils.musicDirectory;
			if (new File(directoryPath).isDirectory()) {
				selectedPath = directoryPath;
				((TextView)dialog.findViewById(R.id.selected_picture_path)).setText(selectedPath);
			}
			String cachedPath = PrefsHelper.getStringPref(context, "CACHE_SELECTED_STORAGE_URI");
			if (cachedPath != null && new File(cachedPath).isDirectory()
				) {
				selectedPath = cachedPath;
				((TextView)dialog.findViewById(R.id.selected_picture_path)).setText(selectedPath);
			}
		} else {
			// On newer levels the cached value is a tree URI. It is used only if its persisted
			// permission remains and the folder still exists, and the label shows just the folder
			// name as .../name/.
			String storageUri = PrefsHelper.getStringPref(context, "CACHE_SELECTED_STORAGE_URI");
			if (storageUri != null) {
				Uri uri = Uri.parse(storageUri);
				if (StoragePermissionHelper.hasPersistedUriPermission(context, uri)) {
					DocumentFile docFile = DocumentFile.fromTreeUri(context, uri);
					if (docFile != null && docFile.exists()) {
						selectedPath = docFile.getUri().toString();
						((TextView)dialog.findViewById(R.id.selected_picture_path)).setText(new StringBuilder().append(".../").append(docFile.getName()).append("/").toString());
					}
				}
			}
		}
		((TextView)dialog.findViewById(R.id.select_path)).setOnClickListener(new RevealClickListener(this));
		((TextView)dialog.findViewById(R.id.edit)).setOnClickListener(new DismissClickListener(this));
		((TextView)dialog.findViewById(R.id.convert)).setOnClickListener(new FuseConvertClickListener(this, list, requestType));
		((TextView)dialog.findViewById(R.id.cancel)).setOnClickListener(new DelayedShowClickListener(this));
	}

	public final void fillSpinner(Spinner spinner, String[] arr) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arr);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	/**
	 * Reloads the three spinners from the option set for the current format code and relabels the
	 * bitrate heading. It needs a non-null dialog.
	 */
	public final void refreshSpinners() {
		EncodingOptions.OptionSet options = this.optionsProvider.getOptions(this.format);
		this.fillSpinner((Spinner)this.dialog.findViewById(R.id.bitrate), options.bitrates);
		this.fillSpinner((Spinner)this.dialog.findViewById(R.id.frequency), options.sampleRates);
		this.fillSpinner((Spinner)this.dialog.findViewById(R.id.channel), options.channels);
		// AIFF, FLAC and WAV are labelled with bit depth instead of bitrate
		if(this.format == 9 || this.format == 12 || this.format == 2) {
			((TextView)this.dialog.findViewById(R.id.bitrate_text)).setText(this.context.getString(R.string.bit_depth));
		} else {
			((TextView)this.dialog.findViewById(R.id.bitrate_text)).setText(new StringBuilder()
				.append(this.context.getString(R.string.bitrate))
				.append(" (kbps/")
				.append(this.context.getString(R.string.per_channel))
				.append(")")
				.toString());
		}
	}

	/**
	 * Acts only on the newly checked button. It clears both format radio groups so that one format
	 * stays checked across them, re-checks the sender, shows all quality buttons again and maps
	 * the button id to a format code.
	 */
	public CompoundButton.OnCheckedChangeListener formatListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			if (checked) {
				// clearCheck also unchecks the sender when it sits in one of these groups, which
				// is why it is checked again right after.
				if (dialog != null) {
					((RadioGroup)dialog.findViewById(R.id.format_1)).clearCheck();
					((RadioGroup)dialog.findViewById(R.id.format_2)).clearCheck();
				}
				((AppCompatRadioButton)compoundButton).setChecked(true);
				if (dialog != null) {
					((AppCompatRadioButton)dialog.findViewById(R.id.same_quality)).setVisibility(View.VISIBLE);
					((AppCompatRadioButton)dialog.findViewById(R.id.low_quality)).setVisibility(View.VISIBLE);
					((AppCompatRadioButton)dialog.findViewById(R.id.average_quality)).setVisibility(View.VISIBLE);
					((AppCompatRadioButton)dialog.findViewById(R.id.high_quality)).setVisibility(View.VISIBLE);
					((AppCompatRadioButton)dialog.findViewById(R.id.customization)).setVisibility(View.VISIBLE);
				}
				// An unmatched id leaves format unchanged, but the spinners are still refreshed.
				switch (compoundButton.getId()) {
					default: {
						break;
					}
					case R.id.mp3: {
						format = 1;
						break;
					}
					case R.id.wav: {
						format = 2;
						break;
					}
					case R.id.m4a: {
						format = 3;
						break;
					}
					case R.id.m4b: {
						format = 4;
						break;
					}
					case R.id.m4r: {
						format = 5;
						break;
					}
					// AMR-NB, AMR-WB and the gp button hide the same-quality option. A checked
					// same-quality choice is first moved to low, so a hidden option never stays
					// selected.
					case R.id.amr_nb: {
						format = 7;
						if (((AppCompatRadioButton)dialog.findViewById(R.id.same_quality)).isChecked()) {
							((AppCompatRadioButton)dialog.findViewById(R.id.low_quality)).setChecked(true);
						}
						((AppCompatRadioButton)dialog.findViewById(R.id.same_quality)).setVisibility(View.GONE);
						break;
					}
					case R.id.amr_wb: {
						format = 8;
						if (((AppCompatRadioButton)dialog.findViewById(R.id.same_quality)).isChecked()) {
							((AppCompatRadioButton)dialog.findViewById(R.id.low_quality)).setChecked(true);
						}
						((AppCompatRadioButton)dialog.findViewById(R.id.same_quality)).setVisibility(View.GONE);
						break;
					}
					case R.id.aiff: {
						format = 9;
						break;
					}
					case R.id.aac: {
						format = 10;
						break;
					}
					case R.id.ac3: {
						format = 11;
						break;
					}
					case R.id.flac: {
						format = 12;
						break;
					}
					case R.id.ogg: {
						format = 13;
						break;
					}
					case R.id.opus: {
						format = 14;
						break;
					}
					case R.id.wma: {
						format = 15;
						break;
					}
					case R.id.wv: {
						format = 16;
						break;
					}
					case R.id.mp2: {
						format = 17;
						break;
					}
					case R.id.gp: {
						format = 18;
						if (((AppCompatRadioButton)dialog.findViewById(R.id.same_quality)).isChecked()) {
							((AppCompatRadioButton)dialog.findViewById(R.id.low_quality)).setChecked(true);
						}
						((AppCompatRadioButton)dialog.findViewById(R.id.same_quality)).setVisibility(View.GONE);
						break;
					}
					case R.id.oga: {
						format = 19;
						break;
					}
				}
				// Spinner contents depend on the format, so they are rebuilt after every format
				// change.
				refreshSpinners();
			}
		}
	};
	/**
	 * Maps the checked quality button to its code. The extra options panel is shown only for
	 * customization and hidden for the other four choices.
	 */
	public CompoundButton.OnCheckedChangeListener qualityListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			if (checked) {
				((AppCompatRadioButton)compoundButton).setChecked(true);
				switch (compoundButton.getId()) {
					default: {
						break;
					}
					case R.id.low_quality: {
						quality = 4;
						if (dialog != null) {
							((LinearLayout)dialog.findViewById(R.id.extra_options)).setVisibility(View.GONE);
						}
						break;
					}
					case R.id.same_quality: {
						quality = 1;
						if (dialog != null) {
							((LinearLayout)dialog.findViewById(R.id.extra_options)).setVisibility(View.GONE);
						}
						break;
					}
					case R.id.average_quality: {
						quality = 3;
						if (dialog != null) {
							((LinearLayout)dialog.findViewById(R.id.extra_options)).setVisibility(View.GONE);
						}
						break;
					}
					case R.id.high_quality: {
						quality = 2;
						if (dialog != null) {
							((LinearLayout)dialog.findViewById(R.id.extra_options)).setVisibility(View.GONE);
						}
						break;
					}
					case R.id.customization: {
						quality = 5;
						if (dialog != null) {
							((LinearLayout)dialog.findViewById(R.id.extra_options)).setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			}
		}
	};
}
