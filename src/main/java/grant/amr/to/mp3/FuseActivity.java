/*
 * Screen that lists the AMR files chosen for joining as draggable rows, keeps their order in
 * selectedFiles, and opens the join settings once at least two are present. selectedFiles is the
 * single source of order: populateList rebuilds every row from it, and each row's play and delete
 * listeners capture their index at build time, so any change to the list must be followed by
 * populateList. Files come from the shared FileListState on start or through the
 * storage-permission flow, and the shared selection is cleared when the screen is destroyed. An ad
 * banner is created in onCreate and follows the activity's lifecycle.
 */
package grant.amr.to.mp3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import ads.AdBannerManager;

import app.convert.FuseSettingsDialog;

import app.state.FileListState;
import app.state.ActivityHolder;

import app.io.ApiLevelCheck;
import app.io.MessageDialog;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;

import app.player.FusePermissionCallback;

import app.filepicker.FilePicker;
import app.filepicker.StoragePermissionHelper;

public class FuseActivity extends AppCompatActivity {
	
	public static final String[] SUPPORTED_EXTENSIONS = {"amr"};
	/**
	 * Ordered entries to join, which are file paths on legacy API levels and content URI strings
	 * otherwise; other classes read it by index.
	 */
	public ArrayList<String> selectedFiles = new ArrayList<>();
	public DragLinearLayout dragLayout = null;

	public FilePicker filePicker;

	public AdBannerManager adHelper = null;
	
