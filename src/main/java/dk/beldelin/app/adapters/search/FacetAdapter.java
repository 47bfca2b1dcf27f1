/*
 * Renders facets as list rows showing a name and, when positive, a thousand-separated count,
 * reusing recycled rows through a ViewHolder kept in each row's tag. The row whose key equals
 * selectedFacet's key uses a medium typeface and every other row a light one. Assigning
 * selectedFacet does not redraw rows by itself.
 */
package dk.beldelin.app.adapters.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.adapters.BaseAdapter;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.stream.Facet;

import java.util.List;

public class FacetAdapter extends BaseAdapter<Facet> {	

	public FacetAdapter(List<Facet> facets, LayoutInflater layoutInflater) {
		super(facets, layoutInflater);
	}

	public Facet selectedFacet;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Facet f = mDataItems.get(position);
		
		if (convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.listitem_facet, null);		
			convertView.setTag(new ViewHolder(convertView));
		}
		
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.textView.setText(f.name);
		
		// A count of zero or less uses GONE, so the count takes no space in the row.
		if (f.count > 0) {
			viewHolder.textViewCount.setVisibility(View.VISIBLE);
			viewHolder.textViewCount.setText(Helper.getNumberThousandSeparated(f.count));
		} else {
			viewHolder.textViewCount.setVisibility(View.GONE);
		}
		
		// With no selection, every row falls to the light typeface.
		if (selectedFacet != null && f.key.equals(selectedFacet.key)) {
			viewHolder.textView.setTypeface(Helper.getRobotoMedium(viewHolder.textView.getContext()));
		} else {
			viewHolder.textView.setTypeface(Helper.getRobotoLight(viewHolder.textView.getContext()));
		}
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}
	
	/**
	 * Holds the row's text views so recycled rows skip the lookups.
	 */
	public class ViewHolder {		
		public TextView textView;
		public TextView textViewCount;
		
		public ViewHolder(View view){
			this.textView = (TextView) view.findViewById(R.id.textView);
			this.textViewCount = (TextView) view.findViewById(R.id.textViewCount);
		}
	}
}
