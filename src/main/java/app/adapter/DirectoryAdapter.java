package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.DirectoryFragment;
import app.state.ActivityHolder;
import app.state.FileListState;

import grant.amr.to.mp3.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists directories as cards, with the "all files" entry answered from allFiles instead of the
 * map.
 */
final public class DirectoryAdapter extends RecyclerView.Adapter {
	// Fields
	public ArrayList<String> allFiles = new ArrayList<>();
	public HashMap<String, ArrayList<String>> filesByDirectory = new HashMap<>();
	public ArrayList<String> directories = new ArrayList<>();
	public DirectoryFragment host = null;

	// Methods
	// Construct
	public DirectoryAdapter(
			DirectoryFragment host,
			ArrayList<String> allFiles, HashMap<String,
			ArrayList<String>> filesByDirectory, ArrayList<String> directories
	) {
		// Instantiate
		this.filesByDirectory = filesByDirectory;
		this.directories = directories;
		this.host = host;
		this.allFiles = allFiles;
	}

	/**
	 * Caches the card's views so binding does not look them up again.
	 */
	public static final class DirectoryViewHolder
			extends RecyclerView.ViewHolder {
		public CardView card = null;
		public TextView nameText = null;
		public TextView countText = null;
		public CheckBox checkBox = null;

		public DirectoryViewHolder(View iv) {
			super(iv);
			// Assign views
			this.card = (CardView) iv.findViewById(R.id.cv);
			this.nameText = (TextView) iv.findViewById(R.id.directory_name);
			this.countText = (TextView) iv.findViewById(R.id.directory_image_count);
			this.checkBox = (CheckBox) iv.findViewById(R.id.is_checked);
		}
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
		DirectoryViewHolder ph = (DirectoryViewHolder) bh;

		// Check if empty.
		if (i < this.directories.size()) {
			// Make sure its showing
			ph.card.setVisibility(View.VISIBLE);

			// Read name from directories list
			final String name = this.directories.get(i) + "";
			// Stays null when the name has no map entry, and both listeners below accept that.
			final ArrayList files;
			String num = "";

			// Find directory
			if (name.equalsIgnoreCase(
					ActivityHolder
							.getInstance()
							.activity.getString(
									R.string.all_files))
					) {
				// Set number
				num = "";
				// Use the list of all files
				files
						=
						this.allFiles;
			}
			// Check if is in directory map
			else {
				// Looked up by the exact name, whereas the all-files test ignores case.
				files =
						this.filesByDirectory.get(name);
			}

			// If not null
			if (files !=
					null) {
				// Get number
				num += files.size();
			}

			// Set name
			ph.nameText.setText("" + name);

			// Set images
			ph.countText.setText(num + " " + ActivityHolder.getInstance().activity.getString(R.string.items));

			// Show a placeholder for an empty name
			if (name.isEmpty()) ph.nameText.setText("0");

			// Set on click listeners
			ph.card.setOnClickListener(
					new DirectoryClickListener(
							this, name, files)
			);
			// Visibility is reset on each bind because recycled holders may have come from a
			// hidden slot.
			ph.checkBox.setVisibility(View.VISIBLE);

			// Check if every item is selected, this is slower but
			// runs only at bind item
			ph.checkBox.setOnCheckedChangeListener(null);
			// Starts as true, so an empty or missing file list shows as fully selected; null
			// entries are skipped.
			boolean allSelected = true;
			if (files != null) {
				for (Object file : files) {
					if (file != null && !FileListState.getInstance().selectedPaths.contains(file)) {
						allSelected = false;
						break;
					}
				}
			}
			// The listener is removed above so that setting the state here does not change the
			// selection.
			ph.checkBox.setChecked(allSelected);
			ph.checkBox.setOnCheckedChangeListener(
					new DirectoryCheckListener(
							this, files)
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
								R.layout.item_directory,
								vg, false);

		// Make holder and return
		final DirectoryViewHolder ph = new DirectoryViewHolder(iv);
		return ph;
	}

	@Override
	public int getItemCount() {
		// Three blank trailing cards, keeping the last real card clear of anything drawn over the
		// list's bottom.
		return this.directories.size() + 3;
	}

}
