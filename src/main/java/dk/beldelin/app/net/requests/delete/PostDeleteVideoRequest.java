/*
 * Deletes a video on one site by POSTing an empty JSON body to video/delete/{id}. The reply's Data
 * field comes back as a plain string.
 */
package dk.beldelin.app.net.requests.delete;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDeleteVideoRequest extends BeldelinRequest {
	public int siteId;
	public int videoId;
	
	public PostDeleteVideoRequest(Account account, int siteId, int videoId) {
		super(account);
		
		this.siteId = siteId;
		this.videoId = videoId;
	}

	@Override
	public Object parseResponse(JSONObject jsonObject) throws JSONException {
		// Data is returned as a string, and getString throws JSONException if the key is missing.
		return jsonObject.getString("Data");
	}

	@Override
	public int getTag() {
		return 0;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException,
			JSONException {
		// With videoId 9 the path is video/delete/9. The body is empty, and the trailing 0 equals
		// getTag.
		return ((WebClient)mWebClient).executePostRequest(String.format("video/delete/%d", videoId), new JSONObject(), siteId, 0);
	}

}
