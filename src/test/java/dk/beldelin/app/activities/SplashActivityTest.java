/*
 * Tests the first screen's routing. With no active site, SplashActivity lists the sites, and
 * picking one makes it active and opens MainActivity. With an active site it moves on by itself,
 * and a MainActivity started without site settings sends the user back to the splash.
 */
package dk.beldelin.app.activities;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import dk.beldelin.app.AppTest;
import dk.beldelin.app.R;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.model.dto.common.SiteSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    /**
     * peekNextStartedActivity leaves the intent in place while polling. Only the final
     * getNextStartedActivity takes it off the queue and returns it.
     */
    private Intent nextStarted(final SplashActivity activity) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheSitesAndPickingOneMakesItActiveAndOpensTheMainScreen() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ListView listView = (ListView) activity.findViewById(R.id.listView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return listView.getAdapter() != null;
            }
        });
        // The list must hold two sites. The second one's siteId is what must become the active
        // site after the click.
        assertEquals(2, listView.getAdapter().getCount());
        SiteSetting second = (SiteSetting) listView.getAdapter().getItem(1);

        listView.performItemClick(null, 1, 0);

        assertEquals(second.siteId, SiteSettingsDataController.getInstance().getActiveSiteId());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Only setActiveSiteId(1) comes before the build, and with no click at all MainActivity must
     * follow.
     */
    @Test
    public void goesStraightOnWhenASiteIsActive() throws Exception {
        SiteSettingsDataController.getInstance().setActiveSiteId(1);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void theMainScreenWithoutSiteSettingsSendsTheUserBack() {
        // A finished activity goes no further than onCreate.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        // The redirect and isFinishing are checked right after create, since that is as far as
        // this activity gets.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
