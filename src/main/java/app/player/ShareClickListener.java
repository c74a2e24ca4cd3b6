package app.player;

import android.view.View;

import app.share.FileActions;
import app.io.ApiLevelCheck;
import app.state.ActivityHolder;

/**
 * Share button: shares the recording by path on legacy API levels, otherwise its copy in the
 * chosen folder by Uri.
 */
public final class ShareClickListener implements View.OnClickListener {
    public final RecorderState owner;

    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setVisibility(View.VISIBLE);

                // On newer API levels the copy in the chosen folder is shared by its Uri.
                if (ApiLevelCheck.isLegacyApi()) {
                    FileActions.shareFile(
                            ActivityHolder.getInstance().activity,
                            ShareClickListener.this.owner.filePath);
                } else {
                    FileActions.shareFile(
                            ActivityHolder.getInstance().activity,
                            ShareClickListener.this.owner.documentUri);
                }
            }
        }, 50);
    }

    public ShareClickListener(RecorderState recorderState) {
        this.owner = recorderState;
    }
}
