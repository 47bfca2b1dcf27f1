/*
 * Changes whether the account follows a user on a site and returns the resulting state.
 * executeRequest posts "UserId" and "Follow" to "user/setfollowing" with tag 0. parseResponse
 * wraps the "IsFollowing" boolean from the response's "Data" object in a FollowState.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.FollowState;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets whether the account follows userId on siteId; follow is sent as "Follow".
 */
public class PostSetFollowingState extends BeldelinRequest {
	public int siteId;
	public int userId;
	public boolean follow;

	public PostSetFollowingState(Account account, int pSiteId, int pUserId, boolean pFollow) {
		super(account);
		siteId = pSiteId;
		userId = pUserId;
		follow = pFollow;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
    	JSONObject lDataPost = new JSONObject();
    	// For example, userId 42 with follow false gives {"UserId":42,"Follow":false}, so the same
    	// request both follows and unfollows.
    	lDataPost.put("UserId", userId);
    	lDataPost.put("Follow", follow);
		return ((WebClient) mWebClient).executePostRequest("user/setfollowing", lDataPost, siteId, getTag());
	}

	@Override
	public Object parseResponse(JSONObject pResult) throws JSONException {
		// A missing "Data" object or "IsFollowing" field raises JSONException rather than yielding
		// a default state.
		JSONObject lDataResult = pResult.getJSONObject("Data");
		// Uses the state the server reports, not the requested follow value.
		FollowState lFollowState = new FollowState(lDataResult.getBoolean("IsFollowing"));
		return lFollowState;
	}

	@Override
	public int getTag() {
		return 0;
	}

}
