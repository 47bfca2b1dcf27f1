/*
 * Loads a video's editable data from "video/addoredit" and returns it as an EditVideo. Unlike the
 * other add-or-edit loaders here, the id goes in a "videoId" query parameter, and the reply's
 * "Data" object is mapped directly with no wrapper type.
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

public class GetAddEditVideoRequest extends BeldelinRequest {

    public int siteId;
    public int videoId;

    public GetAddEditVideoRequest(Account account, int siteId, int videoId) {
        super(account);
        this.siteId = siteId;
        this.videoId = videoId;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        // With videoId 9 the path is "video/addoredit?videoId=9".
        return ((WebClient)mWebClient).executeGetRequest(String.format("video/addoredit?videoId=%d", videoId), siteId, getTag());
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException {
        return EditVideo.MapFromJson(jsonObject.getJSONObject("Data"));
    }

    @Override
    public int getTag() {
        return 0;
    }
}
