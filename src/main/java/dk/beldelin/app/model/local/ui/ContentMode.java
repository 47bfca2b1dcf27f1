package dk.beldelin.app.model.local.ui;

// the add edit content views - either to edit or to create a classified or a wanted

public enum ContentMode {

    /**
     * Reordering the constants changes ordinal() and the order of values().
     */
    Edit,
    Create
}
