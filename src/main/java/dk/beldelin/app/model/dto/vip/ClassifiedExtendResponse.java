/*
 * Carries a classified's new state and expiry after an extend request. MapFromJson reads the
 * integer keys State and ExpiresIn and wraps the state in a ClassifiedState; a missing key throws
 * a JSONException.
 */
package dk.beldelin.app.model.dto.vip;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifiedExtendResponse {
    public ClassifiedState classifiedState;
    public int expiresIn;

    public ClassifiedExtendResponse(ClassifiedState classifiedState, int expiresIn) {
        this.classifiedState = classifiedState;
        this.expiresIn = expiresIn;
    }

    public static ClassifiedExtendResponse MapFromJson(JSONObject json) throws JSONException {
        ClassifiedState classifiedState = new ClassifiedState(json.getInt("State"));
        int expiresIn = json.getInt("ExpiresIn");
        return new ClassifiedExtendResponse(classifiedState, expiresIn);
    }
}
