/*
 * Exchanges an email and password for an account on one site. executeRequest posts "Email",
 * "Password" and "DeviceToken" to "Account/GetToken" for mSiteId with tag 0. parseResponse builds
 * an Account from the response's "Data" object through Account.MapFromJson.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSignInRequest extends BeldelinRequest {
	public String mEmail;
	public String mPassword;
	public int mSiteId;
	public String mDeviceToken;

	/**
	 * No account is passed to the superclass, so the implicit no-argument super() runs before the
	 * fields are set.
	 */
	public PostSignInRequest(int pSiteId, String pEmail, String pPassword, String pDeviceToken) {
		mSiteId = pSiteId;
		mEmail = pEmail;
		mPassword = pPassword;
		mDeviceToken = pDeviceToken;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
    	JSONObject lDataPost = new JSONObject();
    	lDataPost.put("Email", mEmail);
    	lDataPost.put("Password", mPassword);
    	lDataPost.put("DeviceToken", mDeviceToken);

		return ((WebClient) mWebClient).executePostRequest("Account/GetToken", lDataPost, mSiteId, getTag());
	}

	@Override
	public Object parseResponse(JSONObject pResult) throws JSONException {
		JSONObject lDataResults = pResult.getJSONObject("Data");

		// The Account built here is the sign-in result; storing it is left to the caller.
		return Account.MapFromJson(lDataResults);
	}

	@Override
	public int getTag() {
		return 0;
	}
}
