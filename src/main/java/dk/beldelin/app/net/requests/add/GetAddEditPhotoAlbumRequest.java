/*
 * Loads the data for adding or editing a photo album from "photoalbum/addoredit" and maps it into
 * an AddEditPhotoAlbum. executeRequest sends a GET with the album id as the "id" query parameter,
 * plus the site id and tag. parseResponse reads the reply's "Data" object.
 */
package dk.beldelin.app.net.requests.add;

import dk.beldelin.app.model.dto.addedit.AddEditPhotoAlbum;
import dk.beldelin.app.model.dto.addedit.EditPhotoAlbum;
import dk.beldelin.app.model.dto.addedit.UploadPicture;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAddEditPhotoAlbumRequest extends BeldelinRequest {

    public int siteId;
    public int photoAlbumId;

    public GetAddEditPhotoAlbumRequest(Account account, int siteId, int photoAlbumId) {
        super(account);
        this.siteId = siteId;
        this.photoAlbumId = photoAlbumId;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        // With photoAlbumId 5 the path is "photoalbum/addoredit?id=5".
        return ((WebClient)mWebClient).executeGetRequest(String.format("photoalbum/addoredit?id=%d", photoAlbumId), siteId, getTag());
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException {
        JSONObject jsonData = jsonObject.getJSONObject("Data");

        // "Data" must hold "PhotoAlbum", "Pictures" and "MaxAllowedPictures". getInt also accepts
        // a numeric string, and any other value throws JSONException.
        return new AddEditPhotoAlbum(
                EditPhotoAlbum.MapFromJson(jsonData.getJSONObject("PhotoAlbum")),
                UploadPicture.MapFromJsonArray(jsonData.getJSONArray("Pictures")),
                jsonData.getInt("MaxAllowedPictures"));
    }

    @Override
    public int getTag() {
        return 0;
    }
}
