/*
 * Shared base for list adapters over an item list. It answers count and item lookups from
 * mDataItems, resolves strings and colors through the application context, and keeps weak
 * references to ad views so they can be destroyed together. The notifyDataSetChanged override also
 * refreshes the comment header of a registered listener screen after every data change.
 */
package dk.beldelin.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.vip.CommentVipActivity;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.model.dto.vip.Comment;
import dk.beldelin.app.model.local.ui.CommentState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    public static final String TAG = BaseAdapter.class.getSimpleName();

    public interface AdapterDataChangedListener {
    }

    /**
     * Backing list that getCount and getItem read directly. Subclasses replace or mutate it and
     * then call notifyDataSetChanged so the list redraws.
     */
    public List<T> mDataItems;
    public Context mContext;
    public LayoutInflater mLayoutInflater;
    public AdapterDataChangedListener mAdapterDataChangedListener;

    public List<WeakReference<PublisherAdView>> mAdViews;

    public BaseAdapter(List<T> dataItems, LayoutInflater layoutInflater) {
        mDataItems = dataItems;
        // The application instance, not an activity, backs getString and getColor and is shared
        // with subclasses.
        mContext = BeldelinApplication.instance;
        mLayoutInflater = layoutInflater;
        mAdViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mDataItems.size();
    }

    @Override
    public T getItem(int index) {
        return mDataItems.get(index);
    }

    public void addAdView(PublisherAdView adView) {
        mAdViews.add(new WeakReference<>(adView));
    }

    /**
     * Views that have already been garbage-collected are skipped; each live one is destroyed.
     */
    public void destroyAdViews() {
        for (WeakReference<PublisherAdView> adViewWeakReference : mAdViews) {
            PublisherAdView adView = adViewWeakReference.get();
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    public String getString(int id, Object... formatArgs) {
        return mContext.getResources().getString(id, formatArgs);
    }

    public int getColor(int id) {
        return mContext.getResources().getColor(id);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (mAdapterDataChangedListener != null) {
            // Any non-null listener must be a CommentVipActivity, or this cast throws
            // ClassCastException. The header shows the number of comments, banner rows left out.
            CommentVipActivity activity = (CommentVipActivity) mAdapterDataChangedListener;
            // Example: 12 rows of which 2 are banners give a header count of 10. Every item is
            // cast to Comment, so T must be Comment whenever a listener is set.
            int count = getCount();
            for (T item : mDataItems) {
                if (((Comment) item).commentStateInfo.commentState == CommentState.Banner) count--;
            }
            activity.textViewCommentsHeader.setText(activity.getString(R.string.vip_comments_header, count));
        }
    }
}
