/*
 * Saves a video's headline, description, category and file extension by posting them with its id
 * to "video/edit", then maps the reply's "Data" object back into an EditVideo.
 */
package dk.beldelin.app.net.requests.add;

import dk.beldelin.app.model.dto.addedit.EditVideo;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEditVideoRequest extends BeldelinRequest {

    public EditVideo editVideo;
    public int siteId;

    public PostEditVideoRequest(Account account, int siteId, EditVideo editVideo) {
        super(account);
        this.siteId = siteId;
        this.editVideo = editVideo;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        // The properties sit at the top level of the body, as in the forum topic post. A null
        // editVideo throws NullPointerException on the first put.
        JSONObject postData = new JSONObject();
        postData.put("Id", this.editVideo.id);
        postData.put("Headline", this.editVideo.headline);
        postData.put("Description", this.editVideo.description);
        postData.put("CategoryId", this.editVideo.categoryId);
        postData.put("FileExtension", this.editVideo.fileExtension);

        // Unlike the posts for classifieds, galleries and photo albums, this body has no pictures
        // array.
        return ((WebClient) mWebClient).executePostRequest("video/edit", postData, siteId, getTag());
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException {
        JSONObject jsonData = jsonObject.getJSONObject("Data");
        return EditVideo.MapFromJson(jsonData);
    }

    @Override
    public int getTag() {
        return 0;
    }
}
