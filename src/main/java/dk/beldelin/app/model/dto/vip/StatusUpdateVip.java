/*
 * Bundles a StatusUpdate with viewer-specific data: whether the viewer liked it or is subscribed,
 * the last-seen time and the comment banner interval.
 */
package dk.beldelin.app.model.dto.vip;

public class StatusUpdateVip {
    public StatusUpdate statusUpdate;
    public boolean alreadyLiked;
    public boolean isSubscribed;
    public long lastSeen;
    public int commentBannerInterval;

    public StatusUpdateVip(StatusUpdate statusUpdate, boolean alreadyLiked, boolean isSubscribed, long lastSeen, int commentBannerInterval) {
        this.statusUpdate = statusUpdate;
        this.alreadyLiked = alreadyLiked;
        this.isSubscribed = isSubscribed;
        this.lastSeen = lastSeen;
        this.commentBannerInterval = commentBannerInterval;
    }
}
