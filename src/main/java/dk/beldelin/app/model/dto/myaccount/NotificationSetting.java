/*
 * Describes one notification type: its integer type code, the NotificationGroup it belongs to, a
 * description and three independent flags for push, email and toast delivery.
 */
package dk.beldelin.app.model.dto.myaccount;

public class NotificationSetting {
    public int notificationType;
    /**
     * Stored by reference and not checked for null.
     */
    public NotificationGroup notificationGroup;
    public String description;
    /**
     * The three flags are plain booleans, so any combination, including all false, can be stored.
     */
    public boolean triggersPush;
    public boolean triggersEmail;
    public boolean triggersToast;

    public NotificationSetting(int notificationType, NotificationGroup notificationGroup, String description, boolean triggersPush, boolean triggersEmail, boolean triggersToast) {
        this.notificationType = notificationType;
        this.notificationGroup = notificationGroup;
        this.description = description;
        this.triggersPush = triggersPush;
        this.triggersEmail = triggersEmail;
        this.triggersToast = triggersToast;
    }
}
