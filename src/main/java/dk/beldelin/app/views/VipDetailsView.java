package dk.beldelin.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import dk.beldelin.app.R;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.views.fontversions.RobotoTextView;

/**
 * Details text of a VIP item. The text comes from a VipDetailsViewTextBuilder: collapsed (entries
 * joined inline, cut to a few lines) with a "read more" link, which switches to the expanded text
 * with one entry per line.
 */
public class VipDetailsView extends LinearLayout implements View.OnClickListener {

    public interface VipDetailsViewTextBuilder {
        /**
         * expanded is false for the collapsed text and true once "read more" has been tapped.
         */
        String buildDetailsText(boolean expanded, VipDetailsView view);
    }

    public static final int COLLAPSED_MAX_LINES = 3;

    public RobotoTextView mTextView;
    public RobotoTextView mReadMore;
    public VipDetailsViewTextBuilder mTextBuilder;
    public boolean mExpanded;

    public VipDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mTextView = new RobotoTextView(context);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mReadMore = new RobotoTextView(context);
        mReadMore.setText(R.string.vip_details_read_more);
        mReadMore.setTextColor(getResources().getColor(R.color.muted));
        mReadMore.setOnClickListener(this);
        mReadMore.setVisibility(GONE);
        addView(mReadMore, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Starts collapsed and builds the text at once, so call it when the builder's data is there.
     */
    public void setDetailsTextBuilder(VipDetailsViewTextBuilder textBuilder) {
        mTextBuilder = textBuilder;
        mExpanded = false;
        updateText();
    }

    /**
     * Appends "label: value" when include is set and the value is not blank; on its own line with
     * newLine, else joined inline to the entries before it.
     */
    public void appendLine(StringBuilder sb, String label, String value, boolean newLine, boolean include) {
        if (!include || Helper.isNullOrWhitespace(value)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(newLine ? "\n" : ", ");
        }
        sb.append(label).append(": ").append(value.trim());
    }

    @Override
    public void onClick(View v) {
        mExpanded = true;
        updateText();
    }

    public void updateText() {
        String text = mTextBuilder.buildDetailsText(mExpanded, this);
        mTextView.setText(text);
        if (mExpanded) {
            mTextView.setMaxLines(Integer.MAX_VALUE);
            mTextView.setEllipsize(null);
        } else {
            mTextView.setMaxLines(COLLAPSED_MAX_LINES);
            mTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
        mReadMore.setVisibility(!mExpanded && text.length() > 0 ? VISIBLE : GONE);
    }
}
