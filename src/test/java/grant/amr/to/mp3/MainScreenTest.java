package grant.amr.to.mp3;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.state.FileListState;
import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen from the launcher, over the media stand-in. The three sample
 * files differ in every sort key: by name Alpha, Bravo, Charlie; by date Bravo, Charlie, Alpha;
 * by size Charlie, Alpha, Bravo.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A fresh folder for each test, removed after it, which holds both the media and the output
     * folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File folder;
    AmrActivity activity;

    @Before
    public void setUp() throws Exception {
        // The app keeps its lists in singletons; a fresh start has none.
        Host.freshStart();
        folder = tmp.newFolder("media");
        // The base time is in epoch milliseconds. The offsets give the date order Bravo (t),
        // Charlie (t + 100 s), Alpha (t + 200 s).
        long t = 1_600_000_000_000L;
        Host.amr(folder, "Alpha.amr", 2, false).setLastModified(t + 200_000);
        Host.amr(folder, "Bravo.amr", 4, false).setLastModified(t);
        Host.amr(folder, "Charlie.amr", 1, false).setLastModified(t + 100_000);
        Host.mediaFolder(folder);
        Host.documentsFolder(tmp.newFolder("out"));
        Host.grantStorage();
    }

    /**
     * Sets the activity field that rows and card read; calling it again replaces that activity
     * with a new one.
     */
    AmrActivity start() throws Exception {
        activity = Robolectric.buildActivity(AmrActivity.class).setup().get();
        Host.settle();
        return activity;
    }

    /** Lays the list out and returns its visible cards. */
    static List<View> cards(RecyclerView list) {
        // The list is laid out 20000 px high so that it binds every row at once and not just a
        // screen's worth. The ringtone test needs this for its 20 rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i).findViewById(R.id.cv);
            // A child whose cv is not visible is left out, so only cards that show count.
            if (card.getVisibility() == View.VISIBLE) out.add(card);
        }
        return out;
    }

    /** The names the file list shows, top to bottom. */
    List<String> rows() {
        return names(activity.optionsFragment.fileFragment.recyclerView, R.id.file_name);
    }

    static List<String> names(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (View card : cards(list)) {
            TextView name = card.findViewById(id);
            // A card whose label with this id is hidden adds no name.
            if (name.getVisibility() == View.VISIBLE) out.add(name.getText().toString());
        }
        return out;
    }

    View card(String name) {
        for (View card : cards(activity.optionsFragment.fileFragment.recyclerView))
            if (((TextView) card.findViewById(R.id.file_name)).getText().toString().equals(name)) return card;
        // Fails the test when no visible card shows that name.
        throw new AssertionError(name + " not listed");
    }

    /** A tap: the app's views act 50 ms after it. */
    static void tap(View v) throws InterruptedException {
        v.performClick();
        // The app's views act 50 ms after a tap, so 100 ms of idling lets those posts run before
        // settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.settle();
    }

    static void pickItem(Dialog dialog, int which) {
        ListView items = ((AlertDialog) dialog).getListView();
        // The click passes the adapter's view for that position rather than null, so a listener
        // that reads the clicked view gets one.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }

    @Test
    public void startShowsTheMainScreenWithTheFilesOfTheMediaProvider() throws Exception {
        start();
        assertEquals("AMR to MP3", activity.getSupportActionBar().getTitle());
        assertEquals(2, activity.pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) activity.tabLayout.getChildAt(0)).getChildCount());
        // A checked switch is the flat list mode.
        assertTrue(((SwitchCompat) activity.findViewById(R.id.list_mode_switch)).isChecked());
        for (int id : new int[]{R.id.cut, R.id.join, R.id.file_picker, R.id.recorder, R.id.ad_space})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        // Default order: date ascending. Each row shows name, size and date.
        assertEquals(Arrays.asList("Bravo.amr", "Charlie.amr", "Alpha.amr"), rows());
        View bravo = card("Bravo.amr");
        assertTrue(((TextView) bravo.findViewById(R.id.file_size)).getText().toString().endsWith("KB"));
        assertFalse(((TextView) bravo.findViewById(R.id.file_length)).getText().toString().isEmpty());
        assertEquals(View.GONE, activity.optionsFragment.fileFragment.rootView.findViewById(R.id.no_media).getVisibility());
    }

    @Test
    public void nextStartShowsTheScanOverTheCachedListAndRefreshRescans() throws Exception {
        start();
        // A new process: the cached list is loaded while the provider is scanned again; the scan,
        // which holds the file added meanwhile, has the last word.
        Host.amr(folder, "Delta.amr", 1, false).setLastModified(1_700_000_000_000L);
        // Clearing the singleton stands for a new process, so the second start loads the cached
        // list and rescans.
        FileListState.instance = null;
        start();
        // Delta has the latest date, so under the default date-ascending order it is listed last.
        assertEquals(Arrays.asList("Bravo.amr", "Charlie.amr", "Alpha.amr", "Delta.amr"), rows());

        assertTrue(new File(folder, "Delta.amr").delete());
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        Host.settle();
        // After the file is deleted, the refresh rescans and drops Delta.
        assertEquals(Arrays.asList("Bravo.amr", "Charlie.amr", "Alpha.amr"), rows());
    }

    @Test
    public void noAmrFilesShowsTheNoMediaText() throws Exception {
        // Only a non-AMR file is left, so the list stays empty.
        for (File f : folder.listFiles()) f.delete();
        Files.write(new File(folder, "song.mp3").toPath(), new byte[10]);
        start();
        assertEquals(new ArrayList<String>(), rows());
        assertEquals(View.VISIBLE, activity.optionsFragment.fileFragment.rootView.findViewById(R.id.no_media).getVisibility());
    }

    @Test
    public void sortDialogOrdersByNameDateAndSizeBothWays() throws Exception {
        start();
        // Each pair is a sort key followed by a direction. The rows match the orders in the class
        // comment, with descending being each order reversed.
        int[][] choices = {{R.id.name, R.id.ascend}, {R.id.name, R.id.descend}, {R.id.date, R.id.ascend},
                {R.id.date, R.id.descend}, {R.id.size, R.id.ascend}, {R.id.size, R.id.descend}};
        String[][] expected = {{"Alpha", "Bravo", "Charlie"}, {"Charlie", "Bravo", "Alpha"}, {"Bravo", "Charlie", "Alpha"},
                {"Alpha", "Charlie", "Bravo"}, {"Charlie", "Alpha", "Bravo"}, {"Bravo", "Alpha", "Charlie"}};
        for (int i = 0; i < choices.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_filter);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((RadioButton) dialog.findViewById(choices[i][0])).performClick();
            ((RadioButton) dialog.findViewById(choices[i][1])).performClick();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Settled before reading the rows.
            Host.settle();
            List<String> want = new ArrayList<>();
            for (String n : expected[i]) want.add(n + ".amr");
            assertEquals("choice " + i, want, rows());
        }
        // The dialog opens preset to the last choice.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The last pass chose size descending, so the reopened dialog has those radio buttons
        // checked.
        assertTrue(((RadioButton) dialog.findViewById(R.id.size)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.descend)).isChecked());
    }

    @Test
    public void searchKeepsMatchingNamesAndAClosedSearchShowsAll() throws Exception {
        start();
        SearchView search = activity.searchView;
        activity.searchMenuItem.expandActionView();
        // The uppercase query still keeps Bravo, so matching ignores case.
        search.setQuery("RAV", true);
        Host.settle();
        assertEquals(Arrays.asList("Bravo.amr"), rows());

        search.setQuery("zzz", true);
        Host.settle();
        assertEquals(new ArrayList<String>(), rows());
        // A search with no match shows the same no-media text as an empty provider.
        assertEquals(View.VISIBLE, activity.optionsFragment.fileFragment.rootView.findViewById(R.id.no_media).getVisibility());

        // Clearing the box and closing it is the blank search: every file again, and the closed
        // search is not reapplied when the menu is rebuilt.
        search.setQuery("", false);
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        Host.settle();
        assertEquals(3, rows().size());
        activity.invalidateOptionsMenu();
        Host.settle();
        assertEquals(3, rows().size());
    }

    @Test
    public void folderModeShowsFolderCardsOpensOneAndGoesBack() throws Exception {
        start();
        ((SwitchCompat) activity.findViewById(R.id.list_mode_switch)).setChecked(false);
        Host.settle();
        RecyclerView folders = activity.optionsFragment.directoryFragment.recyclerView;
        // In folder mode there are two cards, each counting all three files.
        assertEquals(Arrays.asList("All files", "Music"), names(folders, R.id.directory_name));
        assertEquals(Arrays.asList("3 items", "3 items"), names(folders, R.id.directory_image_count));

        // A folder's box selects all its files, and unchecking it clears them.
        ((CheckBox) cards(folders).get(1).findViewById(R.id.is_checked)).performClick();
        assertEquals("3 files selected", activity.getSupportActionBar().getTitle());
        // Checking the second card also checks the first card.
        assertTrue(((CheckBox) cards(folders).get(0).findViewById(R.id.is_checked)).isChecked());
        ((CheckBox) cards(folders).get(1).findViewById(R.id.is_checked)).performClick();
        assertTrue(FileListState.getInstance().selectedPaths.isEmpty());

        // A tap on the card, rather than on its box, opens the folder, and the page shows its
        // toolbar and files.
        tap(cards(folders).get(1));
        View page = activity.optionsFragment.directoryFragment.rootView;
        assertEquals(View.VISIBLE, page.findViewById(R.id.toolbar_holder).getVisibility());
        assertEquals("Music", ((TextView) page.findViewById(R.id.directory_name)).getText().toString());
        assertEquals(Arrays.asList("Bravo.amr", "Charlie.amr", "Alpha.amr"), names(folders, R.id.file_name));

        // Back hides the toolbar and shows the folder cards again.
        tap(page.findViewById(R.id.back));
        assertEquals(View.GONE, page.findViewById(R.id.toolbar_holder).getVisibility());
        assertEquals(Arrays.asList("All files", "Music"), names(activity.optionsFragment.directoryFragment.recyclerView, R.id.directory_name));

        // Back to the flat list.
        ((SwitchCompat) activity.findViewById(R.id.list_mode_switch)).setChecked(true);
        Host.settle();
        assertEquals(3, rows().size());
    }

    @Test
    public void checkingRowsSelectAllAndCancel() throws Exception {
        start();
        ((CheckBox) card("Alpha.amr").findViewById(R.id.is_checked)).performClick();
        assertEquals("1 file selected", activity.getSupportActionBar().getTitle());
        // In selection mode the convert bar shows in place of the buttons.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.convert_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab_holder).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        assertEquals("3 files selected", activity.getSupportActionBar().getTitle());
        assertEquals(3, FileListState.getInstance().selectedPaths.size());
        for (View card : cards(activity.optionsFragment.fileFragment.recyclerView))
            assertTrue(((CheckBox) card.findViewById(R.id.is_checked)).isChecked());

        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        assertEquals("AMR to MP3", activity.getSupportActionBar().getTitle());
        assertTrue(FileListState.getInstance().selectedPaths.isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.convert_holder).getVisibility());
        for (View card : cards(activity.optionsFragment.fileFragment.recyclerView))
            assertFalse(((CheckBox) card.findViewById(R.id.is_checked)).isChecked());

        // Unchecking the only checked row ends selection mode too.
        CheckBox box = card("Bravo.amr").findViewById(R.id.is_checked);
        // Checking one row after the cancel starts selection mode again.
        box.performClick();
        assertTrue(activity.selectionMode);
        card("Bravo.amr").findViewById(R.id.is_checked).performClick();
        assertFalse(activity.selectionMode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_holder).getVisibility());
    }

    @Test
    public void rowActionsOpenConvertCutAndJoinWithThatFile() throws Exception {
        start();
        // The first name is Bravo's URI, since Bravo is the row tapped and each pass expects
        // exactly that URI to be selected.
        String uri = FileListState.getInstance().names.get(0);
        // Item 0 opens the convert dialog inside the main screen, so it has no screen to check.
        // Items 1 and 2 start the cut and join screens.
        Class<?>[] screens = {null, SplitActivity.class, FuseActivity.class};
        for (int which = 0; which < 3; which++) {
            // Cleared on each pass so the check shows that the row action selects only the tapped
            // file.
            FileListState.getInstance().selectedPaths.clear();
            tap(card("Bravo.amr"));
            Dialog actions = ShadowDialog.getLatestDialog();
            assertTrue(actions.isShowing());
            pickItem(actions, which);
            Host.settle();
            // Picking an action closes the actions dialog.
            assertFalse(actions.isShowing());
            assertEquals(Arrays.asList(uri), FileListState.getInstance().selectedPaths);
            if (screens[which] == null) {
                assertSame(activity.convertDialog.dialog, ShadowDialog.getLatestDialog());
                assertTrue(activity.convertDialog.dialog.isShowing());
                // Dismissed so that the next pass finds the actions dialog as the latest one.
                activity.convertDialog.dialog.dismiss();
            } else {
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(screens[which].getName(), started.getComponent().getClassName());
            }
        }
        // While files are selected a row tap opens nothing.
        FileListState.getInstance().selectedPaths.add(uri);
        // Adding to the selection directly does not update the screen, so the selection UI is
        // refreshed by hand.
        activity.updateSelectionUi();
        Dialog before = ShadowDialog.getLatestDialog();
        tap(card("Alpha.amr"));
        // No new dialog opened, so the latest one is still the earlier one.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ringtoneCardInLongListsOpensTheRingtoneLink() throws Exception {
        File sample = new File(folder, "Alpha.amr");
        // Seventeen copies of Alpha plus the three samples make the 20-file list that the ringtone
        // card is checked in.
        for (int i = 0; i < 17; i++)
            Files.copy(sample.toPath(), new File(folder, String.format("Extra %02d.amr", i)).toPath());
        start();
        RecyclerView list = activity.optionsFragment.fileFragment.recyclerView;
        assertEquals(20, rows().size());
        View ringtone = null;
        for (View card : cards(list))
            if (card.findViewById(R.id.get_best_ringtone).getVisibility() == View.VISIBLE) ringtone = card;
        assertNotNull(ringtone);
        tap(ringtone);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The tap opens the link from the app's string resource in a view intent.
        assertEquals(activity.getString(R.string.ringtone_link), opened.getDataString());
    }
}
