/*
 * Bundles a PhotoAlbum with viewer-specific data: the subscription flag, share link and comment
 * banner interval, all supplied by the caller.
 */
package dk.beldelin.app.model.dto.vip;

public class PhotoAlbumVip {
    public boolean isSubscribed;
    public String shareUrl;
    public PhotoAlbum photoAlbum;
    public int commentBannerInterval;

    public PhotoAlbumVip(boolean isSubscribed, String shareUrl, PhotoAlbum photoAlbum, int commentBannerInterval) {

        this.isSubscribed = isSubscribed;
        this.shareUrl = shareUrl;
        this.photoAlbum = photoAlbum;
        this.commentBannerInterval = commentBannerInterval;
    }
}
