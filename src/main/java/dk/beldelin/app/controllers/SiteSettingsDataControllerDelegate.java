package dk.beldelin.app.controllers;

/**
 * Provides a way to distribute the state of the Site Settings Controller
 *
 */
public interface SiteSettingsDataControllerDelegate {

    /**
     * At most one of these two is called for each delegate registration.
     */
    void onSiteSettingsReady();

    void onSiteSettingsFailed();
}
