/*
 * Shows the values of classified attributes as plain rows under sticky headers built from each
 * attribute's group name. Rows and headers both read from the inherited mDataItems by position,
 * and the header id derived from the group name decides which rows share a header.
 */
package dk.beldelin.app.adapters.add;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.BaseAdapter;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.addedit.ClassifiedAttribute;
import dk.beldelin.app.views.fontversions.RobotoTextView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter to display list of attributes within a group
 */
public class ClassifiedAttributeAdapter extends BaseAdapter<ClassifiedAttribute> implements StickyListHeadersAdapter {

    public ClassifiedAttributeAdapter(List<ClassifiedAttribute> classifiedAttributeList, LayoutInflater layoutInflater) {
        super(classifiedAttributeList, layoutInflater);
    }

    // region ClassifiedAttribute Methods

    @Override
    public long getItemId(int i) {
        // Uses the attribute's own id, so ids stay with the item when the list changes.
        return mDataItems.get(i).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ClassifiedAttribute classifiedAttribute = mDataItems.get(position);

        // new view
        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.listitem_simple, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        textView.setText(classifiedAttribute.value);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Calls hashCode on the group name, so every attribute needs a non-null groupName; equal
        // names give equal ids and share one header.
        return mDataItems.get(position).groupName.hashCode();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        final ClassifiedAttribute classifiedAttribute = mDataItems.get(position);

        // new view
        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.listitem_header, null);
        }

        // textView
        TextView textView = (RobotoTextView) convertView.findViewById(R.id.textView);
        textView.setText(classifiedAttribute.groupName);

        // A blank group name on the first row hides the header text so the list starts without an
        // empty heading; a blank name further down keeps the text visible but uses a transparent
        // background, and a named group gets the background color.
        if (Helper.isNullOrWhitespace(classifiedAttribute.groupName) && position == 0) {
            textView.setVisibility(View.GONE);
        } else {

            if (Helper.isNullOrWhitespace(classifiedAttribute.groupName)) {
                convertView.setBackgroundResource(android.R.color.transparent);
            } else {
                convertView.setBackgroundResource(R.color.background_color);
            }

            // Reset on every bind because a recycled header may have been hidden for the first
            // row.
            textView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    // endregion
}
