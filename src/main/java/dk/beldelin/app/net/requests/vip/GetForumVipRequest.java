/*
 * Fetches one forum topic for a site and builds a ForumVip from the reply. The constructor sets a
 * view-count flag by comparing the id with the last one this class was built with, and
 * executeRequest sends the id and flag as query parameters. parseResponse builds a ForumTopic from
 * Data's ForumTopic object, then reads the subscription flag, last-seen time, share URL and banner
 * interval from Data itself.
 */
package dk.beldelin.app.net.requests.vip;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.Like;
import dk.beldelin.app.model.dto.vip.Comment;
import dk.beldelin.app.model.dto.vip.ForumTopic;
import dk.beldelin.app.model.dto.vip.ForumVip;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetForumVipRequest extends BeldelinRequest {

	public int mForumTopicId;
	public int mSiteId;
	public static int LastItemId;
	public boolean mUpdateViewCount;
	
	public GetForumVipRequest(int forumTopicId, int siteId, Account account)
	{
		super(account);
		
		this.mForumTopicId = forumTopicId;
		this.mSiteId = siteId;
		// Topic ids 3 then 3 give true then false, and a later 4 gives true again. The static is
		// updated even if the request is never executed.
		this.mUpdateViewCount = LastItemId != forumTopicId;
		LastItemId = this.mForumTopicId;
		
	}
	
	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
		return ((WebClient)mWebClient).executeGetRequest(String.format("forum/getvip?topicid=%d&updateViewCount=%b", this.mForumTopicId, this.mUpdateViewCount), mSiteId, 0);
	}

	@Override
	public int getTag()
	{
		return 0;
	}

	@Override
	public Object parseResponse(JSONObject json) throws JSONException {
		
		// From here json refers to Data, which supplies the values read after the topic is built.
		json = json.getJSONObject("Data");
		
		JSONObject jForumTopic = json.getJSONObject("ForumTopic");
		
		int id = jForumTopic.getInt("Id");
		String subject = jForumTopic.getString("Subject");
		// The topic text is taken from the Body key.
		String text = jForumTopic.getString("Body");
		// Replies are mapped with the same Comment mapper that other item types use for their
		// comments.
		List<Comment> replies = Comment.MapFromJsonArray(jForumTopic.getJSONArray("Replies"));
		User owner = User.MapFromJson(jForumTopic.getJSONObject("Owner"));
    	List<Like> likes = Like.MapFromJsonArray(jForumTopic.getJSONArray("Likes"));
    	boolean alreadyLiked = jForumTopic.getBoolean("AlreadyLiked");
    	long createdDate = jForumTopic.getLong("CreatedDate");
    	int categoryId = jForumTopic.getInt("CategoryId");
    	String picturePath = jForumTopic.getString("PicturePath");
    	int shownCount = jForumTopic.getInt("ShownCount");
    	boolean readOnly = jForumTopic.getBoolean("ReadOnly");
    	
    	// Positional arguments, so their order must match the ForumTopic constructor.
    	ForumTopic forumTopic = new ForumTopic(id, subject, text, replies, owner, likes, alreadyLiked, createdDate, categoryId, picturePath, shownCount, readOnly);
    	
    	boolean isSubscribed = json.getBoolean("IsSubscribed");
    	long lastSeen = json.getLong("LastSeen");
    	String shareUrl = json.getString("ShareUrl");
    	int intervalCount = json.getInt("CommentBannerInterval");
    	
		return new ForumVip(forumTopic, isSubscribed, lastSeen, shareUrl, intervalCount);
	}

}
