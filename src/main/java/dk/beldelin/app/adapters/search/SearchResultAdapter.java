/*
 * Backs an endlessly scrolling list of search results, holding the query state (site, object type,
 * sort type, page and facet selections), turning it into a search request, and merging each
 * response into the list. requestLoad resets to page 1 and requestLoadMore moves to the next page;
 * both then call requestData, which posts through the request class that matches the object type.
 * onRequestFinished clears the list only for tag 2, inserts two synthetic facet bundles into the
 * response, keyed -1 for object type and -2 for sort, and then appends the results. The stored
 * result lets facet lookups walk its bundle tree. setFacetSelection sends those two keys to
 * mObjectType and mSortType and all other keys to the selection map, so a reload must follow to
 * apply a change.
 */
package dk.beldelin.app.adapters.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.search.SearchResultActivity;
import dk.beldelin.app.adapters.InfiniteScrollAdapter;
import dk.beldelin.app.helpers.BannerHelper;
import dk.beldelin.app.helpers.DateHelper;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.interfaces.ISearchState;
import dk.beldelin.app.misc.Font;
import dk.beldelin.app.misc.HiddenUntilLoadedAdListener;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.search.SearchRequest;
import dk.beldelin.app.model.dto.search.SearchResult;
import dk.beldelin.app.model.dto.search.SearchSortType;
import dk.beldelin.app.model.dto.search.SortType;
import dk.beldelin.app.model.dto.stream.Facet;
import dk.beldelin.app.model.dto.stream.FacetBundle;
import dk.beldelin.app.model.dto.stream.FacetKey;
import dk.beldelin.app.model.dto.stream.FacetSelection;
import dk.beldelin.app.model.dto.stream.FacetType;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.search.PostSearchClassifiedRequest;
import dk.beldelin.app.net.requests.search.PostSearchForumRequest;
import dk.beldelin.app.net.requests.search.PostSearchGalleryRequest;
import dk.beldelin.app.net.requests.search.PostSearchPhotoAlbumRequest;
import dk.beldelin.app.net.requests.search.PostSearchUserRequest;
import dk.beldelin.app.net.requests.search.PostSearchVideoRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends InfiniteScrollAdapter<SimpleStreamItem> implements
        BeldelinNetTaskDelegate, ISearchState {

    /**
     * Latest response with the synthetic bundles already added; null until the first success, and
     * while null getFacetBundles returns an empty list.
     */
    public SearchResult mSearchResult;
    public int mSiteId;
    public ObjectType mObjectType;
    public SortType mSortType;
    /**
     * One-based page number sent with every request; requestLoad and setFacetSelection put it back
     * to 1.
     */
    public int mPage;
    /**
     * Keyed by the facet key's integer, so at most one selection per key because put replaces.
     * setFacetSelection never stores keys -1 or -2 here.
     */
    public Map<Integer, FacetSelection> mFacetSelections;
    // Built once; lists the object types as a selectable "section" facet
    public FacetBundle fakeSectionFacetBundle;
    /**
     * Must really be a SearchResultActivity, because getSearchRequest casts it to read the query
     * string; any other implementation fails there with a ClassCastException.
     */
    public SearchResultAdapterQueryStringStateHandler mSearchResultAdapterQueryStringStateHandler;
    public SiteSetting mSiteSetting;

    public SearchResultAdapter(InfiniteScrollAdapterListener listener,
                               int pageSize, int siteId, ObjectType objectType, SortType sortType,
                               SearchResultAdapterQueryStringStateHandler searchResultAdapterQueryStringStateHandler,
                               SiteSetting siteSetting, LayoutInflater layoutInflater) {

        super(listener, pageSize, layoutInflater);

        mSiteId = siteId;
        mObjectType = objectType;
        mSortType = sortType;
        mSearchResultAdapterQueryStringStateHandler = searchResultAdapterQueryStringStateHandler;
        mSiteSetting = siteSetting;

        mPage = 1;
        mFacetSelections = new HashMap<Integer, FacetSelection>();
    }

    /**
     * The switch picks the site's sort list from the object type number. requestData,
     * onRequestFinished, getSelectedFacet and setFacetSelection all depend on it, so an unlisted
     * type throws from each of them.
     */
    public static List<SortType> getSortTypes(ObjectType objectType, SiteSetting siteSetting) {

        switch (objectType.type) {
            case 1:
                return siteSetting.gallerySortTypes;
            case 4:
                return siteSetting.videoSortTypes;
            case 5:
                return siteSetting.photoAlbumSortTypes;
            case 3:
                return siteSetting.classifiedSortTypes;
            case 2:
                return siteSetting.forumSortTypes;
            case 12:
                return siteSetting.userSortTypes;
        }

        throw new IllegalArgumentException(
                "ObjectType does not have any sorttypes!");
    }

    /**
     * Flattens depth first: for the selected facet of a bundle, each sub-bundle is appended and
     * then its own selected chain, so if A has "x" selected, x holds sub-bundle B, and B has "y"
     * selected holding C, the list gains B then C. Bundles with no selection add nothing.
     */
    public final void addSubFacetBundles(List<FacetBundle> list,
                                         FacetBundle facetBundle) {
        // Only the first selection value counts, and a stored selection with an empty list would
        // throw on get(0).
        if (mFacetSelections.containsKey(facetBundle.facetKey.key)) {
            String selectedValue = mFacetSelections.get(facetBundle.facetKey.key).selections
                    .get(0);

            for (Facet facet : facetBundle.values) {
                if (facet.key.equals(selectedValue)) {
                    for (FacetBundle subFacetBundle : facet.subFacetBundles) {
                        list.add(subFacetBundle);
                        addSubFacetBundles(list, subFacetBundle);
                    }
                }
            }
        }
    }

    /**
     * Sub-keys are gathered under every facet of the bundle, not just the selected one, so no
     * child choice outlives a changed parent. The bundle is found only while it is reachable
     * through getFacetBundles; otherwise only the key itself is removed.
     */
    public void clearFacetSelection(FacetKey key) {
        FacetBundle facetBundle = getFacetBundle(key);

        if (facetBundle != null) {
            List<FacetKey> subKeys = getSubFacetKeys(facetBundle);

            for (FacetKey subKey : subKeys) {
                mFacetSelections.remove(subKey.key);
            }
        }

        mFacetSelections.remove(key.key);
    }

    /**
     * Linear search over the freshly flattened list, comparing the integer keys; null when the key
     * is not currently reachable.
     */
    public FacetBundle getFacetBundle(FacetKey key) {
        List<FacetBundle> facetBundles = getFacetBundles();

        for (FacetBundle facetBundle : facetBundles) {
            if (facetBundle.facetKey.key == key.key) {
                return facetBundle;
            }
        }

        return null;
    }

    /**
     * A new list on every call: top-level bundles in response order, each followed by the
     * sub-bundles its current selection opens. Since onRequestFinished inserted them, the section
     * bundle comes first and the sort bundle comes last among the top level.
     */
    public List<FacetBundle> getFacetBundles() {
        if (mSearchResult == null) {
            return new ArrayList<FacetBundle>();
        }

        List<FacetBundle> facetBundles = new ArrayList<FacetBundle>();

        for (FacetBundle facetBundle : mSearchResult.facetBundles) {
            facetBundles.add(facetBundle);
            addSubFacetBundles(facetBundles, facetBundle);
        }

        return facetBundles;
    }

    public FacetSelection getFacetSelection(FacetKey key) {
        return mFacetSelections.get(key.key);
    }

    /**
     * The two return values match getViewTypeCount, so a recycled view is only ever reused for a
     * row of the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        SimpleStreamItem item = mDataItems.get(position);

        // Item type 5 is an ad banner
        return (item.type.type == 5) ? 1 : 0;
    }

    @Override
    public View getListItemView(int position, View view, ViewGroup viewGroup) {
        final SimpleStreamItem item = mDataItems.get(position);

        if (item.type.type == 5) {
            // Inflation, ad sizes and the listener are set up only once per banner view; a
            // recycled banner row only gets the load call below.
            if (view == null) {
                view = mLayoutInflater.inflate(
                        R.layout.listitem_search_banner, null);
                BannerViewHolder holder = new BannerViewHolder(
                        (FrameLayout) view);

                BannerHelper.prepareBanner(holder.mBannerView, new AdSize[]{new AdSize(
                        336, 280), new AdSize(320, 320), new AdSize(320, 160),
                        new AdSize(320, 80), new AdSize(320, 50), new AdSize(
                        300, 250)});

                addAdView(holder.mBannerView);

                holder.mBannerView
                        .setAdListener(new HiddenUntilLoadedAdListener(
                                holder.mBannerView));

                view.setTag(holder);
            }

            BannerViewHolder holder = (BannerViewHolder) view.getTag();

            // The last argument is true only when the item's location is exactly "AboveTheFold"; a
            // banner item with a null location would throw here.
            BannerHelper.loadBanner(holder.mBannerView, mSiteSetting,
                    item.location.equals("AboveTheFold"));

            return view;
        }

        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.listitem_search_result,
                    null);
            view.setTag(new ViewHolder(view));
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        holder.textViewTitle.setText(item.headline);
        holder.textViewBody.setText(item.description);
        // The date line is built from the icon code and a space followed by the relative date,
        // rendered in the light font.
        holder.textViewDate.setText(Helper
                .getSpannableIconString(
                        "f017",
                        " " + DateHelper.getPrettyDate(item.created),
                        mContext, Font.Light));

        // Every branch sets both the location and price views, so a recycled row never keeps text
        // from the item it showed before.
        switch (item.type.type) {
            case 3:
                // Positive prices are shown with thousand separators and a " kr" suffix; zero or
                // below shows the bid string instead.
                if (item.price > 0) {
                    holder.textViewClassifiedPrice.setText(Helper
                            .getNumberThousandSeparated(item.price) + " kr");
                } else {
                    holder.textViewClassifiedPrice.setText(holder.textViewClassifiedPrice.getResources().getString(R.string.stream_card_classified_bid));
                }

                String location = item.location;
                // With a zip code, for example zip 1234, city "Town" and location "Region", the
                // text becomes "1234 Town | Region"; otherwise the bare location is used.
                if (item.zipCode > 0) {
                    location = String.format("%d %s | %s", item.zipCode, item.city, item.location);
                }

                // Classified types 1, 2 and 3 wrap the location in the sell, buy or trade format
                // string; any other type shows it unchanged.
                switch (item.classifiedType) {
                    case 1:
                        holder.textViewLocation.setText(getString(R.string.stream_card_classified_types_sell, location));
                        break;
                    case 2:
                        holder.textViewLocation.setText(getString(R.string.stream_card_classified_types_buy, location));
                        break;
                    case 3:
                        holder.textViewLocation.setText(getString(R.string.stream_card_classified_types_trade, location));
                        break;
                    default:
                        holder.textViewLocation.setText(location);
                        break;
                }
                break;
            case 7:
                holder.textViewLocation.setText(item.location);
                holder.textViewClassifiedPrice.setText("");
                break;
            case 1:
            case 2:
            case 4:
                holder.textViewLocation.setText(item.categoryName);
                holder.textViewClassifiedPrice.setText("");
                break;
            default:
                holder.textViewLocation.setText("");
                holder.textViewClassifiedPrice.setText("");
                break;
        }

        // Banners returned earlier, so in practice only type 1 rows hide the image.
        if (!(item.type.type == 5 || item.type.type == 1)) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImage(item.picturePath);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // The next row's image is prefetched when that row will show one, using the same type test
        // plus a non-blank path, so it is ready as the user scrolls.
        int nextPosition = position + 1;

        if (nextPosition < getCount()) {
            SimpleStreamItem nextItem = getItem(nextPosition);

            if (nextItem.type.type != 5
                    && nextItem.type.type != 1
                    && !Helper.isNullOrWhitespace(nextItem.picturePath)) {
                holder.imageView.prefetchImage(nextItem.picturePath);
            }
        }

        return view;
    }

    /**
     * Snapshots the state into a request: page, page size, the activity's query string, the sort
     * type number, and a new list of the selections in HashMap iteration order.
     */
    public SearchRequest getSearchRequest() {
        return new SearchRequest(mPage,
                mPageSize,
                ((SearchResultActivity) mSearchResultAdapterQueryStringStateHandler).getQueryString(),
                new SearchSortType(mSortType.type), new ArrayList<FacetSelection>(mFacetSelections.values()));
    }

    /**
     * Gives the facet shown as chosen for a key. -1 is built from the current object type. -2
     * looks up the current sort in the site's list and returns null if it is missing. Other keys
     * match the first selection value inside the reachable bundle, and give null without a
     * selection, without a result, or when the bundle is unreachable.
     */
    public Facet getSelectedFacet(FacetKey key) {
        switch (key.key) {
            case -1:
                return new Facet(mObjectType.toString(), String.valueOf(mObjectType.type), 0, new ArrayList<FacetBundle>());
            case -2:
                List<SortType> sortTypes = getSortTypes(mObjectType, mSiteSetting);

                for (SortType sortType : sortTypes) {
                    if (sortType.type == mSortType.type) {
                        return new Facet(sortType.name, String.valueOf(sortType.type), 0, new ArrayList<FacetBundle>());
                    }
                }

                return null;
            default:
                FacetSelection facetSelection = mFacetSelections.get(key.key);

                if (facetSelection != null && mSearchResult != null) {
                    FacetBundle facetBundle = getFacetBundle(key);

                    if (facetBundle == null) {
                        return null;
                    }

                    for (Facet facet : facetBundle.values) {
                        if (facet.key.equals(facetSelection.selections.get(0))) {
                            return facet;
                        }
                    }
                }

                return null;
        }
    }

    /**
     * Unlike addSubFacetBundles, this walks every facet whatever is selected and collects the keys
     * of all nested sub-bundles at any depth.
     */
    public List<FacetKey> getSubFacetKeys(FacetBundle facetBundle) {
        List<FacetKey> subFacetKeys = new ArrayList<FacetKey>();

        for (Facet facet : facetBundle.values) {
            for (FacetBundle subFacetBundle : facet.subFacetBundles) {
                subFacetKeys.add(subFacetBundle.facetKey);
                subFacetKeys.addAll(getSubFacetKeys(subFacetBundle));
            }
        }

        return subFacetKeys;
    }

    @Override
    public void onRequestFailed(BeldelinRequest request, Exception e) {
        // Loading stops before listeners hear of the error. A failed page is asked for again on
        // the next load more, not skipped.
        if (request.getTag() == 3)
            mPage--;
        setLoading(false, true, false);
        fireOnLoadError(e);
    }

    @Override
    public void onRequestFinished(
            BeldelinRequest beldelinRequest,
            Object result) {
        SearchResult searchResult = (SearchResult) result;

        // Only tag 2 replaces the list; any other tag appends to the rows already shown.
        if (beldelinRequest.getTag() == 2) {
            mDataItems.clear();
        }

        // This is the response's own list, so the insert and the add below change searchResult
        // itself.
        List<FacetBundle> facetBundles = searchResult.facetBundles;

        if (fakeSectionFacetBundle == null) {
            fakeSectionFacetBundle = new FacetBundle(new FacetKey(
                    -1), new FacetType(1),
                    getString(R.string.section), new ArrayList<Facet>());

            fakeSectionFacetBundle.values.add(new Facet(ObjectType
                    .toString(1), String
                    .valueOf(1), 0, new ArrayList<FacetBundle>()));
            fakeSectionFacetBundle.values.add(new Facet(ObjectType
                    .toString(3), String
                    .valueOf(3), 0, new ArrayList<FacetBundle>()));
            fakeSectionFacetBundle.values.add(new Facet(ObjectType
                    .toString(2), String
                    .valueOf(2), 0, new ArrayList<FacetBundle>()));
            fakeSectionFacetBundle.values.add(new Facet(ObjectType
                    .toString(4), String
                    .valueOf(4), 0, new ArrayList<FacetBundle>()));
            fakeSectionFacetBundle.values.add(new Facet(ObjectType
                    .toString(5), String
                    .valueOf(5), 0, new ArrayList<FacetBundle>()));
            fakeSectionFacetBundle.values.add(new Facet(ObjectType
                    .toString(12), String
                    .valueOf(12), 0, new ArrayList<FacetBundle>()));
        }

        // The same section bundle instance is put first in every response.
        facetBundles.add(0, fakeSectionFacetBundle);

        // The sort bundle is rebuilt for each response because mObjectType may have changed since
        // the last one.
        FacetBundle sortTypeFacetBundle = new FacetBundle(new FacetKey(
                -2), new FacetType(1),
                getString(R.string.sort), new ArrayList<Facet>());
        List<SortType> sortTypes = getSortTypes(mObjectType, mSiteSetting);

        for (SortType sortType : sortTypes) {
            sortTypeFacetBundle.values.add(new Facet(sortType.name, String
                    .valueOf(sortType.type), 0, new ArrayList<FacetBundle>()));
        }

        searchResult.facetBundles.add(sortTypeFacetBundle);

        // Stored only after both synthetic bundles are in place, so lookups always find keys -1
        // and -2.
        mSearchResult = searchResult;

        add(searchResult.results);

        // The last argument is true when fewer results than the page size arrived, for example 13
        // of 20; exactly 20 gives false even if nothing more exists.
        setLoading(false, false, searchResult.results.size() < mPageSize);
    }

    /**
     * Any object type outside these six sends no request, so neither callback runs for it.
     */
    public final void requestData(int action) {
        switch (mObjectType.type) {
            case 1:
                new PostSearchGalleryRequest(mSiteId,
                        getSearchRequest(), action).execute(this);
                break;
            case 4:
                new PostSearchVideoRequest(mSiteId, getSearchRequest(),
                        action).execute(this);
                break;
            case 5:
                new PostSearchPhotoAlbumRequest(mSiteId, getSearchRequest(),
                        action).execute(this);
                break;
            case 3:
                new PostSearchClassifiedRequest(mSiteId,
                        getSearchRequest(), action).execute(this);
                break;
            case 2:
                new PostSearchForumRequest(mSiteId, getSearchRequest(),
                        action).execute(this);
                break;
            case 12:
                new PostSearchUserRequest(mSiteId, getSearchRequest(),
                        action).execute(this);
                break;
        }
    }

    @Override
    public void requestLoad(int action) {
        mPage = 1;

        requestData(action);
    }

    @Override
    public void requestLoadMore(SimpleStreamItem lastItem, int action) {
        // The page is raised before sending; onRequestFailed lowers it again for tag 3.
        mPage++;

        requestData(action);
    }

    /**
     * Every change returns to page 1. -1 switches the object type, takes the first sort of the new
     * type, and clears all facet selections; -2 keeps only the sort number with an empty name,
     * which getSelectedFacet resolves again. Both parse the first selection value, so it must be
     * numeric. Other keys first clear the old selection and its sub-keys.
     */
    public void setFacetSelection(FacetKey key, FacetSelection facetSelection) {
        mPage = 1;

        switch (key.key) {
            case -1:
                mObjectType = new ObjectType(Integer.parseInt(facetSelection.selections.get(0)));

                List<SortType> sortTypes = getSortTypes(mObjectType, mSiteSetting);

                mSortType = sortTypes.get(0);

                mFacetSelections.clear();

                break;
            case -2:
                mSortType = new SortType(
                        Integer.parseInt(facetSelection.selections.get(0)), "");
                break;
            default:
                clearFacetSelection(key);
                mFacetSelections.put(key.key, facetSelection);
                break;
        }
    }

    /**
     * The ad view is created with the adapter's context and added straight into the inflated
     * frame.
     */
    public class BannerViewHolder {
        public PublisherAdView mBannerView;

        public BannerViewHolder(FrameLayout frameLayout) {
            mBannerView = new PublisherAdView(mContext);

            frameLayout.addView(mBannerView);
        }
    }

    /**
     * Caches the view lookups so a recycled row skips findViewById.
     */
    public class ViewHolder {
        public AsyncImageView imageView;
        public TextView textViewTitle;
        public TextView textViewBody;
        public TextView textViewDate;
        public TextView textViewLocation;
        public TextView textViewClassifiedPrice;

        public ViewHolder(View view) {
            this.imageView = view.findViewById(R.id.imageView);
            this.textViewTitle = view.findViewById(R.id.textViewTitle);
            this.textViewBody = view.findViewById(R.id.textViewBody);
            this.textViewDate = view.findViewById(R.id.textViewDate);
            this.textViewLocation = view.findViewById(R.id.textViewLocation);
            this.textViewClassifiedPrice = view
                    .findViewById(R.id.textViewClassifiedPrice);
        }
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Has no members; the adapter only ever uses an implementation by casting it to
     * SearchResultActivity.
     */
    public interface SearchResultAdapterQueryStringStateHandler {

    }
}
