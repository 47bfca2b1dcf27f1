/*
 * Posts a status update for one site as a multipart request to
 * statusupdate/addstatusupdatemultipart. The text goes in a small JSON entity, and the content at
 * imageContentUri is handed over together with the ContentResolver that can read it. The server's
 * Data object comes back mapped into a SimpleStreamItem.
 */
package dk.beldelin.app.net.requests.add;

import android.content.ContentResolver;
import android.net.Uri;

import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostStatusMessageRequest extends BeldelinRequest {
	
	public int siteId;
	public String body;
	/**
	 * Content URI of the attached image. It is read through the resolver fetched in
	 * executeRequest, not loaded when the request is built.
	 */
	public Uri imageContentUri;
	
	public PostStatusMessageRequest(Account account, int siteId, String body, Uri imageContentUri) {
		super(account);
		
		this.siteId = siteId;
		this.body = body;
		this.imageContentUri = imageContentUri;
	}

	@Override
	public Object parseResponse(JSONObject jsonObject) throws JSONException {
		jsonObject = jsonObject.getJSONObject("Data");
		return SimpleStreamItem.MapFromJson(jsonObject);
	}

	@Override
	public int getTag() {
		return 0;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException,
			JSONException {
		// The resolver comes from the application instance at send time, so
		// BeldelinApplication.instance must be set before this runs.
		ContentResolver contentResolver = BeldelinApplication.instance.getContentResolver();
		
		JSONObject entity = new JSONObject();
		// Only the text is placed in the JSON entity, under the key Body. The image URI is passed
		// to the multipart call as its own argument.
		entity.put("Body", body);
		
		// Unlike the plain POSTs in these requests, this call also takes the resolver and a final
		// null, where the video upload passes the request itself. The 0 matches getTag.
		return ((WebClient)mWebClient).executePostMultipart("statusupdate/addstatusupdatemultipart", entity, imageContentUri, contentResolver, siteId, 0, null);
	}

}
