/*
 * Pairs a RecommendationType with the id of the item it applies to; the constructor stores both as
 * given.
 */
package dk.beldelin.app.model.local.ui;

import dk.beldelin.app.model.dto.vip.RecommendationType;

public class RecommendationInfo {

    public RecommendationType recommendationType;
    public int itemId;

    public RecommendationInfo(RecommendationType recommendationType, int itemId) {
        this.recommendationType = recommendationType;
        this.itemId = itemId;
    }
}
