/*
 * Fetches a user's profile for a site and builds a UserVip from the reply. Unlike the other item
 * requests here, it keeps no last-id record and sends no view-count flag, only the user id.
 * parseResponse maps five arrays in Data into SimpleStreamItem lists and adds the following flag,
 * picture URL and user.
 */
package dk.beldelin.app.net.requests.vip;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.model.dto.vip.UserVip;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserVipRequest extends BeldelinRequest {

	public int mUserId;
	public int mSiteId;
	
	public GetUserVipRequest(int userId, int siteId, Account account)
	{
		super(account);
		
		this.mUserId = userId;
		this.mSiteId = siteId;
	}
	
	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
		return ((WebClient)mWebClient).executeGetRequest(String.format("user/getvip?id=%d", this.mUserId), mSiteId, 0);
	}

	@Override
	public int getTag()
	{
		return 0;
	}

	@Override
	public Object parseResponse(JSONObject json) throws JSONException {
		json = json.getJSONObject("Data");
		
		// The five lists are passed positionally: forum topics, videos, photo albums, classifieds,
		// then galleries. This order must match the UserVip constructor, and any missing key
		// throws JSONException.
		return new UserVip(SimpleStreamItem.MapFromJsonArray(json.getJSONArray("ForumTopics")), 
		SimpleStreamItem.MapFromJsonArray(json.getJSONArray("Videos")), 
		SimpleStreamItem.MapFromJsonArray(json.getJSONArray("PhotoAlbums")),
		SimpleStreamItem.MapFromJsonArray(json.getJSONArray("Classifieds")),
		SimpleStreamItem.MapFromJsonArray(json.getJSONArray("Galleries")),
		json.getBoolean("IsFollowing"),
		json.getString("PictureUrl"),
		User.MapFromJson(json.getJSONObject("User")));
	}
}
