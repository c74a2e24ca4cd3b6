/*
 * Runs the main screen: a two-page ViewPager whose adapter creates the options page and the output
 * page and stores them in this activity's fields, plus a toolbar menu, a FAB row and a convert row
 * that follow the shared selection in FileListState. Any change to the selection goes through
 * updateSelectionUi, which swaps the FAB and convert rows, recolors and retitles the action bar,
 * sets selectionMode and rebuilds the menu. onCreateOptionsMenu then reads selectionMode,
 * currentTab, the list-mode switch and searchQuery to decide which items show. Most uses of the
 * file-list and directory fragments first re-read them from optionsFragment, because the switch
 * swaps them in and out. Page changes, refreshes and switch toggles all feed updateAdCounter, and
 * the lifecycle callbacks are passed on to the ad controller when one exists.
 */
package grant.amr.to.mp3;

import app.share.FileActions;
import app.adapter.AmrListAdapter;
import ads.AdBannerManager;
import app.convert.ConvertDialog;
import app.convert.ConvertRequests;
import app.filepicker.FilePicker;
import app.filepicker.StoragePermissionHelper;
import app.fragment.DirectoryFragment;
import app.fragment.FileListFragment;
import app.fragment.OptionsFragment;
import app.fragment.OutputFragment;
import app.fragment.RescanClickListener;
import app.fragment.SortFieldChangeListener;
import app.fragment.SortOrderChangeListener;
import app.fragment.StoragePermissionCallback;
import app.io.MessageDialog;
import app.io.PathHolder;
import app.player.CancelDismissListener;
import app.player.IntentFileHandler;
import app.player.LanguageChangeListener;
import rater.AppRater;
import app.state.ActivityHolder;
import app.state.CounterState;
import app.state.FileListState;
import app.state.FlagState;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import grant.amr.to.mp3.revenue.AdMobInAppBillingActivity;
import grant.amr.to.mp3.slidingtab.SlidingTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen with a two-page pager: page 0 holds the file list and directory views through
 * OptionsFragment, page 1 the output view. Most fields are filled lazily by the pager
 * adapter, so each may still be null when read.
 */
public class AmrActivity extends androidx.appcompat.app.AppCompatActivity {

    public static final String[] SUPPORTED_EXTENSIONS = new String[]{"amr"};
    /**
     * Index of the page the page-change listener last reported, starting at 0. refreshFileList,
     * the filter action and onCreateOptionsMenu read it.
     */
    public int currentTab = 0;
    public ViewPager pager = null;
    public SlidingTabLayout tabLayout = null;
    public OptionsFragment optionsFragment = null;
    public FileListFragment fileListFragment = null;
    public DirectoryFragment directoryFragment = null;
    public FilePicker filePicker = null;
    public MenuItem searchMenuItem = null;
    public SearchView searchView = null;
    public OutputFragment outputFragment = null;
    /**
     * Keeps the search text across menu rebuilds, since onCreateOptionsMenu runs again after every
     * invalidateOptionsMenu. A non-empty value re-expands the search box and resubmits the query,
     * and empty means no filter.
     */
    public String searchQuery = "";
    /**
     * Only updateSelectionUi and the cancel action set this. onCreateOptionsMenu uses it to choose
     * between the normal items and the cancel/select-all pair.
     */
    public boolean selectionMode = false;
    /**
     * Created in onCreate and used by the convert row and the file action dialog, so neither can
     * work before onCreate has run.
     */
    public ConvertDialog convertDialog = null;
    public AdBannerManager adManager = null;
    public AppRater appRater = null;

    // Switch to the outputs tab
    public final void showOutputsTab() {
        // The request bar is refreshed before the page switch. Each step is skipped while its
        // object has not been created yet.
        if (outputFragment != null)
            outputFragment.updateRequestBar();

        if (pager != null)
            pager.setCurrentItem(1);
    }

