/*
 * List whose registered view moves at half the scroll speed, producing a parallax effect. After
 * the base class has dispatched its scroll events, each onScroll reads how far the view is clipped
 * off the top and shifts it down by half that amount.
 */
package dk.beldelin.app.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class BeldelinParallaxListView extends BeldelinListView
{
    public View viewToParallax;
    public int lastTopValueAssigned = 0;

    public BeldelinParallaxListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (viewToParallax != null)
        {
            Rect bounds = new Rect();
            viewToParallax.getLocalVisibleRect(bounds);

            // Skips setY when the visible top has not changed since the last assignment.
            if (lastTopValueAssigned != bounds.top)
            {
                lastTopValueAssigned = bounds.top;

                // The halving is integer division before widening to float, so a clipped top of
                // 101 pixels sets Y to 50.
                float halfyTop = Math.abs(bounds.top) / 2;

                viewToParallax.setY(halfyTop);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        super.onScrollStateChanged(view, scrollState);
    }

    public void setParallaxedView(View view)
    {
        viewToParallax = view;
    }
}
