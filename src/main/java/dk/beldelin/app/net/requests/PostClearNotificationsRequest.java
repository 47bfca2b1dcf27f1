/*
 * Posts a request to clear notifications in one NotificationArea of a site, and returns the Status
 * string from the response's Data object. The body holds only the area field of the given
 * NotificationArea. The site id and tag 0 are passed to the client separately.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.notifications.NotificationArea;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostClearNotificationsRequest extends BeldelinRequest {

    public int siteId;
    public NotificationArea notificationArea;

    public PostClearNotificationsRequest(final Account account, final int siteId, final NotificationArea notificationArea) {
        super(account);
        this.siteId = siteId;
        this.notificationArea = notificationArea;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        JSONObject data = new JSONObject();
        // notificationArea must be non-null, because its area field is read here to build the
        // body.
        data.put("NotificationArea", notificationArea.area);

        WebClient webClient = (WebClient) this.mWebClient;
        return webClient.executePostRequest(
                "notification/clearnotifications",
                data,
                siteId,
                0
        );
    }

    @Override
    public Object parseResponse(final JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("Data");

        // The Status text is returned as-is and not interpreted here, so a caller that needs to
        // act on it must compare the string itself.
        return data.getString("Status");
    }

    @Override
    public int getTag() {
        return 0;
    }
}
