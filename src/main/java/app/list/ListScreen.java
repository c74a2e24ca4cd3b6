package app.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A screen showing a list in a RecyclerView, which ScrollRunnable scrolls back to a saved
 * position once the list is filled.
 */
public interface ListScreen {
    /**
     * The items the list shows.
     */
    List<String> getItems();

    /**
     * The adapter position to scroll to.
     */
    int getScrollPosition();

    /**
     * The view that is scrolled to getScrollPosition() once the list is filled.
     */
    RecyclerView getRecyclerView();
}
