/*
 * Asks for notification counts for several accounts in one call and returns them as a list of
 * NotificationCount. executeRequest collects each account's token into one "SiteAccessPairs"
 * object keyed by site id and posts it to "notification/getcount". Unlike the single-account
 * requests, the constructor passes no account to the superclass. parseResponse maps each element
 * of the "Data" array to one NotificationCount and keeps the array's order.
 */
package dk.beldelin.app.net.requests;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.notifications.NotificationCount;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostGetNotificationsCount extends BeldelinRequest {
	public List<Account> mAccounts;

	public PostGetNotificationsCount(List<Account> pAccounts) {
		super();
		mAccounts = pAccounts;
	}

	@Override
	public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
    	JSONObject lDataPost = new JSONObject();
    	JSONObject lSiteAccessPairs = new JSONObject();
    	// The nested object is attached before it is filled; JSONObject keeps the reference, so
    	// the tokens put in the loop below still end up in the posted body.
    	lDataPost.put("SiteAccessPairs", lSiteAccessPairs);
    	for (Account lAccount : mAccounts) {
    		// Keys are site ids as strings, so site 7 with token "t" gives {"7":"t"}. Two accounts
    		// on the same site leave only the later token, and an empty list sends an empty
    		// object.
    		lSiteAccessPairs.put(String.valueOf(lAccount.siteId), lAccount.token);
		}
		// The site id here is the constant 1, not one taken from the accounts.
		return ((WebClient) mWebClient).executePostRequest("notification/getcount", lDataPost, 1, getTag());
	}

	@Override
	public Object parseResponse(JSONObject pResult) throws JSONException {
		JSONArray lDataResults = pResult.getJSONArray("Data");
		int lNumberOfResults = lDataResults.length();
		List<NotificationCount> lResult = new ArrayList<NotificationCount>();
		// An empty "Data" array yields an empty list, not null.
		for (int i = 0; i < lNumberOfResults; i++) {
			JSONObject lDataResult = lDataResults.getJSONObject(i);
			NotificationCount lNotificationCount = new NotificationCount(lDataResult.getInt("TotalCount"),
					lDataResult.getInt("GeneralNotifications"), lDataResult.getInt("PrivateMessages"),
					lDataResult.getInt("GroupMessages"), lDataResult.getInt("SiteId"));
			lResult.add(lNotificationCount);
		}
		return lResult;
	}

	@Override
	public int getTag() {
		return 0;
	}

}
