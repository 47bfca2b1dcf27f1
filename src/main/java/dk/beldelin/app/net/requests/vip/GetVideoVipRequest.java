/*
 * Fetches one video's VIP details and turns the JSON reply into a VideoVip. The constructor
 * decides whether the server should count a view by comparing the id with the static LastItemId,
 * then records the new id there. executeRequest sends a GET built from the fields, and
 * parseResponse maps the "Data" object and its nested "Video" object into model objects.
 */
package dk.beldelin.app.net.requests.vip;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.Comment;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.model.dto.vip.Video;
import dk.beldelin.app.model.dto.vip.VideoVip;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoVipRequest extends BeldelinRequest
{
	public int mVideoId;
	public int mSiteId;
	public boolean mUpdateViewCount;

	/**
	 * Shared by every instance, so only the most recent id is kept: opening A, B, A asks for a
	 * view count all three times, while opening A twice in a row asks only the first time.
	 */
	public static int LastItemId = 0;

	/**
	 * Building the request updates LastItemId at once, whether or not it is ever executed.
	 */
	public GetVideoVipRequest(int videoId, int siteId, Account account)
	{
		super(account);
		this.mVideoId = videoId;
		this.mSiteId = siteId;

		// Opdater kun visningstal når en anden video åbnes
		mUpdateViewCount = LastItemId != mVideoId;


		// Sæt forrige video id
		LastItemId = mVideoId;
	}
	@Override public int getTag() {
		return 0;
	}

	@Override public BeldelinWebClientResponse executeRequest() throws IOException, JSONException
	{
		// With videoId 42 and mUpdateViewCount true, the path is
		// "video/getvip?videoId=42&updateViewCount=true", since %b prints true or false.
		return ((WebClient) mWebClient).executeGetRequest(String.format("video/getvip?videoId=%d&updateViewCount=%b", mVideoId, mUpdateViewCount), mSiteId, 0);
	}

	/**
	 * Every getter throws JSONException when a key is missing or has the wrong type, so one absent
	 * field fails the whole parse.
	 */
	@Override public Object parseResponse(JSONObject jsonObject) throws JSONException
	{
		JSONObject dataObject = jsonObject.getJSONObject("Data");

		String streamUrl = dataObject.getString("StreamUrl");
		String shareUrl = dataObject.getString("ShareUrl");
		boolean isSubscribed = dataObject.getBoolean("IsSubscribed");
		JSONObject videoObject = dataObject.getJSONObject("Video");

		int id = videoObject.getInt("Id");
		boolean hdAvailable = videoObject.getBoolean("HdAvailable");
		String headLine = videoObject.getString("HeadLine");
		String description = videoObject.getString("Description");
		long createdDate = videoObject.getLong("CreatedDate");
		User owner = User.MapFromJson(videoObject.getJSONObject("Owner"));
		int shownCount = videoObject.getInt("ShownCount");
		List<Comment> comments = Comment.MapFromJsonArray(videoObject.getJSONArray("Comments"));
		int categoryId = videoObject.getInt("CategoryId");
		boolean isEncoded = videoObject.getBoolean("Encoded");

		Video video = new Video(id, hdAvailable, headLine, description, createdDate, owner, shownCount,
			comments, categoryId, isEncoded);

		// Read from "Data", not from the nested "Video" object.
		int commentBannerInterval = dataObject.getInt("CommentBannerInterval");

		return new VideoVip(streamUrl, shareUrl, isSubscribed, video, commentBannerInterval);
	}
}
