/*
 * Binds the list of output items to RecyclerView cards and lets them be renamed. On legacy API
 * levels each card shows the name, size and path of a plain file path. On newer levels it shows
 * the name, modified date and size read through a DocumentFile from a content Uri string. Each
 * card's play, share, delete and rename buttons get listener objects that hold the item.
 * renameFile and renameUri build the same text-input dialog. On a valid name they rename the file
 * on disk or through DocumentsContract, store the new path in the item, refresh the fragment's
 * adapter and update the MediaDatabase record.
 */
package app.adapter;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MediaDatabase;
import app.filepicker.FileUtils;
import app.fragment.OutputFragment;
import app.io.ApiLevelCheck;
import app.io.MessageDialog;
import app.model.OutputItem;
import app.state.ActivityHolder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import grant.amr.to.mp3.R;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class OutputsAdapter extends RecyclerView.Adapter {
    /**
     * Fragment whose adapter field is refreshed after a successful rename; the refresh goes
     * through owner.adapter, not through this.
     */
    public OutputFragment owner;
    /**
     * Replaced by the constructor's list, which is kept without copying; a rename edits the path
     * of the same object this list holds.
     */
    public List<OutputItem> items = new ArrayList<>();
    /**
     * Loaded once from the assets font and applied to the size and date views on every bind.
     */
    public Typeface typeface = null;
    /**
     * Database handle that writes a renamed item back through updateMedia.
     */
    public MediaDatabase helper = null;


    /**
     * Caches the view lookups for one item_outputs card; dateView is the view with id file_length.
     */
    public static final class ItemHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView playButton;
        public ImageView renameButton;
        public ImageView deleteButton;
        public ImageView shareButton;
        public TextView nameView = null;
        public TextView pathView = null;
        public TextView sizeView = null;
        public TextView dateView = null;

        public ItemHolder(View view) {
            super(view);

            this.card = (CardView) view.findViewById(R.id.cv);
            this.nameView = (TextView) view.findViewById(R.id.file_name);
            this.sizeView = (TextView) view.findViewById(R.id.file_size);
            this.dateView = (TextView) view.findViewById(R.id.file_length);
            this.pathView = (TextView) view.findViewById(R.id.file_path);

            this.playButton = (ImageView) view.findViewById(R.id.play);
            this.deleteButton = (ImageView) view.findViewById(R.id.delete);
            this.shareButton = (ImageView) view.findViewById(R.id.share);
            this.renameButton = (ImageView) view.findViewById(R.id.rename);
        }
    }


    /**
     * Reads the activity from ActivityHolder for both the assets and the database, so that
     * activity must already be set when the adapter is built.
     */
    public OutputsAdapter(OutputFragment outputFragment, ArrayList arrayList) {
        this.typeface = Typeface.createFromAsset(ActivityHolder.getInstance().activity.getAssets(), "fonts/font.ttf");

        this.items = arrayList;
        this.owner = outputFragment;

        this.helper = new MediaDatabase(ActivityHolder.getInstance().activity);
    }


    /**
     * Renames a document given as a Uri string. Only the name without its last extension is
     * offered for editing, and the extension is appended back unchanged. For example, 'memo.mp3'
     * shows 'memo', and entering 'call' requests the name 'call.mp3'. An empty or rejected name
     * reopens this dialog, with a message shown over it.
     */
    public final void renameUri(final OutputItem item) {
        Uri initialUri = Uri.parse(item.path);

        final DocumentFile rfile = DocumentFile.fromSingleUri(ActivityHolder.getInstance().activity, initialUri);
        String fileSimpleName = rfile.getName();

        // A Uri that yields no display name cannot be edited, so a failure toast is shown and no
        // dialog opens.
        if (fileSimpleName == null) {
            Toast.makeText(ActivityHolder.getInstance().activity,
                    ActivityHolder.getInstance().activity.getString(R.string.prompt_file_rename_fail),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // getExtension returns the text after the last dot without the dot, e.g. 'mp3', which is
        // why the next line puts the dot back.
        String ext = FilenameUtils.getExtension(fileSimpleName);

        String extension = !ext.startsWith(".") ? "." + ext : ext;

        // Cuts from the last dot on, so 'a.b.mp3' becomes 'a.b'.
        fileSimpleName = fileSimpleName.contains(".") ? fileSimpleName.substring(0, fileSimpleName.lastIndexOf(".")) : fileSimpleName;

        LinearLayout layout = new LinearLayout(ActivityHolder.getInstance().activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextInputEditText input = new TextInputEditText(ActivityHolder.getInstance().activity);

        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outer margins of the input box within the vertical layout, in pixels as setMargins takes
        // them.
        layoutParams.setMargins(40, 20, 40, 0);

        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(50, 10, 40, 10);

        if (fileSimpleName != null) {
            input.setText(fileSimpleName);
        }

        TextInputLayout inputLayout = new TextInputLayout(ActivityHolder.getInstance().activity);
        inputLayout.addView(input, params);
        inputLayout.setHint(ActivityHolder.getInstance().activity.getString(R.string.name));
        inputLayout.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor("#CDCDCD")));
        inputLayout.setBoxBackgroundColor(ContextCompat.getColor(ActivityHolder.getInstance().activity, android.R.color.white));
        inputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);

        layout.addView(inputLayout, layoutParams);

        // A missing or destroyed activity cannot host the dialog, so the method returns without
        // showing it.
        if(ActivityHolder.getInstance().activity == null) {
            return;
        }

        if(ActivityHolder.getInstance().activity.isDestroyed()) {
            return;
        }

        // Not cancelable, so the dialog closes only through the rename or cancel buttons.
        AlertDialog.Builder alert = new AlertDialog.Builder(ActivityHolder.getInstance().activity);
        alert.setTitle(ActivityHolder.getInstance().activity.getString(R.string.rename_file))
                .setCancelable(false).setView(layout)
                .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String localinput = input.getText().toString();

                        // An empty entry opens a fresh dialog, seeded again from the current name,
                        // by calling this method again; the message is then shown on top.
                        if (localinput.isEmpty()) {
                            renameUri(item);
                            MessageDialog.showMessage(ActivityHolder.getInstance().activity,
                                    ActivityHolder.getInstance().activity.getString(R.string.prompt_enter_name));
                            return;
                        } else if (!Pattern.compile("^[\\w\\s\\Q!\"#$%&'()*+,-.\\/:;<=>?@[]^_`{|}~\\E]+$").matcher(localinput).matches()) {
                            renameUri(item);
                            MessageDialog.showMessage(ActivityHolder.getInstance().activity,
                                    ActivityHolder.getInstance().activity.getString(R.string.prompt_enter_valid_name));
                            return;
                        }

                        Uri mUri = null;

                        try {
                            // renameDocument exists from Lollipop on. Below that level mUri stays
                            // null, and the failure toast is shown.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                final ContentResolver resolver = ActivityHolder.getInstance().activity.getContentResolver();

                                // The trimmed name plus the original extension is requested; the
                                // provider answers with the document's Uri after the rename, which
                                // replaces the stored path.
                                mUri = DocumentsContract.renameDocument(
                                        resolver,
                                        rfile.getUri(),
                                        localinput.trim() + extension);
                            }

                            if (mUri != null) {
                                // Later binds, shares and database updates read item.path, so they
                                // all use the new Uri.
                                item.path = mUri.toString();

                                OutputsAdapter.this.owner.adapter.notifyDataSetChanged();

                                OutputsAdapter.this.helper.updateMedia(item);

                                Toast.makeText(ActivityHolder.getInstance().activity,
                                        ActivityHolder.getInstance().activity.getString(R.string.prompt_file_renamed), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(ActivityHolder.getInstance().activity,
                                        ActivityHolder.getInstance().activity.getString(R.string.prompt_file_rename_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityHolder.getInstance().activity,
                                    ActivityHolder.getInstance().activity.getString(R.string.prompt_file_rename_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new CancelRenameListener());

        alert.create().show();
    }

    /**
     * Renames a plain file path within its own directory through File.renameTo, keeping the
     * extension taken from the path's last dot. For example, '/x/rec.amr' offers 'rec', and
     * entering 'new' targets '/x/new.amr'. Invalid input reopens the dialog the same way as in
     * renameUri.
     */
    public final void renameFile(final OutputItem item) {
        String fileSimpleName = FilenameUtils.getName(item.path);

        fileSimpleName = fileSimpleName.contains(".") ? fileSimpleName.substring(0, fileSimpleName.lastIndexOf(".")) : fileSimpleName;

        LinearLayout layout = new LinearLayout(ActivityHolder.getInstance().activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextInputLayout inputLayout = new TextInputLayout(ActivityHolder.getInstance().activity);

        final EditText input = new EditText(ActivityHolder.getInstance().activity);
        // Single-line input keeps line breaks out of the entered name.
        input.setSingleLine(true);

        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(40, 20, 40, 0);

        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(50, 10, 40, 10);

        input.setText(fileSimpleName);
        inputLayout.addView(input, params);
        inputLayout.setHint(ActivityHolder.getInstance().activity.getString(R.string.name));
        inputLayout.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor("#CDCDCD")));
        inputLayout.setBoxBackgroundColor(ContextCompat.getColor(ActivityHolder.getInstance().activity, android.R.color.white));
        inputLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
        layout.addView(inputLayout, layoutParams);

        if(ActivityHolder.getInstance().activity == null) {
            return;
        }

        if(ActivityHolder.getInstance().activity.isDestroyed()) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(ActivityHolder.getInstance().activity);
        alert.setTitle(ActivityHolder.getInstance().activity.getString(R.string.rename_file))
                .setCancelable(false).setView(layout)
                .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String localinput = input.getText().toString();

                        // An empty entry reopens the dialog by calling this method again, then
                        // shows the message over it.
                        if (localinput.isEmpty()) {
                            renameFile(item);
                            MessageDialog.showMessage(ActivityHolder.getInstance().activity,
                                    ActivityHolder.getInstance().activity.getString(R.string.prompt_enter_name));
                            return;
                        }
                        else if (!Pattern.compile("^[\\w\\s\\Q!\"#$%&'()*+,-.\\/:;<=>?@[]^_`{|}~\\E]+$").matcher(localinput).matches()) {
                            renameFile(item);
                            MessageDialog.showMessage(ActivityHolder.getInstance().activity,
                                    ActivityHolder.getInstance().activity.getString(R.string.prompt_enter_valid_name));
                            return;
                        }

                        String pathName = item.path;
                        // The directory part including its trailing slash, e.g. '/x/' for
                        // '/x/rec.amr'.
                        String path = pathName.substring(0, pathName.lastIndexOf("/") + 1);

                        String ext = item.path;
                        // Everything from the last dot of the full path, dot included, e.g.
                        // '.amr'; unlike renameUri, the entered name is not trimmed before it.
                        String extension = ext.substring(ext.lastIndexOf("."));

                        File f = new File(item.path);

                        f.setWritable(true);

                        File rfile = new File(path + localinput + extension);

                        // If the source file no longer exists, the dialog closes with no message
                        // and nothing changes.
                        if (f.exists()) {
                            // The item and database are updated only after the on-disk rename
                            // succeeds. A name another file already has is refused, not
                            // overwritten.
                            if ((rfile.equals(f) || !rfile.exists()) && f.renameTo(rfile)) {
                                // Built the same way as rfile, so the stored path matches the
                                // renamed file.
                                item.path = path + localinput + extension;

                                OutputsAdapter.this.owner.adapter.notifyDataSetChanged();

                                OutputsAdapter.this.helper.updateMedia(item);

                                Toast.makeText(ActivityHolder.getInstance().activity,
                                        ActivityHolder.getInstance().activity.getString(R.string.prompt_file_renamed), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(ActivityHolder.getInstance().activity,
                                        ActivityHolder.getInstance().activity.getString(R.string.prompt_file_rename_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, new CancelFileRenameListener());

        alert.create().show();
    }


    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The font and black tint are applied on every bind, before the position check, because
     * holders are reused, including for the extra slot.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemHolder itemHolder = (ItemHolder) viewHolder;

        itemHolder.sizeView.setTypeface(this.typeface);
        itemHolder.dateView.setTypeface(this.typeface);

        itemHolder.playButton.setColorFilter(Color.BLACK);
        itemHolder.renameButton.setColorFilter(Color.BLACK);
        itemHolder.deleteButton.setColorFilter(Color.BLACK);
        itemHolder.shareButton.setColorFilter(Color.BLACK);

        // Positions past the list fall to the invisible branch; with 3 items the count is 4, and
        // position 3 binds as a hidden card.
        if (position < this.items.size()) {
            // Made visible again because a recycled holder may last have served the hidden slot.
            itemHolder.card.setVisibility(View.VISIBLE);
            OutputItem item = this.items.get(position);

            // Legacy levels store plain file paths, so the name is taken from the path and the
            // full path is shown; dateView is not set in this branch.
            if (ApiLevelCheck.isLegacyApi()) {
                String path = this.items.get(position).path;
                String fileName = FilenameUtils.getName(path);

                itemHolder.nameView.setText(fileName);
                itemHolder.pathView.setText(path);

                itemHolder.sizeView.setText(FileUtils.getFileSizeString(path));
            }
            else {
                // Newer levels store content Uri strings, so the name, modified date and size come
                // from the DocumentFile, and the path row is hidden.
                Uri mUri = Uri.parse(this.items.get(position).path);
                DocumentFile rfile = DocumentFile.fromSingleUri(ActivityHolder.getInstance().activity, mUri);

                itemHolder.nameView.setText(rfile.getName());
                itemHolder.dateView.setText("" + FileUtils.formatModifiedDate(ActivityHolder.getInstance().activity,
                        rfile.lastModified()));

                itemHolder.sizeView.setText(FileUtils.getDocumentSizeString(rfile));

                itemHolder.pathView.setVisibility(View.GONE);
                itemHolder.pathView.setVisibility(View.GONE);
            }

            // Listeners are created anew on each bind so they hold this position's item; the
            // delete and rename listeners also get the position.
            itemHolder.playButton.setOnClickListener(new ItemOpenListener(item));

            itemHolder.shareButton.setOnClickListener(new ShareItemClickListener(item));

            itemHolder.deleteButton.setOnClickListener(new DeleteConfirmClickListener(this, item, position));

            itemHolder.renameButton.setOnClickListener(new ItemActionClickListener(this, item, position));

        } else {
            // INVISIBLE keeps the card's space, leaving a blank area at the end of the list.
            itemHolder.card.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_outputs, viewGroup, false);

        return new ItemHolder(view);
    }

    // One extra slot is reported beyond the items; it is bound as an invisible card
    @Override
    public final int getItemCount() {
        // An empty list still reports 1, so the view always has one blank card.
        return this.items.size() + 1;
    }

}