    // Reload the file list when list mode is on
    public final void refreshFileList() {
        // Returns early when the switch is off, which is the state where the directory fragment
        // replaces the file list, so nothing is reloaded then.
        if (!((SwitchCompat) findViewById(R.id.list_mode_switch)).isChecked())
            return;

        // Re-reads both fragments from optionsFragment because the switch listener swaps them, so
        // the cached fields can be stale or still null.
        if (optionsFragment != null) {
            fileListFragment = optionsFragment.fileFragment;
            directoryFragment = optionsFragment.directoryFragment;
        }

        // Only page 0 has a file list. The reload is not called directly but handed to a
        // StoragePermissionCallback through the storage permission request.
        if (currentTab == 0) {
            if (fileListFragment != null)
                StoragePermissionHelper.requestStoragePermission(ActivityHolder.getInstance().activity, new StoragePermissionCallback(fileListFragment));
        }
    }

    // Toggles convert row visibility
    public final void setConvertHolderVisible(boolean visible) {
        if (visible)
            ((LinearLayout) findViewById(R.id.convert_holder)).setVisibility(View.VISIBLE);
        else
            ((LinearLayout) findViewById(R.id.convert_holder)).setVisibility(View.GONE);
    }

    // Refreshes the ad on every third call
    public final void updateAdCounter() {
        // Trace with count starting at 0: call 1 shows the interstitial and leaves 1, call 2
        // leaves 2, call 3 reaches 3 and resets to 0, and call 4 shows again. The counter lives in
        // the CounterState singleton. When adManager is null the interstitial is skipped but the
        // count still advances.
        if (CounterState.getInstance().count == 0 && adManager != null)
            adManager.showInterstitial();
        CounterState.getInstance().count++;
        if (CounterState.getInstance().count >= 3)
            CounterState.getInstance().count = 0;
    }

    // Toggles list-mode toggle row visibility
    public final void setListTypeVisible(boolean visible) {
        if (visible)
            ((LinearLayout) findViewById(R.id.list_type_holder)).setVisibility(View.VISIBLE);
        else
            ((LinearLayout) findViewById(R.id.list_type_holder)).setVisibility(View.GONE);
    }

    // Toggles FAB row visibility
    public final void setFabHolderVisible(boolean visible) {
        if (visible)
            ((LinearLayout) findViewById(R.id.fab_holder)).setVisibility(View.VISIBLE);
        else
            ((LinearLayout) findViewById(R.id.fab_holder)).setVisibility(View.GONE);
    }

    // Updates ActionBar and UI to reflect current selection state
    public final void updateSelectionUi() {
        if (optionsFragment != null) {
            fileListFragment = optionsFragment.fileFragment;
            directoryFragment = optionsFragment.directoryFragment;
        }

        // The size of the shared selection decides everything below: zero means normal mode, and
        // any positive count means selection mode.
        int count = FileListState.getInstance().selectedPaths.size();
        if (count == 0)
            setConvertHolderVisible(false);
        if (count > 0) {
            // Selection active — hide the FABs and show the convert row
            setFabHolderVisible(false);
            setConvertHolderVisible(true);
        } else {
            setFabHolderVisible(true);
            setConvertHolderVisible(false);
        }

        // The title becomes the count plus the singular string for exactly one item, or the plural
        // string otherwise, for example "3 " plus the plural. The black bar marks selection mode.
        if (count > 0) {
            selectionMode = true;
            ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
            getSupportActionBar().setTitle(count + " " + (count == 1 ? getString(R.string.selection) : getString(R.string.selections)));
        } else {
            // Restore primary color and title after selection clear
            selectionMode = false;
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }

        // Rebuilds the menu so onCreateOptionsMenu sees the new selectionMode.
        invalidateOptionsMenu();

        // Both views are redrawn so their rows show the current selection.
        if (fileListFragment != null)
            fileListFragment.refreshList();
        if (directoryFragment != null)
            directoryFragment.refreshDirectory();
    }

