/*
 * Screen where the user builds a list of AMR files and starts converting them. The selected-file
 * list is handed to the RecyclerView adapter. The convert bar appears only while the list has
 * entries. Tapping the bar copies the list into the shared FileListState and opens ConvertDialog.
 * Storage permission is requested on creation and again from the add-files menu item. The banner
 * ad is set up here, and each lifecycle event is passed to the ad controller.
 */
package grant.amr.to.mp3;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdBannerManager;

import app.adapter.PickerAdapter;
import app.convert.ConvertDialog;
import app.filepicker.FilePicker;
import app.filepicker.StoragePermissionHelper;
import app.player.AmrPickerPermissionCallback;
import app.state.FileListState;

import java.util.ArrayList;

public class AmrPickerActivity extends AppCompatActivity {
    public static final String[] SUPPORTED_EXTENSIONS = new String[]{"amr"};

    /**
     * The same list object is passed to PickerAdapter and later copied into FileListState when
     * converting.
     */
    public ArrayList<String> selectedFiles = new ArrayList<>();
    public RecyclerView recyclerView = null;
    public PickerAdapter adapter = null;
    public ConvertDialog convertDialog = null;
    public AdBannerManager adManager = null;
    public FilePicker filePicker;

    /**
     * GONE also removes the bar from the layout, unlike INVISIBLE.
     */
    public final void setConvertVisible(boolean visible) {
        if (visible)
            ((LinearLayout) findViewById(R.id.convert_holder)).setVisibility(View.VISIBLE);
        else ((LinearLayout) findViewById(R.id.convert_holder)).setVisibility(View.GONE);
    }

    /**
     * The if/else that follows decides the final state alone: visible only for one or more
     * selected files.
     */
    public final void updateConvertVisibility() {
        if (this.selectedFiles.size() == 0) {
            this.setConvertVisible(false);
        }
        if (this.selectedFiles.size() > 0) {
            this.setConvertVisible(true);
        } else {
            this.setConvertVisible(false);
        }
    }

    @Override
    public final void onBackPressed() {
        // The activity finishes through super first; the interstitial is requested afterwards.
        super.onBackPressed();
        if (adManager != null)
            adManager.showInterstitial();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_amr_picker);
        filePicker = new FilePicker(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.picker));

        adapter = new PickerAdapter(this, selectedFiles);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        convertDialog = new ConvertDialog(this);
        // Gives the dialog a reference back to this activity.
        convertDialog.pickerActivity = this;
        // The list is still empty here, so the convert bar starts hidden.
        updateConvertVisibility();

        StoragePermissionHelper.requestStoragePermission(this,
                new AmrPickerPermissionCallback(this));

        ((LinearLayout) findViewById(R.id.convert_holder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same hide-then-show pattern as other buttons, with a 50 ms delay before the work
                // runs.
                v.setVisibility(View.INVISIBLE);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        // Clearing first makes the shared selection match this screen exactly,
                        // with nothing left from an earlier screen.
                        FileListState.getInstance().selectedPaths.clear();
                        FileListState.getInstance().selectedPaths.addAll(selectedFiles);
                        convertDialog.showConvertDialog(1);
                    }
                }, 50);
            }
        });

        adManager = new AdBannerManager(this, (LinearLayout) findViewById(R.id.ad_layout));
        // The banner view must be set before loadBanner is called.
        adManager.bannerView = (LinearLayout) findViewById(R.id.ad_space);
        adManager.loadBanner();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Lifecycle calls are forwarded only once the ad controller exists.
        if (adManager != null && adManager.adController != null)
            adManager.adController.onDestroy();
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up navigation behaves like back: finish, then request the interstitial.
            finish();
            if (adManager != null)
                adManager.showInterstitial();
            return true;
        }
        if (id == R.id.action_add_files) {
            // Runs the same permission request as onCreate, with a new callback bound to this
            // activity.
            StoragePermissionHelper.requestStoragePermission(this,
                    new AmrPickerPermissionCallback(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.amr_picker_menu, menu);
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (adManager != null && adManager.adController != null)
            adManager.adController.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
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


}
