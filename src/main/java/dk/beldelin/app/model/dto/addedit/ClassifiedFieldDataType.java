/*
 * Wraps the integer DataType code of a classified field definition.
 */
package dk.beldelin.app.model.dto.addedit;

public class ClassifiedFieldDataType {
    public int type;

    public ClassifiedFieldDataType(int type) {
        this.type = type;
    }
}
