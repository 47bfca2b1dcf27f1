/*
 * Saves a classified by posting its properties, pictures and attribute fields to
 * "classified/edit", then maps the saved classified from the reply. executeRequest builds one JSON
 * body with three members: "Classified", copied property by property from mClassified; "Pictures",
 * produced by UploadPicture.MapToJsonArray; and "Fields", one toJSON() object per ClassifiedField.
 * parseResponse reads the reply's "Data" object through EditClassified.MapFromJson.
 */
package dk.beldelin.app.net.requests.add;

import dk.beldelin.app.model.dto.addedit.ClassifiedField;
import dk.beldelin.app.model.dto.addedit.EditClassified;
import dk.beldelin.app.model.dto.addedit.UploadPicture;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.BeldelinWebClientResponse;
import dk.beldelin.app.net.WebClient;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostEditClassifiedRequest extends BeldelinRequest {

    public EditClassified mClassified;
    public List<UploadPicture> mPictures;
    public List<ClassifiedField> mFields;
    public int mSiteId;

    public PostEditClassifiedRequest(Account account, int siteId, EditClassified classified,
                                     List<UploadPicture> pictures, List<ClassifiedField> fields) {
        super(account);
        mSiteId = siteId;
        mClassified = classified;
        mPictures = pictures;
        mFields = fields;
    }

    @Override
    public BeldelinWebClientResponse executeRequest() throws IOException, JSONException {
        JSONObject postData = new JSONObject();

        // Only the nine listed properties are sent. Any property whose value is null is left out,
        // because org.json's put removes the key for a null value.
        JSONObject jsonClassified = new JSONObject();
        jsonClassified.put("Id", mClassified.id);
        jsonClassified.put("Description", mClassified.description);
        jsonClassified.put("SalesType", mClassified.salesType);
        jsonClassified.put("CategoryId", mClassified.categoryId);
        jsonClassified.put("Price", mClassified.price);
        jsonClassified.put("ZipCode", mClassified.zipCode);
        jsonClassified.put("Phone", mClassified.phone);
        jsonClassified.put("AllowComments", mClassified.allowComments);
        jsonClassified.put("PartnerShare", mClassified.partnerShare);

        JSONArray jsonPictures = UploadPicture.MapToJsonArray(mPictures);

        postData.put("Classified", jsonClassified);
        postData.put("Pictures", jsonPictures);
        // mFields must be non-null. An empty list sends an empty "Fields" array.
        List<ClassifiedField> fields = mFields;
        int len = fields.size();
        JSONArray jsonFields = new JSONArray();
        for (int i = 0; i < len; i++) {
            // Indices run from 0 to len-1 in order, so each put(i, ...) lands in the next free
            // slot and the array keeps the list's order.
            jsonFields.put(i, fields.get(i).toJSON());
        }
        postData.put("Fields", jsonFields);

        return ((WebClient) mWebClient).executePostRequest("classified/edit", postData, mSiteId, getTag());
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) throws JSONException {
        JSONObject jsonData = jsonObject.getJSONObject("Data");
        return EditClassified.MapFromJson(jsonData);
    }

    @Override
    public int getTag() {
        return 0;
    }
}
