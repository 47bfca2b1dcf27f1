/*
 * ListView that turns raw scroll callbacks into direction-and-distance events and can block touch
 * scrolling. It registers itself as its own scroll listener, so other code adds to
 * mScrollListeners; calling setOnScrollListener would replace this view as the listener. Each
 * callback is forwarded to mScrollListeners first. BeldelinListViewListener receivers then get
 * pixel deltas computed from the first child's top offset, which is tracked across calls in
 * mPreviousY and mPreviousFirstVisibleItem.
 */
package dk.beldelin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class BeldelinListView extends ListView implements AbsListView.OnScrollListener
{
    /**
     * When false, touches are neither intercepted nor started here, so the list does not scroll by
     * touch.
     */
    public boolean mScrollEnabled = true;
    public int mPreviousY = 0;
    public int mPreviousFirstVisibleItem = 0;

    public List<BeldelinListViewListener> mListeners = new ArrayList<>();
    public List<AbsListView.OnScrollListener> mScrollListeners = new ArrayList<>();

    public BeldelinListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setOnScrollListener(this);
    }

    public void setScrollEnabled(boolean enabled)
    {
        mScrollEnabled = enabled;
    }

    public final void fireOnScroll(ScrollDirection direction, int distance, boolean isAtTop)
    {
        for (BeldelinListViewListener listener : mListeners)
        {
            listener.onScroll(direction, distance, isAtTop);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // While disabled the list never takes touches away from its rows, so taps still reach
        // them.
        if (!mScrollEnabled)
        {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        for (AbsListView.OnScrollListener listener : mScrollListeners)
        {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // With no listeners the offset tracking is skipped, so mPreviousY and
        // mPreviousFirstVisibleItem keep their last values until a listener is present.
        if (mListeners.isEmpty())
        {
            return;
        }

        View firstChild = getChildAt(0);
        if (firstChild != null)
        {
            int topY = Math.abs(firstChild.getTop());

            // A new item reaching the top is measured from zero: with the new first child at top
            // -12, topY is 12 against 0, giving Down with distance 12.
            if (firstVisibleItem > mPreviousFirstVisibleItem)
            {
                mPreviousY = 0;
            }

            // An earlier item coming back is measured from its full height: a 200-pixel child at
            // top -190 gives topY 190 against 200, so Up with distance 10.
            if (firstVisibleItem < mPreviousFirstVisibleItem)
            {
                mPreviousY = getChildAt(0).getHeight();
            }

            int relativeDistance = Math.abs(mPreviousY - topY);

            // Equal offsets fire nothing. isAtTop is true while the first visible item index
            // is at or below the header count.
            if (topY > mPreviousY)
            {
                fireOnScroll(ScrollDirection.Down, relativeDistance, firstVisibleItem <= getHeaderViewsCount());
            }
            else if (topY < mPreviousY)
            {
                fireOnScroll(ScrollDirection.Up, relativeDistance, firstVisibleItem <= getHeaderViewsCount());
            }

            mPreviousY = topY;
            mPreviousFirstVisibleItem = firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        for (AbsListView.OnScrollListener listener : mScrollListeners)
        {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Returning false for ACTION_DOWN while disabled means the list does not receive
                // the rest of that gesture.
                return mScrollEnabled && super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    public enum ScrollDirection
    {
        Up, Down
    }

    public interface BeldelinListViewListener
    {
        void onScroll(BeldelinListView.ScrollDirection direction, int distance, boolean isAtTop);
    }
}
