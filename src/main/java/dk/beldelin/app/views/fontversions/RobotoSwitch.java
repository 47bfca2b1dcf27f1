/*
 * SwitchCompat that sets the Roboto Light typeface right after inflation through its final
 * createFont method.
 */
package dk.beldelin.app.views.fontversions;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import dk.beldelin.app.helpers.Helper;

public class RobotoSwitch extends SwitchCompat
{
	public RobotoSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		createFont();
	}
	
	public final void createFont() {
		setTypeface(Helper.getRobotoLight(getContext()));
	}
}
