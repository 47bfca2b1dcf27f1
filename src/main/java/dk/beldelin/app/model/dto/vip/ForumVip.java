/*
 * Bundles a ForumTopic with viewer-specific data: the subscription flag, last-seen time, share
 * link and comment banner interval, all supplied by the caller.
 */
package dk.beldelin.app.model.dto.vip;

public class ForumVip {
    public ForumTopic forumTopic;
    public boolean isSubscribed;
    public long lastSeen;
    public String shareUrl;
    public int commentBannerInterval;

    public ForumVip(ForumTopic forumTopic, boolean isSubscribed, long lastSeen, String shareUrl, int commentBannerInterval) {

        this.forumTopic = forumTopic;
        this.isSubscribed = isSubscribed;
        this.lastSeen = lastSeen;
        this.shareUrl = shareUrl;
        this.commentBannerInterval = commentBannerInterval;
    }
}
