/*
 * Loads a single private message by id on one site and builds a PrivateMessage from the response's
 * Data object. The sender and recipient are each mapped through User.MapFromJson. The message id
 * travels in the query string, while the site id and tag 0 go to the client as separate arguments.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.PrivateMessage;
import dk.beldelin.app.model.dto.vip.User;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrivateMessageRequest extends BeldelinRequest {

    public int privateMessageId;
    public int siteId;

    public GetPrivateMessageRequest(final Account account, final int privateMessageId, final int siteId) {
        super(account);

        this.privateMessageId = privateMessageId;
        this.siteId = siteId;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        WebClient webClient = (WebClient) this.mWebClient;
        // Example: id 57 gives "privatemessage?privateMessageId=57".
        String url = String.format("privatemessage?privateMessageId=%d", privateMessageId);
        return webClient.executeGetRequest(url, siteId, 0);
    }

    @Override
    public Object parseResponse(final JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("Data");

        // FromUser and ToUser must both be JSON objects. If either is absent or not an object,
        // getJSONObject throws JSONException before any PrivateMessage is built. Created is read
        // with getLong.
        return new PrivateMessage(
                data.getInt("Id"),
                data.getString("Subject"),
                data.getString("Body"),
                data.getLong("Created"),
                User.MapFromJson(data.getJSONObject("FromUser")),
                User.MapFromJson(data.getJSONObject("ToUser"))
        );
    }

    @Override
    public int getTag() {
        return 0;
    }
}
