package dk.beldelin.app.helpers;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Screen size cache (filled by StreamListAdapter on first use) and background switching for views.
 */
public class ViewHelper
{
    public static int screenW;
    public static int screenH;

    /**
     * A drawableResId of 0 removes the background.
     */
    public static void setBackgroundForView(View view, int drawableResId)
    {
        ViewCompat.setBackground(view, drawableResId == 0 ? null : ContextCompat.getDrawable(view.getContext(), drawableResId));
    }
}
