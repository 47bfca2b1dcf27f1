/*
 * Likes or unlikes one item in a given area and returns the updated like data. executeRequest
 * posts "ItemId", the area's code and "Like" to "like" for siteId, tagged with the item id.
 * parseResponse builds a ToggleLike from the response's "AlreadyLiked" flag, "Likes" array,
 * "ItemId" and "LikeCount".
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.Like;
import dk.beldelin.app.model.dto.common.LikeArea;
import dk.beldelin.app.model.dto.common.ToggleLike;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostToggleLikeRequest extends BeldelinRequest {
	public int itemId;
	public LikeArea likeArea;
	public boolean like;
	public int siteId;

	public PostToggleLikeRequest(Account pSiteAccoutn, int pItemId, LikeArea pLikeArea, boolean pLike, int pSiteId) {
		super(pSiteAccoutn);
		itemId = pItemId;
		likeArea = pLikeArea;
		like = pLike;
		siteId = pSiteId;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
    	JSONObject lDataPost = new JSONObject();
    	lDataPost.put("ItemId", itemId);
    	// likeArea must be non-null, and only its area field is sent, under the key "Area".
    	lDataPost.put("Area", likeArea.area);
    	lDataPost.put("Like", like);
		return ((WebClient) mWebClient).executePostRequest("like", lDataPost, siteId, getTag());
	}

	@Override
	public int getTag() {
		// The tag is the item id, so item 31 gives tag 31; requests for different items carry
		// different tags, unlike the other requests here, which return 0.
		return itemId;
	}

	@Override
	public Object parseResponse(JSONObject pResult) throws JSONException {
		JSONObject lDataResult = pResult.getJSONObject("Data");
		// The "Likes" array is mapped with Like.MapFromJsonArray, and the item id is read back
		// from the response rather than taken from the field.
		ToggleLike lToggleLike = new ToggleLike(lDataResult.getBoolean("AlreadyLiked"),
				Like.MapFromJsonArray(lDataResult.getJSONArray("Likes")), lDataResult.getInt("ItemId"),
				lDataResult.getInt("LikeCount"));
		return lToggleLike;
	}

}
