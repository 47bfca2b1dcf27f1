/*
 * Groups a user's profile with lists of that user's content items by kind (forum topics, videos,
 * photo albums, classifieds and galleries), a follow flag and a picture URL. The constructor
 * stores each list reference as given, without copying it or checking it for null.
 */
package dk.beldelin.app.model.dto.vip;

import dk.beldelin.app.model.dto.stream.SimpleStreamItem;

import java.util.List;

public class UserVip {

    public List<SimpleStreamItem> forumTopics;
    public List<SimpleStreamItem> videos;
    public List<SimpleStreamItem> photoAlbums;
    public List<SimpleStreamItem> classifieds;
    public List<SimpleStreamItem> galleries;
    public boolean isFollowing;
    public String pictureUrl;
    public User user;

    public UserVip(List<SimpleStreamItem> forumTopics, List<SimpleStreamItem> videos, List<SimpleStreamItem> photoAlbums, List<SimpleStreamItem> classifieds, List<SimpleStreamItem> galleries, boolean isFollowing, String pictureUrl, User user) {
        this.forumTopics = forumTopics;
        this.videos = videos;
        this.photoAlbums = photoAlbums;
        this.classifieds = classifieds;
        this.galleries = galleries;
        this.isFollowing = isFollowing;
        this.pictureUrl = pictureUrl;
        this.user = user;
    }
}
