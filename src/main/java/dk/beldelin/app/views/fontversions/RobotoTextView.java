/*
 * Text view that applies a Roboto typeface chosen by Font, either read from the robotoFont
 * attribute at inflation or set later through setFont.
 */
package dk.beldelin.app.views.fontversions;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.misc.Font;

public class RobotoTextView extends TextView
{
	/**
	 * A view built in code has no attributes, so createFont falls back to Regular.
	 */
	public RobotoTextView(Context context) {
		super(context);
		
		createFont(context, null);
	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		createFont(context, attrs);
	}
	
	public void createFont(Context context, AttributeSet attrs) {
		Font newFont = Font.Regular;
		
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);
			
			try {
				int fontInt = array.getInt(R.styleable.RobotoTextView_robotoFont, 0);
				// The attribute value is an ordinal into Font. An out-of-range index throws, is
				// caught, and Regular is kept.
				newFont = Font.values()[fontInt];
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				array.recycle();
			}
		}
		
		switch(newFont) {
			case Regular:
				setTypeface(Helper.getRobotoRegular(getContext()));
				break;
			case Medium:
				setTypeface(Helper.getRobotoMedium(getContext()));
				break;
			default:
				setTypeface(Helper.getRobotoLight(getContext()));
				break;
		}
	}
	/**
	 * Uses the same mapping as createFont: Regular and Medium get their own faces, and every other
	 * Font value gets Light. A null font throws when the switch runs.
	 */
	public void setFont(Font font) {
		switch(font) {
			case Regular:
				setTypeface(Helper.getRobotoRegular(getContext()));
				break;
			case Medium:
				setTypeface(Helper.getRobotoMedium(getContext()));
				break;
			default:
				setTypeface(Helper.getRobotoLight(getContext()));
				break;
		}
	}
}
