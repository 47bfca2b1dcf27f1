/*
 * Tests the site settings controller's fetch from the test server and what it keeps afterwards.
 * The fetch helper attaches a recording delegate through the controller's weak reference, runs the
 * settings request with the controller as its listener, and waits until the delegate hears ready
 * or failed. One test stops the server and restarts the app, then reads the same settings back, so
 * they must come from local storage. The other test shows that a stopped server yields failure and
 * leaves no settings.
 */
package dk.beldelin.app.controllers;

import org.junit.Test;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.net.requests.GetSiteSettingsRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SiteSettingsDataControllerTest extends AppTest {

    static class Delegate implements SiteSettingsDataControllerDelegate {
        /**
         * Stays null until a callback arrives; the wait in fetch relies on that.
         */
        String result;

        public void onSiteSettingsReady() {
            result = "ready";
        }

        public void onSiteSettingsFailed() {
            result = "failed";
        }
    }

    private Delegate fetch() throws Exception {
        final Delegate delegate = new Delegate();
        SiteSettingsDataController controller = SiteSettingsDataController.getInstance();
        // The local delegate variable stays strongly referenced through the wait, so the weak
        // reference cannot be cleared before the callback runs.
        controller.mSplashActivityDelegate = new WeakReference<SiteSettingsDataControllerDelegate>(delegate);
        new GetSiteSettingsRequest().execute(controller);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return delegate.result != null;
            }
        });
        return delegate;
    }

    @Test
    public void fetchesTheSitesAndReadsThemBackFromTheCacheAfterARestart() throws Exception {
        assertFalse(SiteSettingsDataController.getInstance().hasSiteSettings());

        assertEquals("ready", fetch().result);
        // The test server offers two sites, keyed 1 and 2 in the map.
        assertEquals(2, SiteSettingsDataController.getInstance().getSiteSettingsMap().size());
        String name = SiteSettingsDataController.getInstance().getSiteSetting(1).siteNameClean;

        // With the server stopped before the restart, any settings seen afterwards can only come
        // from what the app stored.
        server.stop();
        restartApp();
        assertEquals(name, SiteSettingsDataController.getInstance().getSiteSettingsMap().get(1).siteNameClean);
        assertTrue(SiteSettingsDataController.getInstance().getSiteSetting(2) != null);
    }

    @Test
    public void reportsFailureWhenTheServerIsDown() throws Exception {
        server.stop();
        assertEquals("failed", fetch().result);
        assertFalse(SiteSettingsDataController.getInstance().hasSiteSettings());
    }
}
