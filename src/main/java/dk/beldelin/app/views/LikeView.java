/*
 * Text view at 14sp showing a like label; setLiked switches between the "liked" string and color
 * and the "like" string with the muted color.
 */
package dk.beldelin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import dk.beldelin.app.R;
import dk.beldelin.app.views.fontversions.RobotoTextView;

public class LikeView extends RobotoTextView {
    public LikeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    public void setLiked(boolean liked) {
        if (liked) {
            this.setText(getResources().getString(R.string.stream_card_statusupdate_liked));
            this.setTextColor(getResources().getColor(R.color.liked));
        } else {
            this.setText(getResources().getString(R.string.stream_card_statusupdate_like));
            this.setTextColor(getResources().getColor(R.color.muted));
        }
    }
}
