/*
 * Fetches the search facets for one object type on one site: executeRequest issues a GET whose
 * path embeds the type's numeric code, and parseResponse turns the reply's Data object into a
 * FacetBundle.
 */
package dk.beldelin.app.net.requests.search;

import dk.beldelin.app.model.dto.search.ObjectType;
import dk.beldelin.app.model.dto.stream.FacetBundle;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchCategoriesRequest extends BeldelinRequest {

    public int siteId;
    public ObjectType objectType;
    
    public GetSearchCategoriesRequest(int siteId, ObjectType objectType) {
        this.siteId = siteId;
        this.objectType = objectType;
    }
    
    @Override
    public int getTag() {
        // The tag is fixed at 0, the same value passed as the last argument to executeGetRequest.
        return 0;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        // The %d conversion needs objectType to be non-null and its type to be an integer, so a
        // type of 3 yields the path search/categories/3.
        return ((WebClient) mWebClient).executeGetRequest(String.format("search/categories/%d", objectType.type), siteId, 0);
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("Data");
        return FacetBundle.MapFromJson(data);
    }
}
