/*
 * Radio button that sets the Roboto Light typeface right after inflation; createFont is final, so
 * subclasses cannot change that step.
 */
package dk.beldelin.app.views.fontversions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import dk.beldelin.app.helpers.Helper;

public class RobotoRadioButton extends RadioButton
{

	public RobotoRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		createFont();
	}
	
	public final void createFont() {
		setTypeface(Helper.getRobotoLight(getContext()));
	}
}
