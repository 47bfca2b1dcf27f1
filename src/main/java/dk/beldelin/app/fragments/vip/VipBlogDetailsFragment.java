/*
 * Shows one blog entry: onDataReady casts its data to BlogVip and fills the title, a sponsored
 * label, the HTML body in a WebView, the creation date, a thousand-separated view count and an
 * optional banner. onCreateView must run first, because it looks up every view that onDataReady
 * writes to. The fragment also listens to touches on the WebView so it can filter the WebView's
 * gestures.
 */
package dk.beldelin.app.fragments.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.fragments.BaseVipFragment;
import dk.beldelin.app.helpers.DateHelper;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.vip.BlogVip;
import dk.beldelin.app.views.AsyncImageView;

public class VipBlogDetailsFragment extends BaseVipFragment implements View.OnTouchListener {
    public WebView mWebViewBody;
    public TextView mTextViewTitle;
    public TextView mTextViewSponsored;
    public AsyncImageView mImageViewBanner;
    public TextView textViewDate;
    public TextView textViewShownCount;

    public VipBlogDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip_blog_details, container, false);

        mTextViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        mWebViewBody = (WebView) view.findViewById(R.id.webViewBody);
        mTextViewSponsored = (TextView) view.findViewById(R.id.textViewSponsored);
        mWebViewBody.setOnTouchListener(this);
        mImageViewBanner = (AsyncImageView) view.findViewById(R.id.imageViewBanner);
        textViewDate = (TextView) view.findViewById(R.id.textViewDate);
        textViewShownCount = (TextView) view.findViewById(R.id.textViewShownCount);

        return view;
    }

    @Override
    public void onDataReady(Object data) {
        BlogVip blog = (BlogVip) data;

        mTextViewTitle.setText(blog.blog.title);
        // GONE rather than INVISIBLE, so an entry that is not sponsored leaves no empty space
        // where the label would be.
        mTextViewSponsored.setVisibility(blog.blog.sponsored ? View.VISIBLE : View.GONE);

        mWebViewBody.getSettings().setDefaultTextEncodingName("UTF-8");
        // The style block is put in front of the body so text uses a 14px Roboto face and images
        // shrink to the WebView's width instead of running past it.
        String styles = "<style>body{font-family:'Roboto';font-size:14px; max-width:100%;} img{max-width:100%;}</style>";
        // Loaded as it is, not as a URL, so '%' and '#' in the body stay text, and read as UTF-8.
        mWebViewBody.loadDataWithBaseURL(null, styles + blog.blog.body, "text/html", "UTF-8", null);

        textViewDate.setText(DateHelper.getDateFromTimestamp(blog.blog.createdDate));
        textViewShownCount.setText(getStringSafe(R.string.vip_shown_count, Helper.getNumberThousandSeparated(blog.blog.shownCount)));

        if (!Helper.isNullOrWhitespace(blog.blog.bannerPictureUrl)) {
            int width = Helper.getDisplayWidth(getActivity());

            // Banner is shown in a 16:9 ratio across the display width
            ViewGroup.LayoutParams imageLayout = mImageViewBanner.getLayoutParams();
            // Integer division runs before the multiply, so the height is rounded down: a 1080 px
            // display gives 1080 / 16 = 67, then 67 * 9 = 603 instead of 607.5.
            imageLayout.height = width / 16 * 9;
            imageLayout.width = width;
            mImageViewBanner.setLayoutParams(imageLayout);

            mImageViewBanner.setImage(blog.blog.bannerPictureUrl);
            mImageViewBanner.setVisibility(View.VISIBLE);
        }
        else
            mImageViewBanner.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the event, so move events never reach the WebView's own handling
        // while taps and other actions pass through; as a result the body does not scroll or drag
        // by itself.
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
