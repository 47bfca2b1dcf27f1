/*
 * Callback pair notified with the new MainActivityState or the newly active SiteSetting.
 */
package dk.beldelin.app.interfaces;

import dk.beldelin.app.enums.MainActivityState;
import dk.beldelin.app.model.dto.common.SiteSetting;

public interface IMainActivityStateChangeListener {
    void stateChanged(MainActivityState state);
    void siteChanged(SiteSetting activeSite);
}
