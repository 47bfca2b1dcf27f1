// Stand-in for the HListView library's HListView (not served): shows its adapter's item views in a row that scrolls sideways.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout mRow;
    /** The view type of each view in mRow, so a view is only handed back to the adapter for its own type. */
    private final List<Integer> mRowTypes = new ArrayList<>();
    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(mRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mRow.removeAllViews();
        mRowTypes.clear();
        fillRow();
    }

    /** Puts the adapter's current views in the row, handing back the old view at each position when its type matches. */
    private void fillRow() {
        List<View> oldViews = new ArrayList<>();
        for (int i = 0; i < mRow.getChildCount(); i++) {
            oldViews.add(mRow.getChildAt(i));
        }
        List<Integer> oldTypes = new ArrayList<>(mRowTypes);
        mRow.removeAllViews();
        mRowTypes.clear();

        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int position = 0; position < count; position++) {
            int type = mAdapter.getItemViewType(position);
            View convertView = position < oldViews.size() && oldTypes.get(position) == type ? oldViews.get(position) : null;
            View view = mAdapter.getView(position, convertView, mRow);
            final int itemPosition = position;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, itemPosition, mAdapter.getItemId(itemPosition));
                }
            });
            mRow.addView(view);
            mRowTypes.add(type);
        }
    }
}
