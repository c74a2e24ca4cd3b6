/*
 * Screen that plays one file handed in through the intent extras PATH and MEDIA_TYPE. onCreate
 * resolves the display name and extension, sets the title, and for media type 1 starts playback in
 * a VideoView whose controller is attached once the player is prepared and then kept on screen. A
 * playback error opens a three-button dialog handled by the MediaPlayer listener classes. The menu
 * offers sharing the file, and an ad banner follows the activity's lifecycle.
 */
package grant.amr.to.mp3;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import app.share.FileActions;

import ads.AdBannerManager;

import app.convert.EnumNames;
import app.io.ApiLevelCheck;

import org.apache.commons.io.FilenameUtils;

import java.util.Locale;

import app.player.MediaPlayerFinishListener;
import app.player.MediaPlayerModeListener;
import app.player.MediaPlayerOkListener;

public class MediaPlayerActivity extends AppCompatActivity {

    public VideoView videoView;
    public MediaController mediaController = null;
    public String fileName;
    public String fileExtension;
    public String filePath;
    /**
     * Defaults to 1 but is replaced in onCreate from the MEDIA_TYPE extra; only the value 1 leads
     * to playback here.
     */
    public int mediaType = 1;

    public AdBannerManager adHelper = null;

    /**
     * Opens a Play Store search whose query is a dot, the extension and the words video player,
     * e.g. .mp3+video+player for mp3; with an empty extension the query begins with a bare dot.
     */
    public static void openVideoPlayerStore(MediaPlayerActivity activity) {
        String url = "http://play.google.com/store/search?q=." + activity.fileExtension + "+video+player&c=apps";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Same as openVideoPlayerStore, but the query asks for an audio player.
     */
    public static void openAudioPlayerStore(MediaPlayerActivity activity) {
        String url = "http://play.google.com/store/search?q=." + activity.fileExtension + "+audio+player&c=apps";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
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
        setContentView(R.layout.activity_media_player);
        // Both extras must be present, since a missing extras bundle or key makes these lines
        // throw.
        filePath = getIntent().getExtras().getCharSequence("PATH").toString();
        mediaType = EnumNames.mediaTypeCode(getIntent().getExtras().getCharSequence("MEDIA_TYPE").toString());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On legacy API levels PATH is a file path; otherwise it is a content URI, and the
        // document's name may be null, which the checks below handle.
        if (ApiLevelCheck.isLegacyApi()) {
            fileName = FilenameUtils.getName(filePath);
        } else {
            DocumentFile documentFile = DocumentFile.fromSingleUri(this, Uri.parse(filePath));
            fileName = documentFile.getName();
        }
        if (fileName != null) {
            getSupportActionBar().setTitle(fileName);
            // getExtension takes the text after the last dot, e.g. clip.amr gives amr, and a name
            // with no dot gives an empty string.
            fileExtension = FilenameUtils.getExtension(fileName);
        }
        // Falling back to an empty string keeps the error message and store queries from
        // containing null when no name was found.
        if (fileExtension == null) {
            fileExtension = "";
        }
        if (filePath == null) {
            return;
        }

        // Media type 1 is played through the VideoView
        if (mediaType == 1) {
            videoView = (VideoView) findViewById(R.id.video);
            // hide() is overridden to call show(), so the playback controls stay on screen until
            // the screen is destroyed, which hides them for good.
            mediaController = new MediaController(this) {
                @Override
                public void hide() {
                    // isDestroyed() resolves to the enclosing activity, so the controller is
                    // really hidden only once the activity is being destroyed.
                    if (isDestroyed()) super.hide();
                    else mediaController.show();
                }
            };
            videoView.setVideoURI(Uri.parse(filePath));
            videoView.requestFocus();
            // Playback starts before the controller is attached; the controller is wired up only
            // in onPrepared, once the media is ready.
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.setMediaController(mediaController);
                    mediaController.setAnchorView(videoView);
                    mediaController.bringChildToFront(videoView);
                    mediaController.requestFocus();
                    mediaController.show();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The dialog is shown only while the activity lives, since an error can arrive
                    // after the screen is torn down.
                    if (!isDestroyed()) {
                        // The message names the extension in upper case, e.g. .AMR. Button slots
                        // and labels pair as written: the positive slot shows the no text and goes
                        // to MediaPlayerFinishListener, while the negative slot shows yes and goes
                        // to MediaPlayerOkListener.
                        new AlertDialog.Builder(MediaPlayerActivity.this).setCancelable(false).setMessage(getString(R.string.app_name) + " " + getString(R.string.prompt_can_not_play_file)
                                + " ." + fileExtension.toUpperCase(Locale.getDefault()) + " " + getString(R.string.prompt_file_1) + "\n\n" + getString(R.string.prompt_install_viewer) + " ." + fileExtension.toUpperCase(Locale.getDefault()) + " " + getString(R.string.prompt_file_2))
                                .setNeutralButton(getString(R.string.prompt_go_to_store), new MediaPlayerModeListener(MediaPlayerActivity.this))
                                .setPositiveButton(getString(R.string.no), new MediaPlayerFinishListener(MediaPlayerActivity.this))
                                .setNegativeButton(getString(R.string.yes), new MediaPlayerOkListener(MediaPlayerActivity.this)).create().show();
                    }
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog of its own and calls no completion listener.
                    return true;
                }
            });
        }

        // Created for every media type, after setContentView, because it looks up views in the
        // layout.
        adHelper = new AdBannerManager(this, (LinearLayout) findViewById(R.id.ad_layout));
        adHelper.bannerView = (LinearLayout) findViewById(R.id.ad_space);
        adHelper.loadBanner();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Inside onDestroy, isDestroyed() already reports true, so the overridden hide() reaches
        // super.hide() and the controller is removed instead of shown again.
        if (mediaController != null) mediaController.hide();
        if (adHelper != null) {
            AdBannerManager.AdBannerView banner = adHelper.adController;
            if (banner != null) {
                banner.onDestroy();
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.media_player_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            if (adHelper != null) {
                adHelper.showInterstitial();
            }
            return true;
        } else if (id == R.id.action_share_file) {
            // Shares the PATH value as received, whether it is a file path or a URI.
            FileActions.shareFile(this, filePath);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Lifecycle events reach the banner only when both the helper and its controller were
        // created.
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
        // Requests a fade for the transition under way when this screen pauses.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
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