    /**
     * Offers three actions for one file, and the clicked index matches the order of the actions
     * array. Each choice first adds path to the shared selection, so the convert dialog or the
     * split/fuse screen finds it in FileListState. This method never removes the path again.
     */
    public final void showFileActionDialog(final String path) {
        String[] actions = new String[]{getString(R.string.convert_1), getString(R.string.cut_text), getString(R.string.join_text)};
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHolder.getInstance().activity);
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // Convert
                        FileListState.getInstance().selectedPaths.add(path);
                        convertDialog.showConvertDialog(1);
                        break;
                    case 1: // Cut
                        FileListState.getInstance().selectedPaths.add(path);
                        startActivity(new Intent(AmrActivity.this, SplitActivity.class));
                        break;
                    case 2: // Join
                        FileListState.getInstance().selectedPaths.add(path);
                        startActivity(new Intent(AmrActivity.this, FuseActivity.class));
                }
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.cancel, new DismissClickListener());
        final AlertDialog dialog = builder.create();
        // Builds the dialog but shows it only while the activity is not destroyed, so no window is
        // opened for a dead activity.
        if (isDestroyed())
            return;
        dialog.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Registered as the shared activity before any other setup, because the permission
        // helpers, dialogs and switch listener reach the activity through ActivityHolder.
        ActivityHolder.getInstance().activity = this;
        // Every findViewById below needs this layout to be set first.
        setContentView(R.layout.activity_amr);
        filePicker = new FilePicker(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        pager = findViewById(R.id.pager);
        // The adapter's getItem fills optionsFragment and outputFragment when the pager first
        // needs each page.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Keep the screen on while the pager is shown
        pager.setKeepScreenOn(true);

        tabLayout = findViewById(R.id.tab);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.base));
        tabLayout.setViewPager(pager);

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int pixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 refreshes whichever cached fragments exist and shows the list-mode row
                // and FABs. Page 1 refreshes the request bar and hides both rows.
                currentTab = position;
                if (position == 0) {
                    if (fileListFragment != null)
                        fileListFragment.refreshList();
                    if (directoryFragment != null)
                        directoryFragment.refreshDirectory();
                    updateSelectionUi();
                    // These calls run after updateSelectionUi, so their values override the FAB
                    // visibility that updateSelectionUi just set. On page 1 this keeps the FABs
                    // hidden even with an empty selection.
                    setListTypeVisible(true);
                    setFabHolderVisible(true);
                } else if (position == 1) {
                    if (outputFragment != null)
                        outputFragment.updateRequestBar();
                    updateSelectionUi();
                    setListTypeVisible(false);
                    setFabHolderVisible(false);
                }
                // Every page selection counts toward the interstitial cycle.
                updateAdCounter();
            }
        });

        // Wire toggle to swap between file-list and directory fragments and to refresh the menu
        ((SwitchCompat) findViewById(R.id.list_mode_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton toggle, boolean on) {
                // Turning the switch on shows the file list through optionsFragment. Turning it
                // off removes the file-list fragment and puts the directory fragment into
                // R.id.fragment_container.
                if (on) {
                    if (optionsFragment != null)
                        optionsFragment.showFragment();
                } else {
                    if (optionsFragment != null) {
                        if (!ActivityHolder.getInstance().activity.isDestroyed()) {
                            try {
                                FragmentManager fragmentManager = ActivityHolder.getInstance().activity.getSupportFragmentManager();
                                if (fragmentManager != null) {
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    transaction.remove(optionsFragment.fileFragment);
                                    transaction.replace(R.id.fragment_container, optionsFragment.directoryFragment);
                                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                    // commitAllowingStateLoss lets the swap go through after the
                                    // activity state has been saved, where a plain commit throws.
                                    // Exceptions from the transaction are printed and not passed
                                    // on.
                                    transaction.commitAllowingStateLoss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The menu depends on the switch, because filter, search and refresh are hidden
                // while it is off.
                invalidateOptionsMenu();
                updateAdCounter();
            }
        });

        ((LinearLayout) findViewById(R.id.convert_holder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The tapped view is hidden and shown again 50 ms later, and the action runs only
                // in that delayed step. The FAB handlers below follow the same pattern.
                view.setVisibility(View.INVISIBLE);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        convertDialog.showConvertDialog(2);
                    }
                }, 50);
            }
        });
        ((FloatingActionButton) findViewById(R.id.cut)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setVisibility(View.INVISIBLE);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        // The split screen opens after the delay and works on whatever is in the
                        // shared selection at that moment.
                        startActivity(new Intent(AmrActivity.this, SplitActivity.class));
                    }
                }, 50);
            }
        });
        ((FloatingActionButton) findViewById(R.id.join)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setVisibility(View.INVISIBLE);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        startActivity(new Intent(AmrActivity.this, FuseActivity.class));
                    }
                }, 50);
            }
        });
        ((FloatingActionButton) findViewById(R.id.file_picker)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setVisibility(View.INVISIBLE);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        // The picker screen opens only when a file-list fragment exists, checked
                        // after re-reading it from optionsFragment.
                        if (optionsFragment != null) {
                            fileListFragment = optionsFragment.fileFragment;
                            directoryFragment = optionsFragment.directoryFragment;
                        }
                        if (fileListFragment != null)
                            startActivity(new Intent(AmrActivity.this, AmrPickerActivity.class));
                    }
                }, 50);
            }
        });
        ((FloatingActionButton) findViewById(R.id.recorder)).setOnClickListener(new RecorderClickListener());

        convertDialog = new ConvertDialog(this);
        // The dialog gets a back-reference to this activity right after it is built, before any
        // click can reach it.
        convertDialog.amrActivity = this;

        // Resume if there are pending requests
        if (ConvertRequests.loadRequests(this).size() > 0)
            ConvertRequests.ensureServiceRunning(this);

        // Handle files opened in or shared with the app
        Intent intent = getIntent();
        // Only VIEW, SEND and SEND_MULTIPLE intents are handled. They are passed to
        // IntentFileHandler through the storage permission request.
        if (intent != null && intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_VIEW) || intent.getAction().equals(Intent.ACTION_SEND) || intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)))
            StoragePermissionHelper.requestStoragePermission(this, new IntentFileHandler(this));
        // Open the outputs tab when launched with the service channel extra
        if (getIntent() != null && getIntent().hasExtra("RequestServiceChannel"))
            showOutputsTab();
        // Ad setup comes last, so adManager is still null for everything earlier in onCreate.
        // bannerView and initializeAds are set before loadBanner is called.
        adManager = new AdBannerManager(this, (LinearLayout) findViewById(R.id.ad_layout));
        adManager.bannerView = (LinearLayout) findViewById(R.id.ad_space);
        adManager.initializeAds = true;
        adManager.loadBanner();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.amr_menu, menu);
        // The remove-ads item is hidden when ads cannot be removed.
        if (adManager != null && !AdMobInAppBillingActivity.showAds(adManager.activity))
            menu.findItem(R.id.remove_ads).setVisible(false);

        // Visibility is set in three layers. First, selection mode picks one of two item sets.
        // Then pages 1 and 2 and an off switch each hide filter, search and refresh. The later
        // layers only hide items, so an item shows only when every layer allows it.
        if (selectionMode) {
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.remove_ads).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_rate_us).setVisible(false);
            menu.findItem(R.id.action_more_apps).setVisible(false);
            menu.findItem(R.id.action_privacy_policy).setVisible(false);
            menu.findItem(R.id.action_exit).setVisible(false);
            menu.findItem(R.id.action_filter).setVisible(false);
            menu.findItem(R.id.action_language).setVisible(false);
            menu.findItem(R.id.action_contact_us).setVisible(false);
            menu.findItem(R.id.action_cancel).setVisible(true);
            menu.findItem(R.id.action_select_all).setVisible(true);
        } else {
            // remove_ads is not touched here, so outside selection mode it keeps the visibility
            // from the billing check above.
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.action_refresh).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_rate_us).setVisible(true);
            menu.findItem(R.id.action_more_apps).setVisible(true);
            menu.findItem(R.id.action_privacy_policy).setVisible(true);
            menu.findItem(R.id.action_exit).setVisible(true);
            menu.findItem(R.id.action_filter).setVisible(true);
            menu.findItem(R.id.action_language).setVisible(true);
            menu.findItem(R.id.action_contact_us).setVisible(true);
            menu.findItem(R.id.action_cancel).setVisible(false);
            menu.findItem(R.id.action_select_all).setVisible(false);
        }

        if (currentTab == 1 || currentTab == 2) {
            menu.findItem(R.id.action_filter).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
        }

        if (!((SwitchCompat) findViewById(R.id.list_mode_switch)).isChecked()) {
            menu.findItem(R.id.action_filter).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
        }

        // The listeners are attached again on every rebuild because the menu, and with it the
        // SearchView, is inflated anew each time.
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchMenuItem.collapseActionView();
                // Closing the box clears the stored query, so the whole list shows again.
                searchQuery = "";
                if (optionsFragment != null) {
                    fileListFragment = optionsFragment.fileFragment;
                    directoryFragment = optionsFragment.directoryFragment;
                }
                if (fileListFragment != null)
                    fileListFragment.search(searchQuery);
                // Returning false leaves the default SearchView close handling in place.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                // Typing only stores the text, and the list is filtered on submit.
                searchQuery = text;
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                searchQuery = text;
                if (optionsFragment != null) {
                    fileListFragment = optionsFragment.fileFragment;
                    directoryFragment = optionsFragment.directoryFragment;
                }
                if (fileListFragment != null)
                    fileListFragment.search(text);
                return false;
            }
        });

        // Restores a search that was active before the rebuild. Passing true to setQuery submits
        // it, which runs onQueryTextSubmit above and filters the list again.
        if (!searchQuery.isEmpty()) {
            searchMenuItem.expandActionView();
            searchView.setIconified(false);
            searchView.setQuery(searchQuery, true);
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (adManager != null && adManager.adController != null)
            adManager.adController.onDestroy();

        // Delete temporary files left in the uri directory
        // getExternalFilesDirs can return an empty array or null entries when storage is
        // unmounted, hence the checks.
        File[] dirs = getExternalFilesDirs(null);
        if (dirs.length > 0 && dirs[0] != null) {
            String baseDir = dirs[0].getAbsolutePath();
            // Deletes only the files directly inside the uri folder of the first external files
            // dir. File.delete fails on a non-empty subdirectory, and listFiles returns null when
            // the path is not a readable directory.
            File dir = new File(baseDir + File.separator + "uri");
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null)
                    for (File f : files)
                        f.delete();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Clears the selection and restores the normal bar. updateSelectionUi then repeats the bar
        // reset from the now empty selection and swaps the rows back.
        if (id == R.id.action_cancel) {
            // Clear all selections, restore actionbar and refresh views
            selectionMode = false;
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
            getSupportActionBar().setTitle(getString(R.string.app_name));
            invalidateOptionsMenu();
            FileListState.getInstance().selectedPaths.clear();
            if (fileListFragment != null)
                fileListFragment.refreshList();
            if (directoryFragment != null)
                directoryFragment.refreshDirectory();
            updateSelectionUi();
            return true;
        }

        // Builds a fresh selection from FileListState.names, adding a name only when
        // AmrListAdapter.isInSelection returns false for it. The title set here is then replaced
        // by updateSelectionUi, which uses the singular string when exactly one name was added.
        if (id == R.id.action_select_all) {
            // Select every non-empty name, skipping those the adapter check excludes
            FileListState.getInstance().selectedPaths.clear();
            List<String> allItems = new ArrayList<>();
            for (String name : FileListState.getInstance().names) {
                if (name != null && !name.isEmpty())
                    allItems.add(name);
            }
            for (int i = 0; i < allItems.size(); i++) {
                String name = allItems.get(i);
                if (!AmrListAdapter.isInSelection(name))
                    FileListState.getInstance().selectedPaths.add(name);
            }
            if (fileListFragment != null)
                fileListFragment.refreshList();
            if (directoryFragment != null)
                directoryFragment.refreshDirectory();
            getSupportActionBar().setTitle(FileListState.getInstance().selectedPaths.size() + " " + getString(R.string.selections));
            updateSelectionUi();
            return true;
        }

        if (id == R.id.action_contact_us) {

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            Intent emailChooser = Intent.createChooser(intent, getString(R.string.prompt_choose_email_client));

            // resolveActivity is called on the mail intent itself, not on the chooser, to tell
            // whether any mail app exists. Without one, a message is shown instead of an empty
            // chooser.
            if (intent.resolveActivity(getPackageManager()) != null)
                startActivity(emailChooser);
            else
                MessageDialog.showMessage(this, getString(R.string.prompt_email_client_not_found));
            return true;
        }

        if (id == R.id.action_refresh) {
            // A refresh also counts toward the interstitial cycle.
            refreshFileList();
            updateAdCounter();
            return true;
        }

        if (id == R.id.action_filter) {
            // Show the sort dialog preset to the current sort settings
            if (optionsFragment != null) {
                fileListFragment = optionsFragment.fileFragment;
                directoryFragment = optionsFragment.directoryFragment;
            }

            // Only page 0 with a file-list fragment gets the dialog. Otherwise the item is
            // consumed with no effect.
            if (currentTab == 0) {
                if (fileListFragment != null) {
                    LinearLayout sortView = new LinearLayout(ActivityHolder.getInstance().activity);
                    View.inflate(ActivityHolder.getInstance().activity, R.layout.dialog_sort_files, sortView);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityHolder.getInstance().activity);
                    builder.setTitle(R.string.sort_files);
                    builder.setView(sortView).setNegativeButton(R.string.cancel, new app.fragment.DismissClickListener()).setPositiveButton(R.string.okay, new RescanClickListener(fileListFragment));
                    final AlertDialog dialog = builder.create();
                    if (!ActivityHolder.getInstance().activity.isDestroyed()) {
                        // The radio buttons are looked up only after show, since the dialog's
                        // content views are in place only then. The presets come before the
                        // listeners are attached, so setChecked here does not fire them. sortType
                        // 1, 2 and 3 map to name, date and size, and sortOrder 1 and 2 to
                        // ascending and descending. Any other value leaves its group unchecked.
                        dialog.show();
                        if (fileListFragment.sortType == 1)
                            ((AppCompatRadioButton) dialog.findViewById(R.id.name)).setChecked(true);
                        if (fileListFragment.sortType == 2)
                            ((AppCompatRadioButton) dialog.findViewById(R.id.date)).setChecked(true);
                        if (fileListFragment.sortType == 3)
                            ((AppCompatRadioButton) dialog.findViewById(R.id.size)).setChecked(true);
                        if (fileListFragment.sortOrder == 1)
                            ((AppCompatRadioButton) dialog.findViewById(R.id.ascend)).setChecked(true);
                        if (fileListFragment.sortOrder == 2)
                            ((AppCompatRadioButton) dialog.findViewById(R.id.descend)).setChecked(true);
                        ((android.widget.RadioGroup) dialog.findViewById(R.id.sort_states)).setOnCheckedChangeListener(new SortFieldChangeListener(fileListFragment));
                        ((android.widget.RadioGroup) dialog.findViewById(R.id.orders)).setOnCheckedChangeListener(new SortOrderChangeListener(fileListFragment));
                    }
                }
            }
            return true;
        }

        if (id == R.id.remove_ads) {
            // Launch in-app billing activity
            if (adManager != null && AdBannerManager.isGooglePlayServicesAvailable2(adManager.activity))
                adManager.activity.startActivity(new Intent(adManager.activity, AdMobInAppBillingActivity.class));
            return true;
        }

        if (id == R.id.action_share) {
            // Play Store or Amazon link depending on the store check
            if (AdBannerManager.isGooglePlayServicesAvailable2(this)) {
                // Both branches build the same share text, the app name, a newline, then the base
                // string plus the package name. They differ only in which base string is used.
                String url = getString(R.string.rate_us_play_store) + getPackageName();
                String shareText = getString(R.string.app_name) + "\n" + url;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.prompt_share)));
            } else {
                String url = getString(R.string.rate_us_amazon) + getPackageName();
                String shareText = getString(R.string.app_name) + "\n" + url;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.prompt_share)));
            }
            return true;
        }

        if (id == R.id.action_rate_us) {
            FileActions.rateApp(this);
            return true;
        }

        if (id == R.id.action_more_apps) {
            // Play Store or Amazon link depending on the store check
            if (AdBannerManager.isGooglePlayServicesAvailable2(this)) {
                String url = getString(R.string.more_apps_play_store);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else {
                // This branch appends the package name and a showAll parameter to its base string,
                // while the other branch opens its string as is.
                String url = getString(R.string.rate_us_amazon) + getPackageName() + "&showAll=1";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            return true;
        }

        if (id == R.id.action_privacy_policy) {
            String url = getString(R.string.privacy_policy);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_language) {
            // Each PathHolder wraps one locale code, and the dialog shows the names from
            // R.array.languages. Nothing in this method pairs a code with its displayed name other
            // than their positions in the two lists.
            ArrayList<PathHolder> languages = new ArrayList<>();
            languages.add(new PathHolder("en"));
            languages.add(new PathHolder("sq"));
            languages.add(new PathHolder("ar"));
            languages.add(new PathHolder("az"));
            languages.add(new PathHolder("bs"));
            languages.add(new PathHolder("bg"));
            languages.add(new PathHolder("zh"));
            languages.add(new PathHolder("hr"));
            languages.add(new PathHolder("cs"));
            languages.add(new PathHolder("da"));
            languages.add(new PathHolder("nl"));
            languages.add(new PathHolder("et"));
            languages.add(new PathHolder("fil"));
            languages.add(new PathHolder("fi"));
            languages.add(new PathHolder("fr"));
            languages.add(new PathHolder("ka"));
            languages.add(new PathHolder("de"));
            languages.add(new PathHolder("el"));
            languages.add(new PathHolder("gu"));
            languages.add(new PathHolder("iw"));
            languages.add(new PathHolder("hi"));
            languages.add(new PathHolder("hu"));
            languages.add(new PathHolder("in"));
            languages.add(new PathHolder("it"));
            languages.add(new PathHolder("ja"));
            languages.add(new PathHolder("kk"));
            languages.add(new PathHolder("ko"));
            languages.add(new PathHolder("lv"));
            languages.add(new PathHolder("lt"));
            languages.add(new PathHolder("ms"));
            languages.add(new PathHolder("mr"));
            languages.add(new PathHolder("nb"));
            languages.add(new PathHolder("fa"));
            languages.add(new PathHolder("pl"));
            languages.add(new PathHolder("pt"));
            languages.add(new PathHolder("ro"));
            languages.add(new PathHolder("ru"));
            languages.add(new PathHolder("sr"));
            languages.add(new PathHolder("sk"));
            languages.add(new PathHolder("sl"));
            languages.add(new PathHolder("es"));
            languages.add(new PathHolder("sv"));
            languages.add(new PathHolder("ta"));
            languages.add(new PathHolder("th"));
            languages.add(new PathHolder("tr"));
            languages.add(new PathHolder("uk"));
            languages.add(new PathHolder("ur"));
            languages.add(new PathHolder("vi"));
            String[] languageNames = getResources().getStringArray(R.array.languages);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // A picked name is handled by LanguageChangeListener with this activity and the code
            // list. The done button goes through CancelDismissListener.
            builder.setItems(languageNames, new LanguageChangeListener(this, languages)).setPositiveButton(R.string.done, new CancelDismissListener());
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }

        if (id == R.id.action_exit) {
            // finish closes only this activity, not other activities in the task.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Each lifecycle hook forwards to the ad controller, guarded because adManager or its
        // controller may be null.
        if (adManager != null && adManager.adController != null)
            adManager.adController.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Create the shared flag on first use. When it is set, clear it and jump to the outputs
        // tab once.
        if (FlagState.instance == null)
            FlagState.instance = new FlagState();
        FlagState flagState = FlagState.instance;
        // The flag works once per setting: it is cleared before the tab switch, so later resumes
        // stay on the current page until something sets it again.
        if (flagState.enabled) {
            if (flagState == null)
                FlagState.instance = new FlagState();
            FlagState.instance.enabled = false;
            showOutputsTab();
        }
        // Refresh the outputs tab when the activity resumes
        if (outputFragment != null)
            outputFragment.updateRequestBar();

        if (adManager != null && adManager.adController != null)
            adManager.adController.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (adManager != null && adManager.adController != null)
            adManager.adController.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (adManager != null && adManager.adController != null)
            adManager.adController.onStop();
    }

    /**
     * Supplies the pages and stores each new fragment in the activity's fields as it creates it.
     * FragmentPagerAdapter calls getItem only when it holds no fragment for a position, so after
     * the framework restores fragments these fields can stay null, which is why callers check
     * them.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter {

        public String[] tabNames;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // Page count and titles both come from R.array.tab_names, so its length sets how many
            // pages the pager asks for.
            tabNames = getResources().getStringArray(R.array.tab_names);
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment p;
            switch (position) {
                case 0:
                    optionsFragment = new OptionsFragment();
                    p = optionsFragment;
                    break;
                case 1:
                    outputFragment = new OutputFragment();
                    p = outputFragment;
                    break;
                default:
                    p = null;
            }
            return p;
        }

        @Override
        public final int getCount() {
            return tabNames.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called on this adapter.
            return POSITION_NONE;
        }
    }
}
