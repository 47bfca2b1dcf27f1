/*
 * Pairs the list of notification settings with the list of email settings. Both lists are stored
 * by reference as passed, so a null argument leaves that field null.
 */
package dk.beldelin.app.model.dto.myaccount;

import java.util.List;

public class NotificationSettings {
    public List<NotificationSetting> notificationSettings;
    public List<EmailSetting> emailSettings;

    public NotificationSettings(List<NotificationSetting> notificationSettings, List<EmailSetting> emailSettings) {
        this.notificationSettings = notificationSettings;
        this.emailSettings = emailSettings;
    }
}
