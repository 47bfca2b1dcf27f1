/*
 * Base for screens bound to one site: onCreate reads the "SiteId" intent extra and throws
 * IllegalStateException when it is missing or 0, so subclasses must call super.onCreate before
 * using the id. getSiteId, getAccount and getSiteSetting all resolve through that id.
 */
package dk.beldelin.app.activities;

import android.content.Intent;
import android.os.Bundle;

import dk.beldelin.app.interfaces.IBannerData;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.SiteSetting;

/**
 * The activities inheriting from this should take a SiteId as argument. If no siteId is supplied an exception will be thrown.
 */
public class SiteSpecificActivity extends BackActivity implements IBannerData {

    public int mSiteId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSiteIdFromIntent();

    }

    private void setSiteIdFromIntent() {
        Intent intent = getIntent();
        // A missing extra reads as 0, which the check below rejects.
        mSiteId = intent.getIntExtra("SiteId", 0);

        if(mSiteId==0) {
            throw new IllegalStateException("SiteSpecificActivity cannot be started without a valid siteId!");
        }
    }

    public Account getAccount() {
        return getAccount(getSiteId());
    }

    public int getSiteId() {
        // A field still at 0, as before onCreate has run, is filled from the intent on first use.
        if (mSiteId == 0) {
            setSiteIdFromIntent();
        }

        return mSiteId;
    }

    @Override
    public SiteSetting getSiteSetting() {
        return super.getSiteSetting(getSiteId());
    }
}
