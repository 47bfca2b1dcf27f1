/*
 * Horizontally scrollable strip of text tabs built from a list of Tab objects. setItems creates
 * one button per tab and adds a separator after every tab except the last. It also stores each
 * button on its Tab, so setActiveTab can swap backgrounds between the old and the new active tab.
 * A click selects the tab only when both the strip and the tab are selectable, and then notifies
 * the change listener. The click listener is notified on every click in either case.
 */
package dk.beldelin.app.views;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.helpers.ViewHelper;
import dk.beldelin.app.model.local.ui.Tab;
import dk.beldelin.app.views.fontversions.RobotoTextView;

import java.util.List;

public class BeldelinTabs<T> extends HorizontalScrollView
{
	/**
	 * Null until a tab is activated, so getActiveTab returns null before the first selection.
	 */
	public List<Tab<T>> mTabs;
	public LinearLayout mContainer;
	public Tab mCurrentSelection;
	public OnTabChangedListener<T> mTabChangedListener;
	public OnTabClickedListener<T> mTabClickedListener;

	public boolean mIsSelectable = true;

	public BeldelinTabs(Context context)
	{
		super(context);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(getContext());
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer);
		setBackgroundColor(getResources().getColor(R.color.stream_category_button_background));
	}

	public Tab<T> getActiveTab()
	{
		return mCurrentSelection;
	}

	public int getTextColor()
	{
		return getResources().getColor(R.color.stream_category_button_font);
	}

	/**
	 * Requires tab.button to have been set by setItems; the previous tab's normal background is
	 * restored before the new tab is highlighted.
	 */
	public void setActiveTab(Tab tab)
	{
		if(mCurrentSelection != null)
		{
			ViewHelper.setBackgroundForView(mCurrentSelection.button, R.drawable.tab_button);
		}
		ViewHelper.setBackgroundForView(tab.button, R.drawable.tab_button_active);
		mCurrentSelection = tab;
	}

	/**
	 * Matches by reference rather than equals, so the item must be the same instance held by a
	 * Tab; with no match, nothing changes.
	 */
	public void setActiveTab(T item)
	{
		if (mTabs == null)
		{
			return;
		}

		for (Tab tab : mTabs)
		{
			if (tab.item == item)
			{
				setActiveTab(tab);
				break;
			}
		}
	}

	public void setItems(List<Tab<T>> tabs)
	{
		this.mTabs = tabs;
		mContainer.removeAllViews();

		// Each tab button gets layout weight 1 against a weight sum equal to the tab count.
		mContainer.setWeightSum(mTabs.size());

		for (final Tab tab : mTabs)
		{
			TextView button = new RobotoTextView(getContext());
			if (Helper.isNullOrWhitespace(tab.icon))
			{
				button.setText(tab.title.toUpperCase());

				// A positive fontColorResId overrides the default font color; zero or a negative
				// value falls back to getTextColor.
				if (tab.fontColorResId > 0)
				{
					button.setTextColor(getResources().getColor(tab.fontColorResId));
				}
				else
				{
					button.setTextColor(getTextColor());
				}
			}
			else
			{
				int fontColor = getTextColor();
				if (tab.fontColorResId > 0)
				{
					fontColor = getResources().getColor(tab.fontColorResId);
				}

				// The icon takes the font color unless iconColorResId is positive.
				int iconColor = fontColor;
				if (tab.iconColorResId > 0)
				{
					iconColor = getResources().getColor(tab.iconColorResId);
				}
				Spannable iconWithTitle = Helper.getSpannableIconString(tab.icon, " " + tab.title.toUpperCase(), getContext());
				// Character 0 is colored with iconColor and the rest of the string, from index 1
				// to the end, with fontColor.
				iconWithTitle.setSpan(new ForegroundColorSpan(iconColor), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				iconWithTitle.setSpan(new ForegroundColorSpan(fontColor), 1, iconWithTitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				button.setText(iconWithTitle);
			}

			// The tag lets the shared click handler recover which Tab was pressed.
			button.setTag(tab);
			tab.button = button;
			button.setTextSize(14.0F);
			button.setBackgroundResource(R.drawable.tab_button);
			MarginLayoutParams params = new MarginLayoutParams(
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
			button.setLayoutParams(params);
			button.setPadding(Helper.getPixelsFromDp(10), Helper.getPixelsFromDp(10), Helper.getPixelsFromDp(10), Helper.getPixelsFromDp(10));
			button.setMinHeight(0);
			button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					Tab tab = (Tab)v.getTag();
					// With selection disabled the active tab stays as it was, but the clicked
					// listener below still fires.
					if(mIsSelectable && tab.isSelectable)
					{
						setActiveTab(tab);
						if(mTabChangedListener != null)
						{
							mTabChangedListener.onTabChangedTo(tab);
						}
					}

					if(mTabClickedListener != null)
					{
						mTabClickedListener.onTabClicked(tab);
					}
				}
			});
			mContainer.addView(button);

			// Compares with equals against the last list element, so no separator follows the last
			// tab or any tab equal to it.
			if(!mTabs.get(mTabs.size()-1).equals(tab))
			{
				View separator = new View(getContext());
				separator.setBackgroundResource(R.drawable.stream_category_seperator);
				MarginLayoutParams seperatorParams = new MarginLayoutParams(
						new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
				seperatorParams.setMargins(0, Helper.getPixelsFromDp(10), 0, Helper.getPixelsFromDp(10)); // left, top, right, bottom
				separator.setLayoutParams(seperatorParams);
				mContainer.addView(separator);
			}
		}
	}

	public void setSelectable(boolean isSelectable)
	{
		mIsSelectable = isSelectable;
	}

	public void setTabChangedListener(OnTabChangedListener<T> tabChangedListener)
	{
		mTabChangedListener = tabChangedListener;
	}

	public void setTabClickedListener(OnTabClickedListener<T> tabClickedListener)
	{
		mTabClickedListener = tabClickedListener;
	}

	public interface OnTabChangedListener<T>
	{
		void onTabChangedTo(Tab<T> tab);
	}

	public interface OnTabClickedListener<T>
	{
		void onTabClicked(Tab<T> tab);
	}
}
