package app.player;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import grant.amr.to.mp3.FuseActivity;

// handles removing a file item from the merge list
public final class FuseRemoveItemListener implements DialogInterface.OnClickListener {

    private final FuseActivity activity;
    private final int position;
    private final View view;

    /**
     * @param activity FuseActivity reference
     * @param position position of the item in the list
     * @param view     the view to remove
     */
    public FuseRemoveItemListener(FuseActivity activity, int position, View view) {
        this.activity = activity;
        this.position = position;
        this.view = view;
    }
    // handles dialog button click for remove confirmation
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The position is captured when the dialog is built, so it must still index the same entry
        // when the button is pressed.
        dialog.dismiss();
        // Removal uses the int overload, so it deletes by index rather than by value.
        activity.selectedFiles.remove(position);
        activity.dragLayout.removeDragView(view);
        // The list is rebuilt one second later, leaving time for the drag view removal to settle;
        // the Handler binds to the looper of the calling thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.populateList();
            }
        }, 1000);
    }
}
