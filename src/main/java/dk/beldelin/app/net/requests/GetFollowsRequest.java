/*
 * Fetches the users that the account follows on one site and turns the response's Data array into
 * a list of User objects. executeRequest sends a GET for the following endpoint with the stored
 * site id and tag 0. parseResponse then maps each array element through User.MapFromJson, keeping
 * the order of the array.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFollowsRequest extends BeldelinRequest {

    /**
     * The site id goes to the client as its own argument, because the endpoint path carries no
     * query parameters.
     */
    public int siteId;

    public GetFollowsRequest(final Account account, final int siteId) {
        super(account);
        this.siteId = siteId;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        WebClient webClient = (WebClient) this.mWebClient;
        return webClient.executeGetRequest("user/getfollowing", siteId, 0);
    }

    @Override
    public Object parseResponse(final JSONObject response) throws JSONException {
        JSONArray dataArray = response.getJSONArray("Data");
        int arrayLength = dataArray.length();

        List<User> items = new ArrayList<User>();

        // An empty Data array gives an empty list, not null. If an element is not a JSON object,
        // getJSONObject throws JSONException and no list is returned.
        for (int i = 0; i < arrayLength; i++) {
            JSONObject item = dataArray.getJSONObject(i);
            items.add(User.MapFromJson(item));
        }

        return items;
    }

    @Override
    public int getTag() {
        return 0;
    }
}
