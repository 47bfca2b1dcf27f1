/*
 * Checks a stored token for one site and returns the account it belongs to. executeRequest posts
 * "Token" and "DeviceToken" to "account/validatetoken". parseResponse builds an Account from the
 * response's "Data" object with Account.MapFromJson.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostValidateTokenRequest extends BeldelinRequest {
	public String token;
	public int siteId;
	public String deviceToken;

	/**
	 * Only a raw token is given, so no Account is passed to the superclass and the implicit
	 * no-argument super() runs.
	 */
	public PostValidateTokenRequest(int pSiteId, String pToken, String pDeviceToken) {
		siteId = pSiteId;
		token = pToken;
		deviceToken = pDeviceToken;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
    	JSONObject lDataPost = new JSONObject();
    	lDataPost.put("Token", token);
    	lDataPost.put("DeviceToken", deviceToken);
		return ((WebClient) mWebClient).executePostRequest("account/validatetoken", lDataPost, siteId, getTag());
	}

	@Override
	public int getTag() {
		// The tag is the site id, so site 3 gives tag 3, and checks for different sites carry
		// different tags.
		return siteId;
	}

	@Override
	public Object parseResponse(JSONObject pResult) throws JSONException {
		JSONObject lDataResult = pResult.getJSONObject("Data");
		return Account.MapFromJson(lDataResult);
	}

}
