/*
 * Searches the gallery on one site: executeRequest serialises the SearchRequest, adds an Accepted
 * flag set to true, and POSTs the body to gallery/search with the caller's tag, while
 * parseResponse maps the reply's Data object to a SearchResult.
 */
package dk.beldelin.app.net.requests.search;

import dk.beldelin.app.model.dto.search.SearchRequest;
import dk.beldelin.app.model.dto.search.SearchResult;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSearchGalleryRequest extends BeldelinRequest {

    public int siteId;
    public SearchRequest request;
    public int tag;
    
    public PostSearchGalleryRequest(int siteId, SearchRequest request, int tag) {
        this.siteId = siteId;
        this.request = request;
        this.tag = tag;
    }
    
    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        JSONObject obj = request.toJsonObject();
        // put replaces any Accepted value that toJsonObject already wrote, so this body carries
        // Accepted true whatever the SearchRequest holds.
        obj.put("Accepted", true);
        return ((WebClient) mWebClient).executePostRequest("gallery/search", obj, siteId, tag);
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("Data");
        return SearchResult.MapFromJson(data);
    }
    
}
