/*
 * A toggle preference backed by an EmailSetting's enabled flag; both overrides ignore the Context
 * and the empty inherited key, and read or write that field directly.
 */
package dk.beldelin.app.model.local.ui.preferences;

import android.content.Context;

import dk.beldelin.app.model.dto.myaccount.EmailSetting;

public class RemoteEmailBooleanPreference extends BooleanPreference {

    public EmailSetting emailSetting;

    public RemoteEmailBooleanPreference(String title, PreferenceCategory category, int tag, EmailSetting emailSetting) {

        super(title, category, tag, "", false);    // key and defaultValue not used

        this.emailSetting = emailSetting;
    }

    @Override
    public boolean getValue(Context context) {

        // Not looked up in SharedPreferences, so the inherited defaultValue never applies.
        return emailSetting.enabled;
    }

    @Override
    public void setValue(Context context, boolean value) {
        emailSetting.enabled = value;
    }
}
