/*
 * Deletes a classified on one site by POSTing an empty JSON body to classified/delete/{id}. The
 * reply's Data field is returned as a plain string rather than mapped to a model.
 */
package dk.beldelin.app.net.requests.delete;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDeleteClassifiedRequest extends BeldelinRequest {
	public int siteId;
	public int classifiedId;

	public PostDeleteClassifiedRequest(Account account, int siteId, int classifiedId) {
		super(account);
		
		this.siteId = siteId;
		this.classifiedId = classifiedId;
	}

	@Override
	public Object parseResponse(JSONObject jsonObject) throws JSONException {
		// getString throws JSONException when Data is missing, so a reply without it fails
		// parsing.
		return jsonObject.getString("Data");
	}

	@Override
	public int getTag() {
		return 0;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException,
			JSONException {
		// With classifiedId 7 the path is classified/delete/7. The body is empty, and the trailing
		// 0 equals getTag.
		return ((WebClient)mWebClient).executePostRequest(String.format("classified/delete/%d", classifiedId), new JSONObject(), siteId, 0);
	}

}
