/*
 * Bundles a Gallery with viewer-specific state: share link, subscription, whether the viewer has
 * already accepted/rejected it or rated it, remaining votes, rating and the comment banner
 * interval. All values are passed in ready-made by the caller.
 */
package dk.beldelin.app.model.dto.vip;

public class GalleryVip {
    public Gallery gallery;
    public String shareUrl;
    public boolean isSubscribed;
    public boolean alreadyAcceptedRejected;
    public boolean alreadyRated;
    public int remainingOutstandingVotes;
    public int rating;
    public int commentBannerInterval;

    public GalleryVip(Gallery gallery, String shareUrl, boolean isSubscribed, boolean alreadyAcceptedRejected, boolean alreadyVoted, boolean alreadyRated, int remainingOutstandingVotes, int rating, int commentBannerInterval) {
        this.gallery = gallery;
        this.shareUrl = shareUrl;
        this.isSubscribed = isSubscribed;
        this.alreadyAcceptedRejected = alreadyAcceptedRejected;
        this.alreadyRated = alreadyRated;
        this.remainingOutstandingVotes = remainingOutstandingVotes;
        this.rating = rating;
        this.commentBannerInterval = commentBannerInterval;
    }
}
