/*
 * Editable fields of one classified, created either directly or from a JSON object whose keys
 * match the fields in capitalized form.
 */
package dk.beldelin.app.model.dto.addedit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public class EditClassified {
    public int id;
    public String description;
    public int salesType;
    public int categoryId;
    public int price;
    public int zipCode;
    public String phone;
    public boolean allowComments;
    public boolean partnerShare;


    /**
     * Plain value holder; no field is validated, so ids and prices keep whatever the caller
     * passes.
     */
    public EditClassified(int id, String description, int salesType, int categoryId, int price, int zipCode, String phone, boolean allowComments, boolean partnerShare) {
        this.id = id;
        this.description = description;
        this.salesType = salesType;
        this.categoryId = categoryId;
        this.price = price;
        this.zipCode = zipCode;
        this.phone = phone;
        this.allowComments = allowComments;
        this.partnerShare = partnerShare;
    }

    /**
     * Every key is required: getInt and getBoolean throw JSONException when a key is missing or
     * its value cannot be converted. Arguments are passed in constructor order, so adding a field
     * means updating both places in step.
     */
    public static EditClassified MapFromJson(JSONObject object) throws JSONException {
        return new EditClassified(object.getInt("Id"),
                object.getString("Description"),
                object.getInt("SalesType"),
                object.getInt("CategoryId"),
                object.getInt("Price"),
                object.getInt("ZipCode"),
                object.getString("Phone"),
                object.getBoolean("AllowComments"),
                object.getBoolean("PartnerShare"));

    }
}
