/*
 * Lists stored searches, showing each one's keyword in quotes and a Danish label for the section
 * that was searched, picked by the object type number. Rows are recycled through a ViewHolder kept
 * in the view tag.
 */
package dk.beldelin.app.adapters.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.BaseAdapter;
import dk.beldelin.app.model.local.ui.Search;

import java.util.List;

public class StoredSearchAdapter extends BaseAdapter<Search> {

    public StoredSearchAdapter(List<Search> searches,
                               LayoutInflater layoutInflater) {
        super(searches, layoutInflater);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Search search = mDataItems.get(position);

        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.listitem_stored_search,
                    null);
            view.setTag(new ViewHolder(view));
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        // A keyword such as bike shows as "bike" with the quotes; a null keyword formats as "null"
        // inside the quotes.
        holder.textView.setText(String.format("\"%s\"", search.keyword));

        // Uses the same type numbers as the search results adapter; any other number gets an empty
        // label so a recycled row drops its old text.
        switch (search.objectType.type) {
            case 1:
                holder.textViewType.setText("i galleri");

                break;
            case 3:
                holder.textViewType.setText("i marked");

                break;
            case 2:
                holder.textViewType.setText("i forum");

                break;
            case 12:
                holder.textViewType.setText("i brugere");

                break;
            case 4:
                holder.textViewType.setText("i videoer");

                break;
            case 5:
                holder.textViewType.setText("i fotoalbums");

                break;
            default:
                holder.textViewType.setText("");
        }

        return view;
    }

    public class ViewHolder {
        public TextView textView;
        public TextView textViewType;

        public ViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.textView);
            textViewType = (TextView) view.findViewById(R.id.textViewType);
        }
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }
}
