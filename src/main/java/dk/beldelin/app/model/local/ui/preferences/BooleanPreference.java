/*
 * A toggle preference kept in the app's default SharedPreferences under key.
 */
package dk.beldelin.app.model.local.ui.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BooleanPreference extends Preference {

    public String key;
    public boolean defaultValue;

    public BooleanPreference(String title, PreferenceCategory category, int tag, String key, boolean defaultValue) {
        super(title, category, PreferenceType.Boolean, tag);

        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * Returns defaultValue when no boolean has been stored under key yet.
     */
    public boolean getValue(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background.
     */
    public void setValue(Context context, boolean value) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        sp.edit().putBoolean(key, value).apply();
    }
}
