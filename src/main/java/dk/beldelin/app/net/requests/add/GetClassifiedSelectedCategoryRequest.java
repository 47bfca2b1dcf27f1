/*
 * Fetches the details for a chosen classified category from "classified/category" and wraps the
 * reply's "Data" object in a ClassifiedSelectedCategory. The category id, classified id and sales
 * type go into the path, while the site id and tag go to the web client separately.
 */
package dk.beldelin.app.net.requests.add;

import dk.beldelin.app.model.dto.addedit.ClassifiedSelectedCategory;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClassifiedSelectedCategoryRequest extends BeldelinRequest
{
	public int categoryId;
	public int classifiedId;
	public int siteId;
	public int salesType;
	
	public GetClassifiedSelectedCategoryRequest(Account account, int categoryId, int classifiedId,
			int siteId, int salesType)
	{
		super(account);
		
		this.categoryId = categoryId;
		this.classifiedId = classifiedId;
		this.siteId = siteId;
		this.salesType = salesType;
	}
	
	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException
	{
		// The path segments run category, classified, sales type, which is not the constructor's
		// argument order. For example, categoryId 12, classifiedId 0 and salesType 2 give
		// "classified/category/12/0/2".
		return ((WebClient) this.mWebClient).executeGetRequest(
				String.format("classified/category/%d/%d/%d", this.categoryId, this.classifiedId, this.salesType),
				this.siteId, this.getTag());
	}

	@Override
	public Object parseResponse(JSONObject jsonObject) throws JSONException
	{
		return new ClassifiedSelectedCategory(jsonObject.getJSONObject("Data"));
	}

	@Override
	public int getTag()
	{
		return 0;
	}
}
