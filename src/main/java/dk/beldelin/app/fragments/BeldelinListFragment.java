/*
 * An abstract list fragment that drives a BeldelinListView from state codes received through
 * onStateChanged; subclasses supply the adapter. onCreateView inflates the layout and wires up
 * pull-to-refresh, the back-to-top button and a footer with a spinner and text. The host activity
 * listens to the list view from view creation until detach. The fragment itself listens only
 * between onResume and onPause, and during that time its onScroll shows or hides the back-to-top
 * button.
 */
package dk.beldelin.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.InfiniteScrollAdapter;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.views.BeldelinListView;

/**
 * A list with pull-to-refresh, a footer spinner and text, an empty view and a back-to-top button.
 * The host activity must implement BeldelinListViewListener.
 */
public abstract class BeldelinListFragment<T> extends ResumableFragment
        implements AdapterView.OnItemClickListener,
                   SwipeRefreshLayout.OnRefreshListener,
                   InfiniteScrollAdapter.InfiniteScrollAdapterListener,
                   BeldelinListView.BeldelinListViewListener {

    // *********************************************************************
    // FIELDS
    // *********************************************************************

    public BeldelinListView mListView;
    public SwipeRefreshLayout mPullToRefreshLayout;
    public ProgressBar mLoadingSpinner;
    public TextView mTextViewFooter;
    public View mTextViewNoContent;
    public View mSpinnerFooter;
    public Button mButtonToTop;

    /**
     * The last direction that toggled the button; it starts null, so the first scroll past the
     * threshold in either direction sets it.
     */
    public BeldelinListView.ScrollDirection previousScrollDirection;
    /**
     * The host activity, cast in onAttach, added to the list view's listeners in onCreateView and
     * removed in onDetach.
     */
    public BeldelinListView.BeldelinListViewListener mListViewListener;

    // *********************************************************************
    // LIFECYCLE METHODS
    // *********************************************************************

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListViewListener = (BeldelinListView.BeldelinListViewListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the interface the host must implement.
            throw new ClassCastException("Parent acitivity must implement BeldelinListViewListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.view_listwithspinner, container, false);
        mPullToRefreshLayout = (SwipeRefreshLayout) containerView.findViewById(R.id.ptr_layout);
        mLoadingSpinner = ((ProgressBar) containerView.findViewById(R.id.loadingSpinner));
        mPullToRefreshLayout.setOnRefreshListener(BeldelinListFragment.this);
        // The refresh indicator moves from 50dp to 100dp below the top, converted to pixels, and
        // true lets it scale as it appears.
        mPullToRefreshLayout.setProgressViewOffset(true,
                Helper.getPixelsFromDp(50),
                Helper.getPixelsFromDp(100));
        mButtonToTop = (Button) containerView.findViewById(R.id.btnGoToTop);
        mButtonToTop.setText(getStringSafe(R.string.stream_gototop));
        mButtonToTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Jumps to the first row and hides the button at once, without waiting for the
                // next onScroll.
                mListView.setSelection(0);
                mButtonToTop.setVisibility(View.INVISIBLE);
            }
        });
        mListView = (BeldelinListView) containerView.findViewById(android.R.id.list);
        // Registered here, not in onResume, so the host gets list events for as long as the view
        // exists.
        mListView.mListeners.add(mListViewListener);
        mListView.setOnItemClickListener(this);

        View footerView = inflater.inflate(R.layout.view_footer_spinner, null);
        mTextViewFooter = (TextView) footerView.findViewById(R.id.textViewFooter);
        mTextViewNoContent = containerView.findViewById(R.id.textViewNoContent);
        mSpinnerFooter = footerView.findViewById(R.id.spinnerFooter);
        // isSelectable is false, so the footer cannot be clicked or selected, and its data object
        // is null.
        mListView.addFooterView(footerView, null, false);

        return containerView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Guarded because onCreateView may never have run.
        if (mListView != null) {
            mListView.mListeners.remove(mListViewListener);
            mListViewListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so onScroll runs only while the fragment is resumed.
        mListView.mListeners.add(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mListView.mListeners.remove(this);
    }

    // *********************************************************************
    // OVERRIDDEN METHODS
    // *********************************************************************

    @Override
    public void onScroll(final BeldelinListView.ScrollDirection scrollDirection, int accumulatedDy, boolean isAtTop) {
        // Are we at the top?
        if (isAtTop && mButtonToTop.getVisibility() == View.VISIBLE) {
            // At the top of the list the button is hidden whatever the scroll direction.
            mButtonToTop.setVisibility(View.INVISIBLE);
        }

        // The button changes only when the direction changes and accumulatedDy is over 5: a switch
        // to Up with 6 shows it, while with 3 nothing changes and previousScrollDirection keeps
        // its old value, so a later event can still toggle it.
        if (scrollDirection != previousScrollDirection && accumulatedDy > 5) {
            // Check scroll direction
            if (scrollDirection == BeldelinListView.ScrollDirection.Down) {
                mButtonToTop.setVisibility(View.INVISIBLE);
            } else {
                mButtonToTop.setVisibility(View.VISIBLE);
            }

            previousScrollDirection = scrollDirection;
        }
    }

    @Override
    public void onStateChanging(int oldState, int newState) {

    }

    @Override
    public void onStateChanged(int state) {
        // Codes 0, 4 and 5 hide every spinner and end pull-to-refresh; 1 shows the main spinner, 3
        // the footer spinner, 2 only hides the footer text, and any other code changes nothing.
        switch (state) {
            case 0:
            case 4:
            case 5:
                mTextViewFooter.setVisibility(View.GONE);
                mLoadingSpinner.setVisibility(View.GONE);
                mSpinnerFooter.setVisibility(View.GONE);
                if (mPullToRefreshLayout != null) {
                    mPullToRefreshLayout.setRefreshing(false);
                }
                // State 4: no more items to load
                if (state == 4) {
                    // With no items, the empty view appears instead of the no-more-content footer.
                    if (getAdapter().getCount() > 0) {
                        mTextViewFooter.setText(R.string.stream_nomorecontent);
                        mTextViewFooter.setVisibility(View.VISIBLE);
                        mTextViewNoContent.setVisibility(View.GONE);
                    } else {
                        mTextViewNoContent.setVisibility(View.VISIBLE);
                        mTextViewFooter.setVisibility(View.GONE);
                    }
                } else {
                    // For codes 0 and 5, both the footer text and the empty view are hidden.
                    mTextViewFooter.setVisibility(View.GONE);
                    mTextViewNoContent.setVisibility(View.GONE);
                }
                // State 5: loading failed
                if (state == 5) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // The toast needs a Context, so it is shown only while an activity is
                        // attached.
                        Toast.makeText(activity, "Der skete en uventet fejl, prøv igen.", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case 1:
                mLoadingSpinner.setVisibility(View.VISIBLE);
                mTextViewFooter.setVisibility(View.GONE);
                break;
            case 2:
                mTextViewFooter.setVisibility(View.GONE);
                break;
            case 3:
                mSpinnerFooter.setVisibility(View.VISIBLE);
                mTextViewFooter.setVisibility(View.GONE);
                break;
        }
    }

    // *********************************************************************
    // ABSTRACT METHODS
    // *********************************************************************

    public abstract InfiniteScrollAdapter<T> getAdapter();

}
