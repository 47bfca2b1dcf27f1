/*
 * Holds one user profile, built from a JSON object by MapFromJson and passed between Android
 * components as a Parcelable. writeToParcel and CREATOR must handle the fifteen fields in one
 * identical order, because a Parcel carries no field names. Adding or moving a field means
 * changing both places together.
 */
package dk.beldelin.app.model.dto.vip;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable {

    public int id;
    public String nickname;
    public String pictureUrl;
    public String description;
    public long lastOnline;
    public boolean isOnline;
    public String location;
    public long created;
    public int gender;
    public int age;
    public int totalItems;
    public int totalMarketAds;
    public int totalVideos;
    public int totalForumTopics;
    public int status;

    public User(int id, String nickname, String pictureUrl, String description, long lastOnline, boolean isOnline, String location, long created, int gender, int age, int totalItems, int totalMarketAds, int totalVideos, int totalForumTopics, int status) {
        this.id = id;
        this.nickname = nickname;
        this.pictureUrl = pictureUrl;
        this.description = description;
        this.lastOnline = lastOnline;
        this.isOnline = isOnline;
        this.location = location;
        this.created = created;
        this.gender = gender;
        this.age = age;
        this.totalItems = totalItems;
        this.totalMarketAds = totalMarketAds;
        this.totalVideos = totalVideos;
        this.totalForumTopics = totalForumTopics;
        this.status = status;
    }

    /**
     * Reads each field by its capitalised JSON key. JSONObject's getters throw JSONException when
     * a key is absent or its value cannot be converted, so one missing key fails the whole mapping
     * instead of leaving a default.
     */
    public static User MapFromJson(JSONObject object) throws JSONException {

        return new User(
                object.getInt("Id"),
                object.getString("NickName"),
                object.getString("PicturePath"),
                object.getString("Description"),
                object.getLong("LastOnline"),
                object.getBoolean("IsOnline"),
                object.getString("Location"),
                object.getLong("Created"),
                object.getInt("Gender"),
                object.getInt("Age"),
                object.getInt("TotalItems"),
                object.getInt("TotalMarketAds"),
                object.getInt("TotalVideos"),
                object.getInt("TotalForumTopics"),
                object.getInt("Status")
        );
    }

    /**
     * A gender of 0 counts as not set; any other value, including a negative one, counts as set.
     */
    public boolean isGenderDefined() {
        return gender != 0;
    }


    /**
     * Rebuilds a User by reading values in exactly the order writeToParcel writes them. The int
     * after lastOnline becomes isOnline by comparison with 1, so 1 gives true and 0 gives false.
     */
    public static final Parcelable.Creator<User> CREATOR
            = new Parcelable.Creator() {
        public User createFromParcel(Parcel in) {
            return new User(in.readInt(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readInt() == 1, in.readString(), in.readLong(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(nickname);
        parcel.writeString(pictureUrl);
        parcel.writeString(description);
        parcel.writeLong(lastOnline);
        // isOnline travels as an int, 1 for true and 0 for false, which matches the creator's
        // comparison with 1.
        parcel.writeInt(isOnline ? 1 : 0);
        parcel.writeString(location);
        parcel.writeLong(created);
        parcel.writeInt(gender);
        parcel.writeInt(age);
        parcel.writeInt(totalItems);
        parcel.writeInt(totalMarketAds);
        parcel.writeInt(totalVideos);
        parcel.writeInt(totalForumTopics);
        parcel.writeInt(status);
    }
}
