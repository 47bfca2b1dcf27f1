/*
 * Posts an accept or reject decision for one gallery item on a site as a JSON body. The response's
 * Data object is parsed into AcceptRejectData, holding the AlreadyAcceptedRejected flag, the
 * accept and reject point counts, and the Accepted flag. The site id goes to the client separately
 * from the body, and the request uses tag 0.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.vip.AcceptRejectData;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAcceptRejectRequest extends BeldelinRequest {

    public boolean accept;
    public int galleryId;
    public int siteId;

    public PostAcceptRejectRequest(final Account account, final boolean accept, final int siteId, final int galleryId) {
        super(account);
        this.accept = accept;
        this.siteId = siteId;
        this.galleryId = galleryId;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        // Example body: accept true for gallery 88 sends {"Accept":true,"GalleryId":88}. The site
        // id is not part of the body.
        JSONObject rootObject = new JSONObject();
        rootObject.put("Accept", accept);
        rootObject.put("GalleryId", galleryId);

        WebClient webClient = (WebClient) this.mWebClient;
        return webClient.executePostRequest("gallery/acceptrejectitem", rootObject, siteId, 0);
    }

    @Override
    public Object parseResponse(final JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("Data");
        // All four keys must be present. The two flags are read with getBoolean and the point
        // counts with getInt, and any failure throws JSONException.
        return new AcceptRejectData(
                data.getBoolean("AlreadyAcceptedRejected"),
                data.getInt("AcceptPoints"),
                data.getInt("RejectPoints"),
                data.getBoolean("Accepted")
        );
    }

    @Override
    public int getTag() {
        return 0;
    }
}
