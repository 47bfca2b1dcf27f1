/*
 * Saves a photo album by posting its id, headline, description and category id, together with its
 * pictures, to "photoalbum/edit", then maps the reply's "Data" object back into an EditPhotoAlbum.
 * The body has two members, "PhotoAlbum" and "Pictures", the same layout the gallery post uses.
 */
package dk.beldelin.app.net.requests.add;

import dk.beldelin.app.model.dto.addedit.EditPhotoAlbum;
import dk.beldelin.app.model.dto.addedit.UploadPicture;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostEditPhotoAlbumRequest extends BeldelinRequest {

    public EditPhotoAlbum mPhotoAlbum;
    public List<UploadPicture> mPictures;
    public int mSiteId;

    public PostEditPhotoAlbumRequest(Account account, int siteId, EditPhotoAlbum photoAlbum, List<UploadPicture> pictures) {
        super(account);
        mSiteId = siteId;
        mPhotoAlbum = photoAlbum;
        mPictures = pictures;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        JSONObject postData = new JSONObject();

        // If headline or description is null, org.json's put drops that key, so the body carries
        // the album without it.
        JSONObject jsonPhotoAlbum = new JSONObject();
        jsonPhotoAlbum.put("Id", mPhotoAlbum.id);
        jsonPhotoAlbum.put("Headline", mPhotoAlbum.headline);
        jsonPhotoAlbum.put("Description", mPhotoAlbum.description);
        jsonPhotoAlbum.put("CategoryId", mPhotoAlbum.categoryId);

        // Pictures are mapped before the POST is sent, so a JSONException from mapping stops the
        // request with nothing sent.
        JSONArray jsonPictures = UploadPicture.MapToJsonArray(mPictures);

        postData.put("PhotoAlbum", jsonPhotoAlbum);
        postData.put("Pictures", jsonPictures);

        return ((WebClient) mWebClient).executePostRequest("photoalbum/edit", postData, mSiteId, getTag());
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException {
        JSONObject jsonData = jsonObject.getJSONObject("Data");
        return EditPhotoAlbum.MapFromJson(jsonData);
    }

    @Override
    public int getTag() {
        return 0;
    }
}
