/*
 * Shows a list of recordings as cards in a RecyclerView and routes taps on them to playback, an
 * actions dialog and a shared selection. Each entry in items is a file path on legacy API levels
 * or a content URI string otherwise, and a null entry stands for a ringtone card that this adapter
 * inserts at index 15 into lists of 20 or more. onBindViewHolder checks ApiLevelCheck.isLegacyApi
 * on every bind to choose the path or URI branch, then attaches per-row listeners: the image plays
 * the file, the card opens showActionsDialog, and the checkbox adds or removes the row key in
 * FileListState.selectedPaths. The adapter reports three more positions than it has entries, and
 * those trailing positions bind as invisible cards. State is shared through the ActivityHolder and
 * FileListState singletons, whose activity must be set before binding.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.FileListFragment;
import app.filepicker.FileUtils;
import app.io.ApiLevelCheck;
import app.state.ActivityHolder;
import app.state.FileListState;

import grant.amr.to.mp3.R;
import grant.amr.to.mp3.revenue.AdMobInAppBillingActivity;

import java.util.ArrayList;

public final class AmrListAdapter extends RecyclerView.Adapter {
    /**
     * Fragment that owns the list; the URI branch of onBindViewHolder asks it for the activity
     * when formatting the modified date.
     */
    public FileListFragment host = null;

    /**
     * Row keys in display order, either file paths or URI strings; a null entry is bound as the
     * ringtone card instead of a file row.
     */
    public ArrayList<String> items = new ArrayList<>();

    /**
     * Set to true by the constructor; when false, bound file rows keep their checkbox hidden and
     * get no selection listener.
     */
    public boolean selectionEnabled;

    public AmrListAdapter(FileListFragment host, ArrayList<String> items) {
        // The caller's list is stored as is, so the null inserted below also appears in the
        // caller's list.
        this.items = items;
        this.host = host;
        selectionEnabled = true;
        // long lists get a null entry at position 15, shown as the ringtone card
        if(items.size() >= 20) {
            // The scan keeps the insertion to a single null: passing a list that already has a
            // null, for example the same list a second time, adds nothing more.
            boolean adContains = false;
            for(String entry : items) {
                if(entry == null) {
                    adContains = true;
                    break;
                }
            }
            if(!adContains) {
                // Shifts later entries up by one; with 25 paths the null lands at index 15, the
                // former index 15 moves to 16 and the size becomes 26. A list of 19 entries gets
                // no null.
                items.add(15,null);
            }
        }
    }

    /**
     * Builds a list dialog with the convert, cut and join labels; ActionChoiceListener receives
     * the adapter and the path or URI string and handles the chosen index, while the positive
     * button, labelled cancel, only closes the dialog.
     */
    public static void showActionsDialog(AmrListAdapter host, String path) {
        final String[] options = new String[]{
                ActivityHolder.getInstance().activity.getString(R.string.convert_1),
                ActivityHolder.getInstance().activity.getString(R.string.cut),
                ActivityHolder.getInstance().activity.getString(R.string.join),
        };

        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        ActivityHolder.getInstance().activity);
        builder
                .setItems(options, new ActionChoiceListener(host, path))
                .setPositiveButton(R.string.cancel, new CloseDialogListener());
        Dialog dialog = builder.create();
        // The dialog is shown only while the held activity is not destroyed, so a tap that arrives
        // after the activity finished shows nothing.
        if(!ActivityHolder.getInstance().activity.isDestroyed())
            dialog.show();
    }

    /**
     * Scans the shared selection case-insensitively, so "rec/A.amr" matches a stored "rec/a.amr";
     * a null item or null stored entry never matches. The selection listeners add and remove with
     * exact, case-sensitive equality.
     */
    public static boolean isInSelection(String item) {
        ArrayList<String> selection = FileListState.getInstance().selectedPaths;
        for (int i = 0; i < selection.size(); i++) {
            String str = selection.get(i);
            if (item != null && str != null) {
                if (item.equalsIgnoreCase(str)) return true;
            }
        }
        return false;
    }

    /**
     * Holds the views of one item_amr_list card; the ringtone views and the file views live in the
     * same layout and each bind shows one set and hides the other.
     */
    public static final class AmrViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView = null;
        public ImageView fileImage;
        public ImageView ringtoneImage;
        public ImageView ringtoneImage1;
        public TextView fileNameView;
        public TextView bestRingtoneView;
        public TextView sizeView = null;
        public TextView dateView = null;
        public CheckBox checkBox = null;

        public AmrViewHolder(View itemView) {
            super(itemView);
            // The casts rely on these ids existing in item_amr_list with these widget types; a
            // missing id leaves the field null and the bind would throw.
            cardView = (CardView) itemView.findViewById(R.id.cv);
            fileImage = (ImageView) itemView.findViewById(R.id.file_image);
            ringtoneImage = (ImageView) itemView.findViewById(R.id.ringtone_image);
            ringtoneImage1 = (ImageView) itemView.findViewById(R.id.ringtone_image_1);
            fileNameView = (TextView) itemView.findViewById(R.id.file_name);
            bestRingtoneView = (TextView) itemView.findViewById(R.id.get_best_ringtone);
            sizeView = (TextView) itemView.findViewById(R.id.file_size);
            dateView = (TextView) itemView.findViewById(R.id.file_length);
            checkBox = (CheckBox) itemView.findViewById(R.id.is_checked);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.item_amr_list, parent, false);

        RecyclerView.ViewHolder viewHolder = new AmrViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns AmrViewHolder.
        AmrViewHolder viewHolder = (AmrViewHolder) holder;
        // Positions past the list come from the three extra counted in getItemCount; with 10
        // entries, positions 10 to 12 take the else branch and become invisible cards.
        if (position < items.size()) {
            // Reset to visible first because a recycled holder may have been hidden as a trailing
            // row or as a ringtone card without ads.
            viewHolder.cardView.setVisibility(View.VISIBLE);
            if (ApiLevelCheck.isLegacyApi()) {
                // Null entry: the ringtone card; every view's visibility is set explicitly because
                // the holder may have shown a file row before.
                if(items.get(position) == null) {
                    viewHolder.ringtoneImage.setVisibility(View.VISIBLE);
                    viewHolder.ringtoneImage1.setVisibility(View.VISIBLE);
                    viewHolder.bestRingtoneView.setVisibility(View.VISIBLE);
                    viewHolder.fileImage.setVisibility(View.GONE);
                    viewHolder.fileNameView.setVisibility(View.GONE);
                    viewHolder.dateView.setVisibility(View.GONE);
                    viewHolder.sizeView.setVisibility(View.GONE);
                    viewHolder.checkBox.setVisibility(View.GONE);
                    viewHolder.cardView.setCardBackgroundColor(
                            ColorStateList.valueOf(Color.BLACK));
                    viewHolder.cardView.setOnClickListener(new LegacyRingtoneLinkClickListener(this));
                    // The ringtone card only shows when AdMobInAppBillingActivity.showAds returns
                    // true for the held activity; otherwise it is gone and takes no space.
                    if(!AdMobInAppBillingActivity.showAds(ActivityHolder.getInstance().activity)) {
                        viewHolder.cardView.setVisibility(View.GONE);
                    }
                    else {
                        viewHolder.cardView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // File row on legacy API: the ringtone views are hidden and the file views
                    // restored, undoing any earlier ringtone binding of this holder.
                    viewHolder.ringtoneImage.setVisibility(View.GONE);
                    viewHolder.ringtoneImage1.setVisibility(View.GONE);
                    viewHolder.bestRingtoneView.setVisibility(View.GONE);
                    viewHolder.fileImage.setVisibility(View.VISIBLE);
                    viewHolder.fileNameView.setVisibility(View.VISIBLE);
                    viewHolder.dateView.setVisibility(View.VISIBLE);
                    viewHolder.sizeView.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.cardView.setCardBackgroundColor(
                            ColorStateList.valueOf(Color.WHITE));
                    String path = items.get(position);
                    // The name is the text after the last slash, so "/sdcard/rec/a.amr" gives
                    // "a.amr"; a path with no slash gives lastIndexOf -1 and keeps the whole
                    // string.
                    String name = path.substring(path.lastIndexOf("/") + 1);
                    viewHolder.fileNameView.setText("" + name);
                    viewHolder.fileNameView.setTextColor(Color.BLACK);
                    viewHolder.dateView.setText(""+FileUtils.getFileModifiedDate(ActivityHolder.getInstance().activity, path));
                    viewHolder.sizeView.setText("" + FileUtils.getFileSizeString(path));
                    viewHolder.fileImage.setOnClickListener(new PlayPathClickListener(path));
                    viewHolder.cardView.setOnClickListener(new PathActionsClickListener(this, path));
                    // Hides the checkbox shown just above; it comes back only when
                    // selectionEnabled is true, and then the recycled holder also gets a fresh
                    // selection listener.
                    viewHolder.checkBox.setVisibility(View.GONE);
                    if (selectionEnabled) {
                        viewHolder.checkBox.setVisibility(View.VISIBLE);
                        // The old listener is removed before setChecked so restoring the state of
                        // a recycled holder does not fire the previous row's listener and add or
                        // remove that row's path.
                        viewHolder.checkBox.setOnCheckedChangeListener(null);
                        viewHolder.checkBox.setChecked(isInSelection(path));
                        viewHolder.checkBox.setOnCheckedChangeListener(new PathSelectionListener(this, path));
                    }
                }
            } else {
                if(items.get(position) == null) {
                    viewHolder.ringtoneImage.setVisibility(View.VISIBLE);
                    viewHolder.ringtoneImage1.setVisibility(View.VISIBLE);
                    viewHolder.bestRingtoneView.setVisibility(View.VISIBLE);
                    viewHolder.fileImage.setVisibility(View.GONE);
                    viewHolder.fileNameView.setVisibility(View.GONE);
                    viewHolder.dateView.setVisibility(View.GONE);
                    viewHolder.sizeView.setVisibility(View.GONE);
                    viewHolder.checkBox.setVisibility(View.GONE);
                    viewHolder.cardView.setCardBackgroundColor(
                            ColorStateList.valueOf(Color.BLACK));
                    // On newer API levels the ringtone card uses RingtoneLinkClickListener instead
                    // of LegacyRingtoneLinkClickListener.
                    viewHolder.cardView.setOnClickListener(new RingtoneLinkClickListener(this));
                    if(!AdMobInAppBillingActivity.showAds(ActivityHolder.getInstance().activity)) {
                        viewHolder.cardView.setVisibility(View.GONE);
                    }
                    else {
                        viewHolder.cardView.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.ringtoneImage.setVisibility(View.GONE);
                    viewHolder.ringtoneImage1.setVisibility(View.GONE);
                    viewHolder.bestRingtoneView.setVisibility(View.GONE);
                    viewHolder.fileImage.setVisibility(View.VISIBLE);
                    viewHolder.fileNameView.setVisibility(View.VISIBLE);
                    viewHolder.dateView.setVisibility(View.VISIBLE);
                    viewHolder.sizeView.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.cardView.setCardBackgroundColor(
                            ColorStateList.valueOf(Color.WHITE));
                    // URI branch: the entry is parsed into a Uri and wrapped as a single-document
                    // DocumentFile that supplies the display name and size; the URI string itself
                    // is the selection key.
                    Uri uri = Uri.parse(items.get(position));
                    DocumentFile df =
                            DocumentFile.fromSingleUri(ActivityHolder.getInstance().activity,
                                    uri);
                    String path = uri.toString();
                    String name = df.getName();
                    viewHolder.fileNameView.setText("" + name);
                    // getName can return null, and "" + null would show the text "null", so the
                    // label is cleared instead.
                    if(name == null) viewHolder.fileNameView.setText("");
                    viewHolder.fileNameView.setTextColor(Color.BLACK);
                    // The date is read through the host fragment's activity, whereas the name and
                    // size come from the held activity.
                    viewHolder.dateView.setText(""+FileUtils.getUriModifiedDate(host.getActivity(), uri));
                    viewHolder.sizeView.setText("" + FileUtils.getDocumentSizeString(df));
                    // With a null name both the play and the actions listeners return at once on
                    // tap, so an unnamed document row only reacts through its checkbox.
                    viewHolder.fileImage.setOnClickListener(new PlayNameClickListener(name, path));
                    viewHolder.cardView.setOnClickListener(new FileActionsClickListener(this, name, path));
                    viewHolder.checkBox.setVisibility(View.GONE);
                    if (selectionEnabled) {
                        viewHolder.checkBox.setVisibility(View.VISIBLE);
                        viewHolder.checkBox.setOnCheckedChangeListener(null);
                        viewHolder.checkBox.setChecked(isInSelection(path));
                        viewHolder.checkBox.setOnCheckedChangeListener(new UriSelectionListener(this, path));
                    }
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the trailing rows' space in the layout.
            viewHolder.cardView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final int getItemCount() {
        // Three more than the entries; onBindViewHolder renders those extra positions as invisible
        // cards.
        return items.size() + 3;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView v) {
        // Only delegates; the adapter keeps no reference to the RecyclerView.
        super.onAttachedToRecyclerView(v);
    }

    /**
     * Replaces the list and applies the same ringtone-entry insertion as the constructor, on the
     * caller's list; it does not notify the RecyclerView, so the caller must call a notify method
     * afterwards.
     */
    public final void setItems(ArrayList<String> items) {
        this.items = items;
        if(items.size() >= 20) {
            boolean adContains = false;
            for(String entry : items) {
                if(entry == null) {
                    adContains = true;
                    break;
                }
            }
            if(!adContains) {
                items.add(15,null);
            }
        }
    }
}
