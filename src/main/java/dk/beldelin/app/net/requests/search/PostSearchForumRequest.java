/*
 * Searches the forum on one site: executeRequest turns the SearchRequest into JSON and POSTs it to
 * forum/search, and parseResponse maps the reply's Data object into a SearchResult. The tag given
 * to the constructor is returned by getTag and is also handed to executePostRequest.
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

public class PostSearchForumRequest extends BeldelinRequest {

    public int siteId;
    public SearchRequest request;
    public int tag;
    
    public PostSearchForumRequest(int siteId, SearchRequest request, int tag) {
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
        // The request field must be non-null, because toJsonObject is called on it here when the
        // request runs.
        return ((WebClient) mWebClient).executePostRequest("forum/search", request.toJsonObject(), siteId, tag);
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("Data");
        return SearchResult.MapFromJson(data);
    }
}
