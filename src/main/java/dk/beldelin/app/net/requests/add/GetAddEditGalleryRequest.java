/*
 * Loads the data for adding or editing a gallery from "gallery/addoredit" and maps it into an
 * AddEditGallery. The constructor stores the site and gallery ids, executeRequest sends a GET
 * carrying the gallery id, and parseResponse builds the result from the reply's "Data" object.
 */
package dk.beldelin.app.net.requests.add;

import dk.beldelin.app.model.dto.addedit.AddEditGallery;
import dk.beldelin.app.model.dto.addedit.EditGallery;
import dk.beldelin.app.model.dto.addedit.Make;
import dk.beldelin.app.model.dto.addedit.UploadPicture;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAddEditGalleryRequest extends BeldelinRequest {

    public int siteId;
    public int galleryId;

    public GetAddEditGalleryRequest(Account account, int siteId, int galleryId) {
        super(account);
        this.siteId = siteId;
        this.galleryId = galleryId;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        // With galleryId 3 the path is "gallery/addoredit?id=3". The site id and tag travel as
        // separate arguments, not in the path.
        return ((WebClient)mWebClient).executeGetRequest(String.format("gallery/addoredit?id=%d", galleryId), siteId, getTag());
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException {
        JSONObject jsonData = jsonObject.getJSONObject("Data");

        // Both "DataTypesYearsMiscList" and "Makes" go through Make.MapFromJsonArray. The argument
        // order must match the AddEditGallery constructor's parameter order.
        return new AddEditGallery(
                UploadPicture.MapFromJsonArray(jsonData.getJSONArray("Pictures")),
                jsonData.getInt("MaxAllowedPictures"),
                Make.MapFromJsonArray(jsonData.getJSONArray("DataTypesYearsMiscList")),
                Make.MapFromJsonArray(jsonData.getJSONArray("Makes")),
                EditGallery.MapFromJson(jsonData.getJSONObject("Gallery")));
    }

    @Override
    public int getTag() {
        return 0;
    }
}
