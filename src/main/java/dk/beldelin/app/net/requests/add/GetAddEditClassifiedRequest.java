/*
 * Loads the form data for adding or editing a classified and turns it into an AddEditClassified.
 * The constructor stores the site and classified ids. executeRequest puts the id into the query
 * string and sends a GET through the inherited web client, passing the site id and tag.
 * parseResponse maps the reply's "Data" object.
 */
package dk.beldelin.app.net.requests.add;

import dk.beldelin.app.model.dto.addedit.AddEditClassified;
import dk.beldelin.app.model.dto.addedit.EditClassified;
import dk.beldelin.app.model.dto.addedit.UploadPicture;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.common.Category;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAddEditClassifiedRequest extends BeldelinRequest {

    public int siteId;
    public int classifiedId;

    public GetAddEditClassifiedRequest(Account account, int siteId, int classifiedId) {
        super(account);
        this.siteId = siteId;
        this.classifiedId = classifiedId;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        // With classifiedId 42 the path becomes "classified/addoreditv2?id=42". The cast means the
        // inherited mWebClient must be a WebClient, or a ClassCastException is thrown.
        return ((WebClient)mWebClient).executeGetRequest(String.format("classified/addoreditv2?id=%d", classifiedId), siteId, getTag());
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException {
        JSONObject jsonData = jsonObject.getJSONObject("Data");

        // Each getJSONArray, getInt and getJSONObject call throws JSONException if its member is
        // missing or of another type, so a single absent key fails the whole parse.
        return new AddEditClassified(
                UploadPicture.MapFromJsonArray(jsonData.getJSONArray("Pictures")),
                Category.MapFromJsonArray(jsonData.getJSONArray("SalesTypesCategories")),
                jsonData.getInt("MaxAllowedPictures"),
                EditClassified.MapFromJson(jsonData.getJSONObject("Classified")),
                Category.MapFromJsonArray(jsonData.getJSONArray("Categories")));
    }

    @Override
    public int getTag() {
        return 0;
    }
}