	public final void populateList() {
		// Clearing first keeps a rebuild from appending a second copy of every row.
		dragLayout.removeAllViews();
		for(int position = 0; position < selectedFiles.size(); position++) {
			String fileName;
			View item = View.inflate(this, R.layout.item_fuser, null);
			if (ApiLevelCheck.isLegacyApi()) {
				fileName = FilenameUtils.getName(selectedFiles.get(position));
			} else {
				DocumentFile documentFile = DocumentFile.fromSingleUri(this, Uri.parse(selectedFiles.get(position)));
				fileName = documentFile.getName();
			}
			((TextView)item.findViewById(R.id.file_name)).setText(fileName);
			FloatingActionButton countBadge = item.findViewById(R.id.count);
			// Draw the 1-based position as white text into a bitmap for the badge
			String countText = "" + (position + 1);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(40.0f);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.LEFT);
			// ascent() is negative, so its negation is the distance from the bitmap top to the
			// baseline; the height is that plus descent and the width is the measured text, so a
			// badge such as 12 fills the bitmap exactly.
			float baseline = -paint.ascent();
			Bitmap countBitmap = Bitmap.createBitmap((int) paint.measureText(countText),
					(int) (paint.descent() + baseline), Bitmap.Config.ARGB_8888);
			new Canvas(countBitmap).drawText(countText, 0.0f, baseline, paint);
			countBadge.setImageBitmap(countBitmap);
			ImageView playButton = item.findViewById(R.id.play);
			playButton.setOnClickListener(new PlayClickListener(this,position));

			ImageView deleteButton = item.findViewById(R.id.delete);
			deleteButton.setOnClickListener(new DeleteClickListener(this,position,item));
			// Only the cv child acts as the drag handle for the row.
			dragLayout.addDragView(item, item.findViewById(R.id.cv));
		}
		// Set again on each rebuild, replacing the previous listener.
		dragLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
			@Override
			public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
				// Mirrors the drag in selectedFiles, e.g. dragging row 0 below row 1 turns [a, b]
				// into [b, a]; the rebuild a second later renumbers the badges and gives the play
				// and delete listeners indexes that match the new order.
				String firstURI = selectedFiles.get(firstPosition);
				String secondURI = selectedFiles.get(secondPosition);
				selectedFiles.set(firstPosition,secondURI);
				selectedFiles.set(secondPosition,firstURI);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						populateList();
					}
				}, 1000);
			}
		});
		updateInfoVisibility();
	}
	
	public final void updateInfoVisibility() {
		// With nothing selected, both the drag hint and the join button are hidden.
		if (selectedFiles.size() <= 0) {
			findViewById(R.id.drag_drop_info).setVisibility(View.GONE);
			findViewById(R.id.join_holder).setVisibility(View.GONE);
		} else {
			findViewById(R.id.drag_drop_info).setVisibility(View.VISIBLE);
			findViewById(R.id.join_holder).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		if (adHelper != null) {
			adHelper.showInterstitial();
		}
	}
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      	setContentView(R.layout.activity_fuse);
		filePicker = new FilePicker(this);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.join));
        dragLayout = (DragLinearLayout) findViewById(R.id.container);
		// A non-empty shared selection is copied into this screen's own list; otherwise the
		// storage permission is requested and FusePermissionCallback takes over.
		if (FileListState.getInstance().selectedPaths.size() > 0) {
			selectedFiles.addAll(FileListState.getInstance().selectedPaths);
			populateList();
		} else {
			StoragePermissionHelper.requestStoragePermission(this, new FusePermissionCallback(this));
		}
        // Runs after both branches so that an empty start hides the join controls.
        updateInfoVisibility();
        LinearLayout joinHolder = (LinearLayout) findViewById(R.id.join_holder);
        joinHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				// The button disappears for 50 ms as press feedback, and the join check runs in
				// the posted task.
				view.setVisibility(View.INVISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.VISIBLE);
						// Joining needs two or more files; with zero or one only a message is
						// shown.
						if (selectedFiles.size() <= 1) {
							MessageDialog.showMessage(FuseActivity.this, getString(R.string.prompt_select_two_file));
						} else {
							FuseSettingsDialog settingsDialog = new FuseSettingsDialog(FuseActivity.this);
							settingsDialog.activity = FuseActivity.this;
							settingsDialog.show(selectedFiles, 7);
						}
					}
				}, 50);
			}
		});

		// The banner looks up views in the inflated layout, so it is set up after setContentView.
		adHelper = new AdBannerManager(this, (LinearLayout) findViewById(R.id.ad_layout));
		adHelper.bannerView = (LinearLayout) findViewById(R.id.ad_space);
		adHelper.loadBanner();
    }
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (adHelper != null) {
			AdBannerManager.AdBannerView banner = adHelper.adController;
			if (banner != null) {
				banner.onDestroy();
			}
		}
		// The shared selection is emptied so a later join does not list these files again, and
		// the list activity, while alive, shows its rows unchecked.
		FileListState.getInstance().selectedPaths.clear();
		if (ActivityHolder.getInstance().activity != null && !ActivityHolder.getInstance().activity.isDestroyed()) {
			ActivityHolder.getInstance().activity.refreshFileList();
		}
	}
	
	@Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fuse_menu, menu);
        return true;
    }
	
	@Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation finishes the screen and then shows an interstitial, as the back button
        // does.
        if (id == android.R.id.home) {
			finish();
			if (adHelper != null) {
				adHelper.showInterstitial();
			}
            return true;
        } else if (id == R.id.action_new) {
        	// The new-file action reruns the storage-permission flow to add more files.
        	StoragePermissionHelper.requestStoragePermission(this, new FusePermissionCallback(this));
			return true;
		}
        return super.onOptionsItemSelected(item);
    }

	@Override
	public final void onStart() {
		super.onStart();
		// Each lifecycle callback is forwarded to the banner only when both the helper and its
		// controller exist.
		if (adHelper != null) {
			AdBannerManager.AdBannerView banner = adHelper.adController;
			if (banner != null) {
				banner.onStart();
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (adHelper != null) {
			AdBannerManager.AdBannerView banner = adHelper.adController;
			if (banner != null) {
				banner.onResume();
			}
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (adHelper != null) {
			AdBannerManager.AdBannerView banner = adHelper.adController;
			if (banner != null) {
				banner.onPause();
			}
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		if (adHelper != null) {
			AdBannerManager.AdBannerView banner = adHelper.adController;
			if (banner != null) {
				banner.onStop();
			}
		}
	}
	
}
