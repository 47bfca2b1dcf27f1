/*
 * Wraps an integer image type code in its own class.
 */
package dk.beldelin.app.model.dto.addedit;

public class ImageType {
    public int type;

    public ImageType(int type) {
        this.type = type;
    }
}
