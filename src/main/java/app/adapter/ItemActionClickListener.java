/*
 * Handles a tap on an output row's rename control: the view is hidden and, 50 ms later, restored
 * before the owner renames the item, as a file path on legacy API levels and as a URI otherwise.
 * The branch is chosen when the delayed run executes.
 */
package app.adapter;

import android.view.View;

import app.io.ApiLevelCheck;
import app.model.OutputItem;

public final class ItemActionClickListener implements View.OnClickListener {
    public final OutputsAdapter owner;

    public final OutputItem item;

    public final int position;

    public ItemActionClickListener(OutputsAdapter owner_in, OutputItem item_in, int position_in) {
        owner = owner_in;
        item = item_in;
        position = position_in;
    }

    @Override
    public final void onClick(View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                view.setVisibility(View.VISIBLE);
                if (ApiLevelCheck.isLegacyApi()) {
                    owner.renameFile(item);
                } else {
                    owner.renameUri(item);
                }
            }
        }, 50);
    }
}
