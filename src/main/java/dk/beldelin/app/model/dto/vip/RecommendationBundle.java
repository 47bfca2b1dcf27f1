/*
 * Groups a titled list of SimpleStreamItem entries and holds both exactly as the caller passes
 * them.
 */
package dk.beldelin.app.model.dto.vip;

import dk.beldelin.app.model.dto.stream.SimpleStreamItem;

import java.util.List;

public class RecommendationBundle {
    public String title;
    public List<SimpleStreamItem> items;

    public RecommendationBundle(String title, List<SimpleStreamItem> items) {
        this.title = title;
        this.items = items;
    }
}
