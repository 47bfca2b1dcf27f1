package dk.beldelin.app.model.local.ui.preferences;

/**
 * Tells toggle preferences from button preferences; BooleanPreference always passes Boolean.
 */
public enum PreferenceType {

    Boolean,
    Button
}
