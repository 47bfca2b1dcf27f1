/*
 * Wraps a single integer value as its own type for notification settings.
 */
package dk.beldelin.app.model.dto.myaccount;

public class NotificationGroup {
    public int value;

    public NotificationGroup(int value) {
        this.value = value;
    }
}
