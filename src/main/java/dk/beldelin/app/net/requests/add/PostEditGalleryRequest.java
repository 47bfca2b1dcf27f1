/*
 * Saves a gallery by posting its details and pictures to "gallery/edit", then maps the reply's
 * "Data" object back into an EditGallery. executeRequest builds a body with a "Gallery" object,
 * copied property by property from mGallery, and a "Pictures" array from
 * UploadPicture.MapToJsonArray, then sends it with the site id and tag.
 */
package dk.beldelin.app.net.requests.add;

import dk.beldelin.app.model.dto.addedit.EditGallery;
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

public class PostEditGalleryRequest extends BeldelinRequest {

    public EditGallery mGallery;
    public List<UploadPicture> mPictures;
    public int mSiteId;

    public PostEditGalleryRequest(Account account, int siteId, EditGallery gallery, List<UploadPicture> pictures) {
        super(account);
        mSiteId = siteId;
        mGallery = gallery;
        mPictures = pictures;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        JSONObject postData = new JSONObject();

        // Fifteen gallery properties are copied under the key names shown. A property added to
        // EditGallery is not sent until a put for it is added here, and org.json drops any null
        // values.
        JSONObject jsonGallery = new JSONObject();
        jsonGallery.put("Id", mGallery.id);
        jsonGallery.put("FirstPicId", mGallery.firstPicId);
        jsonGallery.put("Tyres", mGallery.tyres);
        jsonGallery.put("Year", mGallery.year);
        jsonGallery.put("Model", mGallery.model);
        jsonGallery.put("Engine", mGallery.engine);
        jsonGallery.put("Extra", mGallery.extra);
        jsonGallery.put("Rims", mGallery.rims);
        jsonGallery.put("Styling", mGallery.styling);
        jsonGallery.put("HorsePower", mGallery.horsePower);
        jsonGallery.put("Stereo", mGallery.stereo);
        jsonGallery.put("Interior", mGallery.interior);
        jsonGallery.put("Notes", mGallery.notes);
        jsonGallery.put("UnderCarriage", mGallery.underCarriage);
        jsonGallery.put("Make", mGallery.make);

        // mPictures is mapped separately and placed beside "Gallery" in the body, not inside it.
        JSONArray jsonPictures = UploadPicture.MapToJsonArray(mPictures);

        postData.put("Gallery", jsonGallery);
        postData.put("Pictures", jsonPictures);

        return ((WebClient) mWebClient).executePostRequest("gallery/edit", postData, mSiteId, getTag());
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException {
        JSONObject jsonData = jsonObject.getJSONObject("Data");
        return EditGallery.MapFromJson(jsonData);
    }

    @Override
    public int getTag() {
        return 0;
    }
}
