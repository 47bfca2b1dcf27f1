/*
 * Bundles a Classified with viewer-specific data: whether the viewer is subscribed, the share link
 * and the comment banner interval, all passed in ready-made.
 */
package dk.beldelin.app.model.dto.vip;

public class ClassifiedVip {
    public boolean isSubscribed;
    public Classified classified;
    public String shareUrl;
    public int commentBannerInterval;

    public ClassifiedVip(boolean isSubscribed, Classified classified, String shareUrl, int commentBannerInterval) {

        this.isSubscribed = isSubscribed;
        this.classified = classified;
        this.shareUrl = shareUrl;
        this.commentBannerInterval = commentBannerInterval;
    }
}
