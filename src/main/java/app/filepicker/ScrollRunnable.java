/*
 * Runnable holding one ListScreen; run restores the saved scroll position only while it still
 * indexes an item.
 */
package app.filepicker;

import app.list.ListScreen;

/**
 * Scrolls a ListScreen's RecyclerView to its saved position.
 */
public final class ScrollRunnable implements Runnable {
    public final ListScreen owner;

    public ScrollRunnable(ListScreen screen) {
        this.owner = screen;
    }

    @Override
    public final void run() {
        // For example, position 5 with five items is skipped.
        if (owner.getScrollPosition() < owner.getItems().size()) {
            owner.getRecyclerView().scrollToPosition(owner.getScrollPosition());
        }
    }
}
