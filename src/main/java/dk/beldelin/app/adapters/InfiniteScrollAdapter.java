/*
 * Adds page-by-page loading to the shared adapter. Binding a row near the end while scrolling down
 * asks the subclass for the next page, and setLoading reports how that load ended. Each state
 * change reaches a weakly held listener in two calls, one before and one after the stored state
 * changes. Subclasses build row views, issue the load requests, and call add and setLoading when a
 * page arrives or fails.
 */
package dk.beldelin.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Paged list adapter. Its mState values follow the calls below: 1 clearAndLoad, 2 refresh, 3 load
 * more, 4 gotEnough (no more to load), 5 failed, 0 otherwise.
 */
public abstract class InfiniteScrollAdapter<T> extends BaseAdapter<T> {
    /**
     * Blocks a second load-more while one is running. Only getView sets it and only setLoading
     * clears it.
     */
    public boolean mIsLoading = false;
    /**
     * Position of the last row bound, used to tell scrolling down from scrolling up.
     */
    public int mLastIndex = -1;
    public int mPageSize;

    public int mState;

    public interface InfiniteScrollAdapterListener {
        public void onStateChanging(int oldState, int newState);
        public void onStateChanged(int newState);
        public void onLoadError(Exception ex);
    }
    public WeakReference<InfiniteScrollAdapterListener> mListener;

    public InfiniteScrollAdapter(InfiniteScrollAdapterListener listener, int pageSize, LayoutInflater layoutInflater) {
        super(new ArrayList<T>(), layoutInflater);
        mPageSize = pageSize;
        mListener = new WeakReference<>(listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getListItemView(position, convertView, parent);
        int count = getCount();

        // Start loading the next page when the fourth last item comes into view while scrolling down
        if (!mIsLoading && count > 0 && position == (count - 4) && position > mLastIndex && mState != 4) {
            mIsLoading = true;
            setState(3);
            requestLoadMore(getItem(count - 1), 3);
        }
        mLastIndex = position;

        return convertView;
    }

    public abstract View getListItemView(int position, View convertView, ViewGroup parent);

    public abstract void requestLoadMore(T lastItem, int loadType);
    public abstract void requestLoad(int loadType);

    public void clearAndLoad() {
        // Empties the visible list first so old rows disappear before the first page arrives.
        mDataItems.clear();
        notifyDataSetChanged();

        setState(1);
        requestLoad(1);
    }

    public void refresh() {
        if (mListener != null) {
            InfiniteScrollAdapterListener listener = mListener.get();
            if (listener != null) {
                // Tells the listener about state 2 without storing it in mState or sending
                // onStateChanging.
                listener.onStateChanged(2);
            }
        }
        requestLoad(2);
    }

    public void fireOnLoadError(Exception ex) {
        if (mListener != null) {
            InfiniteScrollAdapterListener listener = mListener.get();
            if (listener != null) {
                listener.onLoadError(ex);
            }
        }
    }

    /**
     * loading=true leaves mState untouched. When loading ends, failed wins over gotEnough.
     */
    public void setLoading(boolean loading, boolean failed, boolean gotEnough) {
        mIsLoading = loading;

        if (!loading) {
            if (failed) {
                setState(5);
            } else if(gotEnough) {
                setState(4);
            } else {
                setState(0);
            }
        }
    }

    /**
     * onStateChanging still sees the old mState, and onStateChanged sees the new one.
     */
    public void setState(int newState) {
        int oldState = mState;

        if (mListener != null) {
            InfiniteScrollAdapterListener listener = mListener.get();
            if (listener != null) {
                listener.onStateChanging(oldState, newState);
            }
        }

        mState = newState;

        if (mListener != null) {
            InfiniteScrollAdapterListener listener = mListener.get();
            if (listener != null) {
                listener.onStateChanged(newState);
            }
        }
    }

    public void add(List<T> dataItems) {
        // Appends a page after the existing rows and redraws.
        mDataItems.addAll(dataItems);

        notifyDataSetChanged();
    }
}
