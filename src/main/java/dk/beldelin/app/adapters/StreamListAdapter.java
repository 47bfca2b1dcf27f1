/*
 * Backs an endlessly scrolling stream list, fetching pages through ApiController and drawing rows
 * by delegating to a wrapped SimpleStreamItemAdapter. A first load sends a timestamp of 0, and
 * each finished response stores the bundle's lastTimestamp so the next load-more continues from
 * there. Responses arrive through the delegate callbacks, which update the item list and the
 * loading state. The host forwards pause, resume and banner permission to the wrapped adapter's ad
 * and card views, which are held by weak references.
 */
package dk.beldelin.app.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.beldelin.app.controllers.ApiController;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.helpers.BannerHelper;
import dk.beldelin.app.helpers.ViewHelper;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.model.dto.stream.SimpleStreamItemBundle;
import dk.beldelin.app.model.dto.stream.StreamType;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.ClickCardView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class StreamListAdapter extends InfiniteScrollAdapter<SimpleStreamItem> implements BeldelinNetTaskDelegate {

    public StreamType mStreamType;
    public SimpleStreamItemAdapter mAdapter;
    public int mCategoryId;
    public long mOldestItemTimestamp;

    /**
     * Passes 30 to the superclass with the listener and inflater, and builds the row adapter over
     * the inherited mDataItems; a category of -1 and a timestamp of 0 are the starting values.
     */
    public StreamListAdapter(StreamType streamType, InfiniteScrollAdapterListener listener, SimpleStreamItemAdapter.StreamListAdapterInteractionListener streamTypeListener, SiteSetting siteSetting, LayoutInflater layoutInflater) {

        super(listener, 30, layoutInflater);

        mAdapter = new SimpleStreamItemAdapter(this.mDataItems, streamTypeListener, siteSetting, layoutInflater);
        mStreamType = streamType;
        mCategoryId = -1;
        mOldestItemTimestamp = 0;
    }

    @Override
    public void requestLoad(int loadType) {
        ApiController.getInstance().startGetStreamOfType(SiteSettingsDataController.getInstance().getActiveSiteId(), mStreamType, mCategoryId, 0, mPageSize, loadType, this);
    }

    @Override
    public void requestLoadMore(SimpleStreamItem lastItem, int loadType) {
        // Unlike requestLoad, this sends the stored mOldestItemTimestamp instead of 0, so the
        // server returns items after the last page already received.
        ApiController.getInstance().startGetStreamOfType(SiteSettingsDataController.getInstance().getActiveSiteId(), mStreamType, mCategoryId, mOldestItemTimestamp, mPageSize, loadType, this);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getListItemView(int position, View convertView, ViewGroup parentView) {
        return mAdapter.getView(position, convertView, parentView);
    }

    @Override
    public long getItemId(int position) {
        return mDataItems.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the item's own type code, so every code must be below
        // getViewTypeCount or the list's view recycling breaks.
        return mAdapter.mDataItems.get(position).type.type;
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public void onRequestFinished(BeldelinRequest request, Object responseObj) {

        // The response is cast without a check, so any request sent with this delegate must answer
        // with a SimpleStreamItemBundle.
        SimpleStreamItemBundle bundle = (SimpleStreamItemBundle) responseObj;
        List<SimpleStreamItem> items = bundle.streamItems;

        // Tag 2 replaces the list: old items are cleared before the new page is added.
        if (request.getTag() == 2) {
            mDataItems.clear();
        }

        if (request.getTag() == 3) {
            mAdapter.mLoadingMoreRefresh = true;
        } else {
            mAdapter.mLoadingMoreRefresh = false;
        }

        // Stored before adding, so the next requestLoadMore continues from this page's end.
        mOldestItemTimestamp = bundle.lastTimestamp;


        add(items);

        // An empty page is passed as the third flag, for example 0 items returned gives true.
        setLoading(false, false, (items.size() == 0));

    }

    @Override
    public void onRequestFailed(BeldelinRequest request, Exception e) {

        setLoading(false, true, false);
        fireOnLoadError(e);
    }

    /**
     * Only ad views are paused; a reference whose view has been collected returns null and is
     * skipped.
     */
    public void onPause() {
        final Iterator<WeakReference<PublisherAdView>> iterator = mAdapter.mAdViews.iterator();
        PublisherAdView publisherAdView;
        while (iterator.hasNext()) {
            publisherAdView = iterator.next().get();
            if (publisherAdView != null) {
                publisherAdView.pause();
            }
        }
    }

    public void onResume() {

        for (WeakReference<ClickCardView> item : mAdapter.mClickCardViews) {
            ClickCardView clickCardView = item.get();
            if (clickCardView != null) {

                // Only cards that already recorded an impression are refreshed on resume.
                if (clickCardView.impressionRecorded == true) {
                    clickCardView.refresh();
                }

            }

        }

        final Iterator<WeakReference<PublisherAdView>> iterator = mAdapter.mAdViews.iterator();
        PublisherAdView publisherAdView;
        while (iterator.hasNext()) {
            publisherAdView = iterator.next().get();
            if (publisherAdView != null) {
                publisherAdView.resume();
            }
        }

    }

    /**
     * Only the change from not allowed to allowed loads banners now, and only for ad views that
     * are at least partly on screen; other calls just store the flag, so turning it off loads and
     * unloads nothing.
     */
    public void setAllowLoadBanners(boolean allowLoadBanners) {

        // if the list has previously not allowed load banners, but should now allow the banners to load, we need to load the banners currently on screen
        if (mAdapter.mAllowLoadBanners == false && allowLoadBanners == true) {

            mAdapter.mAllowLoadBanners = true;

            PublisherAdView publisherAdView;
            Iterator<WeakReference<PublisherAdView>> iterator = mAdapter.mAdViews.iterator();
            int positionOnScreen[];
            int pixelsToTop;
            int pixelsToLeft;
            while (iterator.hasNext()) {

                publisherAdView = iterator.next().get();

                if (publisherAdView != null) {

                    positionOnScreen = new int[]{-1, -1};
                    publisherAdView.getLocationOnScreen(positionOnScreen);
                    pixelsToLeft = positionOnScreen[0];
                    pixelsToTop = positionOnScreen[1];

                    // Skips views lying fully above or left of the screen: a view at y = -100 with
                    // height 250 ends at 150, so it passes, while one ending below 0 does not.
                    if (pixelsToLeft + publisherAdView.getWidth() >= 0 && pixelsToTop + publisherAdView.getHeight() >= 0) {

                        // Screen size is measured once and cached in ViewHelper; Display.getSize
                        // does not exist on very old platforms, so NoSuchMethodError falls back to
                        // the older width and height getters.
                        if (ViewHelper.screenW == 0 || ViewHelper.screenH == 0) {
                            Display display = ((WindowManager) publisherAdView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                            try {
                                Point size = new Point();
                                display.getSize(size);
                                ViewHelper.screenW = size.x;
                                ViewHelper.screenH = size.y;
                            } catch (NoSuchMethodError e) {
                                ViewHelper.screenW = display.getWidth();
                                ViewHelper.screenH = display.getHeight();
                            }
                        }

                        // Also drops views starting past the right or bottom edge, for example y =
                        // 2000 on a 1920 pixel high screen.
                        if (positionOnScreen[0] <= ViewHelper.screenW && positionOnScreen[1] <= ViewHelper.screenH) {
                            // view is visible on screen.
                            SimpleStreamItem streamItem = (SimpleStreamItem) publisherAdView.getTag();
                            // Each ad view's tag must hold its SimpleStreamItem; the banner is
                            // loaded as above the fold only when the item's location is exactly
                            // "AboveTheFold".
                            BannerHelper.loadBanner(publisherAdView, mAdapter.siteSetting, streamItem.location.equals("AboveTheFold"));
                        }
                    }
                }
            }

        } else {
            mAdapter.mAllowLoadBanners = allowLoadBanners;
        }
    }

    @Override
    public void destroyAdViews() {
        mAdapter.destroyAdViews();
    }

}
