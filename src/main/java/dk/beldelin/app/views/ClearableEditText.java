/*
 * EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * non-blank text, and empties the field when that icon is tapped. It registers itself as its own
 * touch and focus listener. The overridden setOnTouchListener and setOnFocusChangeListener only
 * store outside listeners, which are called after this view's own handling, so the icon logic
 * stays in place.
 */
package dk.beldelin.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.views.fontversions.RobotoEditText;

public class ClearableEditText extends RobotoEditText implements View.OnTouchListener, View.OnFocusChangeListener
{
	public Listener listener;
	public Drawable clearIcon;
	public OnTouchListener touchListener;
	public OnFocusChangeListener focusChangeListener;

	public ClearableEditText(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);

		setIcon(R.drawable.ic_clear_white_24dp);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus)
		{
			setClearIconVisible(!Helper.isNullOrWhitespace(getText().toString()));
		}
		else
		{
			setClearIconVisible(false);
		}

		if (focusChangeListener != null)
		{
			focusChangeListener.onFocusChange(v, hasFocus);
		}
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// A text change made while the field is unfocused, such as one made from code, leaves the
		// icon hidden.
		if (isFocused())
		{
			setClearIconVisible(!Helper.isNullOrWhitespace(getText().toString()));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (getCompoundDrawables()[2] != null)
		{
			// The hit area runs from the icon's left edge to the view's right edge: in a 300-pixel
			// view with 16 pixels of right padding and a 24-pixel icon, any x above 260 counts.
			boolean tappedX = event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth();
			if (tappedX)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					setText("");

					if (listener != null)
					{
						listener.onClearText();
					}
				}
				// Every event in the icon area is consumed, so the outside touch listener never
				// sees it; the text is cleared only on ACTION_UP.
				return true;
			}
		}

		if (touchListener != null)
		{
			return touchListener.onTouch(v, event);
		}

		return false;
	}

	public void setClearIconVisible(boolean visible)
	{
		Drawable x = (visible) ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0],
							 getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
	}

	public void setIcon(int iconId)
	{
		// A right drawable set in XML takes precedence over iconId. Bounds are set because
		// setCompoundDrawables uses the drawable's existing bounds.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null)
		{
			clearIcon = getResources().getDrawable(iconId);
		}
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

		setClearIconVisible(false);
		// Calls the super versions because the overrides in this class only store outside
		// listeners.
		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener)
	{
		this.focusChangeListener = focusChangeListener;
	}

	@Override
	public void setOnTouchListener(OnTouchListener touchListener)
	{
		this.touchListener = touchListener;
	}

	public interface Listener
	{
		void onClearText();
	}
}
