/*
 * Lists picked recordings in a RecyclerView, one card per entry in paths, each with a play button
 * and a delete button. On legacy API levels an entry is a file system path, and the name, date and
 * size come from that path. On newer levels the entry is a content URI read through DocumentFile.
 * Play taps go to RecordingPlayClickListener with the path, and delete taps go to
 * DeleteItemClickListener with the bound position.
 */
package app.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import app.filepicker.FileUtils;
import app.io.ApiLevelCheck;

import grant.amr.to.mp3.AmrPickerActivity;
import grant.amr.to.mp3.R;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;

final public class PickerAdapter
		extends RecyclerView.Adapter {
	// Fields
	public ArrayList<String> paths = null;
	/**
	 * Holds the RecyclerView this adapter was last attached to, as set in
	 * onAttachedToRecyclerView; it stays null until then.
	 */
	public RecyclerView volatileRv = null;
	public AmrPickerActivity activity = null;

	// Construct
	public PickerAdapter(AmrPickerActivity activity, ArrayList<String> paths) {
		this.paths = paths;
		this.activity = activity;
	}

	public static final class PickerViewHolder
			extends RecyclerView.ViewHolder {
		public CardView card = null;
		public TextView name = null;
		public TextView size = null;
		public TextView date = null;
		public ImageView deleteButton;
		public ImageView playButton;
		public PickerViewHolder(View iv) {
			super(iv);
			this.card = (CardView) iv.findViewById(R.id.cv);
			this.name = (TextView) iv.findViewById(R.id.file_name);
			this.size = (TextView) iv.findViewById(R.id.file_size);
			this.date = (TextView) iv.findViewById(R.id.file_length);
			this.deleteButton = (ImageView) iv.findViewById(R.id.delete);
			this.playButton = (ImageView) iv.findViewById(R.id.play);
		}
	}

	/**
	 * Positions at or past paths.size() are the padding slot counted by getItemCount, and they
	 * only hide the card.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder bh, final int i) {
		// Cast holder view
		PickerViewHolder ph = (PickerViewHolder) bh;

		// Check if empty.
		if (i < this.paths.size()) {
			// Make sure its showing
			ph.card.setVisibility(View.VISIBLE);

			// Read path
			final String path = this.paths.get(i);

			if (ApiLevelCheck.isLegacyApi()) {
				// FilenameUtils.getName keeps the text after the last slash or backslash, so
				// /sdcard/a.amr gives a.amr.
				final String file_name = FilenameUtils.getName(path);

				// Set name
				ph.name.setText("" + file_name);

				// Set date
				ph.date.setText(
						"" + FileUtils.getFileModifiedDate(activity, path)
				);

				// Set size
				ph.size.setText("" + FileUtils.getFileSizeString(path));

			} else {
				// Read name
				final Uri uri = Uri.parse(path);

				// For URIs the shown date is the DocumentFile's lastModified value, formatted by
				// FileUtils.formatModifiedDate.
				final DocumentFile file = DocumentFile.fromSingleUri(activity,
						uri);
				final String file_name = file.getName();

				ph.name.setText("" + file_name);

				// Set date
				ph.date.setText(
						"" + FileUtils.formatModifiedDate(activity,
						file.lastModified())
				);

				// Set size
				ph.size.setText(""+FileUtils.getDocumentSizeString(file));
			}

			// Set Play Btn on Click
			ph.playButton.setOnClickListener(
					new RecordingPlayClickListener(
							this, path)
			);

			// Set Btn on Click
			ph.deleteButton.setOnClickListener(
					new DeleteItemClickListener(
							this, i)
			);
		}
		// Else ignore and set visibility to invisible
		else {
			// Set invisible
			ph.card.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int vt) {
		// Inflate view
		View iv =
				LayoutInflater.from(vg.getContext())
						.inflate(
								R.layout.item_amr_picker,
								vg, false);

		// Make holder and return
		final PickerViewHolder ph = new PickerViewHolder(iv);
		return ph;
	}

	@Override
	public int getItemCount() {
		// One position past the last path is counted and bound as an invisible card, so 4 paths
		// give 5 items with position 4 blank.
		return this.paths.size() + 1;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.volatileRv = recyclerView;
	}
}
