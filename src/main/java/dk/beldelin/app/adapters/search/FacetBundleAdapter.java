/*
 * Lists facet bundles, each row showing the bundle title and a summary of its current selection
 * taken from searchState. The facet type picks the summary: types 2 and 3 read a from/to range
 * selection, type 1 the name of the single selected facet, and "Alle" appears when nothing is
 * selected. searchState is cast to SearchResultAdapter, so any other ISearchState implementation
 * set here fails with a class cast exception.
 */
package dk.beldelin.app.adapters.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.BaseAdapter;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.interfaces.ISearchState;
import dk.beldelin.app.model.dto.stream.Facet;
import dk.beldelin.app.model.dto.stream.FacetBundle;
import dk.beldelin.app.model.dto.stream.FacetSelection;

import java.util.List;

public class FacetBundleAdapter extends BaseAdapter<FacetBundle> {

	public FacetBundleAdapter(List<FacetBundle> bundles, LayoutInflater layoutInflater) {
		super(bundles, layoutInflater);
	}
	
	public ISearchState searchState;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FacetBundle fb = mDataItems.get(position);
		
		if (convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.listitem_facetbundle, null);		
			convertView.setTag(new ViewHolder(convertView));
		}		
		
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.textView.setText(fb.title);

		// Types other than 1, 2 and 3 show no selection, also in a recycled row.
		if (searchState != null) {
			switch (fb.facetType.type) {
				// types with a from/to range selection
				case 2:
				case 3:
					FacetSelection fs = ((SearchResultAdapter)searchState).getFacetSelection(fb.facetKey);
					
					// Only a selection with exactly two entries counts as a range; any other count
					// shows "Alle".
					if (fs != null && fs.selections.size() == 2) {
						String from = fs.selections.get(0);
						String to = fs.selections.get(1);
						
						// For example, from blank and to "500" gives "maks. 500", from "100" and
						// to blank gives "min. 100", and both set gives "100 - 500".
						if (Helper.isNullOrWhitespace(from) && !Helper.isNullOrWhitespace(to)) {
							viewHolder.textViewSelection.setText(String.format("maks. %s", to));
						} else if (!Helper.isNullOrWhitespace(from) && Helper.isNullOrWhitespace(to)) {
							viewHolder.textViewSelection.setText(String.format("min. %s", from));
						} else {
							// This branch also runs when both ends are blank.
							viewHolder.textViewSelection.setText(String.format("%s - %s", from, to));
						}
					} else {
						viewHolder.textViewSelection.setText("Alle");
					}
					break;
				// type with a single selected facet
				case 1:
					Facet selectedFacet = ((SearchResultAdapter)searchState).getSelectedFacet(fb.facetKey);
					
					if (selectedFacet != null) {
						viewHolder.textViewSelection.setText(selectedFacet.name);
					} else {
						viewHolder.textViewSelection.setText("Alle");
					}
					break;
				default:
					viewHolder.textViewSelection.setText("");
					break;
			}
		} else {
			// With no search state, each row's selection text is cleared so recycled rows lose old
			// text.
			viewHolder.textViewSelection.setText("");
		}
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}	
	
	public class ViewHolder {		
		public TextView textView;
		public TextView textViewSelection;
		
		public ViewHolder(View view){
			this.textView = (TextView) view.findViewById(R.id.textView);
			this.textViewSelection = (TextView) view.findViewById(R.id.textViewSelection);
		}
	}
}
