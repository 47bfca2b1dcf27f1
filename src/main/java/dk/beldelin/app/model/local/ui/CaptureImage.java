package dk.beldelin.app.model.local.ui;

import android.content.Intent;
import android.net.Uri;

/*
    Carries an image capture intent together with the content Uri of the image it produces.
 */

public class CaptureImage {

    public Intent intent;
    public Uri contentUri;

    /**
     * Both values are stored as given, and nothing here checks either for null.
     */
    public CaptureImage(Intent intent, Uri content) {
        this.intent = intent;
        contentUri = content;
    }
}
