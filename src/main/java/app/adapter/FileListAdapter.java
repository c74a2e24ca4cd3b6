/*
 * Shows the files of one directory as cards in a RecyclerView, one card per entry in files. On
 * legacy API levels each entry is a file system path, and its name, date and size are read from
 * that path. On newer levels the entry is parsed as a content URI and read through DocumentFile. A
 * tap on a card's image plays the file and a tap on the card opens an options menu. When
 * selectable is true, the card also gets a check box tied to the shared FileListState selection.
 */
package app.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import app.filepicker.FileUtils;
import app.fragment.DirectoryFragment;
import app.io.ApiLevelCheck;
import app.state.ActivityHolder;
import app.state.FileListState;

import grant.amr.to.mp3.R;

import java.util.ArrayList;

final public class FileListAdapter extends RecyclerView.Adapter {
	// Fields
	public ArrayList<String> files = new ArrayList<>();
	public DirectoryFragment host = null;
	/**
	 * When true, each bound card shows a check box; the constructor always sets it to true.
	 */
	public boolean selectable = true;

	// Methods
	// Construct
	public FileListAdapter(DirectoryFragment host, ArrayList files) {
		// A null list is ignored and the initial empty list is kept.
		if (files != null) this.files = files;
		this.host = host;
		this.selectable = true;
	}

	public static final class FileViewHolder
			extends RecyclerView.ViewHolder {
		public CardView card = null;
		public ImageView image = null;
		public TextView nameText = null;
		public TextView sizeText = null;
		public TextView dateText = null;
		public CheckBox checkBox = null;

		public FileViewHolder(View iv) {
			super(iv);
			// Assign views
			this.card = (CardView) iv.findViewById(R.id.cv);
			this.image = (ImageView) iv.findViewById(R.id.file_image);
			this.nameText = (TextView) iv.findViewById(R.id.file_name);
			this.sizeText = (TextView) iv.findViewById(R.id.file_size);
			this.dateText = (TextView) iv.findViewById(R.id.file_length);
			this.checkBox = (CheckBox) iv.findViewById(R.id.is_checked);
		}
	}

	@Override
	public int getItemCount() {
		// Three positions past the last file are counted, and onBindViewHolder turns those cards
		// invisible, leaving blank space at the end. For example, 5 files give 8 items, with
		// positions 5 to 7 blank.
		if (this.files == null) return 1;
		else return this.files.size() + 3;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public void onBindViewHolder(
			RecyclerView.ViewHolder bh,
			int i
	) {
		// Cast holder view
		FileViewHolder ph = (FileViewHolder) bh;

		// Check if empty.
		if (i < this.files.size()) {
			// Make sure its showing and set name
			ph.card.setVisibility(View.VISIBLE);
			final String path = this.files.get(i);

			String file_name;

			// On legacy levels the name is the text after the last slash, so /sdcard/rec/a.amr
			// shows as a.amr; with no slash, lastIndexOf gives -1 and the whole path is kept.
			if (ApiLevelCheck.isLegacyApi()) {
                // Get file path
                file_name = this.files.get(i);
                // Strip the directory part
                file_name =  file_name.substring(path.lastIndexOf("/")
                        + 1);
                // Set name
                ph.nameText.setText("" + file_name);
                ph.nameText.setTextColor(Color.BLACK);

                // Set date
                ph.dateText.setText(
                                "" +
                        FileUtils.getFileModifiedDate
                                (ActivityHolder.getInstance().activity, path)
                );

                // Set size
                ph.sizeText.setText("" + FileUtils.getFileSizeString(path));
            } else {
                // get file name
                final Uri uri = Uri.parse(this.files.get(i));
                // On newer levels the stored string is a content URI, so the name, date and size
                // come through DocumentFile and the URI rather than a file path.
                final DocumentFile file = DocumentFile.fromSingleUri
                        (ActivityHolder.getInstance().activity, uri);
                file_name = file.getName();
                // Set name
                ph.nameText.setText("" + file_name);
                ph.nameText.setTextColor(Color.BLACK);
                // Set date
                ph.dateText.setText("" + FileUtils.getUriModifiedDate
                        (host.getActivity(), uri));

                // Set size
                ph.sizeText.setText("" + FileUtils.getDocumentSizeString(file));
            }



			// Set on click listeners
			ph.image.setOnClickListener(new FileOpenListener(path));
			// A tap on the card opens the convert, cut and join menu; ItemMenuListener ignores it
			// while the activity is in selection mode.
			ph.card.setOnClickListener(new ItemMenuListener(this, path));

			// Hide the check box unless items are selectable
			ph.checkBox.setVisibility(View.GONE);
			if (this.selectable) {
				ph.checkBox.setVisibility(View.VISIBLE);

				// The old listener is detached before setChecked so that restoring a recycled
				// holder's state does not fire the previous row's FileCheckListener and change the
				// selection.
				ph.checkBox.setOnCheckedChangeListener(null);
                // found stays false when selectedPaths is empty, which leaves the box unchecked.
                boolean found = false;
                ArrayList<String> selectedPaths = FileListState.getInstance()
		                .selectedPaths;
                // Case is matched exactly, as FileCheckListener does.
                for (int i_ = 0; i_ < selectedPaths.size(); i_++) {
                    if (path.equals(selectedPaths.get(i_))) {
                        found =  true;
	                    break;
                    }
                }
                ph.checkBox.setChecked(found);

                ph.checkBox.setOnCheckedChangeListener(
						new FileCheckListener(
								this, path)
				);
			}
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
								R.layout.item_amr_list,
								vg, false);

		// Make holder and return
		final FileViewHolder ph =
				new FileViewHolder(iv);
		return ph;
	}
}
