package dk.beldelin.app.model.local.ui.preferences;

/**
 * An id and title that group the preferences pointing to it.
 */
public class PreferenceCategory {

    public int id;
    public String title;

    public PreferenceCategory(int id, String title) {
        this.id = id;
        this.title = title;
    }

}
