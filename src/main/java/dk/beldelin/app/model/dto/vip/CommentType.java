/*
 * Wraps an integer comment type code and maps it to a label naming the kind of content the comment
 * belongs to.
 */
package dk.beldelin.app.model.dto.vip;

public class CommentType {
    public int type;

    public CommentType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        String typeText;
        // Codes 0 through 6 each map to a label, with 0 giving Galleri; negative or larger codes
        // give an empty string.
        switch (type) {
            case 1:
                typeText = "Forum"; break;
            case 2:
                typeText = "FotoAlbum"; break;
            case 3:
                typeText = "Annonce"; break;
            case 4:
                typeText = "Video"; break;
            case 5:
                typeText = "StatusBesked"; break;
            case 6:
                typeText = "Blog"; break;
            case 0:
                typeText = "Galleri"; break;
            default:
                typeText = ""; break;
        }
        return typeText;
    }
}
