/*
 * Asks for recommendations tied to one item on a site and filtered by a RecommendationType. It
 * returns a RecommendationBundle made of the Data object's Title and its Items array mapped by
 * SimpleStreamItem.MapFromJsonArray. The constructor fills public fields that executeRequest reads
 * to build the query, sending it as a GET with tag 0.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.model.dto.vip.RecommendationBundle;
import dk.beldelin.app.model.dto.vip.RecommendationType;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecommendationsRequest extends BeldelinRequest {

    public int itemId;
    public int siteId;
    public int count;
    public RecommendationType recommendationType;

    /**
     * No Account is taken, so Java runs the superclass's no-argument constructor implicitly.
     */
    public GetRecommendationsRequest(final int itemId, final int siteId, final int count, final RecommendationType recommendationType) {
        this.itemId = itemId;
        this.siteId = siteId;
        this.count = count;
        this.recommendationType = recommendationType;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        WebClient webClient = (WebClient) this.mWebClient;
        // recommendationType must be non-null, because its type field is read here; %d requires
        // that field to be integral. Example: item 12, count 5 and type 3 give
        // "recommendation?itemId=12&count=5&type=3".
        String url = String.format("recommendation?itemId=%d&count=%d&type=%d", itemId, count, recommendationType.type);
        return webClient.executeGetRequest(url, siteId, 0);
    }

    @Override
    public Object parseResponse(final JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("Data");

        return new RecommendationBundle(
                data.getString("Title"),
                SimpleStreamItem.MapFromJsonArray(data.getJSONArray("Items"))
        );
    }

    @Override
    public int getTag() {
        return 0;
    }
}
