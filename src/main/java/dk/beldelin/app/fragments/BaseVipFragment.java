/*
 * A fragment base that holds one data object of type T and its site id, with the site's setting
 * looked up on first use and then cached. setData stores both values. If the fragment is already
 * added, setData passes the data to onDataReady; if not, the data just stays in mData.
 */
package dk.beldelin.app.fragments;

import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.model.dto.common.SiteSetting;

public abstract class BaseVipFragment<T> extends BaseFragment {

    // *********************************************************************
    // FIELDS
    // *********************************************************************

    public int mSiteId;
    public T mData;
    public SiteSetting siteSetting;

    // *********************************************************************
    // PUBLIC METHODS
    // *********************************************************************

    public SiteSetting getSiteSetting() {
        if (siteSetting == null) {
            // Looked up with whatever mSiteId holds on the first call, then reused.
            siteSetting = SiteSettingsDataController.getInstance().getSiteSetting(mSiteId);
        }

        return siteSetting;
    }

    public T getData() {
        return mData;
    }

    public boolean hasData() {
        return mData != null;
    }

    public void setData(T data, int siteId) {
        mSiteId = siteId;
        mData = data;

        if (!isAdded())
            return;

        onDataReady(mData);
    }

    public abstract void onDataReady(T data);

}
