/*
 * Lets callers register state listeners, request a MainActivityState, and read the current one
 * back.
 */
package dk.beldelin.app.interfaces;

import dk.beldelin.app.enums.MainActivityState;

public interface IMainActivity {
    void addListener(IMainActivityStateChangeListener listener);
    void removeListener(IMainActivityStateChangeListener listener);
    void requestState(MainActivityState state);
    MainActivityState getState();
}
