/*
 * Replaces the body of an existing comment on a site through a JSON POST, and maps the response's
 * Data object back into a Comment. The body names the comment id, the new text and the comment's
 * type field. The caller-supplied tag is sent with the request and is also returned by getTag.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.Comment;
import dk.beldelin.app.model.dto.vip.CommentType;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEditCommentRequest extends BeldelinRequest {

    public int mSiteId;
    public int mCommentId;
    public String mCommentBody;
    public CommentType mCommentType;
    public int mTag;

    public PostEditCommentRequest(final Account account, final int siteId, final int commentId, final String commentBody, final CommentType commentType, final int tag) {
        super(account);
        mSiteId = siteId;
        mCommentId = commentId;
        mCommentBody = commentBody;
        mCommentType = commentType;
        mTag = tag;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        // mCommentType must be non-null, because its type field is read. Example: comment 301 with
        // text "Hi" sends CommentId 301 and CommentBody "Hi", along with that type value.
        JSONObject data = new JSONObject();
        data.put("CommentId", mCommentId);
        data.put("CommentBody", mCommentBody);
        data.put("Type", mCommentType.type);

        WebClient client = (WebClient) this.mWebClient;
        // The site id and tag go to the client as arguments; only the three keys above travel in
        // the body.
        return client.executePostRequest("comment/editcomment", data, mSiteId, mTag);
    }

    @Override
    public int getTag() {
        return mTag;
    }

    @Override
    public Object parseResponse(final JSONObject response) throws JSONException {
        // A Data value that is missing or not an object throws JSONException, so
        // Comment.MapFromJson is not reached.
        JSONObject data = response.getJSONObject("Data");
        return Comment.MapFromJson(data);
    }
}
