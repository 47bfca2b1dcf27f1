/*
 * Downloads settings for all sites and turns each element of the Data array into a SiteSetting.
 * Each SiteSetting holds label strings, feature flags, point thresholds, category lists and
 * sort-type lists. The constructor sets the inherited mCacheable and mCacheFileName fields.
 * executeRequest sends a GET with site id 0 and tag 0, and parseResponse feeds each element's
 * fields positionally into the SiteSetting constructor.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Category;
import dk.beldelin.app.model.dto.common.SiteSetting;
import dk.beldelin.app.model.dto.search.SortType;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSiteSettingsRequest extends BeldelinRequest {

    /**
     * No Account is passed, so the implicit superclass no-argument constructor runs, and the
     * request carries no per-user data of its own.
     */
    public GetSiteSettingsRequest() {
        // The name is the simple class name plus a "-v2" suffix, which gives
        // "GetSiteSettingsRequest-v2". Changing the suffix or renaming the class changes the cache
        // file name that is stored in mCacheFileName.
        String fileName = GetSiteSettingsRequest.class.getSimpleName() + "-v2";
        mCacheable = true;
        mCacheFileName = fileName;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        WebClient webClient = (WebClient) this.mWebClient;
        // The endpoint covers all sites, so 0 is passed as the site id, and the path has no query
        // parameters.
        return webClient.executeGetRequest("site/getallsettings", 0, 0);
    }

    @Override
    public Object parseResponse(final JSONObject response) throws JSONException {
        JSONArray dataArray = response.getJSONArray("Data");
        int arrayLength = dataArray.length();

        List<SiteSetting> items = new ArrayList<SiteSetting>();

        // An empty Data array yields an empty list rather than null. The loop adds elements in
        // array order.
        for (int i = 0; i < arrayLength; i++) {
            JSONObject item = dataArray.getJSONObject(i);

            // The arguments are positional, and long runs share a type: many strings, then ints,
            // then booleans. A swapped pair therefore compiles but stores the wrong value, so this
            // order must stay in step with the SiteSetting constructor. Every key listed here is
            // read with a throwing getter. A missing key, or a category or sort-type entry that is
            // not an array, throws JSONException, and the whole list is dropped. Each category
            // array goes through Category.MapFromJsonArray, and each sort-type array through
            // SortType.MapFromJsonArray.
            SiteSetting siteSetting = new SiteSetting(
                    item.getInt("SiteId"),
                    item.getString("SitenameClean"),
                    item.getString("ItemMoreItems"),
                    item.getString("ItemAnItem"),
                    item.getString("ItemTheItem"),
                    item.getString("FacebookAppId"),
                    item.getString("FieldStereo"),
                    item.getString("FieldMileage"),
                    item.getString("FieldMakeMoreMakes"),
                    item.getString("FieldModel"),
                    item.getString("FieldRims"),
                    item.getString("FieldMake"),
                    item.getString("FieldYearFrom"),
                    item.getString("FieldYearTo"),
                    item.getString("FieldEngine"),
                    item.getString("FieldHorsePower"),
                    item.getString("FieldRelation"),
                    item.getString("FieldNotes"),
                    item.getString("FieldUnderCarriage"),
                    item.getString("FieldYear"),
                    item.getString("FieldInterior"),
                    item.getString("FieldExtra"),
                    item.getString("FieldTyres"),
                    item.getString("FieldStyling"),
                    item.getInt("FieldYearType"),
                    item.getInt("RequiredAcceptPoints"),
                    item.getInt("RequiredRejectPoints"),
                    item.getBoolean("HasFieldUnderCarriage"),
                    item.getBoolean("HasFieldEngine"),
                    item.getBoolean("HasFieldStyling"),
                    item.getBoolean("HasFieldMileage"),
                    item.getBoolean("HasFieldTyres"),
                    item.getBoolean("HasFieldStereo"),
                    item.getBoolean("HasFieldInterior"),
                    item.getBoolean("HasFieldExtra"),
                    item.getBoolean("HasFieldNotes"),
                    item.getBoolean("HasFieldRims"),
                    item.getBoolean("HasFieldHorsepower"),
                    Category.MapFromJsonArray(item.getJSONArray("ForumCategories")),
                    Category.MapFromJsonArray(item.getJSONArray("GalleryCategories")),
                    Category.MapFromJsonArray(item.getJSONArray("PhotoAlbumCategories")),
                    Category.MapFromJsonArray(item.getJSONArray("VideoCategories")),
                    Category.MapFromJsonArray(item.getJSONArray("ClassifiedCategories")),
                    SortType.MapFromJsonArray(item.getJSONArray("ClassifiedSortTypes")),
                    SortType.MapFromJsonArray(item.getJSONArray("GallerySortTypes")),
                    SortType.MapFromJsonArray(item.getJSONArray("ForumSortTypes")),
                    SortType.MapFromJsonArray(item.getJSONArray("PhotoAlbumSortTypes")),
                    SortType.MapFromJsonArray(item.getJSONArray("VideoSortTypes")),
                    SortType.MapFromJsonArray(item.getJSONArray("UserSortTypes")),
                    item.getString("SiteAddress"),
                    item.getBoolean("SiteHasVip"),
                    item.getBoolean("VideoRequiresVip"),
                    Category.MapFromJsonArray(item.getJSONArray("StreamCategories")),
                    item.getBoolean("SiteHasActiveEvent"),
                    item.getString("SiteEventName"),
                    item.getString("SiteEventProgramUrl"),
                    item.getString("SiteEventPrimaryColor"),
                    item.getBoolean("PartnerShareEnabled"),
                    item.getString("PartnerShareText")
            );
            items.add(siteSetting);
        }

        return items;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
