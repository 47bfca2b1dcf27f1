/*
 * Button that sets its Roboto typeface from the robotoFont attribute when inflated. Regular and
 * Medium each get their own face, and any other Font value gets Light.
 */
package dk.beldelin.app.views.fontversions;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.misc.Font;

public class RobotoButton extends Button
{
	public RobotoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Font newFont = Font.Regular;
		
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);
			
			try {
				int fontInt = array.getInt(R.styleable.RobotoTextView_robotoFont, 0);
				// The attribute integer is used as an ordinal into Font. An index outside
				// Font.values() throws, is caught below, and leaves Regular in place.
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

}
