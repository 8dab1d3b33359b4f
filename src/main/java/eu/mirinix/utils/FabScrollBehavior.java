/*
 * A FloatingActionButton behavior for CoordinatorLayout that hides the button while content
 * scrolls down and shows it again on upward scrolls.
 */
package eu.mirinix.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FabScrollBehavior extends FloatingActionButton.Behavior {
    /**
     * This two-argument constructor is the one CoordinatorLayout calls when the behavior is named
     * in a layout attribute.
     */
    public FabScrollBehavior(Context context, AttributeSet attrs) {
    }

    // Reacts only to vertical nested scrolling
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // The axes value is tested for equality, so a combined horizontal-and-vertical mask also
        // returns false.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    // Hides the button while scrolling down and shows it again while scrolling up
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // The visibility checks keep hide and show from being called again on every scroll step; a
        // positive dyConsumed means the content moved down.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }
}
