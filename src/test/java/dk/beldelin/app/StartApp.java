/*
 * Drives the app as a script rather than a check: it asserts nothing, waits on the main looper
 * through await and a fixed idle loop, and prints visible texts by walking each activity's view
 * tree depth first.
 */
package dk.beldelin.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import dk.beldelin.app.activities.MainActivity;
import dk.beldelin.app.activities.SplashActivity;
import dk.beldelin.app.model.dto.common.SiteSetting;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): Robolectric plays the device. It starts the stand-in server,
 * launches SplashActivity, prints what it shows, picks the site given as -Dsite=N (if any), lets
 * MainActivity load, prints its texts and saves a picture of it as target/start.png.
 * Run only on request: mvn -q test -Dtest=StartApp -Dsite=1
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ListView sites = (ListView) splash.findViewById(R.id.listView);
        // Waits until the site list has an adapter or the splash finishes by itself, as either
        // ends what the splash will show.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return sites.getAdapter() != null || splash.isFinishing();
            }
        });
        show(splash);
        String site = System.getProperty("site");
        // Without -Dsite the run ends after the splash output; a value that is not a number makes
        // parseInt throw.
        if (site == null || site.isEmpty()) return;
        for (int i = 0; i < sites.getAdapter().getCount(); i++) {
            if (((SiteSetting) sites.getAdapter().getItem(i)).siteId == Integer.parseInt(site)) {
                sites.performItemClick(null, i, 0);
            }
        }
        // Under Robolectric the click only records the intent; building MainActivity from it does
        // the start a device would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Three fixed seconds of idling give server answers time to reach the main looper; idle
        // runs only tasks already due and does not move the clock.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        show(main);
        View decor = main.getWindow().getDecorView();
        // Falls back to 320 by 480 when the decor has no laid-out size, since createBitmap rejects
        // a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 320), Math.max(decor.getHeight(), 480), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + out.getAbsolutePath());
    }

    private static void show(Activity activity) {
        System.out.println("== Showing: " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // INVISIBLE and GONE views are skipped with their whole subtree; text views with empty
        // text print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
