/*
 * Edit text that sets the Roboto Light typeface once from its inflation constructor through the
 * public createFont method.
 */
package dk.beldelin.app.views.fontversions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import dk.beldelin.app.helpers.Helper;

public class RobotoEditText extends EditText
{
	public RobotoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		createFont();
	}
	public void createFont() {
		setTypeface(Helper.getRobotoLight(getContext()));
	}
}
