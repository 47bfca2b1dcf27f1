package dk.beldelin.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import dk.beldelin.app.activities.MainActivity;
import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.server.StandInServer;
import dk.beldelin.server.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in API server for each test and points the app at it; the app's singletons
 * start afresh, as on a new start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startServerAndApp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("beldelin.api", server.baseUrl());
        restartApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Drops the app's singletons and runs the application's start again. */
    protected void restartApp() throws Exception {
        for (String name : new String[]{"controllers.PersistentDataController", "controllers.SiteSettingsDataController",
                "controllers.AccountService", "controllers.ApiController", "controllers.NotificationController",
                "controllers.SearchService", "controllers.ObjectService", "helpers.PermissionsHelper", "dao.DatabaseHelper"}) {
            Field field = Class.forName("dk.beldelin.app." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // FileProvider keeps the folders of the first test's app
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        // Picasso's singleton would keep the picture threads of an earlier test, which end with it
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        ((BeldelinApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** Stores an account for the user with a token the server issued, as a sign-in leaves it. */
    protected Account logIn(String email, int siteId) {
        String token = server.signIn(email, siteId);
        Store.User user = server.user(email, siteId);
        Account account = new Account(siteId, token, 0, user.status, user.nick, user.id, user.email, "");
        AccountService.getInstance().addAccount(account);
        return account;
    }

    /** The main screen as the splash screen leaves it: site settings loaded, the site active. */
    protected static ActivityController<MainActivity> startMain(int siteId) {
        SiteSettingsDataController.getInstance().getSiteSetting(siteId);
        SiteSettingsDataController.getInstance().setActiveSiteId(siteId);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A camera app on the device, which answers ACTION_IMAGE_CAPTURE. */
    protected static void cameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, as the device would while requests run. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // the clock moves on as on a device, so delayed work (Picasso's batches, say) comes due
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
