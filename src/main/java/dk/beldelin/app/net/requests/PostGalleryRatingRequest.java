/*
 * Sends a gallery rating on one site and reads back the result. executeRequest posts "GalleryId"
 * and "Rating" to "gallery/setrating" for siteId with tag 0. parseResponse turns the response's
 * "Data" object into a GalleryRatingData built from its "Rating" and "RemainingOutstandingVotes"
 * integers.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.GalleryRatingData;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostGalleryRatingRequest extends BeldelinRequest {
	public int siteId;
	public int galleryId;
	public int rating;

	public PostGalleryRatingRequest(Account account, int pSiteId, int pGalleryId, int pRating) {
		super(account);
		siteId = pSiteId;
		galleryId = pGalleryId;
		rating = pRating;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
    	// For example, galleryId 12 and rating 4 give the body {"GalleryId":12,"Rating":4}; the
    	// rating is sent as given, with no range check in this class.
    	JSONObject lDataPost = new JSONObject();
    	lDataPost.put("GalleryId", galleryId);
    	lDataPost.put("Rating", rating);
		return ((WebClient) mWebClient).executePostRequest("gallery/setrating", lDataPost, siteId, getTag());
	}

	@Override
	public Object parseResponse(JSONObject pResult) throws JSONException {
		// getJSONObject and getInt throw JSONException when "Data" or either field is missing or
		// has the wrong type, so a partial response fails instead of giving defaults.
		JSONObject lDataResult = pResult.getJSONObject("Data");
		GalleryRatingData lGalleryRatingData = new GalleryRatingData(lDataResult.getInt("Rating"),
				 lDataResult.getInt("RemainingOutstandingVotes"));
		return lGalleryRatingData;
	}

	@Override
	public int getTag() {
		return 0;
	}

}
