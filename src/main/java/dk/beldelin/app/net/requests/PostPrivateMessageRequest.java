/*
 * Sends a private message to one user and returns the server's status text. The constructor stores
 * the recipient, subject, body, copy flag and reply target. executeRequest posts them to
 * "privatemessage" for siteId with tag 0, and parseResponse returns the "Status" string inside
 * "Data".
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPrivateMessageRequest extends BeldelinRequest {
	public User toUser;
	public String subject;
	public String body;
	public boolean saveCopy;
	public int inReplyToPrivateMessageId;
	public int siteId;

	public PostPrivateMessageRequest(Account account, int pSiteId, User pToUser, String pSubject, String pBody,
			boolean pSaveCopy, int pInReplyToPrivateMessageId) {
		super(account);
		siteId = pSiteId;
		toUser = pToUser;
		subject = pSubject;
		body = pBody;
		saveCopy = pSaveCopy;
		inReplyToPrivateMessageId = pInReplyToPrivateMessageId;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
    	JSONObject lDataPost = new JSONObject();
    	// Only the recipient's id is sent, and toUser must be non-null here or this line throws
    	// NullPointerException.
    	lDataPost.put("ToUserId", toUser.id);
    	lDataPost.put("Subject", subject);
    	lDataPost.put("Body", body);
    	lDataPost.put("SaveCopy", saveCopy);
    	// The reply id is always included as an int, whether or not the message is a reply.
    	lDataPost.put("InReplyToPrivateMessageId", inReplyToPrivateMessageId);
		return ((WebClient) mWebClient).executePostRequest("privatemessage", lDataPost, siteId, getTag());
	}

	@Override
	public Object parseResponse(JSONObject pResult) throws JSONException {
		JSONObject lDataResult = pResult.getJSONObject("Data");
		// The status string is returned unchanged, so the caller has to interpret it.
		return lDataResult.getString("Status");
	}

	@Override
	public int getTag() {
		return 0;
	}

}
