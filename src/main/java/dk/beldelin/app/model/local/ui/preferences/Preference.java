/*
 * A settings row: the constructor's title argument is stored as label, together with its category,
 * its type and an integer tag.
 */
package dk.beldelin.app.model.local.ui.preferences;

public class Preference {

    public String label;
    public PreferenceCategory category;
    public PreferenceType type;
    public int tag;

    public Preference(String title, PreferenceCategory category, PreferenceType type, int tag) {

        this.label = title;
        this.category = category;
        this.type = type;
        this.tag = tag;
    }
}
