/*
 * Fetches one blog entry for a site and wraps the reply's Data object in a BlogVip. The
 * constructor sets the view-count flag from a class-wide record of the last id, and executeRequest
 * writes that flag into the request path, giving for example blog/5/true.
 */
package dk.beldelin.app.net.requests.vip;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.BlogVip;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBlogVipRequest extends BeldelinRequest {

	public int blogId;
	public int siteId;
	public static int LastItemId;
	public boolean updateViewCount;
	
	public GetBlogVipRequest(int blogId, int siteId, Account account)
	{
		super(account);
		
		this.blogId = blogId;
		this.siteId = siteId;
		// Decided at construction, not at execution. Building with ids 7, 7, 9 gives true, false,
		// true, and because the static starts at 0, a first id of 0 gives false.
		this.updateViewCount = LastItemId != blogId;
		LastItemId = blogId;
		
	}
	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
		return ((WebClient)mWebClient).executeGetRequest(String.format("blog/%d/%b", blogId,this.updateViewCount), siteId, 0);
	}

	@Override
	public int getTag()
	{
		return 0;
	}

	@Override
	public Object parseResponse(JSONObject json) throws JSONException {
		
		json = json.getJSONObject("Data");
		
		return new BlogVip(json);
	}

}
