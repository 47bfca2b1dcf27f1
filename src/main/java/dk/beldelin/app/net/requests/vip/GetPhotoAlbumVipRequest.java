/*
 * Fetches one photo album for a site and builds a PhotoAlbumVip from the reply. The constructor
 * sets the view-count flag by comparing the id with the last one this class was built with, and
 * executeRequest sends the id and flag as query parameters. parseResponse reads the subscription
 * flag, share URL and banner interval from Data, and builds a PhotoAlbum from Data's nested
 * PhotoAlbum object.
 */
package dk.beldelin.app.net.requests.vip;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.Comment;
import dk.beldelin.app.model.dto.vip.PhotoAlbum;
import dk.beldelin.app.model.dto.vip.PhotoAlbumVip;
import dk.beldelin.app.model.dto.vip.Picture;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhotoAlbumVipRequest extends BeldelinRequest {

	public int mAlbumId;
	public int mSiteId;
	public static int LastItemId;
	public boolean mUpdateViewCount;
	
	public GetPhotoAlbumVipRequest(int photoAlbumId, int siteId, Account account)
	{
		super(account);
		
		this.mAlbumId = photoAlbumId;
		this.mSiteId = siteId;
		// Album ids 2, 2, 6 give true, false, true. The static starts at 0, so a first id of 0
		// gives false.
		this.mUpdateViewCount = LastItemId != photoAlbumId;
		LastItemId = this.mAlbumId;
		
	}
	
	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
		return ((WebClient)mWebClient).executeGetRequest(String.format("photoalbum/getvip?photoAlbumId=%d&updateViewCount=%b", this.mAlbumId, this.mUpdateViewCount), mSiteId, 0);
	}

	@Override
	public int getTag()
	{
		return 0;
	}

	@Override
	public Object parseResponse(JSONObject json) throws JSONException {
		json = json.getJSONObject("Data");
		// Data-level values are read both before and after the nested album. The order of these
		// reads does not change the result.
		boolean isSubscribed = json.getBoolean("IsSubscribed");
		String shareUrl = json.getString("ShareUrl");
		
		JSONObject jPhotoAlbum = json.getJSONObject("PhotoAlbum");
		
		int id = jPhotoAlbum.getInt("Id");
		List<Picture> pictures = Picture.MapFromJsonArray(jPhotoAlbum.getJSONArray("Pictures"));
		List<Comment> comments = Comment.MapFromJsonArray(jPhotoAlbum.getJSONArray("Comments"));
		User owner = User.MapFromJson(jPhotoAlbum.getJSONObject("Owner"));
		long createdDate = jPhotoAlbum.getLong("CreatedDate");
		// The key here is spelled Headline.
		String headline = jPhotoAlbum.getString("Headline");
		String description = jPhotoAlbum.getString("Description");
		int shownCount = jPhotoAlbum.getInt("ShownCount");
		int categoryId = jPhotoAlbum.getInt("CategoryId");
		
		// Positional arguments, so their order must match the PhotoAlbum constructor.
		PhotoAlbum photoAlbum = new PhotoAlbum(id, pictures, comments, owner, createdDate, headline, description, shownCount, categoryId);
		
		int intervalCount = json.getInt("CommentBannerInterval");
		
		return new PhotoAlbumVip(isSubscribed, shareUrl, photoAlbum, intervalCount);
	}

}
