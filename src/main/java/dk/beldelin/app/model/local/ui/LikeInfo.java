/*
 * Carries the data for a like action: the item id, its LikeArea, and whether the item was already
 * liked.
 */
package dk.beldelin.app.model.local.ui;

import dk.beldelin.app.model.dto.common.LikeArea;

public class LikeInfo {

    public boolean alreadyLiked;
    public int itemId;
    public LikeArea likeArea;

    public LikeInfo(boolean alreadyLiked, int itemId, LikeArea likeArea) {
        this.alreadyLiked = alreadyLiked;
        this.itemId = itemId;
        this.likeArea = likeArea;
    }
}
