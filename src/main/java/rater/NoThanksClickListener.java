package rater;

import android.content.DialogInterface;

/**
 * "No thanks": closes the prompt; it may show again after later conversions.
 */
public final class NoThanksClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing is stored, so the prompt's counters alone decide whether it shows again.
        dialog.dismiss();
    }
}
