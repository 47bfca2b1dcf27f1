/*
 * Shows stream items as image-only rows, loading each item's picture path into an AsyncImageView
 * and leaving a 5 dp right gap after every item except the last.
 */
package dk.beldelin.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.views.AsyncImageView;

import java.util.List;

public class RecommendationsAdapter extends BaseAdapter<SimpleStreamItem>
{
	public class ViewHolder
	{
		public AsyncImageView imageView;
		
		public ViewHolder(View view)
		{
			imageView = (AsyncImageView)view.findViewById(R.id.imageView);
		}
	}
	
	public RecommendationsAdapter(List<SimpleStreamItem> items, LayoutInflater layoutInflater)
	{
		super(items, layoutInflater);
	}

	@Override
	public long getItemId(int position)
	{
		return mDataItems.get(position).id;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup)
	{	
		ViewHolder holder;
		SimpleStreamItem streamViewItem = mDataItems.get(position);
		
		if (view == null)
		{
			// Inflating against viewGroup without attaching applies the parent's layout params
			// while leaving it to the list to add the view.
			view = mLayoutInflater.inflate(R.layout.listitem_recommendation, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)view.getTag();
		}

		// Spacing after every item but the last.
		if (position == getCount() - 1)
			holder.imageView.setPadding(0, 0, 0, 0);
		else
			holder.imageView.setPadding(0, 0, Helper.getPixelsFromDp(5), 0);

		// Padding is set on every bind because a recycled view may come from the last row or the
		// reverse.
		holder.imageView.setImage(streamViewItem.picturePath);
		
		return view;
	}
}
