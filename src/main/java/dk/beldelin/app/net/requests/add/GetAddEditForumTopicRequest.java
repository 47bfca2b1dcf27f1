/*
 * Loads the data for adding or editing a forum topic from "forum/addoredit" and maps it into an
 * AddEditForumTopic. executeRequest sends a GET with the topic id in the query string, along with
 * the site id and tag. parseResponse reads the reply's "Data" object.
 */
package dk.beldelin.app.net.requests.add;

import dk.beldelin.app.model.dto.addedit.AddEditForumTopic;
import dk.beldelin.app.model.dto.addedit.EditForumTopic;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.Category;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAddEditForumTopicRequest extends BeldelinRequest {

    public int siteId;
    public int forumTopicId;

    public GetAddEditForumTopicRequest(Account account, int siteId, int forumTopicId) {
        super(account);
        this.siteId = siteId;
        this.forumTopicId = forumTopicId;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        // With forumTopicId 7 the path is "forum/addoredit?id=7".
        return ((WebClient)mWebClient).executeGetRequest(String.format("forum/addoredit?id=%d", forumTopicId), siteId, getTag());
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException {
        JSONObject jsonData = jsonObject.getJSONObject("Data");

        // Categories and groups are both mapped with Category.MapFromJsonArray. A missing
        // "Categories", "Topic" or "Groups" member throws JSONException.
        return new AddEditForumTopic(
                Category.MapFromJsonArray(jsonData.getJSONArray("Categories")),
                EditForumTopic.MapFromJson(jsonData.getJSONObject("Topic")),
                Category.MapFromJsonArray(jsonData.getJSONArray("Groups")));
    }

    @Override
    public int getTag() {
        return 0;
    }
}
