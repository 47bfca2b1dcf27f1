/*
 * Lists single-select items, each row an optional icon and a title, and reuses recycled rows
 * through a ViewHolder stored in the view's tag.
 */
package dk.beldelin.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.model.local.ui.SingleSelectItem;
import dk.beldelin.app.views.AsyncImageView;

import java.util.List;

public class SingleSelectAdapter<T> extends android.widget.BaseAdapter {
    public LayoutInflater inflater;
    /**
     * Kept as given. getCount and getItem read it directly, so its size bounds every position.
     */
    public List<SingleSelectItem> selectItems;

    public class ViewHolder {
        public TextView textView;
        public AsyncImageView imageView;

        public ViewHolder(View v) {
            imageView = (AsyncImageView)v.findViewById(R.id.imageView);
            textView = (TextView)v.findViewById(R.id.textView);
        }
    }

    public SingleSelectAdapter(List<SingleSelectItem> items, LayoutInflater layoutInflater) {
        selectItems = items;
        inflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return selectItems.size();
    }

    @Override
    public Object getItem(int position) {
        return selectItems.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell items apart and callers must work by position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SingleSelectItem item = selectItems.get(position);
        ViewHolder holder;

        // Only a new row is inflated and given a holder. A recycled row's holder comes back from
        // its tag, and both paths then set the icon and title for the current item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_select, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Resource ids are positive, so 0 or below means no icon. In that case the image view has
        // its work cancelled and a recycled row's icon cleared.
        if (item.iconResourceId > 0) {
            holder.imageView.setBackgroundResource(item.iconResourceId);
        } else {
            holder.imageView.cancelWork();
            holder.imageView.setBackgroundResource(0);
        }
        holder.textView.setText(item.title);

        return convertView;
    }
}
