/*
 * Fetches a page of stream items for a site, stream type and category. It returns a
 * SimpleStreamItemBundle holding the StreamItems array, mapped by
 * SimpleStreamItem.MapFromJsonArray, and the LastTimestamp value from Data. The constructor stores
 * the query inputs and a caller-chosen tag. executeRequest formats those inputs into the URL and
 * sends the GET with the site id and tag.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.stream.SimpleStreamItem;
import dk.beldelin.app.model.dto.stream.SimpleStreamItemBundle;
import dk.beldelin.app.model.dto.stream.StreamType;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStreamBundleRequest extends BeldelinRequest {

    public int mSiteId;
    public StreamType mType;
    public int mCategoryId;
    public long mTimestamp;
    public int mCount;
    public int mTag;

    public GetStreamBundleRequest(final int siteId, final StreamType type, final int categoryId, final long timestamp, final int count, final int tag, final Account account) {
        super(account);
        this.mSiteId = siteId;
        this.mType = type;
        this.mCategoryId = categoryId;
        this.mTimestamp = timestamp;
        this.mCount = count;
        this.mTag = tag;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        // mType must be non-null, because its streamType field is read, and %d requires that field
        // to be integral. Example: streamType 1, timestamp 0, count 20 and category 4 give
        // "stream/get_v2?type=1&timestamp=0&count=20&categoryId=4".
        String url = String.format("stream/get_v2?type=%d&timestamp=%d&count=%d&categoryId=%d", mType.streamType, mTimestamp, mCount, mCategoryId);
        // mTag goes to the client here and is also the value that getTag returns.
        return ((WebClient) mWebClient).executeGetRequest(url, mSiteId, mTag);
    }

    @Override
    public int getTag() {
        return mTag;
    }

    @Override
    public Object parseResponse(final JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("Data");

        // StreamItems is mapped before LastTimestamp is read. A missing or non-numeric
        // LastTimestamp still throws JSONException, and the mapped items are discarded.
        return new SimpleStreamItemBundle(
                SimpleStreamItem.MapFromJsonArray(data.getJSONArray("StreamItems")),
                data.getLong("LastTimestamp")
        );
    }
}
