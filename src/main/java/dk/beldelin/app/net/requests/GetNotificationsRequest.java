/*
 * Requests one page of notifications for a site and notification area, and builds a Notification
 * from each entry of the response's Data array. The constructor stores the paging inputs and a
 * caller-chosen tag. executeRequest puts the area, count and last item timestamp into the query
 * string, and hands the site id and tag to the client. parseResponse reads thirteen fields per
 * element, in the order the Notification constructor takes them.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.notifications.Notification;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationsRequest extends BeldelinRequest {

    public int mSiteId;
    public int tag;
    public int mNotificationArea;
    public int mCount;
    /**
     * Sent as the lastItemTimestamp query value. It is a long, which the %d conversion accepts.
     */
    public long mLastItemTimestamp;

    public GetNotificationsRequest(final Account account,
                                   final int siteId,
                                   final int notificationArea,
                                   final int count,
                                   final long lastItemTimestamp,
                                   final int tag) {
        super(account);
        this.mSiteId = siteId;
        this.mNotificationArea = notificationArea;
        this.mCount = count;
        this.mLastItemTimestamp = lastItemTimestamp;
        this.tag = tag;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        WebClient webClient = (WebClient) this.mWebClient;
        // Example: area 2, count 20 and timestamp 1000 give
        // "notification/getnotifications?notificationArea=2&count=20&lastItemTimestamp=1000".
        String url = String.format("notification/getnotifications?notificationArea=%d&count=%d&lastItemTimestamp=%d",
                this.mNotificationArea,
                this.mCount,
                this.mLastItemTimestamp);

        // The tag passed here is the same field that getTag returns, so the client and getTag see
        // one value.
        return webClient.executeGetRequest(url, mSiteId, tag);
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public Object parseResponse(final JSONObject response) throws JSONException {
        JSONArray dataArray = response.getJSONArray("Data");
        int arrayLength = dataArray.length();

        List<Notification> items = new ArrayList<Notification>();

        for (int i = 0; i < arrayLength; i++) {
            JSONObject item = dataArray.getJSONObject(i);
            // The arguments are positional and must follow the Notification constructor's order. A
            // missing key, or a value that cannot be read as the requested type, throws
            // JSONException. The exception then leaves the loop, so no partial list is returned.
            Notification notification = new Notification(
                    item.getInt("Id"),
                    item.getInt("SiteId"),
                    item.getBoolean("IsViewed"),
                    item.getString("SenderNickname"),
                    item.getLong("TimeStamp"),
                    item.getString("PictureUrl"),
                    item.getInt("Type"),
                    item.getString("Title"),
                    item.getInt("ItemId"),
                    item.getString("TypeDescription"),
                    item.getString("Text"),
                    item.getInt("SenderId"),
                    item.getInt("ParentItemId")
            );
            items.add(notification);
        }

        return items;
    }
}
