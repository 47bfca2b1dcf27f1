/*
 * Loads a site's notification and email settings: executeRequest issues a GET to
 * settings/notifications, and parseResponse walks the NotificationSettings and EmailSettings
 * arrays inside Data, builds one NotificationSetting or EmailSetting per element, and wraps both
 * lists in a NotificationSettings. The keys read here are the same ones
 * PostNotificationSettingsRequest writes, so a parsed result can be sent back through that
 * request.
 */
package dk.beldelin.app.net.requests.settings;

import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.myaccount.EmailSetting;
import dk.beldelin.app.model.dto.myaccount.NotificationGroup;
import dk.beldelin.app.model.dto.myaccount.NotificationSetting;
import dk.beldelin.app.model.dto.myaccount.NotificationSettings;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationSettingsRequest extends BeldelinRequest {

    public int siteId;

    /**
     * The account goes to the superclass constructor, whereas the search requests rely on the
     * no-argument one.
     */
    public GetNotificationSettingsRequest(Account account, int siteId) {
        super(account);
        this.siteId = siteId;
    }

    @Override
    public int getTag() {
        return 0;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        return ((WebClient) mWebClient).executeGetRequest("settings/notifications", siteId, 0);
    }

    @Override
    public Object parseResponse(JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("Data");

        JSONArray notificationSettingsJson = data.getJSONArray("NotificationSettings");
        // Both arrays are required: a missing key throws JSONException, while an empty array just
        // gives an empty list.
        int size = notificationSettingsJson.length();
        ArrayList<NotificationSetting> notificationSettings = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            JSONObject o = notificationSettingsJson.getJSONObject(i);
            // Every key in an element is read with a strict getter, so one element lacking, say,
            // TriggersToast aborts the whole parse with JSONException instead of skipping that
            // element.
            int nt = o.getInt("NotificationType");
            // The raw group number is wrapped in a NotificationGroup, and its value field is what
            // the post request writes back.
            NotificationGroup ng = new NotificationGroup(o.getInt("NotificationGroup"));
            String desc = o.getString("Description");
            boolean triggersPush = o.getBoolean("TriggersPush");
            boolean triggersEmail = o.getBoolean("TriggersEmail");
            boolean triggersToast = o.getBoolean("TriggersToast");
            NotificationSetting notificationSetting = new NotificationSetting(nt, ng, desc, triggersPush, triggersEmail, triggersToast);
            notificationSettings.add(notificationSetting);
        }

        JSONArray emailSettingsJson = data.getJSONArray("EmailSettings");
        size = emailSettingsJson.length();
        ArrayList<EmailSetting> emailSettings = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            JSONObject o = emailSettingsJson.getJSONObject(i);
            String desc = o.getString("Description");
            int sm = o.getInt("ServiceMailType");
            boolean enabled = o.getBoolean("Enabled");
            EmailSetting emailSetting = new EmailSetting(desc, sm, enabled);
            emailSettings.add(emailSetting);
        }

        NotificationSettings settings = new NotificationSettings(notificationSettings, emailSettings);
        return settings;
    }
}
