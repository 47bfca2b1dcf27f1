/*
 * Declares a single accessor through which implementers supply a SiteSetting.
 */
package dk.beldelin.app.interfaces;

import dk.beldelin.app.model.dto.common.SiteSetting;

public interface IBannerData {
    SiteSetting getSiteSetting();
}
