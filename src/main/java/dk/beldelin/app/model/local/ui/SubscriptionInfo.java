/*
 * Holds an item id, whether it is subscribed to, and an integer subscription type; the constructor
 * stores all three unchanged.
 */
package dk.beldelin.app.model.local.ui;

public class SubscriptionInfo {

    public int itemId;
    public boolean isSubscribed;
    public int subscriptionType;

    public SubscriptionInfo(int itemId, boolean isSubscribed, int subscriptionType) {
        this.itemId = itemId;
        this.isSubscribed = isSubscribed;
        this.subscriptionType = subscriptionType;
    }
}
