/*
 * Adds itself to the enclosing list's mScrollListeners while attached to a window and removes
 * itself on detach. On each scroll callback it checks whether any part of itself is visible and
 * calls the listener only when that state flips. isVisible holds the last reported state, so
 * repeated scrolls in an unchanged state report nothing.
 */
package dk.beldelin.app.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports when it enters or leaves the visible area of its nearest enclosing
 * BeldelinListView, driven by that list's scroll callbacks.
 */
public class OnVisibleFrameLayout extends FrameLayout implements AbsListView.OnScrollListener {
    public BeldelinListView scrollView;
    public boolean isVisible = false;

    public VisibilityChangedListener visibilityChangedListener;

    public interface VisibilityChangedListener {
        public void onVisibilityChanged(boolean visible);
    }

    public OnVisibleFrameLayout(Context context) {
        super(context);
    }


    /**
     * Walks up the parent chain. Returns null when the view has no BeldelinListView ancestor, and
     * then no visibility events ever fire.
     */
    private BeldelinListView getParentScrollView() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof BeldelinListView) {
                return (BeldelinListView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The parent chain is complete only once attached, so the lookup happens here; the result
        // is kept so detach removes this view from the same list.
        scrollView = getParentScrollView();
        if (scrollView != null) {
            scrollView.mScrollListeners.add(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (scrollView != null) {
            scrollView.mScrollListeners.remove(this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Without a listener isVisible is not updated either, so the first check after a listener
        // is set compares against false.
        if (visibilityChangedListener == null) {
            return;
        }

        Rect scrollBounds = new Rect();
        view.getHitRect(scrollBounds);

        // getLocalVisibleRect returns true when any part of this view is unclipped, so a card
        // shown by a single pixel already counts as visible.
        if (getLocalVisibleRect(scrollBounds)) {
            if (!isVisible) {
                isVisible = true;
                visibilityChangedListener.onVisibilityChanged(true);
            }
        } else if (isVisible) {
            isVisible = false;
            visibilityChangedListener.onVisibilityChanged(false);
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setVisibilityChangedListener(VisibilityChangedListener listener) {
        this.visibilityChangedListener = listener;
    }
}
