/*
 * Signs an account out of one site. executeRequest posts an empty JSON object to "Account/SignOut"
 * for mSiteId with tag 0, and parseResponse returns the response's "Data" member as a string.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSignOutRequest extends BeldelinRequest {
	public int mSiteId;

	public PostSignOutRequest(int pSiteId, Account account) {
		super(account);
		mSiteId = pSiteId;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
    	// The body carries no fields, but an empty object is still sent rather than no body.
    	JSONObject lDataPost = new JSONObject();
		return ((WebClient) mWebClient).executePostRequest("Account/SignOut", lDataPost, mSiteId, getTag());
	}

	@Override
	public Object parseResponse(JSONObject pResult) throws JSONException {
		return pResult.getString("Data");
	}

	@Override
	public int getTag() {
		return 0;
	}
}
