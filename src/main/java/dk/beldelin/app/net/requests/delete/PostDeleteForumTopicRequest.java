/*
 * Deletes a forum topic on one site by POSTing an empty JSON body to forum/delete/{id}. The
 * reply's Data field comes back as a plain string.
 */
package dk.beldelin.app.net.requests.delete;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDeleteForumTopicRequest extends BeldelinRequest {
	public int siteId;
	public int forumTopicId;

	public PostDeleteForumTopicRequest(Account account, int siteId, int forumTopicId) {
		super(account);
		
		this.siteId = siteId;
		this.forumTopicId = forumTopicId;
	}

	@Override
	public Object parseResponse(JSONObject jsonObject) throws JSONException {
		// No model is built. Data is returned as a string, and getString throws JSONException if
		// the key is missing.
		return jsonObject.getString("Data");
	}

	@Override
	public int getTag() {
		return 0;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException,
			JSONException {
		// With forumTopicId 12 the path is forum/delete/12. The only input is the id in the path,
		// and the trailing 0 equals getTag.
		return ((WebClient)mWebClient).executePostRequest(String.format("forum/delete/%d", forumTopicId), new JSONObject(), siteId, 0);
	}

}
