/*
 * Looks up the views of a click-card layout once, so callers can fill them without repeated
 * findViewById calls. The six content views (logo, image, advertiser, headline, caption and action
 * button) share the one click listener. A listener that must tell them apart has to check the
 * clicked view's id. The container and loading views get no listener.
 */
package dk.beldelin.app.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dk.beldelin.app.R;
import dk.beldelin.app.views.AsyncImageView;

public class ClickCardViewHolder
{
    public View container;
    public View loading;
    public AsyncImageView logoImageView;
    public AsyncImageView imageView;
    public TextView textAdvertiser;
    public TextView textHeadline;
    public TextView textCaption;
    public Button buttonAction;

    public ClickCardViewHolder(View rootView, View.OnClickListener clickListener)
    {
        this.container = rootView.findViewById(R.id.click_card_container);
        this.loading = rootView.findViewById(R.id.click_card_loading);

        // The layout must contain these ids with matching types: a missing id leaves null and the
        // setOnClickListener call throws, and a wrong type fails the cast.
        this.logoImageView = (AsyncImageView) rootView.findViewById(R.id.click_card_logo);
        this.logoImageView.setOnClickListener(clickListener);
        this.imageView = (AsyncImageView) rootView.findViewById(R.id.click_card_image);
        this.imageView.setOnClickListener(clickListener);
        this.textAdvertiser = (TextView) rootView.findViewById(R.id.click_card_advertiser);
        this.textAdvertiser.setOnClickListener(clickListener);
        this.textHeadline = (TextView) rootView.findViewById(R.id.click_card_headline);
        this.textHeadline.setOnClickListener(clickListener);
        this.textCaption = (TextView) rootView.findViewById(R.id.click_card_caption);
        this.textCaption.setOnClickListener(clickListener);
        this.buttonAction = (Button) rootView.findViewById(R.id.click_card_calltoaction);
        this.buttonAction.setOnClickListener(clickListener);
    }
}
