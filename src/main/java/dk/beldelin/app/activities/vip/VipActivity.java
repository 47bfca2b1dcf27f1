/*
 * Base for item detail screens that can be opened by an internal intent or by a web link. When the
 * intent carries a URI, onCreate derives a site id from the host and an item id from the path, and
 * writes both back into the same intent as extras. Only then does it run the superclass setup.
 * Afterwards it copies the item id and the notification flag into public fields for subclasses,
 * which supply requestItem.
 */
package dk.beldelin.app.activities.vip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import dk.beldelin.app.activities.SiteSpecificActivity;
import dk.beldelin.app.controllers.SiteSettingsDataController;
import dk.beldelin.app.model.dto.common.SiteSetting;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VipActivity extends SiteSpecificActivity {
    /**
     * Item id from the intent extra; 0 when it is absent or when a link path matched neither
     * pattern.
     */
    public int mItemId;
    public boolean mFromNotification;

    public abstract void requestItem();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Get ItemId from url if a link was used to navigate to this page
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            String path = data.getPath();

            // Determine the site id from the url
            String domain = data.getHost().replace("www.", "").replace(".dk", "");
            int siteId = -1;
            for (SiteSetting setting : SiteSettingsDataController.getInstance().getSiteSettingsMap().values()) {
                if (setting.siteNameClean.equalsIgnoreCase(domain)) {
                    siteId = setting.siteId;
                    break;
                }
            }

            int itemId = 0;

            // Old links has a url like this
            Pattern pattern = Pattern.compile("\\/(galleri|forum|grupper|video|fotoalbum)\\/([a-z_\\-/]+)?([0-9]+)\\-", Pattern.CASE_INSENSITIVE);
            // Group 3 holds the numeric id before the dash, e.g. "/forum/some-topic/123-title"
            // gives type "forum" and id 123.
            Matcher matcher = pattern.matcher(path);
            if (matcher.find()) {
                String type = matcher.group(1);
                String id = matcher.group(3);

                if (type.equalsIgnoreCase("galleri") && id != null && id.length() > 0) {
                    itemId = Integer.parseInt(id);
                } else if (type.equalsIgnoreCase("forum") || (type.equalsIgnoreCase("grupper") && id != null && id.length() > 0)) {
                    itemId = Integer.parseInt(id);
                } else if (type.equalsIgnoreCase("video") && id != null && id.length() > 0) {
                    itemId = Integer.parseInt(id);
                } else if (type.equalsIgnoreCase("fotoalbum") && id != null && id.length() > 0) {
                    itemId = Integer.parseInt(id);
                }
            } else {
                // The new link format may look like this
                pattern = Pattern.compile("\\/([a-z0-9_\\-]+)\\/id-([0-9]+)", Pattern.CASE_INSENSITIVE);
                // Tried only when the older pattern finds nothing, e.g. "/news/id-456" yields 456.
                matcher = pattern.matcher(path);
                if (matcher.find()) {
                    String id = matcher.group(2);

                    if (id != null && id.length() > 0) {
                        itemId = Integer.parseInt(id);
                    }
                }
            }

            // Put siteId and itemId in the Intent to make it available to SiteSpecificActivity
            intent.putExtra("SiteId", siteId);
            intent.putExtra("ItemId", itemId);
        }

        // Must run after the link extras are set. mItemId is read after this call, so it holds
        // either the id parsed from the link or the caller's own ItemId extra.
        super.onCreate(savedInstanceState);

        mItemId = getIntent().getIntExtra("ItemId", 0);
        mFromNotification = getIntent().getBooleanExtra("FromNotification", false);
    }
}
