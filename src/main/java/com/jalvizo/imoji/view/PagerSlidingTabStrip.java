/*
 * Keeps a row of equal-width tabs in step with a ViewPager. setViewPager has to run first: it
 * stores the pager, hooks the inner PageListener onto it and builds the tabs, and each later
 * notifyDataSetChanged reads that pager's adapter again. While the pager scrolls, the listener
 * stores the page and fraction in currentPosition and currentPositionOffset, scrolls the strip and
 * invalidates it, and onDraw places the underline from those two fields.
 */
package com.jalvizo.imoji.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs for a ViewPager, one per page, with an underline under the current page that
 * follows the pager while it scrolls. Tabs show the page's icon when the adapter is an
 * IconTabProvider, otherwise its title. Tapping a tab selects its page; the current tab is the
 * selected one. The strip takes the pager's page-change callbacks and passes them on to the
 * listener given to setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Adapters that give each page an icon (a drawable resource) instead of a title.
     */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    /**
     * The scroll view's only child; child i is the tab for page i.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Both are written by onPageScrolled and notifyDataSetChanged and read by onDraw; the offset
     * is the fraction, in [0, 1), of the way to the next page.
     */
    private int currentPosition;
    private float currentPositionOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the tab row to at least the visible width, so the equal weights divide the
        // visible width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the underline is never painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 3 dp in pixels, cut down to an int: at a density of 3.0 this is 9 px.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(0xFF666666);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Cleared first, so a second call replaces the tabs and does not add a second set.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof IconTabProvider) {
                ImageButton icon = new ImageButton(getContext());
                icon.setImageResource(((IconTabProvider) adapter).getPageIconResId(i));
                // Color 0 is transparent, which removes the button's default background behind the
                // icon.
                icon.setBackgroundColor(0);
                tab = icon;
            } else {
                TextView title = new TextView(getContext());
                title.setText(adapter.getPageTitle(i));
                title.setGravity(Gravity.CENTER);
                title.setSingleLine();
                tab = title;
            }
            addTab(i, tab);
        }
        // The underline starts again under the pager's current page, with no scroll fraction.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateSelection(currentPosition);
        invalidate();
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // A width of 0 with a weight of 1 gives every tab an equal share: four tabs in 1080 px get
        // 270 px each.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateSelection(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == selected);
        }
    }

    /**
     * Scrolls until the tab's left edge plus offset sits at the strip's left edge; a position with
     * no tab does nothing.
     */
    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + offset, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs there is nothing to measure, and the layout editor draws no underline.
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }

        // The underline slides from the current tab towards the next one by the scroll offset.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // With tabs at 0–270 and 270–540 and an offset of 0.25, the underline runs from 67.5 to
        // 337.5; the last tab has no next tab, so its underline stays put.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // A bar indicatorHeight pixels tall along the strip's bottom edge.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The strip moves by the same fraction of a tab's width as the pager has moved of
                // its page.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection follows onPageSelected, not the scroll fraction that moves the underline.
            updateSelection(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling stops, the strip snaps to the current tab's left edge and drops
                // any partial offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
