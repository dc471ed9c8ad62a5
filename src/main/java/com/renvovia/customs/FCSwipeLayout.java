/*
 * A pull-to-refresh layout whose refresh gesture depends on a separately registered scrolling view
 * rather than its direct child. canChildScrollUp returns false until setScrollingView is called,
 * so any pull down counts as a refresh gesture. After that it asks whether that view can still
 * scroll up (direction -1).
 */
package com.renvovia.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.view.ViewCompat;

public class FCSwipeLayout extends SwipeRefreshLayout {
    private View scrollingView;

    public FCSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingView(View scrollingView) {
        this.scrollingView = scrollingView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (this.scrollingView == null)
            return false;
        else
            return ViewCompat.canScrollVertically(this.scrollingView, -1);
    }
}
