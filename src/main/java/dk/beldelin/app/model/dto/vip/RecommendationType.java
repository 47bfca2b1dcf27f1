/*
 * Wraps a raw integer recommendation type code without mapping or checking it.
 */
package dk.beldelin.app.model.dto.vip;

public class RecommendationType {
    public int type;

    public RecommendationType(int type) {
        this.type = type;
    }
}
