/*
 * Toolbar that slides vertically by animating its Y position between two integer values over 250
 * ms. startAnimation cancels any running animator before building a new one, so only the latest
 * movement drives setY. The animating flag is set by this class's own listener callbacks and is
 * true from an animation's start until its end.
 */
package dk.beldelin.app.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class HideableToolbar extends Toolbar implements Animator.AnimatorListener {

    public ValueAnimator mAnimator;
    public boolean animating = false;

    public BeldelinListView.ScrollDirection animationDirection = BeldelinListView.ScrollDirection.Up;

    public HideableToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * start and end are Y positions and interpolator is an interpolator resource id; for example,
     * startAnimation(0, -120, id) moves the toolbar from y 0 to y -120 in 250 ms.
     */
    public final void startAnimation(int start, int end, int interpolator) {
        if (mAnimator != null) {
            // A cancelled ValueAnimator also calls onAnimationEnd, so animating briefly becomes
            // false before the new animator's start sets it true again.
            mAnimator.cancel();
        }

        mAnimator = ValueAnimator.ofInt(start, end);

        Interpolator interpolateRes = AnimationUtils.loadInterpolator(getContext(), interpolator);
        mAnimator.setInterpolator(interpolateRes);

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                // Each frame moves the toolbar directly with setY instead of changing its layout,
                // so surrounding views are not laid out again.
                setY(val);
            }
        });

        mAnimator.addListener(this);
        mAnimator.setDuration(250);
        mAnimator.start();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        animating = false;
    }

    @Override
    public void onAnimationCancel(Animator animator) { }

    @Override
    public void onAnimationRepeat(Animator animator) { }
}
