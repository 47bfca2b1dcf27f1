/*
 * Deletes a photo album on one site by POSTing an empty JSON body to photoalbum/delete/{id}. The
 * reply's Data field comes back as a plain string.
 */
package dk.beldelin.app.net.requests.delete;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDeletePhotoAlbumRequest extends BeldelinRequest {
	public int siteId;
	public int photoAlbumId;

	public PostDeletePhotoAlbumRequest(Account account, int siteId, int photoAlbumId) {
		super(account);

		this.siteId = siteId;
		this.photoAlbumId = photoAlbumId;
	}

	@Override
	public Object parseResponse(JSONObject jsonObject) throws JSONException {
		// Data is returned unmapped as a string, and getString throws JSONException if the key is
		// missing.
		return jsonObject.getString("Data");
	}

	@Override
	public int getTag() {
		return 0;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException,
			JSONException {
		// With photoAlbumId 5 the path is photoalbum/delete/5. The body is empty, and the trailing
		// 0 equals getTag.
		return ((WebClient)mWebClient).executePostRequest(String.format("photoalbum/delete/%d", photoAlbumId), new JSONObject(), siteId, 0);
	}

}
