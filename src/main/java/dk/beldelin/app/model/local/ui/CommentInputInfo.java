/*
 * Bundles a CommentType with a SubscriptionInfo so both travel together as one value; the
 * constructor stores both references as given.
 */
package dk.beldelin.app.model.local.ui;

import dk.beldelin.app.model.dto.vip.CommentType;

public class CommentInputInfo {

    public CommentType commentType;
    public SubscriptionInfo subscriptionInfo;

    public CommentInputInfo(CommentType commentType, SubscriptionInfo subscriptionInfo) {
        this.commentType = commentType;
        this.subscriptionInfo = subscriptionInfo;
    }
}
