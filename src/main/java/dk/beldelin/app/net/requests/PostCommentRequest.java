/*
 * Adds a comment under a parent id on a site through a multipart POST. JSON properties carry the
 * parent id, body text, subscription flag and comment type, and they are sent together with the
 * content found at a Uri, which is read through the application's ContentResolver. The response's
 * Data object is mapped to a Comment. The tag given to the constructor is both passed to the
 * client and returned by getTag.
 */
package dk.beldelin.app.net.requests;

import android.content.ContentResolver;
import android.net.Uri;

import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.Comment;
import dk.beldelin.app.model.dto.vip.CommentType;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCommentRequest extends BeldelinRequest {

    public int mSiteId;
    public int mParentId;
    public String mCommentBody;
    public boolean mSubscribe;
    public CommentType mCommentType;
    /**
     * The Uri is not opened here; it is passed to the multipart call together with the resolver.
     */
    public Uri mContentUri;
    public int mTag;

    public PostCommentRequest(final Account account, final int siteId, final int parentId, final String commentBody, final boolean subscribe, final CommentType commentType, final Uri contentUri, final int tag) {
        super(account);
        this.mSiteId = siteId;
        this.mParentId = parentId;
        this.mCommentBody = commentBody;
        this.mSubscribe = subscribe;
        this.mCommentType = commentType;
        this.mContentUri = contentUri;
        this.mTag = tag;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        // mCommentType must be non-null, because its type field is read. If mCommentBody is null,
        // the CommentBody key may be absent from the properties.
        JSONObject properties = new JSONObject();
        properties.put("ParentId", mParentId);
        properties.put("CommentBody", mCommentBody);
        properties.put("Subscribe", mSubscribe);
        properties.put("Type", mCommentType.type);

        // The resolver comes from BeldelinApplication.instance, which must be set before this
        // request runs. It is handed to the client together with mContentUri.
        ContentResolver contentResolver = BeldelinApplication.instance.getContentResolver();

        WebClient webClient = (WebClient) this.mWebClient;
        // The arguments go in this order: endpoint, JSON properties, content Uri, resolver, site
        // id, tag, and a final argument passed as null.
        return webClient.executePostMultipart(
                "comment/addcommentmultipart",
                properties,
                mContentUri,
                contentResolver,
                mSiteId,
                mTag,
                null
        );
    }

    @Override
    public int getTag() {
        return mTag;
    }

    @Override
    public Object parseResponse(final JSONObject response) throws JSONException {
        // Data must be a JSON object. If it is missing or of another type, getJSONObject throws
        // JSONException before Comment.MapFromJson runs.
        return Comment.MapFromJson(response.getJSONObject("Data"));
    }
}
