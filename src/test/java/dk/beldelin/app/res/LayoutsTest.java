/*
 * Inflates each layout file in the app's resource folder into a plain activity themed with the app
 * theme. Layouts containing a fragment tag are skipped. Failures are gathered into one message, so
 * a single run lists every layout that broke.
 */
package dk.beldelin.app.res;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dk.beldelin.app.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** The app's own layouts; those holding fragments are inflated by their screens' tests. */
    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        StringBuilder failed = new StringBuilder();
        // The path is relative to the working directory, so the test expects to run from the
        // module root.
        for (File file : new File("src/main/res/layout").listFiles()) {
            if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<fragment")) continue;
            // The resource field in R.layout shares the file name without .xml; a missing field is
            // caught and reported like an inflation error.
            String name = file.getName().replace(".xml", "");
            try {
                // A parent supplies layout params, and false keeps the view detached from it.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false);
            } catch (Exception e) {
                failed.append(name).append(": ").append(e).append('\n');
            }
        }
        // Each failure adds a line naming the layout and its exception, so an empty string means
        // all layouts inflated.
        assertEquals("", failed.toString());
    }
}
