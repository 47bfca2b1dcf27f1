/*
 * Three subscription states for a live event, each given an integer.
 */
package dk.beldelin.app.enums;

public enum LiveEventSubscriptionState {

    Default(0),
    Subscribed(1),
    Unsubscribed(2);

    private LiveEventSubscriptionState(int value) {
    }

}
