/*
 * Fetches one gallery for a site and builds a GalleryVip from the reply. The constructor compares
 * the id with the last one this class was built with to decide whether a view is counted, and
 * executeRequest sends the id and flag as query parameters. parseResponse builds a Gallery from
 * Data's Gallery object, then reads the viewer-specific values from Data: subscription, whether
 * the viewer has already accepted or rejected, voted or rated, remaining votes, the viewer's
 * rating and the banner interval.
 */
package dk.beldelin.app.net.requests.vip;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.Comment;
import dk.beldelin.app.model.dto.vip.Gallery;
import dk.beldelin.app.model.dto.vip.GalleryVip;
import dk.beldelin.app.model.dto.vip.Picture;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGalleryVipRequest extends BeldelinRequest {

	public int mGalleryId;
	public int mSiteId;
	public static int LastItemId;
	public boolean mUpdateViewCount;
	
	public GetGalleryVipRequest(int galleryId, int siteId, Account account)
	{
		super(account);
		
		this.mGalleryId = galleryId;
		this.mSiteId = siteId;
		// Gallery ids 5, 5, 8 give true, false, true.
		this.mUpdateViewCount = LastItemId != galleryId;
		LastItemId = this.mGalleryId;
		
	}
	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
		return ((WebClient)mWebClient).executeGetRequest(String.format("gallery/getvip?id=%d&updateViewCount=%b", this.mGalleryId, this.mUpdateViewCount), mSiteId, 0);
	}

	@Override
	public int getTag()
	{
		return 0;
	}

	@Override
	public Object parseResponse(JSONObject json) throws JSONException {
		json = json.getJSONObject("Data");
		JSONObject jGallery = json.getJSONObject("Gallery");
		
		int id = jGallery.getInt("Id");
		List<Picture> pictures = Picture.MapFromJsonArray(jGallery.getJSONArray("Pictures"));
    	User owner = User.MapFromJson(jGallery.getJSONObject("Owner"));
    	List<Comment> comments = Comment.MapFromJsonArray(jGallery.getJSONArray("Comments"));
    	int rejectPoints = jGallery.getInt("RejectPoints");
    	int acceptPoints = jGallery.getInt("AcceptPoints");
    	long createdDate = jGallery.getLong("CreatedDate");
    	// The approved value is read from the Accepted key.
    	boolean approved = jGallery.getBoolean("Accepted");
    	int votes = jGallery.getInt("Votes");
    	int shownCount = jGallery.getInt("ShownCount");
    	// This is the gallery's own rating, read as a double and narrowed to float. The integer
    	// Rating read later comes from Data, a different object.
    	float rating = (float)jGallery.getDouble("Rating");
    	String make = jGallery.getString("Make");
    	String model = jGallery.getString("Model");
    	String engine = jGallery.getString("Engine");
    	String horsePower = jGallery.getString("HorsePower");
    	String stereo = jGallery.getString("Stereo");
    	String year = jGallery.getString("Year");
    	String styling = jGallery.getString("Styling");
    	String rims = jGallery.getString("Rims");
    	String extraText = jGallery.getString("Extra");
    	String interiorText = jGallery.getString("Interior");
    	String tyres = jGallery.getString("Tyres");
    	String notes = jGallery.getString("Notes");
    	String undercarriageText = jGallery.getString("UnderCarriage");
    	
    	// Twenty-four positional arguments, many of them adjacent strings, so their order must
    	// match the Gallery constructor exactly or fields would be silently mislabelled.
    	Gallery g = new Gallery(id, pictures, owner, comments, rejectPoints, acceptPoints, createdDate, approved, votes, shownCount, rating, make, model, engine, horsePower, stereo, year, styling, rims, extraText, interiorText, tyres, notes, undercarriageText);
    	String shareUrl = json.getString("ShareUrl");
    	boolean isSubscribed = json.getBoolean("IsSubscribed");
    	// The single alreadyAccepted flag is taken from the AlreadyAcceptedRejected key.
    	boolean alreadyAccepted = json.getBoolean("AlreadyAcceptedRejected");
    	boolean alreadyVoted = json.getBoolean("AlreadyVoted");
    	boolean alreadyRated = json.getBoolean("AlreadyRated");
    	int outstandingVotes = json.getInt("RemainingOutstandingVotes");
    	// Data's Rating is read as an int and kept apart from the gallery-level float rating.
    	int rate = json.getInt("Rating");
    	int intervalCount = json.getInt("CommentBannerInterval");
    	
		return new GalleryVip(g, shareUrl, isSubscribed, alreadyAccepted, alreadyVoted, alreadyRated, outstandingVotes, rate, intervalCount);
	}

}
