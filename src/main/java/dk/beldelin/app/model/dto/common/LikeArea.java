/*
 * Holds a single integer area value in a public mutable field.
 */
package dk.beldelin.app.model.dto.common;

public class LikeArea {
    public int area;

    public LikeArea(int area) {
        this.area = area;
    }
}
