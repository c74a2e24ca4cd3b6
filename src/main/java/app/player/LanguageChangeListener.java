/*
 * Applies a language picked from a dialog. The chosen PathHolder's path field is used as a locale
 * code and written into the activity's resource configuration. The shared FileListState lists are
 * then emptied, and AmrActivity is restarted with its own intent. Transitions are set to none
 * around finish and start, so the switch plays no animation.
 */
package app.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.io.PathHolder;
import app.state.FileListState;
import grant.amr.to.mp3.AmrActivity;

import java.util.ArrayList;
import java.util.Locale;

// Dialog listener for switching app language
public final class LanguageChangeListener implements DialogInterface.OnClickListener {

    private final AmrActivity activity;
    private final ArrayList<PathHolder> languages;

    /**
     * @param activity  AmrActivity reference
     * @param languages the list of language holders
     */
    public LanguageChangeListener(AmrActivity activity,
                                  ArrayList<PathHolder> languages) {
        this.activity = activity;
        this.languages = languages;
    }
    // Dialog button click handler
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the tapped row, so languages must follow the order of the dialog items; for
        // example, tapping the second row reads languages.get(1).path.
        final String selectedLocaleCode = languages.get(which).path;
        // Change locale in config and restart activity
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        Locale locale = new Locale(selectedLocaleCode);
        config.locale = locale;
        // The configuration is changed in place on the app's Resources, so strings loaded
        // afterwards use the new locale.
        res.updateConfiguration(config, res.getDisplayMetrics());

        // Clear the cached file lists before restarting
        FileListState.getInstance().names.clear();
        FileListState.getInstance().entries.clear();
        FileListState.getInstance().index.clear();
        FileListState.getInstance().paths.clear();
        FileListState.getInstance().selectedPaths.clear();

        activity.overridePendingTransition(0, 0);
        activity.finish();
        activity.overridePendingTransition(0, 0);

        Intent intent = activity.getIntent();
        // The relaunch reuses the current intent and adds a RESTART_APP extra, so the new instance
        // gets the same action and data plus that marker.
        intent.putExtra("RESTART_APP","RESTART_APP");

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
