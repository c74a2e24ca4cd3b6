// Stand-in for the DragLinearLayout library (com.jmedeisis:draglinearlayout), which no registry
// serves: a vertical LinearLayout whose rows are reordered by dragging their handle. Pressing a
// handle picks its row up; moving the row's middle past a neighbour's middle swaps the two
// children and reports the swap; lifting the finger drops the row in its new place.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    /** Drag-enabled children and their handles. */
    private final Map<View, View> handles = new HashMap<>();
    private OnViewSwapListener swapListener;

    private View dragged;
    private int dragStartTop;
    private float dragStartRawY;
    private float dragOffset;
    /** True while swap() moves a child, which must keep its handle. */
    private boolean swapping;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    /** Adds child as the last row; touching handle (a view inside child) drags the row. */
    public void addDragView(final View child, View handle) {
        addView(child);
        handles.put(child, handle);
        handle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return onHandleTouch(child, event);
            }
        });
    }

    /** Removes the row and its handle's drag listener. */
    public void removeDragView(View child) {
        removeView(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (swapping) {
            return;
        }
        View handle = handles.remove(child);
        if (handle != null) {
            handle.setOnTouchListener(null);
        }
        if (child == dragged) {
            endDrag();
        }
    }

    private boolean onHandleTouch(View child, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (dragged != null || child.getParent() != this) {
                    return false;
                }
                dragged = child;
                dragStartTop = child.getTop();
                dragStartRawY = event.getRawY();
                dragOffset = 0;
                child.setTranslationZ(8 * getResources().getDisplayMetrics().density);
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (child != dragged) {
                    return false;
                }
                dragOffset = event.getRawY() - dragStartRawY;
                for (int swaps = getChildCount(); swaps > 0 && swapWithNeighbour(); swaps--) {
                    // one row at a time, until the dragged row's middle lies between its neighbours'
                }
                placeDragged();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child != dragged) {
                    return false;
                }
                endDrag();
                return true;
            default:
                return child == dragged;
        }
    }

    /** Keeps the dragged row under the finger wherever the layout has put it. */
    private void placeDragged() {
        dragged.setTranslationY(dragStartTop + dragOffset - dragged.getTop());
    }

    /** Swaps the dragged row with the neighbour whose middle it has passed; false if none. */
    private boolean swapWithNeighbour() {
        int position = indexOfChild(dragged);
        float middle = dragStartTop + dragOffset + dragged.getHeight() / 2f;
        View below = position + 1 < getChildCount() ? getChildAt(position + 1) : null;
        View above = position > 0 ? getChildAt(position - 1) : null;
        if (below != null && handles.containsKey(below)
                && middle > below.getTop() + below.getHeight() / 2f) {
            swap(position, below, position + 1);
            return true;
        }
        if (above != null && handles.containsKey(above)
                && middle < above.getTop() + above.getHeight() / 2f) {
            swap(position, above, position - 1);
            return true;
        }
        return false;
    }

    /**
     * Moves the neighbour to the other side of the dragged row; the dragged row itself stays
     * attached so that it keeps receiving the touch. The rows are placed again at once (their
     * sizes have not changed) so the next comparison sees where they now are.
     */
    private void swap(int draggedPosition, View neighbour, int neighbourPosition) {
        // Rows trade places at once here; the real library slides them with an animation.
        swapping = true;
        try {
            removeViewInLayout(neighbour);
            addViewInLayout(neighbour, draggedPosition, neighbour.getLayoutParams(), true);
        } finally {
            swapping = false;
        }
        super.onLayout(false, getLeft(), getTop(), getRight(), getBottom());
        requestLayout();
        invalidate();
        if (swapListener != null) {
            swapListener.onSwap(dragged, draggedPosition, neighbour, neighbourPosition);
        }
    }

    private void endDrag() {
        View child = dragged;
        dragged = null;
        if (child != null) {
            child.setTranslationY(0);
            child.setTranslationZ(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dragged != null) {
            placeDragged();
        }
    }
}
