/*
 * Holds the result of an accept/reject vote: whether the viewer has already voted, plus the
 * current accept and reject point totals.
 */
package dk.beldelin.app.model.dto.vip;

public class AcceptRejectData {
    public boolean alreadyAcceptedRejected;
    public int acceptPoints;
    public int rejectPoints;

    public AcceptRejectData(boolean alreadyAcceptedRejected, int acceptPoints, int rejectPoints, boolean accepted) {
        this.alreadyAcceptedRejected = alreadyAcceptedRejected;
        this.acceptPoints = acceptPoints;
        this.rejectPoints = rejectPoints;
    }
}
