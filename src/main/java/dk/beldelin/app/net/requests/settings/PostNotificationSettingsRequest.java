/*
 * Sends a site's notification and email settings to settings/notifications: executeRequest
 * rebuilds the JSON shape that GetNotificationSettingsRequest parses, one object per setting under
 * NotificationSettings and EmailSettings, and POSTs it with tag 0. parseResponse returns the
 * reply's Data entry as a string.
 */
package dk.beldelin.app.net.requests.settings;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.myaccount.EmailSetting;
import dk.beldelin.app.model.dto.myaccount.NotificationSetting;
import dk.beldelin.app.model.dto.myaccount.NotificationSettings;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostNotificationSettingsRequest extends BeldelinRequest {

    public int siteId;
    /**
     * Must be non-null with non-null lists and groups, since executeRequest dereferences
     * settings.notificationSettings, settings.emailSettings and each notificationGroup.
     */
    public NotificationSettings settings;

    public PostNotificationSettingsRequest(Account account, int siteId, NotificationSettings settings) {
        super(account);
        this.siteId = siteId;
        this.settings = settings;
    }

    @Override
    public int getTag() {
        return 0;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        JSONObject obj = new JSONObject();

        List<NotificationSetting> notificationSettings = settings.notificationSettings;
        JSONArray nssObj = new JSONArray();

        for (int i = 0; i < notificationSettings.size(); i++) {
            NotificationSetting ns = notificationSettings.get(i);
            JSONObject nsObj = new JSONObject();
            nsObj.put("NotificationType", ns.notificationType);
            // The NotificationGroup is flattened to its value, the same integer the get request
            // reads back into a NotificationGroup.
            nsObj.put("NotificationGroup", ns.notificationGroup.value);
            nsObj.put("Description", ns.description);
            nsObj.put("TriggersPush", ns.triggersPush);
            nsObj.put("TriggersEmail", ns.triggersEmail);
            nsObj.put("TriggersToast", ns.triggersToast);
            // Writing at index i while i counts up from 0 keeps the list order, so a list of three
            // settings fills indexes 0, 1 and 2.
            nssObj.put(i, nsObj);
        }
        obj.put("NotificationSettings", nssObj);



        List<EmailSetting> emailSettings = settings.emailSettings;
        JSONArray esObj = new JSONArray();

        for (int i = 0; i < emailSettings.size(); i++) {
            EmailSetting mailSetting = emailSettings.get(i);
            JSONObject msObj = new JSONObject();
            msObj.put("Description", mailSetting.description);
            msObj.put("ServiceMailType", mailSetting.serviceMailType);
            msObj.put("Enabled", mailSetting.enabled);
            esObj.put(i, msObj);
        }
        // An empty list still produces the key, holding an empty array.
        obj.put("EmailSettings", esObj);

        return ((WebClient) mWebClient).executePostRequest("settings/notifications", obj, siteId, 0);
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException {
        // Data must be present in the reply, otherwise getString throws JSONException.
        return response.getString("Data");
    }
}
