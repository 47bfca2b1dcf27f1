/*
 * Lists the four states the main activity can be in.
 */
package dk.beldelin.app.enums;

public enum MainActivityState {
    Streams,
    PrivateMessages,
    Notifications,
    GroupNotifications
}
