/*
 * Editable description of a gallery entry: an id, the first picture's id, and thirteen free-text
 * fields such as make, model, year, engine and horse power. All text fields, including Year and
 * HorsePower, are strings, so no numeric format is enforced.
 */
package dk.beldelin.app.model.dto.addedit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public class EditGallery {
    public int id;
    public int firstPicId;
    public String tyres;
    public String year;
    public String model;
    public String engine;
    public String extra;
    public String rims;
    public String styling;
    public String horsePower;
    public String stereo;
    public String interior;
    public String notes;
    public String underCarriage;
    public String make;


    /**
     * With fifteen positional parameters, thirteen of them Strings, swapped arguments compile
     * without error; MapFromJson lists its keys in the same order to keep them aligned.
     */
    public EditGallery(int id, int firstPicId, String tyres, String year, String model, String engine, String extra, String rims, String styling, String horsePower, String stereo, String interior, String notes, String underCarriage, String make) {
        this.id = id;
        this.firstPicId = firstPicId;
        this.tyres = tyres;
        this.year = year;
        this.model = model;
        this.engine = engine;
        this.extra = extra;
        this.rims = rims;
        this.styling = styling;
        this.horsePower = horsePower;
        this.stereo = stereo;
        this.interior = interior;
        this.notes = notes;
        this.underCarriage = underCarriage;
        this.make = make;
    }

    /**
     * Reads the fifteen keys in constructor order; only Id and FirstPicId are parsed as ints, and
     * any missing key throws JSONException.
     */
    public static EditGallery MapFromJson(JSONObject object) throws JSONException {
        return new EditGallery(object.getInt("Id"),
                object.getInt("FirstPicId"),
                object.getString("Tyres"),
                object.getString("Year"),
                object.getString("Model"),
                object.getString("Engine"),
                object.getString("Extra"),
                object.getString("Rims"),
                object.getString("Styling"),
                object.getString("HorsePower"),
                object.getString("Stereo"),
                object.getString("Interior"),
                object.getString("Notes"),
                object.getString("UnderCarriage"),
                object.getString("Make"));
    }
}
