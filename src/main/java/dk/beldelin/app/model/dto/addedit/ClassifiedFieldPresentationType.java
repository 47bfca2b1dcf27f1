package dk.beldelin.app.model.dto.addedit;

/**
 * Wraps the integer PresentationType code read from JSON, with no range check.
 */
public class ClassifiedFieldPresentationType {
    public int type;

    public ClassifiedFieldPresentationType(int type) {
        this.type = type;
    }
}
