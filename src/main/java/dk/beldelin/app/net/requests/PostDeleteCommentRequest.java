/*
 * Deletes one comment of a given CommentType on a site through a JSON POST, and returns the
 * response's Data value read as a string. The comment id serves twice: it is placed in the body,
 * and it is used as the request tag, so the client and getTag both receive it.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.CommentType;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDeleteCommentRequest extends BeldelinRequest {

    public int siteId;
    public CommentType commentType;
    public int commentId;

    public PostDeleteCommentRequest(final Account account, final int siteId, final CommentType commentType, final int commentId) {
        super(account);
        this.siteId = siteId;
        this.commentType = commentType;
        this.commentId = commentId;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        WebClient webClient = (WebClient) this.mWebClient;

        JSONObject data = new JSONObject();
        data.put("CommentId", commentId);
        // commentType must be non-null, because its type field is read.
        data.put("Type", commentType.type);

        // Because the comment id is the tag, deleting comment 301 gives the request tag 301, and
        // deletions of different comments carry different tags.
        return webClient.executePostRequest("comment/deletecomment", data, siteId, commentId);
    }

    @Override
    public int getTag() {
        return commentId;
    }

    @Override
    public Object parseResponse(final JSONObject response) throws JSONException {
        // Data is read with getString, not as an object, unlike the comment requests that map Data
        // into a Comment.
        return response.getString("Data");
    }
}
