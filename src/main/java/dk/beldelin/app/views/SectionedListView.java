package dk.beldelin.app.views;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Adds no behavior to StickyListHeadersListView and provides only the two-argument XML
 * constructor.
 */
public class SectionedListView extends StickyListHeadersListView {
    public SectionedListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
