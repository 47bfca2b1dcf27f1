/*
 * Carries how many votes the viewer has left after rating a gallery.
 */
package dk.beldelin.app.model.dto.vip;

public class GalleryRatingData {
    public int remainingOutstandingVotes;

    public GalleryRatingData(int rating, int remainingOutstandingVotes) {
        this.remainingOutstandingVotes = remainingOutstandingVotes;
    }
}
