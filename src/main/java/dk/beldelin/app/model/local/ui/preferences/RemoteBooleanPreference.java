/*
 * A toggle preference backed by a NotificationSetting object instead of SharedPreferences. Both
 * overrides ignore the Context and the empty inherited key. They read or write triggersEmail or
 * triggersPush, picked by notificationDeliveryType. Changes stay in that in-memory object.
 */
package dk.beldelin.app.model.local.ui.preferences;

import android.content.Context;

import dk.beldelin.app.model.dto.myaccount.NotificationSetting;

public class RemoteBooleanPreference extends BooleanPreference {

    public NotificationSetting notificationSetting;
    public NotificationDeliveryType notificationDeliveryType;

    public RemoteBooleanPreference(String title, PreferenceCategory category, int tag, NotificationSetting notificationSetting, NotificationDeliveryType notificationDeliveryType) {

        super(title, category, tag, "", false);    // key and defaultValue not used

        this.notificationSetting = notificationSetting;
        this.notificationDeliveryType = notificationDeliveryType;
    }

    @Override
    public boolean getValue(Context context) {

        switch (notificationDeliveryType) {

            case Email:
                return notificationSetting.triggersEmail;

            case Push:
                return notificationSetting.triggersPush;
        }

        // Reached only if the delivery type matches neither case; a null delivery type makes the
        // switch throw a NullPointerException instead.
        return false;
    }

    @Override
    public void setValue(Context context, boolean value) {

        // Same mapping as getValue; if neither case matches, nothing is changed.
        switch (notificationDeliveryType) {

            case Email:
                notificationSetting.triggersEmail = value;
                break;

            case Push:
                notificationSetting.triggersPush = value;
                break;
        }
    }
}
