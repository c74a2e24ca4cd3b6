/*
 * Starts AmrActivity over a chosen or generated folder of AMR files and prints what the main
 * screen shows, with nothing asserted. describe() builds the text from the action bar title, the
 * pager's page titles and the rows of the options fragment's list. texts() gathers the text of the
 * visible TextViews under each row.
 */
package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import grant.amr.to.mp3.AmrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start in its host: run with `mvn -q test -Dtest=AppStart [-Damr.folder=DIR]`. The
 * media provider stand-in serves DIR (or a few short sample recordings), the launcher activity
 * starts, the storage permission is granted, and what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String given = System.getProperty("amr.folder");
        File folder;
        // An empty amr.folder is treated as unset.
        if (given != null && !given.isEmpty()) {
            folder = new File(given);
        } else {
            folder = Files.createTempDirectory("amr").toFile();
            // Three sample recordings of 2, 4 and 1 seconds; only Interview.amr is wideband.
            Host.amr(folder, "Birthday song.amr", 2, false);
            Host.amr(folder, "Interview.amr", 4, true);
            Host.amr(folder, "Voice note.amr", 1, false);
        }
        Host.mediaFolder(folder);
        Host.documentsFolder(Files.createTempDirectory("out").toFile());
        Host.grantStorage();
        AmrActivity activity = Robolectric.buildActivity(AmrActivity.class).setup().get();
        Host.settle();
        System.out.println(describe(activity));
    }

    /** What the main screen shows: the title, the tabs and the file list's rows. */
    public static String describe(AmrActivity activity) {
        StringBuilder out = new StringBuilder();
        out.append("Title: ").append(activity.getSupportActionBar().getTitle()).append('\n');
        out.append("Tabs:");
        for (int i = 0; i < activity.pager.getAdapter().getCount(); i++)
            out.append(" [").append(activity.pager.getAdapter().getPageTitle(i)).append(']');
        out.append('\n');
        // The fragment or its view may be null, and then only the title and tabs are printed.
        View page = activity.optionsFragment == null ? null : activity.optionsFragment.getView();
        RecyclerView list = page == null ? null : Host.find(page, RecyclerView.class);
        if (list != null) {
            // Laying out at a fixed size makes the RecyclerView create its row views.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                String row = texts(list.getChildAt(i)).trim();
                // Rows with no visible text are skipped.
                if (!row.isEmpty()) out.append("  ").append(row).append('\n');
            }
        }
        return out.toString();
    }

        static String texts(View v) {
        // A hidden view adds nothing, and neither do any of its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each TextView's text is followed by a space; two TextViews reading "x" and "y" give "x y
        // ", which describe trims to "x y".
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        // ViewGroups are walked depth-first in child order; other kinds of view add nothing.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
