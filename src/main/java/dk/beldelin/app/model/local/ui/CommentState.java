package dk.beldelin.app.model.local.ui;

/**
 * The six states that a CommentStateInfo can carry for comment input.
 */
public enum CommentState {

    Ready,
    Normal,
    Sending,
    Editing,
    PictureUploading,
    Banner
}
