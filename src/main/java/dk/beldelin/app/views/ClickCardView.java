/*
 * Loads a custom-template native ad for one site, fills a card layout with the ad's images and
 * texts, and passes taps and impressions back to the ad. The constructor inflates the layout,
 * makes this card the visibility listener of its OnVisibleFrameLayout base and calls refresh,
 * whose load callback stores the ad and fills the view holder. Impressions rest on two fields: ad,
 * set when an ad loads, and visible, set by scroll-driven visibility changes. Whichever of "ad
 * loaded" and "card came into view" happens second triggers recordImpression, which reports at
 * most once per loaded ad.
 */
package dk.beldelin.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import dk.beldelin.app.R;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.viewholders.ClickCardViewHolder;

public class ClickCardView extends OnVisibleFrameLayout
        implements OnVisibleFrameLayout.VisibilityChangedListener, View.OnClickListener {

    public static final String TAG = ClickCardView.class.getSimpleName();
    public SiteSetting siteSetting;
    public ClickCardViewHolder viewHolder;
    public NativeCustomTemplateAd ad;

    public boolean impressionRecorded = false;
    public boolean visible = false;

    public ClickCardView(Context context, LayoutInflater layoutInflater, SiteSetting siteSetting) {
        super(context);
        this.siteSetting = siteSetting;

        // Setup view container to add to superclass
        View view = layoutInflater.inflate(R.layout.view_click_card, null);
        // The holder is given this card, which implements View.OnClickListener and maps tapped
        // views to ad assets in onClick.
        this.viewHolder = new ClickCardViewHolder(view, this);

        // Register for visibility-state changes
        setVisibilityChangedListener(this);
        addView(view);

        // Fetsch and populate the view
        refresh();
    }

    /**
     * Fetch content and populate view
     */
    public void refresh() {
        // The ad unit path ends with the site's siteNameClean plus "_click_card"; for
        // siteNameClean "news" the last segment is "news_click_card".
        String adUnitId = "/YOUR_NETWORK_CODE/" + this.siteSetting.siteNameClean + "_click_card";

        AdLoader.Builder builder =
                new AdLoader.Builder(getContext(), adUnitId);

        builder.forCustomTemplateAd("10124210",
                new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                    @Override
                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd nativeCustomTemplateAd) {
                        ClickCardView.this.ad = nativeCustomTemplateAd;
                        // Reset so that an ad fetched by a later refresh gets its own impression
                        // instead of inheriting the previous ad's flag.
                        ClickCardView.this.impressionRecorded = false;

                        // Asset names read here must match those passed to performClick in
                        // onClick, or clicks and content refer to different assets.
                        NativeAd.Image logo = ad.getImage("Logo");
                        NativeAd.Image image = ad.getImage("Image");

                        String logoUrl = logo.getUri().toString();
                        String imageUrl = image.getUri().toString();

                        CharSequence headline = ad.getText("Headline");
                        CharSequence caption = ad.getText("Caption");
                        CharSequence advertiser = ad.getText("Advertiser");
                        CharSequence callToAction = ad.getText("CallToAction");

                        viewHolder.logoImageView.setImage(logoUrl);
                        viewHolder.imageView.setImage(imageUrl, true);
                        viewHolder.textAdvertiser.setText(advertiser);
                        viewHolder.textHeadline.setText(headline);
                        viewHolder.textCaption.setText(caption);
                        viewHolder.buttonAction.setText(callToAction);
                        // The loading indicator is swapped for the filled container only after
                        // every field is set.
                        viewHolder.loading.setVisibility(View.GONE);
                        viewHolder.container.setVisibility(View.VISIBLE);

                        // If the card was already on screen before the ad arrived,
                        // onVisibilityChanged will not fire again until it leaves and returns, so
                        // the impression is recorded here.
                        if (visible) {
                            recordImpression();
                        }
                    }
                }, null

        ).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On failure only the loading indicator is hidden; ad keeps its previous
                        // value, so with no earlier ad, clicks and impressions stay disabled.
                        viewHolder.loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                }

        ).withNativeAdOptions(new NativeAdOptions.Builder().setRequestMultipleImages(true).build());

        AdLoader adLoader = builder.build();

        adLoader.loadAd(new PublisherAdRequest.Builder().build());
    }

    @Override
    public void onClick(View view) {
        // Taps before any ad has loaded are ignored.
        if (ad == null) {
            return;
        }
        String assetName = null;

        // View ids not listed leave assetName null, so no click is reported for them.
        switch (view.getId()) {
            case R.id.click_card_logo:
                assetName = "Logo";
                break;
            case R.id.click_card_image:
                assetName = "Image";
                break;
            case R.id.click_card_headline:
                assetName = "Headline";
                break;
            case R.id.click_card_caption:
                assetName = "Caption";
                break;
            case R.id.click_card_advertiser:
                assetName = "Advertiser";
                break;
            case R.id.click_card_calltoaction:
                assetName = "CallToAction";
                break;
        }

        if (assetName != null) {
            ad.performClick(assetName);
        }
    }

    /**
     * Records a call to the recordImpression() method on the ad.
     */
    public final void recordImpression() {
        // Does nothing until an ad has loaded, and reports each ad's impression once.
        if (ad != null && !impressionRecorded) {
            ad.recordImpression();
            impressionRecorded = true;
        }
    }

    /**
     * Called when scrolling has made the view visible
     *
     * @param visible is true if the view is visible
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only a hidden-to-visible change records an impression, so the ad's impression is
        // reported the first time the card comes into view.
        if (visible && this.visible == false) {
            recordImpression();
        }

        // Stored on every call so the next call and the load callback see the current state.
        this.visible = visible;
    }
}
