/*
 * Holds a single flag telling whether the viewer is following.
 */
package dk.beldelin.app.model.dto.vip;

public class FollowState {
    public boolean isFollowing;

    public FollowState(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }
}
