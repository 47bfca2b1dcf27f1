/*
 * SwipeRefreshLayout that leaves horizontal gestures to its children. On ACTION_DOWN it records
 * the x position and clears mDeclined. Once a move drifts sideways further than the system touch
 * slop, it stops intercepting for the rest of that gesture, so a horizontal swipe inside is not
 * taken as a refresh pull.
 */
package dk.beldelin.app.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class BeldelinPullToRefreshLayout extends SwipeRefreshLayout
{
	public int mTouchSlop;
	public float mPrevX;

	public boolean mDeclined;

	public BeldelinPullToRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mPrevX = MotionEvent.obtain(event).getX();

				mDeclined = false; // New action
				break;
			case MotionEvent.ACTION_MOVE:
				final float eventX = event.getX();
				float xDiff = Math.abs(eventX - mPrevX);

				// Once set, mDeclined keeps declining even if the finger returns within the slop,
				// until the next ACTION_DOWN.
				if (mDeclined || xDiff > mTouchSlop)
				{
					mDeclined = true;
					return false;
				}
		}

		return super.onInterceptTouchEvent(event);
	}
}
