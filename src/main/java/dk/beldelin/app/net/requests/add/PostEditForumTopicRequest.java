/*
 * Saves a forum topic by posting its id, subject, body, category id and group id to "forum/edit",
 * then maps the reply's "Data" object back into an EditForumTopic.
 */
package dk.beldelin.app.net.requests.add;

import dk.beldelin.app.model.dto.addedit.EditForumTopic;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEditForumTopicRequest extends BeldelinRequest {

    public EditForumTopic forumTopic;
    public int mSiteId;

    public PostEditForumTopicRequest(Account account, int siteId, EditForumTopic forumTopic) {
        super(account);
        mSiteId = siteId;
        this.forumTopic = forumTopic;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        // The topic properties sit at the top level of the body, not under a wrapper member as in
        // the classified, gallery and photo album posts.
        JSONObject postData = new JSONObject();

        postData.put("Id", forumTopic.id);
        postData.put("Subject", forumTopic.subject);
        postData.put("Body", forumTopic.body);
        postData.put("CategoryId", forumTopic.categoryId);
        postData.put("GroupId", forumTopic.groupId);

        // The site id and tag are passed beside the body, not inside it.
        return ((WebClient) mWebClient).executePostRequest("forum/edit", postData, mSiteId, getTag());
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException {
        JSONObject jsonData = jsonObject.getJSONObject("Data");
        return EditForumTopic.MapFromJson(jsonData);
    }

    @Override
    public int getTag() {
        return 0;
    }
}
