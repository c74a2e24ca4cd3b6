package grant.amr.to.mp3;

import android.os.Handler;
import android.view.View;

/**
 * Hides the view briefly, then asks whether to remove the file from the join list.
 */
public final class DeleteClickListener implements View.OnClickListener {
    public final FuseActivity activity;
    public final int position;
    public final View itemView;

    public DeleteClickListener(FuseActivity activity, int position, View itemView) {
        this.activity = activity;
        this.position = position;
        this.itemView = itemView;
    }

    @Override
    public final void onClick(View view) {
        // Hidden for 50 ms as press feedback, restored by DeleteRunnable.
        view.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new DeleteRunnable(this, view), 50);
    }
}
