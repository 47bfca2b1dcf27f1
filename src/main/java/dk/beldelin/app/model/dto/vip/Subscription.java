/*
 * Holds only whether a subscription is active.
 */
package dk.beldelin.app.model.dto.vip;

public class Subscription {
    public boolean active;

    public Subscription(int userId, int type, int itemId, boolean active) {
        this.active = active;
    }
}
