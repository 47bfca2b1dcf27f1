/*
 * Lets the user drill down through a tree of search facets for one object type, then opens search
 * results filtered by the choices made. The tree is fetched once in onCreate. When it arrives,
 * every bundle gets an "Alle" entry at the top and the root is pushed on mStack. A tap either
 * pushes the chosen facet's first sub-bundle or starts the results screen, while back presses pop
 * levels. reloadData shows the top of the stack and needs the root already pushed, since peek on
 * an empty Stack throws.
 */
package dk.beldelin.app.activities.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import dk.beldelin.app.R;
import dk.beldelin.app.activities.SiteSpecificActivity;
import dk.beldelin.app.adapters.search.FacetAdapter;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.stream.Facet;
import dk.beldelin.app.model.dto.stream.FacetBundle;
import dk.beldelin.app.model.dto.stream.FacetSelection;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.search.GetSearchCategoriesRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;
import dk.beldelin.app.views.BeldelinListView;
import dk.beldelin.app.views.BeldelinPullToRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Stack;

public class BrowseCategoryActivity extends SiteSpecificActivity implements BeldelinNetTaskDelegate,
        AdapterView.OnItemClickListener {

    public FacetAdapter mAdapter;
    public BeldelinListView mListView;
    public ProgressBar mLoadingSpinner;
    public ObjectType mObjectType;
    /**
     * Path of bundles from the root at the bottom to the level shown at the top. It stays empty
     * until the categories request succeeds.
     */
    public Stack<FacetBundle> mStack = new Stack<>();
    /**
     * One chosen facet per bundle, keyed by the bundle's facetKey.key, so choosing again at the
     * same level replaces the earlier choice.
     */
    public HashMap<Integer, FacetSelection> mFacetSelections = new HashMap<>();

    /**
     * Inserts an "Alle" facet with count -1 and no sub-bundles at index 0, then recurses into
     * every sub-bundle of every facet. onItemClick recognises this entry by its count of -1.
     * Because the entry has no sub-bundles, the loop does not recurse into it. Running this twice
     * on one tree adds a second entry to each bundle.
     */
    public final void addAllChoice(FacetBundle facetBundle) {
        facetBundle.values.add(0, new Facet("Alle", "", -1, new ArrayList<FacetBundle>()));

        for (Facet facet : facetBundle.values) {
            for (FacetBundle subBundle : facet.subFacetBundles) {
                addAllChoice(subBundle);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With only the root on the stack, the default back behaviour runs. For example, with
        // stack [root, sub], back pops sub, removes the selection stored under sub's key and
        // redraws root.
        if (mStack.size() <= 1) {
            super.onBackPressed();
        } else {
            FacetBundle currentLevel = mStack.pop();
            mFacetSelections.remove(currentLevel.facetKey.key);
            reloadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_listwithspinner);
        mLoadingSpinner = (ProgressBar) findViewById(R.id.loadingSpinner);
        ((BeldelinPullToRefreshLayout) findViewById(R.id.ptr_layout)).setEnabled(false);

        mAdapter = new FacetAdapter(new ArrayList<Facet>(), getLayoutInflater());
        mListView = (BeldelinListView) findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        // 0 is both the default and the rejected value, so a missing or zero ObjectType extra ends
        // onCreate with an exception.
        int objectType = getIntent().getIntExtra("ObjectType", 0);

        if (objectType == 0) {
            throw new IllegalArgumentException("ObjectType was not provided!");
        }

        mObjectType = new ObjectType(objectType);

        mLoadingSpinner.setVisibility(View.VISIBLE);

        // The result comes back through onRequestFinished or onRequestFailed; the list stays empty
        // until then.
        GetSearchCategoriesRequest searchRequest = new GetSearchCategoriesRequest(mSiteId, mObjectType);
        searchRequest.execute(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the current level's values, where "Alle" sits at index 0.
        Facet facet = mAdapter.mDataItems.get(position);
        FacetBundle currentLevel = mStack.peek();

        // Descends only for a facet that has sub-bundles and is not an "Alle" entry. Only the
        // facet's first sub-bundle becomes the next level.
        if (facet.subFacetBundles.size() > 0 && facet.count >= 0) {

            // push next level
            mFacetSelections.put(currentLevel.facetKey.key,
                    new FacetSelection(currentLevel.facetKey, Arrays.asList(facet.key)));
            FacetBundle nextLevel = facet.subFacetBundles.get(0);
            mStack.push(nextLevel);

            // update view layout
            reloadData();
        } else {
            // no deeper level to show: open the search results
            // with the selections made so far

            if (facet.count >= 0) {
                // only add if the value is not "ALL"
                mFacetSelections.put(currentLevel.facetKey.key,
                        new FacetSelection(currentLevel.facetKey, Arrays.asList(facet.key)));
            } else {
                // Choosing "Alle" drops any earlier choice at this level, so the results are not
                // filtered by it.
                mFacetSelections.remove(currentLevel.facetKey.key);
            }

            // open search results
            Helper.StartSearchResultActivity(this, mSiteId, "", mObjectType, false, new ArrayList<>(
                    mFacetSelections.values()));
        }
    }

    @Override
    public void onRequestFailed(BeldelinRequest request, Exception ex) {
        handleApiException(ex);
        // The spinner hides on failure too. Nothing is pushed, so reloadData is never reached.
        mLoadingSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onRequestFinished(BeldelinRequest request, Object response) {
        // The categories response is cast to FacetBundle; any other type throws here.
        onRequestFinished((FacetBundle) response);
    }

    /**
     * Shows the top of mStack: the title "type - level title", the level's facets in the adapter,
     * and an analytics screen path. Stack iterates from bottom to top, so levels titled "A" then
     * "B" give the path suffix "/A/B".
     */
    public final void reloadData() {
        FacetBundle currentLevel = mStack.peek();

        // update title
        setTitle(String.format("%s - %s", mObjectType.toString(), currentLevel.title));

        // set Data in adapter and rebuild listview
        mAdapter.mDataItems = currentLevel.values;
        mAdapter.notifyDataSetChanged();

        // construct breadcrumb for analytics
        String stackTraverse = "";
        for (FacetBundle entry : mStack) {
            stackTraverse += String.format("/%s", entry.title);
        }
        trackScreenView(String.format("S\u00f8gning/Gennemse/%s%s", mObjectType.toString(), stackTraverse),
                getSiteSetting());
    }

    public void onRequestFinished(FacetBundle response) {
        mLoadingSpinner.setVisibility(View.GONE);
        // The "Alle" entries are added before the root is pushed, so every level shown already
        // contains them.
        addAllChoice(response);

        // push initial level
        mStack.push(response);

        reloadData();
    }

}
