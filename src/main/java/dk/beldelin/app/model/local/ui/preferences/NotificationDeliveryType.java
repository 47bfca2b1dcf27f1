/*
 * Chooses which NotificationSetting flag a RemoteBooleanPreference reads and writes.
 */
package dk.beldelin.app.model.local.ui.preferences;

public enum NotificationDeliveryType {

    Email,
    Push
}
