/*
 * Switches a subscription to one item on or off for a site and returns the state the server
 * reports. executeRequest posts "ItemId", "Type" and "Subscribe" to "subscription/toggle" with tag
 * 0. parseResponse builds a Subscription from the "UserId", "Type", "ItemId" and "Active" fields
 * of "Data".
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.Subscription;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostToggleSubscriptionRequest extends BeldelinRequest {
	public int mItemId;
	public int mType;
	public boolean mSubscribe;
	public int mSiteId;

	public PostToggleSubscriptionRequest(Account account, int pItemId, int pType, boolean pSubscribe, int pSiteId) {
		super(account);
		mItemId = pItemId;
		mType = pType;
		mSubscribe = pSubscribe;
		mSiteId = pSiteId;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
    	JSONObject lDataPost = new JSONObject();
    	lDataPost.put("ItemId", mItemId);
    	// mType is passed through as a plain int, with no check on its range in this class.
    	lDataPost.put("Type", mType);
    	lDataPost.put("Subscribe", mSubscribe);
		return ((WebClient) mWebClient).executePostRequest("subscription/toggle", lDataPost, mSiteId, getTag());
	}

	@Override
	public Object parseResponse(JSONObject pResult) throws JSONException {
		JSONObject lDataResult = pResult.getJSONObject("Data");
		// The result is built only from the response, so its "Active" value comes from the server
		// and may differ from mSubscribe.
		Subscription lNewState = new Subscription(lDataResult.getInt("UserId"), lDataResult.getInt("Type"),
				lDataResult.getInt("ItemId"), lDataResult.getBoolean("Active"));
		return lNewState;
	}

	@Override
	public int getTag() {
		return 0;
	}

}
