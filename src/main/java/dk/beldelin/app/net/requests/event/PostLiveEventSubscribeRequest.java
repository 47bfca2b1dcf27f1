/*
 * Subscribes a device to live events on one site by POSTing its token to event/subscribe. The
 * reply is not read, and the request is tagged with the site id rather than 0.
 */
package dk.beldelin.app.net.requests.event;

import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built without an Account, through the no-argument BeldelinRequest constructor. The device token
 * travels in the body.
 */
public class PostLiveEventSubscribeRequest extends BeldelinRequest {
	public String deviceToken;
	public int siteId;

	public PostLiveEventSubscribeRequest(String deviceToken, int siteId) {
		this.deviceToken = deviceToken;
		this.siteId = siteId;
	}
	
	@Override
	public Object parseResponse(JSONObject jsonObject) throws JSONException {
		// Returns null because nothing is read from the reply.
		return null;
	}

	@Override
	public int getTag() {
		// Returns siteId, the same value executeRequest passes as its final argument. The
		// account-based requests here return 0 in both places.
		return siteId;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException,
			JSONException {
		JSONObject data = new JSONObject();
		data.put("DeviceToken", deviceToken);
		// siteId is passed twice, once as the site and once in the slot where the other requests
		// pass 0. For site 4 both arguments are 4.
		return ((WebClient)mWebClient).executePostRequest("event/subscribe", data, siteId, siteId);
	}

}
