/*
 * Editable fields of a forum topic: subject, body, category and group ids, plus its own id.
 */
package dk.beldelin.app.model.dto.addedit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public class EditForumTopic {
    public int id;
    public String subject;
    public String body;
    public int categoryId;
    public int groupId;


    public EditForumTopic(int id, String subject, String body, int categoryId, int groupId) {
        this.id = id;
        this.subject = subject;
        this.body = body;
        this.categoryId = categoryId;
        this.groupId = groupId;
    }

    /**
     * Reads Id, Subject, Body, CategoryId and GroupId, all required; any missing key throws
     * JSONException and nothing is returned.
     */
    public static EditForumTopic MapFromJson(JSONObject object) throws JSONException {
        return new EditForumTopic(object.getInt("Id"),
                object.getString("Subject"),
                object.getString("Body"),
                object.getInt("CategoryId"),
                object.getInt("GroupId"));
    }
}
