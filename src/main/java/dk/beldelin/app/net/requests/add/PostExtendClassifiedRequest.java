/*
 * Asks the server to extend a classified by POSTing an empty JSON body to classified/extend/{id}
 * for one site. executeRequest sends the call, and parseResponse maps the reply's Data object into
 * a ClassifiedExtendResponse.
 */
package dk.beldelin.app.net.requests.add;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.ClassifiedExtendResponse;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostExtendClassifiedRequest extends BeldelinRequest {
	public int classifiedId;
	public int siteId;

	public PostExtendClassifiedRequest(Account account, int classifiedId, int siteId) {
		super(account);

		this.classifiedId = classifiedId;
		this.siteId = siteId;
	}

	@Override
	public Object parseResponse(JSONObject jsonObject) throws JSONException {
		// Only the nested Data object is mapped. getJSONObject throws JSONException if Data is
		// missing or is not an object.
		jsonObject = jsonObject.getJSONObject("Data");
		return ClassifiedExtendResponse.MapFromJson(jsonObject);
	}

	@Override
	public int getTag() {
		return 0;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException,
			JSONException {
		// The id goes in the path, so classifiedId 42 gives classified/extend/42. The trailing 0
		// is the same value getTag returns.
		return ((WebClient)mWebClient).executePostRequest(String.format("classified/extend/%d", classifiedId), new JSONObject(), siteId, 0);
	}

}
