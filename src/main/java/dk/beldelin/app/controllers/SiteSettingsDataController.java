/*
 * Holds site settings by site id, along with the active site id. Settings arrive by three paths:
 * tryLoadSettings reads the request's cache file at startup, and the delegate callbacks store an
 * asynchronous response and tell the splash screen. The third path is getSiteSetting, which
 * fetches synchronously when the map is still empty. Each path merges into the same lazily created
 * map. init must run before the active-site-id methods, which use the default shared preferences.
 */
package dk.beldelin.app.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.helpers.TrackingHelper;
import dk.beldelin.app.model.dto.common.ApiResponse;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.GetSiteSettingsRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The Site Settings Data Controller is responsible for managing site settings shared between sites in Beldelin.
 * The Controller is a singleton.
 *
 */
public class SiteSettingsDataController implements BeldelinNetTaskDelegate<List<SiteSetting>> {


    public SiteSettingsDataController()
    {

    }

    public static SiteSettingsDataController instance = null;
    public static synchronized SiteSettingsDataController getInstance() {
        if (instance == null) {
            instance = new SiteSettingsDataController();
        }
        return instance;
    }

    /**
     * Guards the synchronous fetch, so concurrent callers that find no settings trigger one
     * request rather than several.
     */
    public Object lock = new Object();
    public SharedPreferences mPreferences;
    public HashMap<Integer,SiteSetting> mSiteSettings;
    /**
     * Held weakly so the controller does not keep the activity alive; it is cleared after one
     * callback, so each registration is told once.
     */
    public WeakReference<SiteSettingsDataControllerDelegate> mSplashActivityDelegate;

    public void init(Context context) {

        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SiteSetting getActiveSiteSetting() {
        return getSiteSetting(getActiveSiteId());
    }

    /**
     * An empty map, including one never filled, counts as having no settings.
     */
    public boolean hasSiteSettings() {
        return !getSiteSettingsMap().isEmpty();
    }

    public SiteSetting getSiteSetting(int siteId) {

        if (!hasSiteSettings()) {

            synchronized (lock) {

                // Checked again inside the lock because another thread may have filled the map
                // while this one waited.
                if (!hasSiteSettings()) {

                    TrackingHelper.trackEvent(BeldelinApplication.instance, "Developer", "FETCH_SITESETTINGS", "SiteSettings not present, fetching");

                    try {

                        GetSiteSettingsRequest request = new GetSiteSettingsRequest();
                        // Run with no delegate, so the callbacks below are not involved; the
                        // calling thread waits on get() until the response arrives.
                        ApiResponse<List<SiteSetting>> response = (ApiResponse<List<SiteSetting>>) request.execute(null).get();
                        // A null response leaves the map empty, so the lookup below returns null
                        // and a later call tries again.
                        if (response != null) {
                            populateSiteSettings(response.data);
                        }

                        TrackingHelper.trackEvent(BeldelinApplication.instance, "Developer", "FETCH_SITESETTINGS_DONE", "SiteSettings fetched");

                    } catch (Exception e) {
                        // Failures are only logged and tracked; the lookup below then returns null
                        // unless another path has filled the map.
                        e.printStackTrace();
                        TrackingHelper.trackEvent(BeldelinApplication.instance, "Developer", "FETCH_SITESETTINGS_FAILED", "SiteSettings fetch failed");
                    }
                }
            }
        }

        return getSiteSettingsMap().get(siteId);
    }

    /**
     * Synchronized on the controller itself rather than on lock, so map creation cannot race; the
     * returned map is the live one.
     */
    public final synchronized HashMap<Integer,SiteSetting> getSiteSettingsMap() {

        if (mSiteSettings == null) mSiteSettings = new HashMap<>();
        return mSiteSettings;
    }

    public int getActiveSiteId() {

        return mPreferences.getInt("ActiveSiteId", 0);
    }

    public void setActiveSiteId(int activeSiteId) {

        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("ActiveSiteId", activeSiteId);
        editor.apply();
    }

    @Override
    public void onRequestFinished(BeldelinRequest<List<SiteSetting>> request, List<SiteSetting> responseContent) {

        // Merges before notifying, so the delegate sees the new settings.
        populateSiteSettings(responseContent);

        if (mSplashActivityDelegate != null) {

            SiteSettingsDataControllerDelegate activity;
            activity = mSplashActivityDelegate.get();
            if (activity != null) {
                activity.onSiteSettingsReady();
            }
        }
        mSplashActivityDelegate = null;
    }

    public final void populateSiteSettings(List<SiteSetting> siteSettingsList) {

        HashMap<Integer, SiteSetting> siteSettingsMap = getSiteSettingsMap();

        for (SiteSetting siteSetting: siteSettingsList) {
            // An entry with the same siteId is replaced, and sites absent from the list keep their
            // old setting.
            siteSettingsMap.put(siteSetting.siteId, siteSetting);
        }
    }

    @Override
    public void onRequestFailed(BeldelinRequest request, Exception e) {

        if (mSplashActivityDelegate != null) {

            SiteSettingsDataControllerDelegate activity;
            activity = mSplashActivityDelegate.get();
            if (activity != null) {
                activity.onSiteSettingsFailed();
            }
        }
        // Cleared even when the activity has already been collected.
        mSplashActivityDelegate = null;
    }

    public void tryLoadSettings() {
        // Offline data
        GetSiteSettingsRequest request = new GetSiteSettingsRequest();
        Object storedResponse = null;
        // Reads only when the request declares itself cacheable and has a file name; otherwise the
        // settings wait for a network load.
        if (request.mCacheable && !request.mCacheFileName.isEmpty()) {
            Context context = BeldelinApplication.instance;
            try {
                FileInputStream stream = context.openFileInput(request.mCacheFileName);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder(stream.available());
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which JSON parsing tolerates.
                    builder.append(line);
                }
                reader.close();
                storedResponse = request.parseResponse(new JSONObject(builder.toString()));
            } catch (Exception e) {}
        }
        // Stays null when the cache file is missing or unparsable, leaving the map as it was.
        List<SiteSetting> settings = (List<SiteSetting>) storedResponse;
        if (settings != null) populateSiteSettings(settings);
    }
}
