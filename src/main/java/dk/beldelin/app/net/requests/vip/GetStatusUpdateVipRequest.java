/*
 * Fetches one status update for a site and builds a StatusUpdateVip from the reply. The
 * constructor sets the view-count flag by comparing the id with the last one this class was built
 * with, and executeRequest sends the id and flag as query parameters. parseResponse builds a
 * StatusUpdate from Data's StatusUpdate object, then reads the like, subscription, last-seen and
 * banner-interval values from Data.
 */
package dk.beldelin.app.net.requests.vip;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.Comment;
import dk.beldelin.app.model.dto.vip.StatusUpdate;
import dk.beldelin.app.model.dto.vip.StatusUpdateVip;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusUpdateVipRequest extends BeldelinRequest {

	public int mStatusUpdateId;
	public int mSiteId;
	public static int LastItemId;
	public boolean mUpdateViewCount;
	
	public GetStatusUpdateVipRequest(int statusUpdateId, int siteId, Account account)
	{
		super(account);
		
		this.mStatusUpdateId = statusUpdateId;
		this.mSiteId = siteId;
		// Ids 10 then 10 give true then false.
		this.mUpdateViewCount = LastItemId != statusUpdateId;
		LastItemId = this.mStatusUpdateId;
	}
	
	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
		return ((WebClient)mWebClient).executeGetRequest(String.format("statusupdate/getvip?id=%d&updateViewCount=%b", this.mStatusUpdateId, this.mUpdateViewCount), mSiteId, 0);
	}

	@Override
	public int getTag()
	{
		return 0;
	}

	@Override
	public Object parseResponse(JSONObject json) throws JSONException {
		JSONObject data = json.getJSONObject("Data");
		
		// json is reused for the nested object, while data keeps the outer Data object for the
		// values read after the status update is built.
		json = data.getJSONObject("StatusUpdate");
		
		int id = json.getInt("Id");
		int userId = json.getInt("UserId");
		long created = json.getLong("Created");
		boolean active = json.getBoolean("Active");
		boolean hasPicture = json.getBoolean("HasPicture");
		String text = json.getString("Text");
		User user = User.MapFromJson(json.getJSONObject("User"));
		List<Comment> commments = Comment.MapFromJsonArray(json.getJSONArray("Comments"));
		String picturePath = json.getString("PicturePath");
		
		// Positional arguments, so their order must match the StatusUpdate constructor.
		StatusUpdate statusUpdate = new StatusUpdate(id, userId, created, active, hasPicture, text, user, commments, picturePath);
		
		// The like flag is read from Data, not from the StatusUpdate object.
		boolean alreadyLike = data.getBoolean("AlreadyLiked");
		boolean isSubscribed = data.getBoolean("IsSubscribed");
    	long lastSeen = data.getLong("LastSeen");
		
    	int intervalCount = data.getInt("CommentBannerInterval");
    	
		return new StatusUpdateVip(statusUpdate, alreadyLike, isSubscribed, lastSeen, intervalCount);
	}

}
