package dk.beldelin.app.model.local.ui;

import android.net.Uri;

/**
 * The constructor sets only the state; pictureContent stays null until it is assigned.
 */
public class CommentStateInfo {

    public CommentState commentState;
    public Uri pictureContent; // contentUri to upload

    public CommentStateInfo(CommentState commentState) {
        this.commentState = commentState;
    }
}
