/*
 * Joins several child adapters into one list, where each non-empty section becomes a header row
 * followed by its child's rows. Sections appear in the insertion order of mSections. Each position
 * method walks the sections, skips empty ones, treats local offset 0 as the header and subtracts
 * size plus one to reach the next section. View type 0 is the header and child types are shifted
 * so recycled views never cross adapters. notifyDataSetChanged forwards to each child before
 * refreshing itself.
 */
package dk.beldelin.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.beldelin.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedArrayListAdapter<T> extends android.widget.BaseAdapter
{
	/**
	 * Iteration order of this LinkedHashMap sets section order, and every position method relies
	 * on walking it the same way.
	 */
	public Map<Section, android.widget.BaseAdapter> mSections = new LinkedHashMap<Section, android.widget.BaseAdapter>();
	public LayoutInflater mLayoutInfalter;
	/**
	 * Only read when a new header is inflated, so recycled headers keep the layout they were
	 * created with.
	 */
	public boolean mUseAltHeader;

	public class ViewHolder
	{
		public TextView textView;
		public View container;
		
		public ViewHolder(View view)
		{
			container = view;
			textView = (TextView) view.findViewById(R.id.textView);
		}
	}
	
	public SectionedArrayListAdapter(LayoutInflater layoutInflater)
	{
		this.mLayoutInfalter = layoutInflater;
		mUseAltHeader = false;
	}
	
	@Override
	public int getCount()
	{
		int total = 0;

		for (android.widget.BaseAdapter adapter : mSections.values())
		{
			int size = adapter.getCount();

			if(size == 0)
				continue;
			
			// Adds the header row, e.g. sections of 3, 0 and 2 items count as 4 + 0 + 3 = 7 rows.
			size++;

			total += size;
		}

		return total;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getItem(int position)
	{
		// Example with sections of 3 and 2 items, position 5: the first section spans 4 rows, so
		// position becomes 1; in the second, offset 1 maps to child item 0.
		for (Section section : mSections.keySet())
		{
			android.widget.BaseAdapter adapter = mSections.get(section);
			
			int size = adapter.getCount();

			if(size == 0)
				continue;

			size++;

			// Section header has no item.
			if (position == 0)
				return null;

			if (position < size)
				return (T) adapter.getItem(position - 1);

			position -= size;
		}
		
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	
	@Override
	public int getItemViewType(int position)
	{
		// Type 0 is the header; child types start at 1 and shift by each earlier section's type
		// count, e.g. two children with 2 types each give 1–2 and 3–4. An empty section keeps its
		// types, so a section's types never move when an earlier one fills.
		int type = 1;

		for (Section section : mSections.keySet())
		{
			android.widget.BaseAdapter adapter = mSections.get(section);
			
			int size = adapter.getCount();

			if(size == 0)
			{
				type += adapter.getViewTypeCount();
				continue;
			}

			size++;

			if (position == 0)
				return 0;

			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			position -= size;

			type += adapter.getViewTypeCount();
		}
		
		// Positions past the last row fall through to -1.
		return -1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Starts as convertView, so a position beyond every section returns it unchanged.
		View view = convertView;
		
		for (Section section : mSections.keySet())
		{
			android.widget.BaseAdapter adapter = mSections.get(section);
			int size = adapter.getCount();
			
			if (size == 0)
				continue;

			size++;

			if (position == 0)
			{
				ViewHolder holder;
				
				// Inflate view.
				if (convertView == null)
				{
					if (mUseAltHeader)
						convertView = mLayoutInfalter.inflate(R.layout.listitem_header, null, false);
					else
						convertView = mLayoutInfalter.inflate(R.layout.listitem_navigation_drawer_header, null, false);
					
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}
				else
				{
					// Safe to cast because type 0 is only used for headers, so a recycled header
					// view always carries this holder.
					holder = (ViewHolder) convertView.getTag();
				}

				// Hide?
				if(section.showTitle)
				{
					holder.container.setVisibility(View.VISIBLE);
					holder.textView.setVisibility(View.VISIBLE);
					holder.textView.setText(section.title);
				}
				else
				{
					holder.container.setVisibility(View.GONE);
					holder.textView.setVisibility(View.GONE);
				}
				view = convertView;
				break;
			}
			
			if (position < size)
			{
				// The child gets its own local index, and the type offsets ensure convertView came
				// from a row of the same child type.
				view = adapter.getView(position - 1, convertView, parent);
				break;
			}

			position -= size;
		}
		
		return view;
	}
	
	@Override
	public int getViewTypeCount()
	{
		int total = 1; // This one is for the section header.

		// Empty sections are counted too, matching getItemViewType, which keeps their type range
		// reserved.
		for (android.widget.BaseAdapter adapter : mSections.values())
			total += adapter.getViewTypeCount();

		return total;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		// Header is not a listitem.
		return getItemViewType(position) != 0;
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		for(android.widget.BaseAdapter adapter : mSections.values())
		{
			// Children are notified first, then this adapter's observers, which recount through
			// the children.
			adapter.notifyDataSetChanged();
		}
		
		super.notifyDataSetChanged();
	}
}
