package dk.beldelin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Adds no behavior to StickyListHeadersListView and provides only the two-argument XML
 * constructor.
 */
public class SectionedListView extends StickyListHeadersListView {
    /**
     * The wrapped list, for adding header and footer views (the library keeps its own field private).
     */
    public ListView mList;

    public SectionedListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mList = getWrappedList();
    }
}
