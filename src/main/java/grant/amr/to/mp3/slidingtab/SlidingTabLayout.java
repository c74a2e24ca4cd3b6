package grant.amr.to.mp3.slidingtab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable strip of tabs for a ViewPager: one text tab per page, titled from the adapter's
 * getPageTitle. Tapping a tab selects its page, and an indicator under the tabs follows the
 * pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;
    /**
     * Space kept left of a tab when the strip scrolls to it.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    private final TabStrip tabStrip;
    private final int titleOffset;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip fill the width when the tabs are fewer than the screen holds.
        setFillViewport(true);
        // Converts dips to pixels. For example, at density 2.0 the offset is 24 × 2 = 48 px.
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        // The strip fills the scroll view, which lets evenly distributed tabs share its full
        // width.
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * When true, the tabs share the width equally. Call before setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Indicator colours, used in turn for the tabs (one colour for all when only one is given).
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The varargs array is kept as given, so later changes to it show on the next draw. An
        // empty array draws no indicator.
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    /**
     * The pager's page changes are passed on to this listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one listener is kept; a new call replaces the previous one.
        pageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        // The tabs are rebuilt on every call. Passing null leaves the strip empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null)
            return;
        viewPager.addOnPageChangeListener(new PageListener());
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = createTab();
            if (distributeEvenly) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                // Width 0 with weight 1 splits the strip width equally. It only applies when
                // setDistributeEvenly was called before this.
                params.width = 0;
                params.weight = 1;
            }
            tab.setText(adapter.getPageTitle(i));
            // A per-iteration copy of i, because the click listener needs a final value.
            final int page = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(page);
                }
            });
            tab.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tab);
        }
        // The indicator starts under the current page with no slide.
        tabStrip.selectedPosition = viewPager.getCurrentItem();
        tabStrip.selectionOffset = 0f;
    }

    private TextView createTab() {
        Context context = getContext();
        TextView tab = new TextView(context);
        tab.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setAllCaps(true);
        // White on the coloured strip; the selected tab is fully opaque.
        tab.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.WHITE, 0xB3FFFFFF}));
        TypedValue background = new TypedValue();
        // The ripple or highlight background is set only when the theme defines
        // selectableItemBackground.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true))
            tab.setBackgroundResource(background.resourceId);
        // 16 dips of padding on every side, e.g. 32 px at density 2.0.
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        return tab;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A strip attached after setViewPager starts scrolled to the pager's current tab.
        if (viewPager != null)
            scrollToTab(viewPager.getCurrentItem(), 0);
    }

    /**
     * Scrolls so the tab, moved on by positionOffset pixels, sits titleOffset from the left.
     */
    private void scrollToTab(int index, int positionOffset) {
        // An out-of-range index is ignored, e.g. before any tabs exist.
        if (index < 0 || index >= tabStrip.getChildCount())
            return;
        View tab = tabStrip.getChildAt(index);
        int x = tab.getLeft() + positionOffset;
        // The first tab with no offset scrolls to 0, flush at the left; any other tab keeps
        // titleOffset of space. For example, a tab at 300 px with a 48 px offset scrolls to 252.
        if (index > 0 || positionOffset > 0)
            x -= titleOffset;
        scrollTo(x, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= 0 && position < tabStrip.getChildCount()) {
                tabStrip.selectedPosition = position;
                tabStrip.selectionOffset = positionOffset;
                tabStrip.invalidate();
                // The fraction of the swipe becomes pixels across the current tab. For example,
                // 0.5 × 200 px moves the strip 100 px.
                int width = tabStrip.getChildAt(position).getWidth();
                scrollToTab(position, (int) (positionOffset * width));
            }
            // The event is forwarded even when the position has no tab.
            if (pageChangeListener != null)
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The state is kept so onPageSelected can tell a swipe from a jump.
            scrollState = state;
            if (pageChangeListener != null)
                pageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            // A page chosen without a swipe (a tab tap) gets no scroll callbacks, so the
            // indicator jumps here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.selectedPosition = position;
                tabStrip.selectionOffset = 0f;
                tabStrip.invalidate();
                scrollToTab(position, 0);
            }
            // Every tab's selected state is updated, including during a swipe, so the text colours
            // switch right away.
            for (int i = 0; i < tabStrip.getChildCount(); i++)
                tabStrip.getChildAt(i).setSelected(i == position);
            if (pageChangeListener != null)
                pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * The row of tabs. It draws the indicator under the selected tab, sliding it toward the next
     * tab by selectionOffset while the pager scrolls.
     */
    private static class TabStrip extends LinearLayout {
        private static final int INDICATOR_DIPS = 3;

        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        int[] indicatorColors = {0xFF33B5E5};
        int selectedPosition;
        float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; it is needed here because the indicator is
            // drawn in onDraw.
            setWillNotDraw(false);
            // The cast truncates. For example, 3 dips at density 1.5 is 4.5, which becomes 4 px.
            indicatorHeight = (int) (INDICATOR_DIPS * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = getChildCount();
            // Nothing is drawn with no tabs, a stale position or an empty colour list.
            if (count == 0 || selectedPosition >= count || indicatorColors.length == 0)
                return;
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            // Colours cycle through the tabs. With two colours, tab 3 uses colour index 1.
            int color = indicatorColors[selectedPosition % indicatorColors.length];
            // The last tab has no next tab, so its indicator does not slide.
            if (selectionOffset > 0f && selectedPosition < count - 1) {
                View next = getChildAt(selectedPosition + 1);
                // Linear interpolation toward the next tab. For example, at offset 0.25 with left
                // edges 0 and 200, the left edge is 50.
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
                // The colour shifts toward the next tab's colour by the same fraction the
                // indicator has slid.
                color = blend(indicatorColors[(selectedPosition + 1) % indicatorColors.length],
                        color, selectionOffset);
            }
            indicatorPaint.setColor(color);
            int height = getHeight();
            // The indicator fills the bottom indicatorHeight pixels of the strip.
            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        }

        /**
         * Mixes two colours, ratio of the first and the rest of the second.
         */
        private static int blend(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            // Color.rgb always gives full alpha, so any transparency in the inputs is dropped.
            return Color.rgb(
                    (int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
                    (int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
                    (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
        }
    }
}
