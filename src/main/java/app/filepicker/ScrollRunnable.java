package app.filepicker;

import app.list.ListScreen;

public final class ScrollRunnable implements Runnable {
    public final ListScreen owner;

    public ScrollRunnable(ListScreen screen) {
        this.owner = screen;
    }

    @Override
    public final void run() {
        // Scrolls only when the saved position is inside the current list.
        if (this.owner.items.size() >= 0) {
            ListScreen screen = this.owner;
            if (screen.scrollPosition < screen.items.size()) {
                ListScreen target = this.owner;
                target.recyclerView.scrollToPosition(target.scrollPosition);
            }
        }
    }
}
