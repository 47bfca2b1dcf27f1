/*
 * Holds one email setting: a description, an integer mail-type code and whether that mail is
 * enabled.
 */
package dk.beldelin.app.model.dto.myaccount;

public class EmailSetting {
    public String description;
    public int serviceMailType;
    public boolean enabled;

    public EmailSetting(String description, int serviceMailType, boolean enabled) {
        this.description = description;
        this.serviceMailType = serviceMailType;
        this.enabled = enabled;
    }
}
