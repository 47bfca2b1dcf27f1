/*
 * Fetches the classified attributes for one data field and returns them as an ArrayList of
 * ClassifiedAttribute. The constructor stores the site id and the data field. executeRequest puts
 * the field's getValue() into the path and sends a GET. parseResponse expects "Data" to be a JSON
 * array and wraps each element.
 */
package dk.beldelin.app.net.requests.add;

import dk.beldelin.app.model.dto.addedit.ClassifiedAttribute;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.local.addedit.ClassifiedAttributeDataField;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClassifiedAttributesRequest extends BeldelinRequest
{
	public int siteId;
	public ClassifiedAttributeDataField dataField;
	
	public GetClassifiedAttributesRequest(Account account, int siteId, ClassifiedAttributeDataField dataField)
	{
		super(account);
		this.siteId = siteId;
		this.dataField = dataField;
	}
	
	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException
	{
		// %d needs getValue() to yield an integral type, otherwise String.format throws
		// IllegalFormatConversionException. A null dataField throws NullPointerException here.
		return ((WebClient) this.mWebClient).executeGetRequest(
				String.format("classified/attributes/%d", this.dataField.getValue()),
				this.siteId, this.getTag());
	}

	@Override
	public Object parseResponse(JSONObject jsonObject) throws JSONException
	{
		JSONArray jsonAttributes = jsonObject.getJSONArray("Data");
		int count = jsonAttributes.length();
		
		ArrayList<ClassifiedAttribute> classifiedAttributesList = new ArrayList<ClassifiedAttribute>();
		
		// An empty "Data" array yields an empty list, not null. An element that is not a JSON
		// object makes getJSONObject throw.
		for (int i = 0; i < count; i++)
		{
			JSONObject jsonClassifiedAttribute = jsonAttributes.getJSONObject(i);
			classifiedAttributesList.add(new ClassifiedAttribute(jsonClassifiedAttribute));
		}
		
		return classifiedAttributesList;
	}

	@Override
	public int getTag()
	{
		return 0;
	}
}
