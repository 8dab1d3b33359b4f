/*
 * Extends the standard scrolling-view behavior by resetting the child's bottom padding whenever
 * the app bar it depends on changes. The padding is recomputed from the cached app bar on every
 * change, and the child is laid out again only when the value actually differs.
 */
package eu.mirinix.utils;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps the bottom padding of the scrolling view equal to the app bar's
 * total scroll range plus its top offset.
 */
public class FixedScrollingFooterBehaviour extends AppBarLayout.ScrollingViewBehavior {
    private AppBarLayout appBarLayout;

    public FixedScrollingFooterBehaviour() {
    }

    public FixedScrollingFooterBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Cache the AppBarLayout on the first call.
        if (appBarLayout == null) {
            // The cast assumes the first dependency is an AppBarLayout; later dependencies never
            // replace it.
            appBarLayout = (AppBarLayout) dependency;
        }

        final boolean superResult = super.onDependentViewChanged(parent, child, dependency);

        // Example: with a scroll range of 168 and a top of 0 while expanded, the padding is 168;
        // fully collapsed, the top is -168, so the padding is 0.
        final int scrollOffset = getScrollOffset(appBarLayout);
        final boolean needsPadding = (scrollOffset != child.getPaddingBottom());
        if (needsPadding) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), scrollOffset);
            child.requestLayout();
        }
        // Returning true when the padding changed tells CoordinatorLayout the child was altered,
        // even if the superclass made no change.
        return needsPadding || superResult;
    }

    private int getScrollOffset(AppBarLayout layout) {
        return layout.getTotalScrollRange() + layout.getTop();
    }
}
