/*
 * Wraps a Video together with its stream and share URLs, the viewer's subscription flag and a
 * comment banner interval, all stored by the constructor as given.
 */
package dk.beldelin.app.model.dto.vip;

public class VideoVip {

    public String streamUrl;
    public String shareUrl;
    public boolean isSubscribed;
    public Video video;
    public int commentBannerInterval;

    public VideoVip(String streamUrl, String shareUrl, boolean isSubscribed, Video video, int commentBannerInterval) {
        this.streamUrl = streamUrl;
        this.shareUrl = shareUrl;
        this.isSubscribed = isSubscribed;
        this.video = video;
        this.commentBannerInterval = commentBannerInterval;
    }
}
