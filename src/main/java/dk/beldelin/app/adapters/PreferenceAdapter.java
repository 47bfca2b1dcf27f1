/*
 * Binds a list of preferences to a sticky-header list, grouping rows under the header of their
 * category. Boolean preferences get a checkbox row, and a change writes the new value back through
 * the preference stored in the checkbox tag. Button preferences get a plain text row. Headers show
 * the category title and hide the text when that title is blank.
 */
package dk.beldelin.app.adapters;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.local.ui.preferences.BooleanPreference;
import dk.beldelin.app.model.local.ui.preferences.Preference;
import dk.beldelin.app.model.local.ui.preferences.PreferenceType;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PreferenceAdapter extends BaseAdapter<Preference> implements StickyListHeadersAdapter, CompoundButton.OnCheckedChangeListener
{
	public PreferenceAdapter(List<Preference> items, LayoutInflater layoutInflater)
	{
		super(items, layoutInflater);
	}
	
	/**
	 * Reuses the base holder's textView lookup, so the boolean layout must contain both the
	 * textView and checkBox ids.
	 */
	public class BooleanViewHolder extends ViewHolder
	{
		public AppCompatCheckBox checkBox;
		
		public BooleanViewHolder(View view)
		{
			super(view);
			
			checkBox = (AppCompatCheckBox)view.findViewById(R.id.checkBox);
		}
	}
	
	public class ViewHolder
	{
		public TextView textView;

		public ViewHolder(View view)
		{
			textView = (TextView)view.findViewById(R.id.textView);
		}
	}
	
	/**
	 * Rows with equal category ids share a header.
	 */
	public long getHeaderId(int position)
	{
		Preference preference = mDataItems.get(position);
		
		return preference.category.id;
	}

	@Override
	public View getHeaderView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder;
		Preference preference = mDataItems.get(position);

		if (view == null) 
		{
			view = mLayoutInflater.inflate(R.layout.listitem_preference_header, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} 
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		// Visibility is set in both branches because header views are recycled; the text is still
		// set when hidden.
		if (Helper.isNullOrWhitespace(preference.category.title))
		{
			holder.textView.setVisibility(View.GONE);
		}
		else
		{
			holder.textView.setVisibility(View.VISIBLE);
		}
		
		holder.textView.setText(preference.category.title);
		
		return view;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Boolean rows are type 1 and every other type is 0, so a recycled view only goes back to
		// rows using the same layout.
		int preferenceType = mDataItems.get(position).type.ordinal();
		
		if (preferenceType == PreferenceType.Boolean.ordinal())
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		Preference preference = mDataItems.get(position);
		
		switch (preference.type)
		{
			case Boolean:
			{
				BooleanViewHolder holder;
	
				// Boolean preference.
				BooleanPreference booleanPreference = (BooleanPreference) preference;
	
				if (view != null)
					holder = (BooleanViewHolder) view.getTag();
				else
				{
					view = mLayoutInflater.inflate(R.layout.listitem_preference_boolean, null);
					holder = new BooleanViewHolder(view);
					view.setTag(holder);
				}
	
				// Put reference to preference on checkbox.
				holder.checkBox.setTag(preference);
				holder.textView.setText(preference.label);
				holder.checkBox.setEnabled(true);
				// Clearing the listener before setChecked stops the bind of a recycled row from
				// firing onCheckedChanged and writing a value into the new preference.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(booleanPreference.getValue(mContext));
				holder.checkBox.setOnCheckedChangeListener(this);

				break;
			}
	
			case Button:
			{
				ViewHolder holder;
	
				if (view != null)
					holder = (ViewHolder) view.getTag();
				else
				{
					view = mLayoutInflater.inflate(R.layout.listitem_preference, null);
					holder = new ViewHolder(view);
					view.setTag(holder);
				}
	
				holder.textView.setText(preference.label);
				
				break;
			}
		}
		return view;
	}

	@Override
	public int getViewTypeCount()
	{
		// Reports one type per enum value; getItemViewType only returns 0 and 1, so this needs at
		// least two values.
		return PreferenceType.values().length;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean value)
	{
		// getView stored the row's BooleanPreference in the checkbox tag, so the checkbox alone
		// identifies which preference to save.
		BooleanPreference preference = (BooleanPreference) view.getTag();
		preference.setValue(mContext, value);
		
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}
}
