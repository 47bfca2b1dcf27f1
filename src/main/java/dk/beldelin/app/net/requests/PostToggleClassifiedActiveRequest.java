/*
 * Turns one classified on or off on a site. executeRequest posts "ClassifiedId" and "NewState" to
 * "classified/toggleactive" for mSiteId with tag 0. parseResponse maps the response's "Data"
 * object with ClassifiedExtendResponse.MapFromJson.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.ClassifiedExtendResponse;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostToggleClassifiedActiveRequest extends BeldelinRequest {
	public int mClassifiedId;
	public int mSiteId;
	public boolean mNewState;

	public PostToggleClassifiedActiveRequest(int pClassifiedId, int pSiteId, boolean pNewState, Account pAccount) {
		super(pAccount);
		mClassifiedId = pClassifiedId;
		mSiteId = pSiteId;
		mNewState = pNewState;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
    	JSONObject lDataPost = new JSONObject();
    	lDataPost.put("ClassifiedId", mClassifiedId);
    	// The body carries the wanted state, not only the id; for example, id 5 and true give
    	// {"ClassifiedId":5,"NewState":true}.
    	lDataPost.put("NewState", mNewState);
		return ((WebClient) mWebClient).executePostRequest("classified/toggleactive", lDataPost, mSiteId, getTag());
	}

	@Override
	public Object parseResponse(JSONObject pResult) throws JSONException {
		// Throws JSONException when "Data" is missing or is not an object.
		return ClassifiedExtendResponse.MapFromJson(pResult.getJSONObject("Data"));
	}

	@Override
	public int getTag() {
		return 0;
	}

}
