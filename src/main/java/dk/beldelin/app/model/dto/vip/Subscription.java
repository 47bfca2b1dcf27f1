package dk.beldelin.app.model.dto.vip;

/**
 * A subscription reduced to whether it is currently active.
 */
public class Subscription {
    public boolean active;

    public Subscription(int type, int price, int payment, boolean active) {
        this.active = active;
    }
}
